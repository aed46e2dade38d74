// Stand-in for the game engine's activity (no GL surface, no native engine): it keeps the
// running activity for getContext and runs GL-thread tasks on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /**
     * There is no GL thread without the engine, so the task runs on the UI thread.
     */
    public void runOnGLThread(final Runnable runnable) {
        // Runs on the UI thread here, while Cocos2d-x queues it to the GL render thread.
        runOnUiThread(runnable);
    }
}
