/*
 * Subclass that serves as the shared Statistic instance and holds the context it was built with,
 * or was last rebound to; its setup hook is empty.
 */
package com.ralvovex.experiment.ie3;

import android.content.Context;

public final class Statistic_
    extends Statistic
{

    private Context context_;

    private Statistic_(Context context) {
        context_ = context;
        init_();
    }

    public static Statistic_ getInstance_(Context context) {
        return new Statistic_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
