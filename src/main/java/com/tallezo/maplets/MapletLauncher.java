package com.tallezo.maplets;

import com.tallezo.client.KernelInterfaceProperties;
import com.tallezo.client.dag.DagUtil;
import com.tallezo.mathobject.MathObjectFactory;

import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the MapleLauncher; it instantiates and runs a maplet
 *
 */

public class MapletLauncher {

    /**
     * This is how we launch a maplet
     */
    public static void launchMaplet(String adml, MapletFactory factory, int kernelID, int port, String authCode, Component mapletParent, Component interruptComponent, String currentDirectory) {
        // A null factory makes the launch do nothing at all.
        if ( factory == null ) {
            return;
        }

        MapletContext ctx = factory.createMaplet(adml);

        MapletKernelConnection kernel = factory.createKernelConnection(kernelID, port);
        MathObjectFactory mof = factory.createMathObjectFactory();

        // The kernel, context and factory are wired together before the context is registered or
        // run.
        kernel.setMapletContext(ctx);

        kernel.setMathObjectFactory(mof);
        kernel.setAuthenticationCode(authCode);
        ctx.setMapleConnection(kernel);
        ctx.setMapletFactory(factory);

        // Must register the launched maplet here so that it can be interrupted
        KernelInterruptListener interruptListener = factory.getInterruptListener();
        if ( interruptListener != null ) {
            interruptListener.addMaplet( ctx, kernelID );
        }

        // First see if this Maplet is already parented before setting the parent.  If one is found, just assume
        // it is still a valid Maplet and use the original parent.
        MapletContext prevCtx = (MapletContext)kernelMap.get( new Integer(kernelID) );
        // A context whose top window is gone counts as stale. It is dropped, and the new context
        // takes its place in the map.
        if ( prevCtx != null ) {
            Window prevWindow = prevCtx.GetTopWindow();
            if ( prevWindow != null ) {
                ctx.setParent( prevWindow );
            } else {
                prevCtx = null;
                kernelMap.remove( new Integer(kernelID) );
            }
        }

        // The parent component may also be null
        if ( prevCtx == null && mapletParent != null ) {
            // The caller's parent and interrupt component apply only when no live previous context
            // exists.
            ctx.setParent( mapletParent );
            if ( interruptComponent != null ) {
                ctx.setInterruptComp( interruptComponent );
            }
        }

        if ( prevCtx == null ) {
            // Only the first live context per kernel ID is kept. Later launches for that kernel
            // reuse its window as their parent.
            kernelMap.put( new Integer(kernelID), ctx );
        }

        // Set the initial Current Directory, if one is specified.
        KernelInterfaceProperties kip = ctx.getKernelProperties();
        if ( kip != null ) {
            if ( currentDirectory != null ) {
                kip.setValue( "currentdir", DagUtil.createStringDag( currentDirectory ) );
            }
        }

        // run is called last, so all wiring and the current directory are in place first.
        ctx.run();
    }

    /**
     * Release a reference to this context.
     *
     * @param ctx
     */
    static public void releaseContext( MapletContext ctx ) {
        // This removes the first entry whose value equals ctx. Nothing happens if ctx is not
        // mapped.
        Iterator itr = kernelMap.entrySet().iterator();

        while( itr.hasNext() ) {
            Map.Entry nextEntry = (Map.Entry)itr.next();
            if ( ctx.equals(nextEntry.getValue()) ) {
                itr.remove();
                break;
            }
        }
    }

    /**
     * Maintain a mapping of kernel ID's to Maplet contexts
     */
    static private HashMap kernelMap = new HashMap();
}
