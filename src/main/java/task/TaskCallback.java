package task;

/**
 * Marks a dispatched task as one that ends a job (DispatchRunnable picks its kind by it).
 */
public interface TaskCallback {
}
