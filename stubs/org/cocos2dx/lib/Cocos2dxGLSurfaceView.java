/*
 * Stand-in for the Cocos2d-x engine's view (org.cocos2dx.lib), which no registry serves; see
 * README.md. It renders nothing: a plain black view, and one engine thread ("GLThread") that runs
 * the queued events in turn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends View {

    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        instance = this;
    }

    /** The view made last. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    /** Runs the task on the engine's thread, after the events queued before it. */
    public void queueEvent(Runnable runnable) {
        ENGINE.execute(runnable);
    }
}
