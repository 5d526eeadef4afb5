/*
 * Watches a native named pipe on its own thread and, when a message starting with "<top>" arrives,
 * brings the current maplet's top window to the front. The constructor only stores the manager,
 * the pipe name and the ready indicator; the pipe is created later in run, which then signals the
 * indicator and polls for data every 250 ms until the shutdown flag is set. setShutdown sets that
 * flag and closes the pipe, and both it and isShutdown lock the instance, so the polling loop sees
 * the change.
 */
package com.tallezo.applicationmanager.MapleNamedPipe;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.applicationmanager.ApplicationManager;
import com.tallezo.applicationmanager.ApplicationRequestBuffer;
import com.tallezo.applicationmanager.ReadyIndicator;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;

import java.awt.Window;

public class MapleNamedPipe implements Runnable
	{
		private boolean shutdown; 
		/**
		 * Milliseconds to sleep between polls that find no data.
		 */
		private static final int CHECK_INTERNAL = 250; 

	    private com.tallezo.applicationmanager.ApplicationManager appMgr;
		private String pipeName;
		private ReadyIndicator pipeReady; 
		private long curthreadID; 
		
		private static final Category category = new Category("applicationmanager.MapleNamedPipe");
		
		protected int pipeHandle;

		private ApplicationRequestBuffer appRequest; 
		
		/**
		 * If the native library fails to load, the class still loads, but any later native call
		 * throws UnsatisfiedLinkError.
		 */
		static
		{
			try
			{
				System.loadLibrary("MapleNamedPipe");
			}
			catch (UnsatisfiedLinkError error)
			{
				System.out.print("Cannot load MapleNamedPipe");
				MapletError.showError("Cannot load native maple named pipe (" +error.getLocalizedMessage()+")", "Maplet Error");
			}
			catch (Error error)
			{
				System.out.print("Cannot load MapleNamedPipe");				
				MapletError.showError("Cannot load MapleNamedPipe", "Maplet Error");
			}
		}
		
		public MapleNamedPipe(com.tallezo.applicationmanager.ApplicationManager manager, String name, ReadyIndicator indicator)
		{
			super();
			appMgr = manager; 
			shutdown = false; 
			
			// insert an underscore after the first five characters of the name
			if ( name.length() > 5)
				pipeName = name.substring(0, 5) +"_" +name.substring(5); 
			else
				pipeName = name; 
			
			WMILogging.info(category, "pipeName=" + pipeName); 
			pipeReady = indicator; 
			curthreadID = -1; 
		}
		
		protected native int nativeCreatePipe(String name);
		protected native boolean nativeHaveData(int handle);
	    protected native String nativeReadFromPipe (int pipeHandle);
	    protected native void closePipe (int pipeHandle);
	    protected native long getCurrentThreadID ();
	    protected native boolean attachThreadInput(long currenThreadID, long maplesThreadID, boolean flag);

	    public void run()
		{
			// create named pipe 
		
			pipeHandle = nativeCreatePipe(pipeName);
			
			// The waiter is released whether or not creation succeeded, so it must not assume a
			// valid handle.
			synchronized (pipeReady)
			{
				pipeReady.ready = true; 
				pipeReady.notify(); 
			}
			if (pipeHandle < 0)
			{
				MapletError.showError("MapleNamedPipe Creating Failure", "Maplet Error");
				return; 
			}
			
			// Until this runs the ID stays -1, and the attach calls below are skipped for any ID
			// that is not positive.
			curthreadID = getCurrentThreadID(); 
			WMILogging.info(category, "Current thread ID" +curthreadID); 
			
			// check named pipe for data buffer
		
		
			while(!isShutdown())
				if (nativeHaveData(pipeHandle))
					{
						String  str = nativeReadFromPipe(pipeHandle); 
						// Messages that do not start with "<top>" are read and dropped.
						if (str.startsWith("<top>"))
						{					// we receive maplets top level window request from worksheet
							WMILogging.info(category, "Receive Focus from Worksheet" +str); 
							// "<top>1234" yields 1234; text after the last '>' that is not a
							// number throws NumberFormatException, which ends this thread.
							long maplesCurrentThreadID = Long.valueOf(str.substring(str.lastIndexOf('>')+1)); 
							MapletContext mc =  (MapletContext) appMgr.getAppList().getCurrentApp(); 
							
							if ( mc != null)
							{
								Window win = mc.GetTopWindow(); 
								// Input is attached to the worksheet's thread before the focus
								// calls and detached after them.
								if (win != null && !win.hasFocus())
								{
									// bring the input focus to the maplet window from the worksheet
							
									if (curthreadID > 0)
										attachThreadInput(curthreadID, maplesCurrentThreadID, true);
									WMILogging.info(category, "Bring Maplet to Top");
									win.requestFocus();
									win.toFront();
									if (curthreadID > 0)
										attachThreadInput(curthreadID, maplesCurrentThreadID, false);
								}
							}
						}
					}
					else
					{
						// sleep for a while
						yield();
					}
		}
		protected  void yield()
		{
			try
			{
				// An interrupt is ignored, so the loop stops only through the shutdown flag.
				Thread.currentThread().sleep(CHECK_INTERNAL);
			}
			catch (InterruptedException ie)
			{
			}
		}
		/**
		 * The pipe is closed whatever the flag's value, even when false is passed.
		 */
		public synchronized void setShutdown(boolean flag)
		{
			WMILogging.info(category, "named server is shutdown " + flag);
			shutdown = flag;
			closePipe(pipeHandle);
		}
		
		public synchronized boolean isShutdown()
		{
			return shutdown;
		}
	}
