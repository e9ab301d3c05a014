/*
 * Concrete subclass that EXGoogleAnalytics uses to create its instance. getInstance_ returns a new
 * object on every call, storing the given context, and rebind replaces that context.
 */
package com.ralvovex.experiment.ie3;

import android.content.Context;

public final class EXGoogleAnalytics_
    extends EXGoogleAnalytics
{

    private Context context;

    private EXGoogleAnalytics_(Context context) {
        this.context = context;
        init();
    }

    public static EXGoogleAnalytics_ getInstance_(Context context) {
        return new EXGoogleAnalytics_(context);
    }

    public void rebind(Context context) {
        this.context = context;
        init();
    }

    private void init() {
    }

}
