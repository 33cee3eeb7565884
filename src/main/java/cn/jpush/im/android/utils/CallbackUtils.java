/*
 * Delivers results to DownloadCompletionCallback and ProgressUpdateCallback objects and checks
 * that FileUtils has been initialised. dispatch picks the thread, and invoke maps the code,
 * description and args onto the callback's own method. The two checks read FileUtils.appContext,
 * which FileUtils.init sets.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.tasks.TaskRunner;

import java.io.File;

public class CallbackUtils {
    private static final int ERROR_NOT_INITIALIZED = 871308;
    private static final String NOT_INITIALIZED = "not initialized: call FileUtils.init(context) first";

    /**
     * With async false, the callback runs on the caller's thread before this returns.
     */
    public static void dispatch(boolean async, final Object callback, final int code, final String desc, final Object... args) {
        if (!async) {
            invoke(callback, code, desc, args);
            return;
        }
        // Only a ProgressUpdateCallback can leave the main thread; in async mode every other
        // callback goes to the UI executor.
        boolean uiThread = !(callback instanceof ProgressUpdateCallback) || ((ProgressUpdateCallback) callback).isRunInUIThread();
        // The Future is dropped, so an exception from the callback stays inside it.
        TaskRunner.submit(() -> {
            invoke(callback, code, desc, args);
            return null;
        }, uiThread ? TaskRunner.uiExecutor : TaskRunner.backgroundExecutor);
    }

    public static void invoke(Object callback, int code, String desc, Object... args) {
        // A completion callback gets args[0] as the file, or null when no args are passed. A
        // progress callback reads args[0] as a Double. Any other object is ignored.
        if (callback instanceof DownloadCompletionCallback) {
            ((DownloadCompletionCallback) callback).onComplete(code, desc, args.length > 0 ? (File) args[0] : null);
        } else if (callback instanceof ProgressUpdateCallback) {
            ((ProgressUpdateCallback) callback).onProgressUpdate((Double) args[0]);
        }
    }

    public static void ensureReady() {
        if (FileUtils.appContext == null) {
            throw new IllegalStateException(NOT_INITIALIZED);
        }
    }

    /**
     * Non-throwing check: logs with the method name, reports ERROR_NOT_INITIALIZED to the callback
     * on the current thread, and returns false so the caller can stop.
     */
    public static boolean checkPreconditions(String method, Object callback) {
        if (FileUtils.appContext != null) return true;
        Logger.error("CallbackUtils", method + ": " + NOT_INITIALIZED);
        invoke(callback, ERROR_NOT_INITIALIZED, NOT_INITIALIZED);
        return false;
    }
}
