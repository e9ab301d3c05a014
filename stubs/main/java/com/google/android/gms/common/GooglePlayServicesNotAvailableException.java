// Plain stand-in in stubs/ for Play services: a checked exception that nothing here throws.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
