package com.tallezo.standin;

import com.tallezo.applicationmanager.ApplicationManagerMapletFactory;
import com.tallezo.client.ClientReady;
import com.tallezo.client.KernelConnection;
import com.tallezo.client.KernelProxy;
import com.tallezo.client.MapleClientSocket;
import com.tallezo.maplets.MapletListener;

/*
 * Stand-in for a host program that keeps its own connection to the math engine (a program of the
 * surrounding product, not part of this repository) and launches the maplets the engine sends in
 * its own process. The stand-in engine starts it (StandInEngine --host <maplet.xml>) as
 *   java -cp <classpath> com.tallezo.standin.MapletHost <kernelPort> <authcode>
 * It connects to the engine, registers a MapletListener (factory ApplicationManagerMapletFactory)
 * for the engine's events and reads them until the engine closes the connection; then it ends.
 */
public class MapletHost {

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: java -cp <classpath> " + MapletHost.class.getName() + " <kernelPort> <authcode>");
            System.exit(2);
        }
        final String authCode = args[1];
        KernelProxy proxy = KernelProxy.getInstance();
        KernelConnection kc = new KernelConnection(proxy);
        MapleClientSocket socket = new MapleClientSocket(Integer.parseInt(args[0]), new ClientReady()) {
            public String getAuthenticationCode() {
                return authCode;
            }
        };
        kc.setClientSocket(socket);
        socket.setKernelProxy(proxy);
        socket.setKernelConnection(kc);
        MapletListener.setMapletFactory(new ApplicationManagerMapletFactory());
        kc.addKernelListener(new MapletListener(null));
        // the engine's events, until it closes the connection
        socket.run();
        System.exit(0);
    }
}
