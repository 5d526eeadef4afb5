/*
 * Creates DEquation instances from MathML text. Both entry points build a Handler for the given
 * component, prepare fonts and the shared parser, attach fresh root boxes, parse into the markup
 * root and then apply properties, which runs the first layout. The parser and error handler are
 * static and shared, so the methods are synchronized to keep one parse at a time.
 */
package com.tallezo.welmefen.app;

import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.parser.mathml.mathml;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.util.ErrorHandler;

import java.awt.Color;
import java.awt.Component;

public class DEquationFactory {
    static ErrorHandler err = new ErrorHandler();
    static Parser parser = new mathml();

    /**
     * The same descending list of sizes that Controls offers in its menu.
     */
    static int []sizes = {72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8};
    public static int []getSupportedFontSizes () {
        return sizes;
    }

    public synchronized static EquationProvider instantiateEquationProvider(String mathmlString
                                                                            , int               ptSize
                                                                            , Color             fg
                                                                            , Color             bg
                                                                            , Component             contextComponent
                                                                            ) throws EquationException {
        Handler   contextHandler;
        DEquation newDEq;

        contextHandler = new Handler();
        contextHandler.setParameters(contextComponent, null);
        FontBroker.initialize(true);
        parser.init(contextHandler);

        newDEq = new DEquation(contextHandler, mathmlString);
        newDEq.setRoot(new Box(newDEq), new ContentBox(newDEq));

        try {
           // Any exception the parser throws, checked or not, is wrapped in EquationException.
           parser.parse(mathmlString, null, newDEq.markupRoot, err);
        }
        catch (Exception e) {
            throw new EquationException(e);
        }

        // updateProperties lays the equation out now, so the returned provider already knows its
        // size.
        newDEq.updateProperties(ptSize, fg, bg);

        return newDEq;
    }


    public synchronized static EquationProvider instantiateEquationProvider(String mathmlString
                                                                            , EquationOptions equationOptions
                                                                            , Component             contextComponent
                                                                            ) throws EquationException {
        Handler   contextHandler;
        DEquation newDEq;

        contextHandler = new Handler();
        contextHandler.setParameters(contextComponent, null);
        FontBroker.initialize(true);
        parser.init(contextHandler);

        newDEq = new DEquation(contextHandler, mathmlString);
        newDEq.setRoot(new Box(newDEq), new ContentBox(newDEq));

        try {
           parser.parse(mathmlString, null, newDEq.markupRoot, err);
        }
        catch (Exception e) {
            throw new EquationException(e);
        }

        // updateProperties keeps the options object and takes colors and point size from it before
        // laying out.
        newDEq.updateProperties(equationOptions);

        return newDEq;
    }
}
