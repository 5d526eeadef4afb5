/*
 * Gives out at most one Maple OEM engine per server instance. The constructor stores the engine
 * arguments and builds a local engine factory. On its first call only, createMathEngine passes
 * those arguments to the factory. A lock on the server guards the one-shot localCreated flag, so
 * concurrent callers cannot both create an engine. isValid needs the parent's check plus a
 * factory, a name and a version.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathconnection.MathEngineFactory;
import com.tallezo.mathconnection.MathEngineServer;

public class MapleOEMEngineServer 
	extends MathEngineServer

{
	/**
	 * Set by the first createMathEngine call even when creation throws, so every later call
	 * returns null.
	 */
	private boolean localCreated = false;
	private MathEngineFactory eFactory = null;

	private static String serverName = "MapleOEMEngineServer";
	private static String serverVersion = "1.0";	

	protected String engineArgs[] = null;
	
	protected String host = null;
	protected int port = 0;

	/**
	 * Constructor
	 */
	public
	MapleOEMEngineServer(String args[])
	{
		
		engineArgs = args;
		localCreated = false;
	
		eFactory = new MapleLocalOEMEngineFactory();

		assert(eFactory != null);
		assert(this.isValid() == true);
	}

	/**
	 * Getters
	 */
	public String 
	getName(){ return serverName; }

	public String 
	getVersion(){ return serverVersion; }

	public MathEngine	
	createMathEngine()
	{		
		assert(eFactory != null);

		MathEngine engn = null;

		synchronized(this)
		{
			if( localCreated == false )
			{		
				localCreated = true;
				try {
					// host and port stay null and 0 unless a subclass assigns them.
					engn = eFactory.create(host, port, null, engineArgs);
				} catch (InstantiationException e) {
					// the engine has shown the error; no engine is made
				}
			}
			else
			{
				engn = null;
			}
		}			
	
		return engn;	
	}
	
	
	public boolean
	isValid()
	{
		if( super.isValid() == false )
			return false;
		
		if( eFactory != null )
			if( serverName != null )
				if( serverVersion != null )
					return true;

		return false;
	}

	public String
	toString()
	{
		return("MapleOEMEngineServer(name=" + serverName + " version="+serverVersion+")");
	}

	public String
	dump(String indent)
	{
		return( toString() );
	}

}
