/*
 * Stand-in for the Cocos2d-x script bridge (org.cocos2dx.lib), which no registry serves; see
 * README.md. There is no script engine here: each script text is logged under the tag
 * "Cocos2dxJsBridge", so a run can read what the script receives.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
