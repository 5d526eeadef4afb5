/*
 * Three-dimensional native plot; passes both plot handles unchanged to MapleNativePlotObject.
 */
package com.tallezo.mathobject.MapleObject;

public class MaplePlotObject3D extends MapleNativePlotObject {
    public MaplePlotObject3D(long plotHandle, long mplotHandle) {
        super(plotHandle, mplotHandle);
    }   
}
