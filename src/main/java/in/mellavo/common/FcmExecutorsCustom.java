/*
 * Builds a one-thread executor for notification network work whose thread is not kept alive while
 * idle.
 */
package in.mellavo.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executors for the push notification display.
 */
public class FcmExecutorsCustom {

    /**
     * One worker thread for network I/O such as image downloads; it ends after 30 s without work,
     * and tasks beyond the first wait in order.
     */
    public static ExecutorService newNetworkIOExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> new Thread(runnable, "Fcm-Network-Io"));
        // Without this the single core thread would never time out; with it, the thread ends after
        // 30 idle seconds and a new one starts on the next task.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
