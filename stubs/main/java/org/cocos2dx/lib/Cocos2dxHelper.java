/* Plain stand-in (stubs/) for Cocos2d-x's helper: the engine's own preferences file. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static SharedPreferences sPrefs;

    /**
     * Unlike the engine's init, this only opens the preferences file.
     */
    public static void init(Activity activity) {
        sPrefs = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return sPrefs.getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }
}
