/*
 * Runs, on a separate thread, one call on the parser's connection that passes the stored target
 * string and math result object.
 */
package com.tallezo.maplets;

import com.tallezo.mathobject.MathObject;

class MapleConnectionClosure extends Thread {
    private final String targetString;
    private final MathObject finalMathResult;
    private final MapleConnection.AcmlParser parser;

    MapleConnectionClosure(MapleConnection.AcmlParser parser, String targetString, MathObject finalMathResult) {
        this.parser = parser;
        this.targetString = targetString;
        this.finalMathResult = finalMathResult;
    }

    public void run() {
        MapleConnection.access$000(this.parser.connection, this.targetString, this.finalMathResult);
    }
}
