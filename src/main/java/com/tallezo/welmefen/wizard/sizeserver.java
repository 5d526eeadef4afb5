package com.tallezo.welmefen.wizard;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

/**
 * Accepts connections forever and hands each one to its own ProcessingThread, with all threads
 * sharing one log stream.
 */
public class sizeserver{
	
	/* args are 
	port logfile 
	*/

	public static void main (String args[]){
		int port = 7777;  // default
		String logfile = "logfile";
		Runtime.getRuntime();
		PrintStream dbgout = null;

		try{		
			// A missing or non-numeric first argument leaves port 7777. A missing second argument
			// leaves "logfile".
			port = Integer.parseInt(args[0]);
		}
		catch (Exception e){} // no action; go with defaults
		
		try{		
			logfile = args[1];
		}
		catch (Exception e){} // no action; go with defaults
		
		try{
			dbgout = new PrintStream(new FileOutputStream(logfile));
		}
		catch (IOException ioe){  // no logfile is a problem...
			System.out.println("couldn't open logfile");  
			// The server refuses to start without a writable log, because every connection thread
			// is given dbgout.
			System.exit(1);
		}
		try {
			// Backlog of 200 pending connections. A bind failure is reported and ends the server
			// with a non-zero exit status; a failed accept is logged and the next one awaited.
			ServerSocket serv_socket = new ServerSocket(port, 200);
			while (true){
				Socket client;
				try {
					client = serv_socket.accept();  // wait for connection
				}
				catch (IOException e){
					dbgout.println("accept failed at " + new Date() + ": " + e);
					continue;
				}
				dbgout.println("opening new connection at " + new Date());
				ProcessingThread wt = new ProcessingThread(client, dbgout);
				Thread wt_thread = new Thread(wt);
				wt_thread.start();
			}
		}
		catch (IOException e){
			System.out.println("server socket failed on port " + port + ": " + e);
			dbgout.println("server socket failed on port " + port + " at " + new Date() + ": " + e);
			dbgout.flush();
			System.exit(1);
		}
	} // main
}
