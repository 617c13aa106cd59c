// Stand-in for the cocos2d-x engine's Java side: the activity that hosts the game. There is no GL
// view or GL thread here: a plain view takes the GL view's place, and GL work runs on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {
    private static Cocos2dxActivity sContext = null;
    private View mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mGLSurfaceView = new View(this);
        setContentView(mGLSurfaceView);
    }

    public View getGLSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    public void runOnGLThread(Runnable runnable) {
        // The runnable runs later on the UI thread; the engine's own activity queues it on its GL
        // view's render thread instead.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
