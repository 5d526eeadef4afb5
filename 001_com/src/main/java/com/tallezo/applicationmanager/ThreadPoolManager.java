package com.tallezo.applicationmanager;

import com.ibm.log4j.Category;
import com.ibm.log4j.Log;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ThreadPoolManager {


	/**
	 * Once more than this many threads are idle, a thread that finishes a task exits instead of
	 * waiting again.
	 */
	private static final int MAX_WAITING_THREADS = 20;

	private static Log log;
	private static final Category UTIL_TPM = new Category("Util.TPM");

 	private LinkedList threadList;
	private LinkedList waitingQueue;
	
	// eventually this could be turned into something with more info about the threads
	// so that the manager can have more precise control over the threads
	private ThreadCount threadsWaiting;

	public ThreadPoolManager() {

		String fileSeparator = System.getProperty("file.separator");
		String logPropPath = System.getProperty("user.home") + fileSeparator +
			"log4j.config";

		// Logging is configured from log4j.config in the user's home directory each time a pool is
		// built.
		WMILogging.initOn(logPropPath);
		log = Log.getInstance();

		WMILogging.info(UTIL_TPM, "Creating threads in TPM");
		waitingQueue = new LinkedList();
		threadList = new LinkedList();
		threadsWaiting = new ThreadCount();
	}


	/**
	 * Queues r and wakes one idle thread, or starts a new thread when none is waiting, so the pool
	 * grows on demand.
	 */
	public void run(Runnable r) {

		Debug.assert__2(r != null, "ThreadPoolManager: runnable is null");

		synchronized(waitingQueue) {
			WMILogging.info(UTIL_TPM, "Adding runnable r to queue and notifying queue");
			waitingQueue.add(r);
			
			// Lock order is waitingQueue then threadsWaiting, the same order ManagerThread uses,
			// which keeps the two from deadlocking.
			synchronized (threadsWaiting) {
				if (threadsWaiting.count > 0) {
					waitingQueue.notify();
				} else {
					Thread t = new ManagerThread(this);
					threadList.add(t);
					t.start();
				}
			}
		}
	}

	public void shutdown() {

		WMILogging.info(UTIL_TPM, "Stopping all the threads in the Thread Pool Manager");

		// Only sets each thread's flag; threads busy running a task finish it first, and the
		// notifyAll below wakes idle ones so they see the flag.
		for (int i = 0; i < threadList.size(); i++) {
			final ManagerThread t = (ManagerThread)threadList.get(i);
			t.shutdown();
		}

		synchronized (waitingQueue) {
			waitingQueue.notifyAll();
		}
	}

	public void dump() {

		System.out.println("Thread Pool Manager:");
		System.out.println("Waiting queue size = " + waitingQueue.size());
		System.out.println("Thread list size = " + threadList.size());
		System.out.println("Number of threads waiting = " + threadsWaiting.count);
	}

	private class ThreadCount {
		int count;
		ThreadCount() { count = 0; }
	}

	private static class ManagerThread extends Thread {

		private boolean shutdown;
		private final ThreadPoolManager pool;

		ManagerThread(ThreadPoolManager pool) {
			this.pool = pool;
			shutdown = false;
		}

		public void run() {

			Runnable runnable = null;

			while(!shutdown) {
				synchronized(pool.waitingQueue) {
					try {
						// The count is raised before wait and lowered after, so run() sees how
						// many threads can take a new task without spawning.
						while(!shutdown && (pool.waitingQueue.size() == 0)) {
							// Thread is going to wait for something to do.  
							synchronized(pool.threadsWaiting) {
								pool.threadsWaiting.count++;
							}

							WMILogging.info(UTIL_TPM,"Waiting on the waitingQueue");
							try {
								pool.waitingQueue.wait();
							} finally {
								// Thread woke up and is no longer waiting
								synchronized (pool.threadsWaiting) {
									pool.threadsWaiting.count--;
								}
							}

						}
				
						if (!shutdown) {
							// A task is taken only while not shutting down, so tasks still queued
							// at shutdown are never run.
							runnable = (Runnable)pool.waitingQueue.removeFirst();
							WMILogging.info(UTIL_TPM, "Got a runnable off the queue");
						}

					} catch (InterruptedException ie) {
						// something besides running a runnable has interrupted this thread
						// might want to do something nicer than throw it away
						continue;
					} catch(NoSuchElementException nse) {
						// An exception should never be thrown here, if it does.
						// there is most likely a problem with the waitingQueue and other
						// runnables waiting to be run will most likely get lost.
					} 
				}

				//  The runnable may only be missing when the thread is shutting down.
				Debug.assert__2((runnable != null) || (shutdown == true), "ThreadPoolManager: runnable is null");

				if (runnable != null) {
					try {
						WMILogging.info(UTIL_TPM, "Running the runnable");
						runnable.run();
						// Any Throwable from the task is swallowed, so one failing task does not
						// end this worker thread.
						runnable = null;
					} catch (Throwable t) {
						// If an exception was caught here it would mean the Runnable
						// that was being run blew up.  We really need to somehow notify
						// the manager of the problem (some kind of callback?)
						runnable = null;
					}
				}
				
				// Stop this thread when too many threads are already waiting.
				synchronized(pool.threadsWaiting) {
					if (pool.threadsWaiting.count > MAX_WAITING_THREADS) {
						shutdown = true;
					}
				}
			}
		}

		/**
		 * Not synchronized and the flag is not volatile; a running thread sees it once it next
		 * reaches a lock on the pool.
		 */
		void shutdown() {
			shutdown = true;
		}
	}
}
