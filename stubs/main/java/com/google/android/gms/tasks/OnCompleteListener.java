// Plain stand-in in stubs/ for the Play services Tasks API: it sends nothing anywhere.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
