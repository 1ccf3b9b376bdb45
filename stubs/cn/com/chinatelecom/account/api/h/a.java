package cn.com.chinatelecom.account.api.h;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the CT operator SDK's task base class: a(Runnable) runs tasks one after another, in
 * the order given, on one daemon thread.
 */
public class a {
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ct-serial");
        t.setDaemon(true);
        return t;
    });

    public static void a(Runnable task) {
        SERIAL.execute(task);
    }
}
