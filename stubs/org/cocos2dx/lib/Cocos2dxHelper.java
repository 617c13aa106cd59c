// Stand-in for the cocos2d-x engine's Java side: the listener through which Java code reaches the
// engine's GL thread.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public interface Cocos2dxHelperListener {
        void runOnGLThread(Runnable runnable);
    }
}
