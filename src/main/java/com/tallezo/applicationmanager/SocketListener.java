/*
 * Runs on its own thread as a client of a kernel socket: it connects, sends the authorization
 * line, then reads '\0'-terminated messages one at a time until "<quit>", end of stream or a read
 * error. Each complete message first signals socketReady. "<interrupt>" and "<get_maplet_pipe>"
 * are handled in place and nothing is launched; any other text is acknowledged with a single '\0'
 * and handed to MapletLauncher. setKernelArgs must be called before run, because run connects with
 * kernelHost, kernelPort and kernelAuth. parseInput separately turns a space-separated request
 * line into these fields, and startNamedPipe starts the pipe thread that the quit message later
 * stops.
 */
package com.tallezo.applicationmanager;

import com.tallezo.applicationmanager.MapleNamedPipe.MapleNamedPipe;
import com.tallezo.client.KernelProxy;
import com.tallezo.maplets.KernelInterruptListener;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.MapletLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFrame;

class SocketListener implements Runnable
{

    /**
     * Static, so it is shared by every listener: startNamedPipe assigns it and the "<quit>" branch
     * of run sets its shutdown flag.
     */
    private static MapleNamedPipe namedPipe     = null;

    private int                   port          = 0;

    /**
     * Volatile so that the null written by run after closing is seen by a thread calling
     * performShutdown.
     */
    private volatile Socket       clientSocket  = null;

    protected String              userID        = null;
    /**
     * Collects the characters of the current message, without its '\0' terminator; it is replaced
     * by an empty buffer after each message that is handled and does not end the loop.
     */
    private StringBuffer          admlstr       = null;
    private ApplicationRequestBuffer appRequest = null;
    /**
     * Set to ready and notified after every complete message, so a thread waiting on it learns
     * that the kernel has sent data.
     */
    private ReadyIndicator        socketReady   = null;
    private boolean               shutdown      = false;

    protected String              appName       = null;
    private String[]              appArgs       = null;
    private int                   kernelPort    = 0;
    private String                kernelHost    = null;
    private String                kernelAuth    = null;
    /**
     * Connection ID taken from KernelProxy at the start of run; it tags interrupts and launches
     * that come from this socket.
     */
    private int                   kernelID      = 0;
    /**
     * Filled by parseInput from the quoted string after "-kernelargs=", split on whitespace.
     */
    private String[]              kernelArgs    = null;

    private ApplicationManagerMapletFactory
                                  factory       = null;
    protected ApplicationManager  appMgr        = null;
    PrintWriter                   out           = null;
    BufferedReader                in            = null;
    private String                pipeName      = null;

    /**
     * Only stores its arguments; the kernel host, port and auth stay empty until setKernelArgs or
     * parseInput sets them.
     */
    SocketListener(int port, String userID, ApplicationRequestBuffer appRequest, ReadyIndicator ready)
    {
        this.port = port;
        this.clientSocket = null;
        this.userID = userID;
        this.admlstr = new StringBuffer(256);
        this.appRequest = appRequest;
        this.socketReady = ready;
        this.shutdown = false;
        this.appName= null;
        this.appArgs = new String[0];
        this.kernelPort = 0;
        this.kernelHost = null;
        this.kernelAuth = null;
        this.kernelID = 0;
        this.kernelArgs = new String[0];
        this.factory = new ApplicationManagerMapletFactory();
        this.appMgr = null;
        this.out = null;
        this.in = null;
        this.pipeName = null;
    }


    /**
     * These values are read once, when run opens the socket and sends the authorization line.
     */
    public void setKernelArgs(int kernelPort, String kernelHost, String kernelAuth)
    {
        this.kernelPort = kernelPort;
        this.kernelHost = kernelHost;
        this.kernelAuth = kernelAuth;
    }


    public void setAppManager(ApplicationManager appMgr)
    {
        this.appMgr = appMgr;
    }


    public void run()
    {
        this.kernelID = KernelProxy.getInstance().getNextConnectionID(false);
        this.clientSocket = null;

        try
        {
            // If the connection to the configured host fails, the same port is tried on the
            // loopback address before an error is shown.
            this.clientSocket = new Socket(this.kernelHost, this.kernelPort);
        }
        catch(IOException ioe)
        {
            try
            {
                // Fall back to the loopback address
                this.clientSocket = new Socket("127.0.0.1", this.kernelPort);
            }
            catch (IOException ioe1)
            {
                MapletError.showError("System error. Cannot create maplet\nRun the maplet again by using the Display command.", "Maplet Error");
                this.appRequest.shutdownAppMgr();
            }
        }

        try {
            this.out = new PrintWriter(this.clientSocket.getOutputStream(), true);

            // Need to send authorization string
            this.out.print(this.kernelAuth);
            // The authorization is sent as one newline-terminated line; the explicit flush is
            // needed because the writer's autoflush applies to println, not print.
            this.out.print('\n');
            this.out.flush();

            InputStream   input  = clientSocket.getInputStream();
            InputStreamReader inReader = new InputStreamReader(input);
            this.in = new BufferedReader(inReader);
        } catch (IOException e) {
            e.printStackTrace();
            MapletError.showError("System error. Cannot create maplet\nRun the maplet again by using the Display command.", "Maplet Error");
            this.appRequest.shutdownAppMgr();
        } //end try

        this.shutdown = false;

        while (this.shutdown != true)
        {
	        try
	        {
	            int    nextChar;
	            // Reading into an int keeps end of stream as -1, which the loop below reports
	            // as a read error.
	            nextChar = in.read();

                // Characters are appended until a '\0' arrives, and the terminator itself is not
                // kept: for "<quit>" followed by '\0' the buffer holds the six characters
                // "<quit>". If the first character read is '\0', the message is empty and goes to
                // the final else branch. A -1 at any point ends the stream with an IOException.
                do
                {
                    if (nextChar == -1) throw new IOException("End of stream");
		            //read socket input up to the terminating null character
		            if (nextChar != '\0')
		            {
		                this.admlstr.append((char) nextChar);

		                nextChar = in.read();
		            }
                }
                while (nextChar != '\0');

                // notify is only legal while the monitor is held, so the flag is set and the
                // waiter woken inside the same lock.
                synchronized (this.socketReady)
                {
                    this.socketReady.setReady(true);
                    this.socketReady.notify();
                }

                // The comparison ignores case, so "<QUIT>" also ends the listener; the streams and
                // socket are closed before the app manager is asked to shut down.
                if (admlstr.toString().equalsIgnoreCase("<quit>"))
                {
                    // this is the termination socket request
                    this.shutdown = true;

                    if (SocketListener.namedPipe != null) {
                        SocketListener.namedPipe.setShutdown(true);
                    }
                                        //close the socket and release resources
                    try
                    {
                        in.close();
                        out.close();
                        clientSocket.close();
                        clientSocket = null;
                    } //end try
                    catch (IOException ioe) { ioe.printStackTrace(); }

                    this.appRequest.shutdownAppMgr();
                    return;
                }
                else if (admlstr.toString().equalsIgnoreCase("<interrupt>"))
                {
                    // The listener comes from the factory and may be null, in which case the
                    // interrupt is dropped; continue skips the maplet launch below.
                    KernelInterruptListener listener = factory.getInterruptListener();

                    if (listener != null) {
                        listener.interruptMaplets(kernelID);
                    }

                    admlstr = new StringBuffer(256);
                    continue;
                }
                else if (admlstr.toString().startsWith("<get_maplet_pipe>"))
                {
                    // Keeps the text after the last '>': for "<get_maplet_pipe>abc" lastIndexOf
                    // returns 16 and the name is "abc". A name that itself contains '>' keeps only
                    // its part after the last one.
                    this.pipeName = admlstr.toString().substring(admlstr.toString().lastIndexOf('>')+1);

                    if (this.pipeName != null)
                    {
                    }

                    // This reply ends with a newline, not with the '\0' used to acknowledge maplet
                    // text.
                    this.out.print(this.pipeName);
                    this.out.print('\n');
                    this.out.flush();

                    admlstr = new StringBuffer(256);
                    continue;
                }
                else
                {
                    // The single '\0' acknowledges maplet text before it is launched below,
                    // outside the try.
                    this.out.print('\0');
                    this.out.flush();
                } //end if else
	        } //end try
	        catch (IOException ioe)
	        {
	            // End of stream arrives here too, so the listener closes the socket and shuts the
	            // app manager down without launching the partly read message.
	            ioe.printStackTrace();
	            // After a read error the listener stops without launching anything.
	            this.shutdown = true;

				//close the socket and release resources
	            try
	            {
	            	in.close();
                    out.close();
                    clientSocket.close();
                    clientSocket = null;
	            } //end try
	            catch (IOException e2){
	                e2.printStackTrace();
	            }
	            this.appRequest.shutdownAppMgr();
	            return;
	        } //end try/catch

	        this.appArgs = new String[2];
	        this.appArgs[0] = "-adml";
            this.appArgs[1] = admlstr.toString();

            // Launches with this connection's ID, the kernel port and the auth string; the buffer
            // is then reset so the next message starts empty.
            MapletLauncher.launchMaplet(admlstr.toString(), factory, this.kernelID, this.kernelPort, this.kernelAuth, null, null, null);
            this.admlstr = new StringBuffer(256);
        } //end while
    } //end run


    /**
     * Grammar: appName, then a port number and host or "-nokernel"/"-newkernel", then one token
     * taken as the auth slot, then an optional -kernelargs= "quoted string" and at least one word
     * argument. For app 1234 host auth -kernelargs= "a b" x y it sets kernelPort 1234, kernelHost
     * "host", kernelAuth "auth", kernelArgs {"a","b"}, appArgs {"x","y"} and returns
     * APPLICATION_WITH_KERNEL. A first word of "query" returns QUERY at once. Fields assigned
     * before an ERROR return keep their new values.
     */
    protected SocketRequestType parseInput(String requestStr)
    {
        SocketRequestType lastType = SocketRequestType.ERROR;
        StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(requestStr));
        int quoteCount = 0;
        ArrayList argList = new ArrayList();
        ArrayList alist = new ArrayList();

        try
        {
            // look for the appname
            tokenizer.ordinaryChar('-');
            // '-' and '=' become word characters so "-nokernel" and "-kernelargs=" each come back
            // as a single word token rather than as a sign or a number.
            tokenizer.wordChars('-', '-');
            tokenizer.wordChars('=', '=');
            if (tokenizer.nextToken() != StreamTokenizer.TT_WORD)
            {
                return SocketRequestType.ERROR;
            }

            if (tokenizer.sval.equalsIgnoreCase("query"))
            {
                // This is actually a query request
                return SocketRequestType.QUERY;
            }

            this.appName = tokenizer.sval;

            // Now the kernel port and host, or a no/new kernel request
            if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER)
            {
                // This is the kernel port. Load the port and host.
                this.kernelPort = (int) tokenizer.nval;
                // Switching digits from numeric to word characters makes hosts and auth strings
                // that start with a digit come back as words.
                tokenizer.ordinaryChars('0', '9');
                tokenizer.wordChars('0', '9');
                if (tokenizer.nextToken() != StreamTokenizer.TT_WORD)
                {
                    return SocketRequestType.ERROR;
                }
                this.kernelHost = tokenizer.sval;
                lastType = SocketRequestType.APPLICATION_WITH_KERNEL;
            }
            else if (tokenizer.ttype == StreamTokenizer.TT_WORD)
            {
                if (tokenizer.sval.equalsIgnoreCase("-nokernel"))
                {
                    this.kernelPort = -1;
                    this.kernelHost = "";
                    this.kernelAuth = "";
                    lastType = SocketRequestType.APPLICATION_NO_KERNEL;
                }
                else if (tokenizer.sval.equalsIgnoreCase("-newkernel"))
                {
                    this.kernelPort = -1;
                    this.kernelHost = "";
                    this.kernelAuth = "";
                    lastType = SocketRequestType.APPLICATION_NEW_KERNEL;
                }
                else
                {
                    return SocketRequestType.ERROR;
                }
            }
            else
            {
                return SocketRequestType.ERROR;
            } // end if/else if

            // Now we need to read the kernel authorization string.
            tokenizer.ordinaryChars('0', '9');
            tokenizer.wordChars('0', '9');
            // The token after the kernel part always fills the auth slot: in app -nokernel x the
            // "x" is consumed, kernelAuth becomes "x", and the request ends there with
            // APPLICATION_NO_KERNEL.
            if (tokenizer.nextToken() == StreamTokenizer.TT_WORD)
            {
                this.kernelAuth = tokenizer.sval;
            }

            // get the next token
            int tempToken = tokenizer.nextToken();
            if (tempToken  == StreamTokenizer.TT_EOF)
            {
                // With nothing after the auth slot, appArgs keeps its earlier value, the empty
                // array set by the constructor if nothing changed it.
                return lastType;
            }
            else if (tempToken == StreamTokenizer.TT_WORD)
            {
                // Optional kernel args: parse them and store them for later use.
                if (tokenizer.sval.equalsIgnoreCase("-kernelargs="))
                {
                    tempToken = tokenizer.nextToken();
                    // StreamTokenizer reports a quoted string with ttype equal to the quote
                    // character and places its contents in sval.
                    if (tempToken != '\"')
                    {
                        return SocketRequestType.ERROR; // Kernel args not found. We can't continue with a partial arg string.
                    }
                    else
                    {
                        // We found a quoted string. This is expected to be a string containing the kernel args.
                        String parsedKernelArgs = tokenizer.sval;
                        StringTokenizer parsedArgsTokenizer = new StringTokenizer(parsedKernelArgs);
                        while (parsedArgsTokenizer.hasMoreTokens())
                        {
                            alist.add(parsedArgsTokenizer.nextToken());
                        }
                        this.kernelArgs = new String[alist.size()];
                        for (int j = 0; j < alist.size(); j++)
                        {
                            this.kernelArgs[j] = (String)alist.get(j);
                        }
                        tempToken = tokenizer.nextToken();
                    }
                }

                // The remaining tokens are the application args; at least one is required
                // and all of them must be words.
                if (tempToken == StreamTokenizer.TT_WORD)
                {
                    // first arg
                    argList.add(tokenizer.sval);
                    while (tokenizer.nextToken() != StreamTokenizer.TT_EOF)
                    {
                        if (tokenizer.ttype != StreamTokenizer.TT_WORD)
                        {
                            // Only words are accepted as args
                            return SocketRequestType.ERROR;
                        } //end if
                        argList.add(tokenizer.sval);
                    } //end while

                    this.appArgs = new String[argList.size()];
                    for (int i = 0; i < argList.size(); i++)
                    {
                        this.appArgs[i] = (String)argList.get(i);
                    }
                }
                else
                {
                    // Invalid request. At least one application arg is needed.
                    return SocketRequestType.ERROR;
                }
            }
            else
            {
                    // Invalid request string
                    return SocketRequestType.ERROR;
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            return SocketRequestType.ERROR;
        }

        return lastType;
    }


    /**
     * Only a listener with no open socket, either never connected or already closed by run, is
     * marked for shutdown; otherwise it returns false and keeps running.
     */
    boolean performShutdown()
    {
	    if (this.clientSocket == null)
        {
            this.shutdown = true;
            return true;
        } //end if
         return false;
    }


    /**
     * The pipe thread is started while this thread holds ready's lock and then waits until isReady
     * is true; the loop re-checks the flag, so a readiness set before the wait does not block and
     * a spurious wakeup does not end the wait early. An interrupt stops the wait and returns.
     */
    protected void startNamedPipe(ApplicationManager appMgr, String fileName)
    {
        JFrame parent = new JFrame();
        final ReadyIndicator ready = new ReadyIndicator();
        this.namedPipe = new MapleNamedPipe(appMgr, fileName, ready);
        Thread namedPipeThread = new Thread(this.namedPipe);
        synchronized (ready)
        {
            namedPipeThread.start();

            try
            {
                while (!ready.isReady())
                {
                    ready.wait();
                }
            } //end try
            catch (InterruptedException ie)
            {
                ie.printStackTrace();
            } //end try/catch
        } //end synchronized
    }


    /**
     * Request kinds as fixed instances behind a private constructor, so exactly these five values
     * exist and can be compared by reference.
     */
    private static class SocketRequestType
    {
        protected final String name;

        public static final SocketRequestType APPLICATION_WITH_KERNEL = new SocketRequestType("APPLICATION_WITH_KERNEL");
        public static final SocketRequestType APPLICATION_NO_KERNEL = new SocketRequestType("APPLICATION_NO_KERNEL");
        public static final SocketRequestType APPLICATION_NEW_KERNEL = new SocketRequestType("APPLICATION_NEW_KERNEL");
        public static final SocketRequestType QUERY = new SocketRequestType("QUERY");
        public static final SocketRequestType ERROR = new SocketRequestType("ERROR");

        private SocketRequestType(String name)
        {
            this.name = name;
        }
    } //end SocketRequestType
}
