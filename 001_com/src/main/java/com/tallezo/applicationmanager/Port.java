package com.tallezo.applicationmanager;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Hands out free ports one at a time, always counting upward from the last one given.
 */
class Port {

    private static int port;

    static void intialize( int starting_port ) {
        port = starting_port;
    }

    static int nextAvailablePort( ) {
        boolean choose_port = false;
        // Incremented before probing, so the starting port itself is never returned; starting at
        // 5000 makes 5001 the first candidate.
        port++; // Try the next port after this one
        while (!choose_port) {
            try {
                // A port counts as free if a server socket can bind it; once it is closed,
                // something else can still take it before the caller uses it.
                ServerSocket server_sock = new ServerSocket(port);

                // If we get down here, then this is port is available
                choose_port = true;

                server_sock.close();
            } catch (IOException ioe) {
                // If the socket could not be created, then we have to increment the port and try again  
                port++;
            }
        }

        // Return the available port number
        return port;

    }
}
