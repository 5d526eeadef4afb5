package com.tallezo.mathobject.MapleObject;

/**
 * Class to hold 3D plot objects
 **/
public class MaplePlotObject3D extends MaplePlotObject {
    /**
     * Constructs a 3D plot object, given the handles
     *
     * @param plotHandle See MaplePlotObject(plotHandle, mplotHandle)
     * @param mplotHandle See MaplePlotObject(plotHandle, mplotHandle)
     **/
    public MaplePlotObject3D(long plotHandle, long mplotHandle) {
	// Adds no state; the subclass only tags the plot as three-dimensional.
	super(plotHandle, mplotHandle);
    }

}
