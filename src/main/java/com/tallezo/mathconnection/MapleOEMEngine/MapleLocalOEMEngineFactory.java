/*
 * Creates the local engine behind the factory contract, passing args first as its constructor
 * expects.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathconnection.MathEngineFactory;

public class MapleLocalOEMEngineFactory implements MathEngineFactory{

  public MathEngine create(String host, int port, String authcode, String[] args) throws InstantiationException
  {
    return new MapleLocalOEMEngine(args, host, port, authcode);
  }
}
