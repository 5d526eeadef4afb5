package com.tallezo.applicationmanager;

import com.ibm.log4j.Category;
import com.ibm.log4j.Log;
import com.ibm.log4j.WMILogging;
import com.tallezo.applicationmanager.MapleNamedPipe.MapleNamedPipe;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.MapletError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFrame;

/*******************************************************************************
**
**  SocketListener:
**
**	  This class reads requests from the kernel socket and creates
**  applications when requests come in.
**
**  SocketListener(int port, String userID, ApplicationRequestBuffer appRequest,
**                 ReadyIndicator socketReady)
**
**  run()
**
**  parseInput(String s)
**
*******************************************************************************/
class SocketListener implements Runnable {

	private static Log log = ApplicationManager.log;
	private static final Category APP_SOCKETLISTENER = new Category("App.SocketListener");

	// Port number used in socket connection
	private int port;

	// Manager bound to the port.
	private ServerSocket serverSocket;

	// currently active socket.
	private volatile Socket clientSocket;	
	private String userID;

	// StringBuffer containing all arguments in the current application request.
	private StringBuffer admlstr;

	private ApplicationRequestBuffer appRequest;

	// Thread/boolean synchronization
	private ReadyIndicator socketReady;

	// true: client indicates that no more applications should be created.
	private boolean shutdown;

	private int first, second;

	// Current application name, if specified.
	private String appName;

	// Arguments to be passed to application Constructor
	private String[] appArgs;

	// Connection data for a new socket connection to the application kernel.
	private int kernelPort;
	private String kernelHost;
	private String kernelAuth;

	// Arguments to be passed to kernel upon creation.
	private String[] kernelArgs;

	private ApplicationManager appMgr;

	// setup streams for reading from and writing to the maple server
	PrintWriter out;
	BufferedReader in;

	private String pipeName;  // pipe name passed back to maplet
	private static MapleNamedPipe namedPipe = null;
	private ReadyIndicator pipeReady; // Boolean synchronization


	// Constructor
	SocketListener(int port, String userID, ApplicationRequestBuffer appRequest, ReadyIndicator socketReady) {
	
		WMILogging.info(APP_SOCKETLISTENER, "Created socket listener on " + port);
		this.port = port;
		this.userID = userID;

		this.appRequest = appRequest;
		this.socketReady = socketReady;

		serverSocket = null;

		appArgs = new String[0];
		kernelArgs = new String[0];
		admlstr = new StringBuffer(256);	

		pipeName = null;
		namedPipe = null;	

	}

	// Kernel data should be set after the SocketListener is initialized but 
	// before the thread containing the SocketListener is started.
	public void setKernelArgs (int kernelPort, String kernelHost, String kernelAuth) {
		this.kernelPort = kernelPort;
		this.kernelHost = kernelHost;
		this.kernelAuth = kernelAuth;
	}

	// The manager is handed to the named pipe when one is started.
	public void setAppManager (ApplicationManager appMgr) {
		this.appMgr = appMgr;
	}


	// This is the main logic for the socket/command tokenization.
	public void run() {

		SocketRequestType requestType = SocketRequestType.ERROR;

		// setup connection
		clientSocket = null;
		try {
			WMILogging.info(APP_SOCKETLISTENER, "Created new socket with " + kernelPort);
			clientSocket = new Socket(kernelHost, kernelPort);
		} catch (IOException e) {
			MapletError.showError("System error. Cannot create maplet\nRun the maplet again by using the Display command.",
										 "Maplet Error");
			appRequest.shutdownAppMgr();
			// The failure is reported here and the listener ends.
			Debug.assert__2(false, e.toString());
			WMILogging.error(APP_SOCKETLISTENER, "Connect failed: " + port);
			return;
		}

		try {
			// setup streams for reading from and writing to the maple server
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			// The kernel auth string is sent first, terminated by a newline, before anything is
			// read from the socket.
			out.print(kernelAuth); out.print('\012'); out.flush();

			WMILogging.debug(APP_SOCKETLISTENER, "Before reading input on socket.");
			InputStream instr = clientSocket.getInputStream();
			WMILogging.debug(APP_SOCKETLISTENER, "After getting inputStream.");

			
			InputStreamReader isr = new InputStreamReader(instr);
			WMILogging.debug(APP_SOCKETLISTENER, "After getting inputStreamReader.");
			in = new BufferedReader(isr);
			WMILogging.debug(APP_SOCKETLISTENER, "After getting BufferedReader.");
			
		} catch (IOException e) {
			// possible socket stream exceptions
			MapletError.showError("System error. Cannot create maplet\nRun the maplet again by using the Display command.",
										 "Maplet Error");
			appRequest.shutdownAppMgr();
			Debug.assert__2(false, "Socket Listener -- IOException: " + e.toString());
			
			System.err.println("Socket Listener -- IOException: " + e.toString());
			return;
		}

		shutdown = false;

		// Each pass reads one request terminated by a NUL character, answers it, then hands it to
		// a new MapletContext unless it was a control message.
		while (!shutdown) {
			try {
			while( true ) {
					// Characters are read one at a time until a '\0' terminator; there is no
					// length limit, so admlstr grows with the whole request.
					int read = in.read ();
					// End of stream: the kernel closed the socket
					if (read == -1) {
						throw new IOException("socket closed");
					}
					char c = (char)read;
					if( c == '\0') 
						break;
					admlstr.append( c );
				}   

				WMILogging.debug(APP_SOCKETLISTENER, "After sending no error result.");

				// Wakes the thread waiting on socketReady once the first full request has arrived;
				// later requests set the same flag again.
				synchronized (socketReady) {
					socketReady.ready = true;
					socketReady.notify();
				}

				// Control messages are compared case-insensitively against the whole request text,
				// so any extra characters make them an ordinary request.
				if (admlstr.toString().equalsIgnoreCase("<quit>")) {
					WMILogging.debug(APP_SOCKETLISTENER, "received <quit>");
					shutdown = true;
					if (namedPipe != null) {
						namedPipe.setShutdown(true);
					}
					try {
						in.close();
						out.close();
						clientSocket.close();
						// Clearing clientSocket lets performShutdown report that no socket is
						// active.
						clientSocket = null;
					} catch (IOException e) {
						Debug.assert__2(false, "IOException during closing: " + e.toString());
					}
					WMILogging.debug(APP_SOCKETLISTENER, "requesting shutdown");
					appRequest.shutdownAppMgr();
					return;  
				} else if (admlstr.toString().equalsIgnoreCase("<interrupt>")) {
					WMILogging.debug(APP_SOCKETLISTENER, "received <interrupt>");
					appRequest.interruptAllApps();
					// A fresh buffer is needed before continue, since control messages skip the
					// reset at the bottom of the loop.
					admlstr = new StringBuffer(256);
					continue;
				}  
				else if (admlstr.toString().startsWith("<get_maplet_pipe>")) {
					// The pipe name is everything after the last '>', so "<get_maplet_pipe>abc"
					// gives "abc"; with nothing after it the name is empty, never null.
					pipeName = admlstr.toString().substring(admlstr.toString().lastIndexOf('>') + 1);
					WMILogging.debug(APP_SOCKETLISTENER, "received <get_maplet_pipe>, pipe name = " + pipeName);
					if (pipeName != null) {
						startNamedPipe(appMgr, pipeName);
					}
					// The pipe name is echoed back to the kernel, newline-terminated, after
					// startNamedPipe has waited for the pipe to be ready.
					out.print(pipeName);
					out.print('\012');
					out.flush();	
					admlstr = new StringBuffer(256);
					continue;					
				}
				WMILogging.debug(APP_SOCKETLISTENER, "After reading input on socket.");
				
				// Send a no errors response back over the socket
				out.print('\000');
				out.flush();

			} catch (IOException e) {
				// End of stream or any read error ends the loop at once and shuts the
				// application manager down.
				WMILogging.debug(APP_SOCKETLISTENER, "socket closed");
				shutdown = true;
				try {
					in.close();
					out.close();
					clientSocket.close();
					clientSocket = null;
				} catch (IOException e2) {
					Debug.assert__2(false, "IOException during closing: " + e2.toString());
				}
				appRequest.shutdownAppMgr();
				return;
			}

			
			// Reached only after a complete request has been read; it is started as an
			// application.
			WMILogging.info(APP_SOCKETLISTENER, "Received application request (using kernel " + kernelHost + " " +
					kernelPort + ")");
			// The raw request text is passed as the value of the "-adml" argument; kernelArgs
			// stays whatever setKernelArgs or parseInput left.
			appArgs = new String[2];
			appArgs[0] = "-adml";
			appArgs[1] = new String(admlstr);

			appRequest.startApplicationWithKernel("com.tallezo.maplets.MapletContext", appArgs, kernelPort, kernelHost, 
					kernelAuth, kernelArgs, null, false);

			admlstr = new StringBuffer(256);
		
		}
		
		
	}// end run()



	/**
	 * Parses "name (port host | -nokernel | -newkernel) [auth] [-kernelargs=\"...\"] [args...]"
	 * and fills appName, kernel fields, kernelArgs and appArgs as side effects; any unexpected
	 * token gives ERROR.
	 */
	private SocketRequestType parseInput (String s) {

		SocketRequestType request = SocketRequestType.ERROR;

		// Small LL(1) parser, using StreamTokenizer from Java libraries
		StreamTokenizer input = new StreamTokenizer(new StringReader (s));
		// '-' and '=' become word characters so options like "-kernelargs=" come back as single
		// words instead of a number sign and an ordinary char.
		input.ordinaryChar('-');
		input.wordChars('-', '-');
		input.wordChars('=','=');

		ArrayList argList = new ArrayList();
		ArrayList kernelArgList = new ArrayList();

		try {	

			// the application name
			if (input.nextToken() != StreamTokenizer.TT_WORD) {
				return SocketRequestType.ERROR;
			} 

			// Check for a special command: "query path", "query function", ...
			else if (input.sval.equalsIgnoreCase("query")) {
				return SocketRequestType.QUERY;
			}
			appName = input.sval;


			// the kernel option or one of the kernel startup keywords
			int tk = input.nextToken();
			if (tk == StreamTokenizer.TT_NUMBER) {
				// The tokenizer parses numbers as doubles, so the port is truncated to int, e.g.
				// 2000.0 becomes 2000.
				kernelPort = (int)input.nval;
				input.ordinaryChars('0','9');
				input.wordChars('0','9');
				if (input.nextToken() != StreamTokenizer.TT_WORD) {
					return SocketRequestType.ERROR;
				}
				kernelHost = input.sval;
				request = SocketRequestType.APPLICATION_WITH_KERNEL;
			} else if (tk == StreamTokenizer.TT_WORD) {
				if (input.sval.equalsIgnoreCase("-nokernel")) {
					// Application runs without a kernel.
					kernelPort = -1;
					kernelHost = "";
					kernelAuth = "";
					request = SocketRequestType.APPLICATION_NO_KERNEL;
				} else if (input.sval.equalsIgnoreCase("-newkernel")) {
					// Application asks for a new kernel.
					kernelPort = -1;
					kernelHost = "";
					kernelAuth = "";
					request = SocketRequestType.APPLICATION_NEW_KERNEL;
				} else {
					return SocketRequestType.ERROR;
				}



			} else {
				return SocketRequestType.ERROR;
			}

			// the kernel password
			input.ordinaryChars('0','9');
			input.wordChars('0','9');
			// The password is optional; a non-word token here is consumed and the next token read
			// afterwards.
			if (input.nextToken() == StreamTokenizer.TT_WORD) {
				kernelAuth = input.sval;
			}

			// kernel arguments or application arguments
			int nextToken = input.nextToken();
			if (nextToken != StreamTokenizer.TT_EOF) {

				// The kernelArgs keyword.
				if ((nextToken == StreamTokenizer.TT_WORD) &&
						(input.sval.equalsIgnoreCase("-kernelargs="))) {
					// With a quote character as the token type, sval holds the quoted text, which
					// is then split on whitespace into kernelArgs.
					if (input.nextToken() != '"') {
						return SocketRequestType.ERROR;
					}
				
					// Now tokenize the containing string
					String kernelArgString = input.sval;
					StringTokenizer strToken = new StringTokenizer(kernelArgString);
					
					while (strToken.hasMoreTokens()) {
						kernelArgList.add(strToken.nextToken());
					}

					kernelArgs = new String[kernelArgList.size()];
					for (int i=0; i<kernelArgList.size(); i++) {
						kernelArgs[i] = (String)kernelArgList.get(i);
					}

					nextToken = input.nextToken();
				}



				// the application arguments
				if (nextToken == StreamTokenizer.TT_WORD) {
					argList.add(input.sval);

					while (input.nextToken() != StreamTokenizer.TT_EOF) {
						if (input.ttype != StreamTokenizer.TT_WORD) {
							return SocketRequestType.ERROR;
						}
						argList.add(input.sval);
					}

					appArgs = new String[argList.size()];
					for (int i=0; i<argList.size(); i++) {
						appArgs[i] = (String)argList.get(i);
					}

					return request;

				} else {
					return SocketRequestType.ERROR;
				}

			} else {
				return request;
			}

		} catch (IOException io) {
			Debug.assert__2(false, "Application Manager: IO Exception while parsing arguments.");
			System.err.println("Application Manager: IO Exception while parsing arguments.");
			return SocketRequestType.ERROR;
		}

	}

	// if the socket is closed, then return true to indicate that
	// the app Manager can shut down.  If a socket is active, return
	// false to indicate that there are no other sockets active.
	// Use by rest of programs to determine if it would be safe to
	// shutdown the system.
	boolean performShutdown() {

		if (clientSocket == null) {
			shutdown = true;
			return shutdown;
		} else { 
			return false;
		}

	}


   /**
	*  Enumerated class for the types of socket requests
	*/
	private static class SocketRequestType {
			
		private final String name;

		private SocketRequestType (String name) {
			this.name = name;
		}

		public static final SocketRequestType APPLICATION_WITH_KERNEL = new SocketRequestType ("APPLICATION_WITH_KERNEL");
		public static final SocketRequestType APPLICATION_NO_KERNEL   = new SocketRequestType ("APPLICATION_NO_KERNEL");
		public static final SocketRequestType APPLICATION_NEW_KERNEL  = new SocketRequestType ("APPLICATION_NEW_KERNEL");
		public static final SocketRequestType QUERY = new SocketRequestType ("QUERY");
		public static final SocketRequestType ERROR = new SocketRequestType ("ERROR");
	}    


	/**
	 * Starts the named pipe on its own thread and blocks until the pipe signals ready through its
	 * own ReadyIndicator.
	 */
	private void startNamedPipe(ApplicationManager appMgr, String pipeName) {
		// FIXME: is this used???
		JFrame parentFrame = new JFrame();
		ReadyIndicator pipeReady = new ReadyIndicator();
		namedPipe = new MapleNamedPipe(appMgr, pipeName, pipeReady);
		Thread pipeThread = new Thread(namedPipe);
		// pipeThread is started while holding pipeReady's lock, so the pipe cannot notify before
		// this thread is waiting.
		synchronized (pipeReady) {
			pipeThread.start();
			try {
				// The loop guards against spurious wakeups; an interrupt ends the wait even if the
				// pipe is not ready.
				while (pipeReady.ready == false) {
					pipeReady.wait();
				}
			} catch (InterruptedException e) {
				Debug.assert__2(false, "ApplicationManager: wait interrupted");
			}
		}
	}

}
