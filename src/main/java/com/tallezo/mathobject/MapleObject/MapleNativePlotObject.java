package com.tallezo.mathobject.MapleObject;

public class MapleNativePlotObject extends MaplePlotObject {
    // Note: gdi drawing commands may be initially null, but they will be lazy loaded
    // on demand in any circumstances where clients need the drawing commands.
    private long plotHandle;
    /**
     * Native handle released by dispose, which zeroes it afterwards; plotHandle is never released
     * here.
     */
    private long mplotHandle;
    
    private String gdiDrawingCommands = null;
    
    private native void nativeDispose(long mplotHandle);
    private native long nativeCreatePlotImage(long mplotHandle);
    
    static {
        // Loaded once when the class initializes; if the library is missing, class loading fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("MaplePlotObject");
    }

    public MapleNativePlotObject(long plotHandle, long mplotHandle) {
        this.plotHandle = plotHandle;
        this.mplotHandle = mplotHandle;
    }

    /**
     * Releases the native plot handle.
     */
    public void dispose() {
        // Zeroing after release marks the handle as spent; a second call passes 0 to
        // nativeDispose.
        nativeDispose(mplotHandle);
        mplotHandle = 0;
    }
    
    protected long getMPlotHandle() {
        return mplotHandle;
    }
    
    protected long getPlotHandle() {
        return plotHandle;
    }

    /**
     * @return Returns the gDIDrawingCommands, lazy loading them on demand if they
     * have not yet been explicitly set.
     */
    public String getGDIDrawingCommands() {
        // This method never assigns the field itself, so it returns whatever setGdiDrawingCommands
        // stored, possibly null.
        if (gdiDrawingCommands == null) {
            long plotImageHandle = nativeCreatePlotImage(mplotHandle);
            // The handle is expected to be positive; this is checked only when assertions are
            // enabled.
            assert(plotImageHandle > 0);
        }
        
        return gdiDrawingCommands;
    }
    
    /**
     * Sets the gdi drawing commands
     * @param gdiDrawingCommands
     */
    protected void setGdiDrawingCommands(String gdiDrawingCommands) {
        this.gdiDrawingCommands = gdiDrawingCommands;
    }
    
    /**
     * @see com.tallezo.mathobject.MathObject#getExpression()
     */
    public String getExpression() {
        return "";
    }

    public boolean isValid() {
        return true;
    }

    public String dump(String indent) {
        return( indent + toString() );
    }
}
