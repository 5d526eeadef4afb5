/*
 * Makes an empty request bound to a local engine, using the inherited EngineRequestType.EMPTY
 * constant.
 */
package com.tallezo.applicationmanager;

import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine;

class MapleMathEngineRequest extends MathEngineRequest
{
    MapleMathEngineRequest(MapleLocalOEMEngine engine)
    {
        super(null, MapleEngineRequestType.EMPTY, null, engine);
    }
}
