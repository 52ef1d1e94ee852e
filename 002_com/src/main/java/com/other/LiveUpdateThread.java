package com.other;

import java.util.Vector;

/**
 * Background consumer of the static queue. It sleeps 2 seconds whenever the queue is empty and
 * sends each bug to the main-menu update of its own context. Exceptions are logged and the loop
 * continues until BugTrack.mExitFlag is set.
 */
public class LiveUpdateThread extends Thread {

    private static Vector<BugStruct> mQueue;
    public static boolean mUseThread = true;

    /**
     * The queue is static and created here. Until a thread is constructed, push fails on the null
     * queue, which isInitialized lets callers check.
     */
    public LiveUpdateThread() {
        mQueue = new Vector();
    }

    public void run() {
        // This function is an event loop reading from the input queue: mQueue
        while (!BugTrack.mExitFlag) {
            try {
                BugStruct bs = pop();
                if (bs == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                    continue;
                }
                try {
                    // Pass the contextId of the bug to the update routine.
                    AjaxMainMenuUpdate.getInstance(bs.mContextId).processMmUpdates(bs, true);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    public static boolean isInitialized() {
        return mQueue != null;
    }

    // Add an element to the back of the queue
    public static synchronized void push(BugStruct bs) {
        mQueue.add(bs);
    }

    // Remove and return the first element from the queue.
    public static synchronized BugStruct pop() {
        if (mQueue.size() == 0) {
            return (null);
        }
        BugStruct bs = mQueue.elementAt(0);
        mQueue.removeElementAt(0);
        return (bs);
    }

    public static void main(String args[]) {
    }
}
