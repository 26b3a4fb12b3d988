package com.jalririo.taipingshan.tools;

/**
 * Counts the listing saves and deletes still under way. An edit page calls needWait() before it
 * posts and complete() when the reply has come; the list waits for the count to reach zero before
 * it reloads, so that it shows what was saved.
 */
public class ObjectAutoSaveCompleteModel {
    private static ObjectAutoSaveCompleteModel instance;
    private int pending;
    private Runnable onComplete;

    public static ObjectAutoSaveCompleteModel getInstance() {
        if (instance == null)
            instance = new ObjectAutoSaveCompleteModel();
        return instance;
    }

    public void needWait() {
        pending++;
    }

    public void complete() {
        if (pending > 0)
            pending--;
        if (pending == 0 && onComplete != null) {
            Runnable task = onComplete;
            onComplete = null;
            task.run();
        }
    }

    /** Runs the task now when nothing is pending, else when the last pending save or delete completes. */
    public void runWhenComplete(Runnable task) {
        if (pending == 0)
            task.run();
        else
            onComplete = task;
    }
}
