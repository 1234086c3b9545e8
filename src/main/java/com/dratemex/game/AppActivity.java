package com.dratemex.game;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity: shows the engine's view and makes itself PlatformTools' activity. The
 * game's script calls the rest of PlatformTools.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformTools.mainActive = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    @Override
    public void onBackPressed() {
        PlatformTools.onBackPressed();
    }
}
