// Stand-in for the cocos2d-x engine's Java side: the bridge into the script engine. There is no
// script engine here, so each script string is logged under the tag TAG for a reader to see.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
