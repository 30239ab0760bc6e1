/*
 * Adds an instance sleep that blocks whichever thread calls it and swallows InterruptedException.
 */
package com.cyratia.share.system;

/**
 * A thread whose body (run) may sleep without handling InterruptedException.
 */
public class MyThread extends Thread {

    /**
     * An interrupt ends the sleep early and stays set on the thread.
     */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Catching the exception clears the interrupt flag, so it is set again for code that
            // tests isInterrupted().
            Thread.currentThread().interrupt();
        }
    }
}
