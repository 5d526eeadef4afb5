/*
 * Handles kernel events by the type string in the event dag's first child. An
 * "authentication_code" event stores a code per kernel ID in a static map shared by all listeners.
 * An "adml" event later reads that code, the kernel's port and its current directory, and launches
 * a maplet. An "interrupt" event interrupts that kernel's maplets and reports a computation state
 * change. The static factory must be set before "adml" or "interrupt" events arrive, and the
 * parent and interrupt window should be set before an "adml" event so the launch can use them.
 */
package com.tallezo.maplets;

import com.tallezo.client.KernelAdapter;
import com.tallezo.client.KernelConnection;
import com.tallezo.client.KernelEvent;
import com.tallezo.client.KernelInterfaceProperties;
import com.tallezo.client.KernelListener;
import com.tallezo.client.KernelProxy;
import com.tallezo.client.dag.Dag;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JWindow;

public class MapletListener extends KernelAdapter {
    private KernelListener parentListener;

    public MapletListener(KernelListener l) {
        parentListener = l;
    }

    public static void setMapletFactory(MapletFactory f) {
        factory = f;
    }

    public void setMapletParent( Component parent ) {
        mapletParent = parent;
    }

    /**
     * Each call adds another listener to b; pressing it interrupts the maplets of kernel id
     * through the factory's interrupt listener and disposes c.
     */
    public void setMapletInterrupt( JWindow c, JButton b, int id ) {
        interruptComp = c;

        b.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent a) {
                    factory.getInterruptListener().interruptMaplets( id );
                    c.dispose();
                }
            });
    }

    public boolean processAdml( KernelEvent e ) {
        String type;
        String adml = null;

        Dag d = e.getDag();

        // Child 0 names the event type; child 1, when present, is the payload (auth code or ADML
        // text), otherwise adml stays null.
        type = d.getChild( 0 ).getData();
        if ( d.getLength() > 1 ) {
            adml = d.getChild( 1 ).getData();
        }

        if ( type.equals("authentication_code") ) {
            // A later code for the same kernel replaces the earlier one.
            authCodes.put(new Integer(e.getKernelID()), adml);
            return true;
        }

        if ( type.equals("adml") ) {
            String authCode;
            int port;
            int currentKernelID = e.getKernelID();

            // A kernel ID of -1 leaves the event unhandled by returning false.
            if ( currentKernelID == -1 ) {
                return false;
            } else {
                port = KernelProxy.getInstance().getPort( currentKernelID );
                // Null when no "authentication_code" event has been seen for this kernel.
                authCode = (String)authCodes.get( new Integer(currentKernelID) );
            }

            if ( interruptComp != null ) {
                // Packed here because the same window is handed to the launched context as its
                // interrupt component.
                interruptComp.pack();
            }

            // Stays null unless the connection, its properties and a "currentdir" value all exist;
            // launchMaplet then leaves the directory unset.
            String currentDirectory = null;
            KernelConnection kc = null;
            // Try to get the current directory of this kernel.
            kc = e.getKernelConnection();
            if ( kc != null ) {
                KernelInterfaceProperties kip = kc.getInterfaceProperties();
                if ( kip != null ) {
                    Object val = kip.getValue("currentdir");
                    if ( val != null ) {
                        currentDirectory = val.toString();
                    }
                }
            }
            MapletLauncher.launchMaplet(adml, factory, currentKernelID, port, authCode, mapletParent, interruptComp, currentDirectory);
            return true;
        }

        if ( type.equals("interrupt") ) {
            KernelInterruptListener listener = factory.getInterruptListener();
            if ( listener != null ) {
                listener.interruptMaplets( e.getKernelID() );
                if ( interruptComp != null ) {
                    interruptComp.dispose();
                }
            }

            // Also send a computation state of done/interrupted to any kernel listeners.
            KernelEvent interruptEvent = new KernelEvent(9, "", true, this );
            // Sent even when the factory has no interrupt listener.
            interruptEvent.setStreamName( "INTR" );
            processComputationStateChange( interruptEvent );
            return true;
        }

        // Any other type is not handled here.
        return false;
    }

    public KernelListener getParentListener() {
        return parentListener;
    }


    // This is a list to remember the authentication code for each running kernel
    private static HashMap authCodes = new HashMap();

    // The parent of dialog boxes that pop up.
    private Component mapletParent = null;

    // The component to dispose of when the maplets are interrupted
    private JWindow interruptComp = null;

    /**
     * Static, so one factory serves every MapletListener; set through setMapletFactory.
     */
    protected static MapletFactory factory;
}
