package com.tallezo.applicationmanager;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Runs queued Runnables on reusable threads, creating a thread only when none is idle.
 */
public class ThreadPoolManager
{
    private class ManagerThread extends Thread
    {
        /**
         * Threads exit after a task once more than this many are already idle.
         */
        private static final int MAX_WAITING_THREADS = 20;

        private boolean shutdown;

        ManagerThread()
        {
            super();
            shutdown = false;
        }

        public void run()
        {
            Runnable runnable = null;

            while (!shutdown)
            {
                synchronized (waitingQueue)
                {
                    try
                    {
                        // The idle count is kept around wait so that run() knows whether a notify
                        // will reach an idle thread.
                        while (!shutdown && waitingQueue.size() == 0)
                        {
                            synchronized (threadsWaiting)
                            {
                                threadsWaiting.count++;
                            }
                            try
                            {
                                waitingQueue.wait();
                            }
                            finally
                            {
                                synchronized (threadsWaiting)
                                {
                                    threadsWaiting.count--;
                                }
                            }
                        }

                        if (!shutdown)
                        {
                            runnable = (Runnable) waitingQueue.removeFirst();
                        }
                    }
                    catch (InterruptedException ie)
                    {
                        // Ignored
                    }
                    catch (NoSuchElementException nsee)
                    {
                        // This should never happen, but we catch this exception anyway.
                    }
                }

                // Holding the queue lock only while taking a task lets other threads queue and
                // take work while this one runs.
                if (runnable != null)
                {
                    try
                    {
                        runnable.run();
                    }
                    catch (Throwable th)
                    {
                        // Make sure that a bug in a Runnable
                        // does not take down
                        // the entire application by killing the already very fragile thread pool.
                    }
                    finally
                    {
                        // runnable is cleared whether or not the Runnable throws, so each task
                        // runs only once.
                        runnable = null;
                    }
                }

                synchronized (threadsWaiting)
                {
                    if (threadsWaiting.count > MAX_WAITING_THREADS)
                    {
                        // Too many threads are already waiting,
                        // so let this one shut down.
                        shutdown = true;
                    }
                }
            }
        }

        void shutdown()
        {
            shutdown = true;
        }
    } //end ManagerThread

    private static class ThreadCount
    {
        int count = 0;
    }

    private LinkedList threadList;

    protected LinkedList waitingQueue;
    protected ThreadCount threadsWaiting;

    public ThreadPoolManager()
    {
        waitingQueue = new LinkedList();
        threadList = new LinkedList();
        threadsWaiting = new ThreadCount();
    }

    // Queue the given Runnable for execution by a pool thread
    public void run(Runnable runMe)
    {
        synchronized (waitingQueue)
        {
            waitingQueue.add(runMe);

            synchronized (threadsWaiting)
            {
                if (threadsWaiting.count > 0)
                {
                    // There is already a thread waiting on this queue,
                    // so let it do the work.
                    waitingQueue.notify();
                }
                else
                {
                    // There are no threads waiting on this queue. Create a new one.
                    ManagerThread mt = new ManagerThread();
                    threadList.add(mt);
                    mt.start();
                } //end if/else
            } //end synchronized
        } //end synchronized
    }

    // Call shutdown() on all the threads in this ThreadPoolManager and wake any that are waiting.
    public void shutdown()
    {
        // Only flags each thread; a thread that is running a task stops once the task returns.
        for (int i = 0; i < threadList.size(); i++)
        {
            ((ManagerThread) threadList.get(i)).shutdown();
        }
        synchronized (waitingQueue)
        {
            // Wakes idle threads so they see the shutdown flag and leave their wait loop.
            waitingQueue.notifyAll();
        }
    }

    public void dump()
    {

        System.out.println("Thread Pool Manager:");
        System.out.println("Waiting queue size = " + waitingQueue.size());
        System.out.println("Thread list size = " + threadList.size());
        System.out.println("Number of threads waiting = " + threadsWaiting.count);

    }
}
