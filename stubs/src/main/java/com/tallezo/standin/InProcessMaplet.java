package com.tallezo.standin;

import com.tallezo.applicationmanager.ApplicationManagerMapletFactory;
import com.tallezo.maplets.MapletContext;
import com.tallezo.mathconnection.MapleOEMEngine.MapleOEMEngineServer;
import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathconnection.MathEngineResultAdapter;
import com.tallezo.mathconnection.MathEngineTextMessageEvent;

/*
 * Stand-in for a program that embeds the math engine (a host program, not part of this
 * repository) and runs a maplet in its own process:
 *   java -Djava.library.path=<dir of libMapleLocalOEMEngine.so> -cp <classpath>
 *        com.tallezo.standin.InProcessMaplet <maplet.xml>
 * It gets an engine from the engine server (MapleLocalOEMEngine on the stand-in native library),
 * gives it to a MapletContext built from the maplet file and runs it. The engine hands over what
 * the maplet returns when it shuts down (a text message); it is printed and the program ends.
 */
public class InProcessMaplet {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: java -Djava.library.path=<dir> -cp <classpath> "
                    + InProcessMaplet.class.getName() + " <maplet.xml>");
            System.exit(2);
        }
        final MathEngine engine = new MapleOEMEngineServer(new String[0]).createMathEngine();
        if (engine == null) {
            System.exit(1);
        }
        engine.addMathEngineResultListener(new MathEngineResultAdapter() {
            public void text(MathEngineTextMessageEvent e) {
                if (e.getMessage().startsWith("<acml>")) {
                    // the maplet's return: it has shut down
                    System.out.println("returned: " + e.getMessage());
                    System.exit(0);
                }
                System.out.println(e.getMessage());
            }
        });
        MapletContext context = new MapletContext("-file", args[0]);
        context.setMapletFactory(new ApplicationManagerMapletFactory());
        context.setMathEngine(engine);
        context.run();
    }
}
