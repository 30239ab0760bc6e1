package task;

/**
 * Marks a dispatched task as one that delivers a result (DispatchRunnable picks its kind by it).
 */
public interface ResultCallback {
}
