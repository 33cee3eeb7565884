/*
 * Receives download progress; isRunInUIThread picks the thread for async delivery.
 */
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {

    public boolean isRunInUIThread() {
        return true;
    }

    public abstract void onProgressUpdate(double progress);
}
