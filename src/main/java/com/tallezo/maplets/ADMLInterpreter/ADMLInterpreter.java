package com.tallezo.maplets.ADMLInterpreter;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.MapletShutdownHandler;
import com.tallezo.maplets.elements.ElementAttributes;
import com.tallezo.maplets.xml.MapletContentHandler;
import com.tallezo.util.WmiXMLParserImplementation;

import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * Interprets ADML descriptions of maplets.
 */
public class ADMLInterpreter {
	
	/**
	 * Interpret ADML
	 * @param admlDescriptor The ADML to Parse
	 * @param context The application context as MapletContext
	 * @return boolean, True if no exceptions were thrown, false otherwise
	 */
	public static boolean interpretADML(String admlDescriptor, MapletContext context)
	{
		try
		{
			//escape newline so it doesn't get lost in xml parsing
			String escapedADMLDescriptor = ElementAttributes.replace(admlDescriptor, "\n", "__newline__");
			
			//Get the visitor and parse the xml
			ADMLVisitor visitor = new ADMLVisitor(context);
			WmiXMLParserImplementation handler = new WmiXMLParserImplementation(new MapletContentHandler(visitor));
			handler.parse(new InputSource(new StringReader(escapedADMLDescriptor)));
			
	
			// Reached only when the whole parse finished without an exception.
			return true;
		}
		catch(Exception e) {
			// Any failure is shown to the user and triggers an unrecoverable-error shutdown
			// request, so callers only see false.
			e.printStackTrace();
			MapletError.showError(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(), "Maplet Error");
			context.shutdownRequest(MapletShutdownHandler.Clients.ELEMENT_UNRECOVERABLE_ERROR);
		}
		
		return false;
	}

}
