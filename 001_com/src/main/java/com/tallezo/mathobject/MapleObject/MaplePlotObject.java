package com.tallezo.mathobject.MapleObject;

import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.mathobject.MathObject;

import javax.swing.JComponent;

public class MaplePlotObject implements MathObject { 
    private long plotHandle;
    private long mplotHandle;
    private JComponent image;

    /**
     * Both natives take the mplot handle; plotHandle is stored but never passed to native code.
     */
    private native void nativeDispose(long mplotHandle);
    private native long nativeCreatePlotImage(long mplotHandle);

    /**
     * Constructs a plot object from the handle, this must be a valid mplotHandle
     *
     * @param plotHandle The plot handle
     * @param mplotHandle The mplot handle
     **/
    protected MaplePlotObject(long plotHandle, long mplotHandle) {
	this.plotHandle = plotHandle;
	this.mplotHandle = mplotHandle;
    }

    /**
     * Destroys the plot object,
     * you should ensure that it is no longer in scope
     **/
    public void dispose() {
        nativeDispose(mplotHandle);
	// Zeroing the handle marks the object as disposed, but later calls still pass the zero handle
	// to native code.
	mplotHandle = 0;
    }

    /**
     * Retrieves the plot handle,
     * should only be called by ui rendering classes, etc.
     *
     * @return The mplot handle
     **/
    protected long getMPlotHandle() {
        return mplotHandle;
    }

    /**
     * This is the string set by the native method
     * stays null when the creation of the image cannot be accomplished
     **/
    private String gdiDrawingCommands = null;

    static {
	WMILogging.info("Loading library:  MaplePlotObject");
        // The native library loads once, when the class is first initialized, and a missing
        // library fails class loading there.
        System.loadLibrary("MaplePlotObject");
    }
   
    /**
     * Renders the plot into a gdi commands string that can be used in the
     * MaplePlotDisplay component.
     *
     * @return A string containing gdi command for rendering an image in java
     **/ 
    public String getGDIDrawingCommands() {
        // The native call stores its result through setGdiDrawingCommands
        if(gdiDrawingCommands == null) {
	    // The call sits inside an assertion and fills gdiDrawingCommands through
	    // setGdiDrawingCommands. When it does not set them, the field stays null and every later
	    // call tries the native render again.
	    Debug.assert_(nativeCreatePlotImage(mplotHandle) > 0);
        }
      
        return gdiDrawingCommands;
    }
    
    /**
     * It's sounds sort of silly, but this is actually called from native code,
     * see nativeCreatePlotImage
     *
     * @param gdiDrawingCommands The gdi commands
     **/
    protected void setGdiDrawingCommands(String gdiDrawingCommands) {
        this.gdiDrawingCommands = gdiDrawingCommands;
    }

    public boolean isValid() {
	return true;
    }

    /**
     * Tree style dump of this object, useful for debugging.
     *
     * @param indent String containing an indentation level for formatting.
     **/
    public String dump(String indent) {
	// toString is not overridden, so this prints the class name and identity hash.
	return new String(indent + this.toString());
    }

}
