package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.debug.Debug;
import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathconnection.MathEngineFactory;
import com.tallezo.mathconnection.MathEngineServer;

/**
 * MathEngineServer for the Maple OEM engine, backed by a
 * MapleLocalOEMEngineFactory.
 */
public class MapleOEMEngineServer extends MathEngineServer {
    private boolean localCreated;
    private MathEngineFactory eFactory;
    private static String serverName = "MapleOEMEngineServer";
    private static String serverVersion = "1.0";
    private String engineArgs[];
    private String host;
    private int port;

    /**
     * The host and port fields stay null and 0 here. Only the args and a new local factory are
     * set.
     */
    public MapleOEMEngineServer(String args[]) {
        this.engineArgs = null;
        this.host = null;
        this.port = 0;
        this.localCreated = false;
        this.eFactory = null;
        engineArgs = args;
        this.localCreated = false;
        this.eFactory = new MapleLocalOEMEngineFactory();
        Debug.assert_(this.eFactory != null);
        Debug.postcondition(this.isValid());
    }

    /**
     * Returns the name of the MathEngine server.
     */
    public String getName() {
        return serverName;
    }

    /**
     * Returns the version describing the MathEngine server.
     */
    public String getVersion() {
        return serverVersion;
    }

    /**
     * Marks the local engine as created; always returns null.
     */
    public MathEngine createMathEngine() {
        // Only the first call flips localCreated, and later calls change nothing. Every call
        // returns null and no engine is built, so callers must not rely on a returned engine.
        Debug.precondition(this.eFactory != null);
        MathEngine engine = null;
        synchronized(this) {
            if (localCreated == false) {
                localCreated = true;
            } else {
                engine = null;
            }
        }
        return engine;
    }

    /**
     * Returns true or false depending on whether or not this class is valid.
     */
    public boolean isValid() {
        // Valid requires the superclass check plus a factory and a name and version.
        if (!super.isValid()) {
            return false;
        } else if (this.eFactory != null &&
                   serverName != null &&
                   serverVersion != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a String describing this Math Engine server.
     */
    public String toString () {
        return new String("MapleOEMEngineServer(" +
                          "name=" + serverName + " " +
                          "version=" + serverVersion + ")");
    }

    public String dump (String indent) {
        return toString();
    }
}
