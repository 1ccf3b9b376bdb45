package cn.jiguang.verifysdk.task;

import cn.jiguang.verifysdk.util.Logger;

/**
 * Builds the background job started once at init in the main process; it has nothing to do yet.
 */
public class TaskFactory {
    /**
     * Each call builds a new Runnable; running it only writes a debug line.
     */
    public Runnable create() {
        return () -> Logger.debug("TaskFactory", "background task run");
    }
}
