package com.tallezo.mathobject.MapleObject;

/**
 * Class to hold 2D plot objects
 **/

public class MaplePlotObject2D extends MaplePlotObject {
    /**
     * Constructs a 2D plot object, given the handles
     *
     * @param plotHandle See MaplePlotObject(plotHandle, mplotHandle)
     * @param mplotHandle See MaplePlotObject(plotHandle, mplotHandle)
     **/
    public MaplePlotObject2D(long plotHandle, long mplotHandle) {
	// Adds no state; the subclass only tags the plot as two-dimensional.
	super(plotHandle, mplotHandle);
    }
}
