/*
 * Two-dimensional native plot; passes both plot handles unchanged to MapleNativePlotObject.
 */
package com.tallezo.mathobject.MapleObject;

public class MaplePlotObject2D extends MapleNativePlotObject {
    public MaplePlotObject2D(long plotHandle, long mplotHandle) {
        super(plotHandle, mplotHandle);
    }
}
