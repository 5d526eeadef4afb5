package welmefen.wizard;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

/**
 * Standalone server. The optional arguments are the port and the log file path.
 */
public class sizeserver {

    public static void main(String args[]) {
        int servPort = 7777;
        String logfile = "logfile";

        Runtime runtime = Runtime.getRuntime();
        Socket clientSocket = null;

        PrintStream lf = null;

        // A missing or non-numeric first argument keeps port 7777. A missing second argument keeps
        // "logfile".
        try {
            servPort = Integer.parseInt(args[0]);
        } catch (Exception e) {
            // do nothing
        }

        try {
            logfile = args[1];
        } catch (Exception e) {
            // do nothing
        }

        try{
            // An existing log file is truncated.
            lf = new PrintStream(new FileOutputStream(logfile));
        } catch (IOException e) {
            System.out.println("couldn't open logfile");
            System.exit(1);
        }

        // Create a server socket
        try {
            // The backlog is 200. A bind failure is reported and ends the server with a non-zero
            // exit status; a failed accept is logged and the next one awaited.
            ServerSocket serverSocket = new ServerSocket(servPort, 200);
            // Loop forever listening for client connections
            for (;;) {
                try {
                    clientSocket = serverSocket.accept();     // Get client connection
                } catch (IOException e) {
                    lf.println("accept failed at " + (new Date()) + ": " + e);
                    continue;
                }
                lf.println("opening new connection at " + (new Date()));
                // Each connection gets its own thread, and every thread shares the one log stream.
                ProcessingThread pt = new ProcessingThread(clientSocket, lf);
                Thread t = new Thread(pt);
                t.start();
            }
        } catch (IOException e) {
            System.out.println("server socket failed on port " + servPort + ": " + e);
            lf.println("server socket failed on port " + servPort + " at " + (new Date()) + ": " + e);
            lf.flush();
            System.exit(1);
        }
    }
}
