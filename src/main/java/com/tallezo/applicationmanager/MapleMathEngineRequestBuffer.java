/*
 * Wraps one local engine as a request buffer that also implements MapleEngine, answering
 * memory-size and time queries by calling the engine directly.
 */
package com.tallezo.applicationmanager;

import com.tallezo.mathconnection.MapleOEMEngine.MapleEngine;
import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine;

/**
 * This class keeps track of the requests for a single engine.
 */
public class MapleMathEngineRequestBuffer extends MathEngineRequestBuffer
    implements MapleEngine
{
    private MapleLocalOEMEngine engine;

    MapleMathEngineRequestBuffer(MapleLocalOEMEngine engine)
    {
        super(engine);
        // Kept as the Maple-specific type so the three getters can call it without casts.
        this.engine = engine;
    }
    
    public int getAllocatedMemorySize()
    {
        return this.engine.getAllocatedMemorySize();
    }
    
    public int getUsedMemorySize()
    {
        return this.engine.getUsedMemorySize();
    }
    
    public double getTimeUsed()
    {
        return this.engine.getTimeUsed();
    }
}
