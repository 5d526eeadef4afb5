package com.tallezo.applicationmanager;

import com.tallezo.maplets.ClientMapletConnection;
import com.tallezo.maplets.KernelInterruptListener;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletFactory;
import com.tallezo.maplets.MapletKernelConnection;
import com.tallezo.maplets.MapletShutdownHandler;
import com.tallezo.mathobject.MapleObject.MapleObjectFactory;
import com.tallezo.mathobject.MathObjectFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApplicationManagerMapletFactory extends MapletFactory
{
    protected static class InterruptListener implements KernelInterruptListener
    {
        // The HashMap is the kernel-to-maplet mapping for all running maplets.  The key is the 
        // kernel id and the value is an arraylist of all maplets using that particular kernel.
        protected HashMap kernelMap = new HashMap();

        /**
         * Records a maplet under the kernel it uses. The first maplet for a key creates that key's
         * list, and later ones append to it. The Integer keys compare by value, so a fresh box on
         * each call still finds the existing entry.
         */
        public synchronized void addMaplet(MapletContext context, int kernelOptions)
        {
            if(!kernelMap.containsKey(new Integer(kernelOptions))) {
                ArrayList mapletList = new ArrayList();
                mapletList.add(context);
                kernelMap.put(new Integer(kernelOptions), mapletList);
            }
            else {
                ArrayList mapletList = (ArrayList)kernelMap.get(new Integer(kernelOptions));
                mapletList.add(context);
            }
        }
        
        // This method is called when a kernel is interrupted.  This will interrupt any 
        // maplets that are using that kernel.
        public synchronized void interruptMaplets(int kernelID)
        {
            // A kernel id with no registered maplets gives null here, and there is nothing to
            // interrupt.
            ArrayList toInterrupt = (ArrayList)kernelMap.get(new Integer(kernelID));
            if(toInterrupt == null) {
                return;
            }
            MapletContext context = null;
            for(int i = 0; i < toInterrupt.size();i++) {
                context = (MapletContext)toInterrupt.get(i);
                context.shutdownRequest(MapletShutdownHandler.Clients.USER_EXIT);
            }
            // The list is emptied but its key stays in the map, so later maplets on the same
            // kernel are appended to the same list.
            toInterrupt.clear();
        }
        
        // this method removes a particular maplet from the kernel-to-maplet map.
        public synchronized void removeMaplet(MapletContext removeThis)
        {
            // The search stops at the first list that holds the maplet. Only that maplet is taken
            // out of the list, so other maplets sharing the same kernel stay registered. This
            // method is synchronized, like the add and interrupt methods.
            Iterator i = kernelMap.entrySet().iterator();
            boolean exit = false;
            Map.Entry e = null;
            while(i.hasNext() && !exit) {
                e = (Map.Entry)i.next();
                int idx = ((ArrayList)e.getValue()).indexOf(removeThis);
                if(idx > -1) {
                    exit = true;
                    // Only the list is changed, not the map, and the loop exits right after.
                    ((ArrayList)e.getValue()).remove(idx);
                }
            }
            e = null;
        }
    }
    
    private InterruptListener interruptListener = new InterruptListener();
    static Class plotterClass;
    static Class dagPlotterClass;
    
    public ApplicationManagerMapletFactory()
    {
        super();
        // Registers the mapping from the plotter element to the DAG plotter element, which
        // getMappedElementClass resolves to actual classes.
        this.getElementFactory().addElementMapping("MPlotter", "MDagPlotter");
    }
    
    public Class getMappedElementClass(Class oldElementClass) 
    {
        // Both classes are loaded lazily on first use and then cached in static fields. A missing
        // class surfaces as a NoClassDefFoundError from loadClass. Any class other than the
        // plotter is returned unchanged.
        if (oldElementClass.equals(plotterClass == null ? (plotterClass = loadClass("com.tallezo.maplets.elements.MPlotter")) : plotterClass)) {
            return dagPlotterClass == null ? (dagPlotterClass = loadClass("com.tallezo.maplets.elements.MDagPlotter")) : dagPlotterClass;
        }
    
        return oldElementClass;
    }


    public MathObjectFactory createMathObjectFactory()
    {
        return new MapleObjectFactory();
    }

    public MapletContext createMaplet( String initData )
    {
        // Every maplet created by this factory is started with the "-adml" option together with
        // the caller's init data.
        return new MapletContext("-adml", initData);
    }

    public MapletKernelConnection createKernelConnection(int connectionId, int kernelOptions) 
    {
        return new ClientMapletConnection(connectionId,kernelOptions);
    }

    /**
     * Gets the KernelInterruptListener associated with this MapletFactory
     *
     * @return the KernelInterruptListener
     */
    public KernelInterruptListener getInterruptListener() {
          return this.interruptListener;
    }

    // Loads a class by name, turning a missing class into a NoClassDefFoundError.
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
