/*
 * Runs callables on the main thread or on a shared background pool and returns a Future.
 */
package cn.jpush.im.android.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class TaskRunner {
    /**
     * Posts each runnable to the main looper's queue; the Handler is built when the class is first
     * loaded.
     */
    public static final Executor uiExecutor = new Handler(Looper.getMainLooper())::post;
    public static final Executor backgroundExecutor = ExecutorProvider.newExecutor();

    public static <T> Future<T> submit(Callable<T> task, Executor executor) {
        // Through FutureTask, an exception from the task is stored in the Future instead of being
        // thrown on the executing thread.
        FutureTask<T> future = new FutureTask<>(task);
        executor.execute(future);
        return future;
    }
}
