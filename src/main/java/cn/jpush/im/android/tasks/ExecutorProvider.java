/*
 * Each call creates a new cached thread pool, which reuses idle threads and starts new ones as
 * needed.
 */
package cn.jpush.im.android.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    public static ExecutorService newExecutor() {
        return Executors.newCachedThreadPool();
    }
}
