/* Plain stand-in (stubs/) for Cocos2d-x's edit box: an ordinary EditText. */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public Cocos2dxEditBox(Context context) {
        super(context);
    }
}
