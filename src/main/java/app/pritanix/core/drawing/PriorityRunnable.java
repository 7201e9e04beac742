package app.pritanix.core.drawing;

/**
 * Runs a task after setting the calling thread's priority, picked by [priority]:
 * 0 sets 2, 1 sets -3, and anything else sets 5, skipping a null task.
 */
public final class PriorityRunnable implements Runnable {

    public final Runnable task;
    public final byte priority;

    public PriorityRunnable(Runnable task, byte priority) {
        this.priority = priority;
        this.task = task;
    }

    @Override
    public final void run() {
        byte b = priority;
        Runnable task = this.task;

        // The new priority stays on the thread after the task returns. Nothing here restores the
        // earlier priority.
        switch (b) {
            case 0:
                android.os.Process.setThreadPriority(2);
                task.run();
                break;
            case 1:
                android.os.Process.setThreadPriority(-3);
                task.run();
                break;
            default:
                // With a null task the thread's priority is left unchanged as well.
                if (task != null) {
                    android.os.Process.setThreadPriority(5);
                    task.run();
                }
                break;
        }
    }
}
