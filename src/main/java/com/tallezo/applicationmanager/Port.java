/*
 * Hands out increasing port numbers: each call starts one past the last value returned or set by
 * intialize and returns the first port a ServerSocket could bind.
 */
package com.tallezo.applicationmanager;

import java.io.IOException;
import java.net.ServerSocket;

class Port {

	private static int port;

	private Port() {
	}

	static void intialize(int port) {
		Port.port = port;
	}

	static int nextAvailablePort() {
		boolean inUse = false;

		port++;
		while(!inUse){
			try {
				ServerSocket socket = new ServerSocket(port);
				inUse = true;
				socket.close();
			} catch (IOException ex) {
				port++;
			}
		}

		return port;
	}
}
