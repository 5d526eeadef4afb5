package com.tallezo.standin;

import com.tallezo.client.KernelUtil;
import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.client.dag.DagUtil;
import com.tallezo.util.RuntimeLocale;
import com.tallezo.util.encoder.KernelEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Stand-in for the math engine (the "kernel"), a host program that is not part of this
 * repository. It runs a maplet the way the engine does:
 *   java -cp <classpath> com.tallezo.standin.StandInEngine <maplet.xml>
 * It listens on a loopback port, starts ApplicationManager in a new JVM (same java, same class
 * path) with "<port> <user> <kernelPort> localhost <authcode>", sends the maplet definition on the
 * control connection, answers the maplet's evaluate commands on its client connection with ACML
 * events computed by PlainEvaluator (a spell check's INTERFACE_SPELLCHECK calls by
 * SpellCheckTexts), prints the values the maplet returns when it shuts down, and then sends
 * <quit>.
 *
 * Lines read from standard input after start-up (see send):
 *   <interrupt>                    interrupt the running maplet, then end the runtime
 *   <quit>                         end the runtime
 *   data_get REF [PARAM]           print an element's parameter (default: value)
 *   data_set REF PARAM VALUE...    set an element's parameter
 *   <...>                          any other ACML request, sent as it is; its reply is printed
 * Data requests reach the maplet once it has sent its first command (the engine's requests come
 * while the maplet waits on an evaluation; a maplet can start with one through onstartup).
 *
 * Tests use the same through start(), send(), get(), set(), waitForReturn() and waitForExit().
 *
 * With --host (java ... StandInEngine --host <maplet.xml>) it starts the host program MapletHost
 * instead, which keeps its own connection to the engine: on it the engine sends the maplet as
 * ADML stream events (authentication_code, adml), then serves the maplet's connection as above;
 * <interrupt> becomes an interrupt event (the host goes on), <quit> and the maplet's end close the
 * host's connection, which ends the host.
 */
public class StandInEngine {
    /** How long the API waits for an answer of the maplet. */
    private static final long REPLY_WAIT = 30000;

    private final PrintStream out;
    private final String definition;
    private final String authCode;
    private final ServerSocket server;
    /** Whether the maplet goes to a host program (MapletHost) as ADML events. */
    private final boolean hostMode;
    private Socket host;
    private OutputStream hostOut;
    /** Replies of the host to ADML events (kept with the monitor of pending). */
    private final LinkedList hostPending = new LinkedList();
    private final KernelEncoder encoder = RuntimeLocale.getKernelEncoder();
    /** The texts of the maplet's spell checks, as INTERFACE_SPELLCHECK keeps them. */
    private final SpellCheckTexts spellChecks;
    private Process runtime;

    private OutputStream control;
    private OutputStream client;
    private boolean clientConnected = false;
    /** Replies of the maplet to events, in the order the events were sent. */
    private final LinkedList pending = new LinkedList();
    private String returned = null;
    private int commandCount = 0;
    /** Whether the maplet has sent a command: before it, its connection holds our requests. */
    private volatile boolean commandSeen = false;

    private StandInEngine(String definition, PrintStream out, boolean hostMode) throws IOException {
        this.definition = definition;
        this.out = out;
        this.hostMode = hostMode;
        this.spellChecks = new SpellCheckTexts(definition);
        this.server = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
        SecureRandom random = new SecureRandom();
        this.authCode = "k" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }

    /**
     * Starts the runtime with a maplet file: the maplet's window shows while this engine answers
     * it. Messages of the engine go to out.
     */
    public static StandInEngine start(File maplet, PrintStream out) throws IOException {
        return start(maplet, out, false);
    }

    /** As start(maplet, out); with hostMode the host program MapletHost runs the maplet. */
    public static StandInEngine start(File maplet, PrintStream out, boolean hostMode) throws IOException {
        String text = new String(Files.readAllBytes(maplet.toPath()));
        // the runtime reads everything up to '\0' as the definition: no newline after the root
        while (text.endsWith("\n") || text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        StandInEngine engine = new StandInEngine(text, out, hostMode);
        engine.launch();
        return engine;
    }

    private void launch() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String user = System.getProperty("user.name", "user");
        if (!user.matches("[A-Za-z][A-Za-z0-9]*")) {
            user = "user";
        }
        String port = String.valueOf(server.getLocalPort());
        ProcessBuilder pb = hostMode
                ? new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                        MapletHost.class.getName(), port, authCode)
                : new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                        "com.tallezo.applicationmanager.ApplicationManager", "0", user, port, "localhost", authCode);
        pb.inheritIO();
        runtime = pb.start();
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                acceptConnections();
            }
        }, "engine-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptConnections() {
        try {
            while (true) {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "engine-connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // the server socket was closed
        }
    }

    /** The first byte tells the connections apart: a client socket starts with a handshake frame. */
    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == KernelUtil.HANDSHAKE) {
                serveClient(s, in);
            } else {
                serveControl(s, in);
            }
        } catch (IOException e) {
            // the runtime closed the connection
        }
    }

    /** Connection 1: the authentication line, then the definition and its '\0' acknowledgement. */
    private void serveControl(Socket s, InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            line.append((char) c);
        }
        if (!authCode.equals(line.toString().trim())) {
            s.close();
            return;
        }
        OutputStream o = s.getOutputStream();
        synchronized (this) {
            control = o;
        }
        o.write(definition.getBytes());
        o.write(0);
        o.flush();
        while ((c = in.read()) >= 0 && c != 0) {
            // the acknowledgement is a single '\0'
        }
    }

    /** Connection 2: handshake, then the maplet's command frames and its replies to our events. */
    private void serveClient(Socket s, InputStream in) throws IOException {
        int[] code = new int[1];
        String hello = KernelUtil.readFrame(in, code);
        OutputStream o = new BufferedOutputStream(s.getOutputStream());
        if (hello == null || !hello.startsWith(authCode + "\n")) {
            KernelUtil.writeFrame(o, KernelUtil.HANDSHAKE_REPLY, "refused");
            s.close();
            return;
        }
        KernelUtil.writeFrame(o, KernelUtil.HANDSHAKE_REPLY, "accepted\n" + new File("").getAbsolutePath());
        if (hostMode && !hello.endsWith("\n1111000110")) {
            // not a maplet's connection (MapletSocket's callback string): the host's
            serveHost(s, o, in);
            return;
        }
        synchronized (this) {
            client = o;
            clientConnected = true;
            notifyAll();
        }
        String text;
        while ((text = KernelUtil.readFrame(in, code)) != null) {
            switch (code[0]) {
            case KernelUtil.EVALUATE:
                commandSeen = true;
                answerCommand(text);
                break;
            case KernelUtil.SHUTDOWN_XML:
            case KernelUtil.SHUTDOWN:
                mapletEnded(code[0] == KernelUtil.SHUTDOWN_XML ? text : null);
                break;
            case KernelUtil.INTERRUPT:
                out.println("the maplet asked to interrupt the computation");
                break;
            case KernelUtil.STREAM_REPLY:
                synchronized (pending) {
                    if (!pending.isEmpty()) {
                        ((String[]) pending.removeFirst())[0] = text;
                        pending.notifyAll();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /** The host's connection: the maplet as ADML events, then the host's replies to events. */
    private void serveHost(Socket s, OutputStream o, InputStream in) throws IOException {
        synchronized (this) {
            host = s;
            hostOut = o;
        }
        sendHostEvent(o, new String[] { "authentication_code", authCode });
        sendHostEvent(o, new String[] { "adml", definition });
        int[] code = new int[1];
        String text;
        while ((text = KernelUtil.readFrame(in, code)) != null) {
            if (code[0] == KernelUtil.STREAM_REPLY) {
                synchronized (pending) {
                    if (!hostPending.isEmpty()) {
                        ((String[]) hostPending.removeFirst())[0] = text;
                        pending.notifyAll();
                    }
                }
            }
        }
    }

    /** Sends an ADML event, the sequence of the strings in the engine's text form, to the host. */
    private String[] sendHostEvent(OutputStream o, String[] parts) throws IOException {
        Dag[] strings = new Dag[parts.length];
        for (int i = 0; i < parts.length; i++) {
            strings[i] = DagUtil.createStringDag(parts[i]);
        }
        String[] slot = new String[1];
        synchronized (pending) {
            hostPending.addLast(slot);
        }
        synchronized (o) {
            KernelUtil.writeFrame(o, KernelUtil.STREAM_EVENT, "ADML\n" + DagBuilder.encode(DagUtil.createExpSeqDag(strings)));
        }
        return slot;
    }

    /** Answers a command: a Dispatch of ACML gets a reply event per evaluate_expression. */
    private void answerCommand(String command) throws IOException {
        List replies = replies(command, spellChecks);
        if (replies == null) {
            out.println("command not understood: " + command);
            return;
        }
        for (int i = 0; i < replies.size(); i++) {
            sendEvent((String) replies.get(i));
        }
    }

    /**
     * The engine's answer to a command as ACML events (the in-process engine library sends them as
     * ACML stream events); null when the command is not a Dispatch of ACML.
     */
    public static String[] replyEvents(String command) {
        List replies = replies(command, null);
        if (replies == null) {
            return null;
        }
        String[] events = new String[replies.size()];
        for (int i = 0; i < events.length; i++) {
            events[i] = event((String) replies.get(i), i);
        }
        return events;
    }

    /**
     * The reply bodies, one per evaluate_expression of a Dispatch of ACML; null for another command.
     * With spellChecks, the spell checks' INTERFACE_SPELLCHECK calls are answered from them.
     */
    private static List replies(String command, SpellCheckTexts spellChecks) {
        String start = "Maplets:-Tools:-Dispatch(\"";
        int a = command.indexOf(start);
        int b = command.lastIndexOf("\")");
        if (a < 0 || b < a) {
            return null;
        }
        String acml = RuntimeLocale.getKernelEncoder().toUnicode(command.substring(a + start.length(), b), false);
        final List requests = new ArrayList();
        parse(acml, new DefaultHandler() {
            StringBuffer content;
            List targets;

            public void startElement(String uri, String local, String name, Attributes atts) {
                if (name.equals("evaluate_expression")) {
                    targets = new ArrayList();
                } else if (name.equals("content")) {
                    content = new StringBuffer();
                } else if (name.equals("target") && targets != null) {
                    targets.add(new String[] { atts.getValue("reference"), atts.getValue("parameter") });
                }
            }

            public void characters(char[] ch, int s, int n) {
                if (content != null) {
                    content.append(ch, s, n);
                }
            }

            public void endElement(String uri, String local, String name) {
                if (name.equals("content")) {
                    requests.add(content.toString());
                    content = null;
                } else if (name.equals("evaluate_expression")) {
                    requests.add(targets);
                    targets = null;
                }
            }
        });
        List replies = new ArrayList();
        for (int i = 0; i + 1 < requests.size(); i += 2) {
            String expression = (String) requests.get(i);
            List targets = (List) requests.get(i + 1);
            StringBuffer reply = new StringBuffer("<reply_evaluate_expression>");
            try {
                String value = spellChecks == null || targets.isEmpty() ? null
                        : spellChecks.answer(expression, ((String[]) targets.get(0))[0]);
                if (value == null) {
                    value = PlainEvaluator.evaluate(expression);
                }
                reply.append("<content>").append(xml(value)).append("</content>");
            } catch (PlainEvaluator.EvaluationError e) {
                reply.append("<content></content><error><exception_string>").append(xml(e.getMessage()))
                        .append("</exception_string><exception_context>Evaluation error</exception_context></error>");
            }
            for (int t = 0; t < targets.size(); t++) {
                String[] target = (String[]) targets.get(t);
                reply.append("<target reference='").append(xml(target[0])).append("'");
                if (target[1] != null) {
                    reply.append(" parameter='").append(xml(target[1])).append("'");
                }
                reply.append("/>");
            }
            reply.append("</reply_evaluate_expression>");
            replies.add(reply.toString());
        }
        return replies;
    }

    /** Sends an ACML request to the maplet; the returned slot gets the reply when it comes. */
    private String[] sendEvent(String body) throws IOException {
        String acml = event(body, commandCount++);
        String[] slot = new String[1];
        synchronized (pending) {
            pending.addLast(slot);
        }
        synchronized (client) {
            KernelUtil.writeFrame(client, KernelUtil.STREAM_EVENT, "ACML\n\"" + encoder.fromUnicode(acml) + "\";");
        }
        return slot;
    }

    /** Waits for the reply in a slot; null when none came in time. The reply is ACML text. */
    private String await(String[] slot) {
        long end = System.currentTimeMillis() + REPLY_WAIT;
        synchronized (pending) {
            long left;
            while (slot[0] == null && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    pending.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        if (slot[0] == null) {
            return null;
        }
        String reply = slot[0].endsWith(";") ? slot[0].substring(0, slot[0].length() - 1) : slot[0];
        return encoder.toUnicode(reply, true);
    }

    /** Waits until the maplet has connected its client socket. */
    private synchronized boolean waitForClient() {
        long end = System.currentTimeMillis() + REPLY_WAIT;
        long left;
        while (!clientConnected && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return clientConnected;
    }

    /** The maplet ended: print what it returned, then end the runtime. */
    private void mapletEnded(String xml) throws IOException {
        final StringBuffer text = new StringBuffer();
        if (xml == null) {
            text.append("the maplet ended without a value\n");
        } else {
            try {
                parse(xml, new DefaultHandler() {
                    public void startElement(String uri, String local, String name, Attributes atts) {
                        if (name.equals("reply_modal") && atts.getValue("value") != null) {
                            text.append("returned value: ").append(atts.getValue("value")).append('\n');
                        } else if (name.equals("reference_value")) {
                            text.append("returned ").append(atts.getValue("item")).append(' ')
                                    .append(atts.getValue("parameter")).append(": ").append(atts.getValue("value")).append('\n');
                        } else if (name.equals("error")) {
                            text.append("maplet error: ").append(atts.getValue("value")).append('\n');
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                // a reply that is no XML (an error text holding '<', as MAction sends it) is the error
                text.setLength(0);
                text.append("maplet error: ").append(xml).append('\n');
            }
            if (text.length() == 0) {
                text.append("returned nothing\n");
            }
        }
        out.print(text);
        out.flush();
        synchronized (this) {
            returned = text.toString();
            notifyAll();
        }
        sendControl("<quit>");
    }

    private synchronized void sendControl(String request) throws IOException {
        if (host != null) {
            // the host gets an interrupt as an event; the engine's end closes its connection
            if (request.equals("<interrupt>")) {
                await(sendHostEvent(hostOut, new String[] { "interrupt" }));
            } else {
                host.close();
            }
            return;
        }
        if (control == null) {
            out.println("no maplet is running");
            return;
        }
        control.write(request.getBytes());
        control.write(0);
        control.flush();
    }

    static void parse(String xml, DefaultHandler handler) {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        } catch (Exception e) {
            throw new IllegalArgumentException("not ACML: " + xml, e);
        }
    }

    /** An ACML event of the engine holding the body. */
    private static String event(String body, int count) {
        return "<application_communications applicationrc='standin' command_count='" + count + "'>"
                + body + "</application_communications>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    // ---- the API (also used by the standard input loop) ----

    /**
     * Sends one line as read from standard input: <interrupt>, <quit>, data_get, data_set or ACML.
     * The answer is printed.
     */
    public void send(String line) throws IOException {
        line = line.trim();
        if (line.length() == 0) {
            return;
        }
        if (line.equalsIgnoreCase("<interrupt>")) {
            waitForClient();
            sendControl("<interrupt>");
            out.println("interrupted");
            // the engine's Display ends with the interrupt; a host program goes on
            if (!hostMode) {
                sendControl("<quit>");
            }
        } else if (line.equalsIgnoreCase("<quit>")) {
            waitForClient();
            sendControl("<quit>");
        } else if (line.startsWith("data_get ")) {
            String[] w = line.split("\\s+");
            String parameter = w.length > 2 ? w[2] : "value";
            String value = get(w[1], parameter);
            out.println(w[1] + " " + parameter + (value == null ? ": no value" : " = " + value));
        } else if (line.startsWith("data_set ")) {
            String[] w = line.split("\\s+", 4);
            if (w.length < 3) {
                out.println("data_set REF PARAM VALUE");
                return;
            }
            boolean done = set(w[1], w[2], w.length > 3 ? w[3] : "");
            out.println(w[1] + " " + w[2] + (done ? " set" : " not set"));
        } else if (line.startsWith("<")) {
            String reply = request(line);
            out.println(reply == null ? "no reply" : reply);
        } else {
            out.println("not a request: " + line);
        }
        out.flush();
    }

    /** Sends an ACML request body and returns the maplet's reply, or null. */
    public String request(String body) throws IOException {
        if (!waitForClient()) {
            return null;
        }
        if (!commandSeen) {
            out.println("(the request waits for the maplet's first command)");
        }
        return await(sendEvent(body));
    }

    /** Reads an element's parameter (data_get); null when the maplet gave no value. */
    public String get(String reference, String parameter) throws IOException {
        String reply = request("<data_get reference='" + xml(reference) + "' parameter='" + xml(parameter) + "'/>");
        if (reply == null) {
            return null;
        }
        final StringBuffer value = new StringBuffer();
        final boolean[] found = new boolean[1];
        parse(reply, new DefaultHandler() {
            boolean inContent;

            public void startElement(String uri, String local, String name, Attributes atts) {
                if (name.equals("reply_data_get")) {
                    found[0] = true;
                }
                inContent = name.equals("content");
            }

            public void characters(char[] ch, int s, int n) {
                if (inContent) {
                    value.append(ch, s, n);
                }
            }

            public void endElement(String uri, String local, String name) {
                inContent = false;
            }
        });
        return found[0] ? value.toString() : null;
    }

    /** Sets an element's parameter (data_set); true when the maplet confirmed it. */
    public boolean set(String reference, String parameter, String value) throws IOException {
        String reply = request("<data_set reference='" + xml(reference) + "' parameter='" + xml(parameter)
                + "'><content>" + xml(value) + "</content></data_set>");
        return reply != null && reply.indexOf("<reply_data_set") >= 0;
    }

    /** Waits for the maplet to end; returns what the engine printed of its return, or null. */
    public synchronized String waitForReturn(long millis) {
        long end = System.currentTimeMillis() + millis;
        long left;
        while (returned == null && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return returned;
    }

    /** Waits for the runtime process to end; its exit code, or -1 when it still runs. */
    public int waitForExit(long millis) throws InterruptedException {
        if (runtime.waitFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS)) {
            return runtime.exitValue();
        }
        return -1;
    }

    /** Ends everything: the runtime process (if it still runs) and the engine's port. */
    public void close() {
        runtime.destroyForcibly();
        try {
            server.close();
        } catch (IOException e) {
        }
    }

    public static void main(String[] args) throws Exception {
        boolean hostMode = args.length == 2 && args[0].equals("--host");
        if (args.length != 1 && !hostMode) {
            System.err.println("usage: java -cp <classpath> " + StandInEngine.class.getName() + " [--host] <maplet.xml>");
            System.exit(2);
        }
        final StandInEngine engine = start(new File(args[args.length - 1]), System.out, hostMode);
        Thread input = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
                    String line;
                    while ((line = r.readLine()) != null) {
                        engine.send(line);
                    }
                } catch (IOException e) {
                    System.err.println(e);
                }
            }
        }, "engine-input");
        input.setDaemon(true);
        input.start();
        int code = engine.runtime.waitFor();
        engine.close();
        System.exit(code);
    }
}
