/*
 * Extends the general engine contract with readers for memory sizes and time used.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.mathconnection.MathEngine;

public interface MapleEngine extends MathEngine {


    public int getAllocatedMemorySize();

    public int getUsedMemorySize();

    public double getTimeUsed();


}
