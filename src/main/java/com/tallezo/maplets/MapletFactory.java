package com.tallezo.maplets;

import com.tallezo.mathobject.MathObjectFactory;

/**
 * This is the Maplet factory class.  It creates the objects needed
 * to bring up a Maplet.
 *
 */
public abstract class MapletFactory {
    /**
     * Default constructor.
     */
    protected MapletFactory() {
    }

    /**
     * By default, the information about element types doesn't change
     * The client that uses this framework can override this method
     * to return arbitrary Maplet element types
     */
    public Class getMappedElementClass(Class elementClass) {
        // Returning the argument unchanged means no remapping takes place.
        return elementClass;
    }

    /**
     * This is created once per factory, so every call returns the same instance.
     */
    public ElementFactory getElementFactory() {
        return elementFactory;
    }

    /**
     * Factory method to create a Maplet math object factory
     *
     * @return a MathObject factory for this Maplet
     */
    public abstract MathObjectFactory createMathObjectFactory();

    /**
     * Factory method to create a MapletContext
     *
     * @param adml the xml source for the MapleTs Application
     * @return a MapletContext for the Maplet application
     */
    public abstract MapletContext createMaplet(String adml);

    /**
     * Factory method to create a MapletKernelConnection
     *
     * @param kernelID The ID of the kernel that will run the maplet
     * @param portNumber the port that the kernel is listening on
     * @return a MapletKernelConnection, which is how we communicate
     *         with the Maple kernel.
     */
    public abstract MapletKernelConnection createKernelConnection(int kernelID, int portNumber);

    /**
     * This may return null. Callers in MapletLauncher check for null; the interrupt paths in
     * MapletListener do not.
     */
    public abstract KernelInterruptListener getInterruptListener();

    private ElementFactory elementFactory = new ElementFactory();
}
