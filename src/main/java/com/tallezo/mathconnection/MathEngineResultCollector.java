package com.tallezo.mathconnection;

import com.tallezo.mathobject.MapleObject.MapleObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is an adapter for MathEngineResultListener. The main idea is that
 * clients of the MathEngine can add this as a listener and it will collect the
 * results for them as strings. This is useful for clients that don't want to
 * bother with the events that are needed to listen to all the possible return
 * events from the MathEngine.
 */
public class MathEngineResultCollector extends MathEngineResultAdapter
{

    private Vector resultCollection = null;

    public MathEngineResultCollector()
    {
        resultCollection = new Vector();

        // isValid only checks that the list exists, so these assertions check construction rather
        // than content.
        assert isValid() == true;
    }

    /**
     * This clears out the MathEngineResultCollector of all previously stored
     * collection results.
     */
    public void clear()
    {
        assert isValid() == true;

        resultCollection.removeAllElements();

        assert isValid() == true;
    }

    public void result(MathEngineResultEvent e)
    {
        assert isValid() == true;
        assert e != null;
        assert e.getResult() != null;
        // Assumes every result is a MapleObject; any other MathObject raises ClassCastException.
        assert ((MapleObject) e.getResult()).getExpression() != null;

        String stringResult = ((MapleObject) e.getResult()).getExpression();

        resultCollection.addElement(stringResult);

        assert isValid() == true;
    }

    public void warning(MathEngineWarningMessageEvent e)
    {
        assert isValid() == true;
        assert e != null;
        assert e.getMessage() != null;

        String stringResult = e.getMessage();

        resultCollection.addElement(stringResult);

        assert isValid() == true;
    }

    public void diagnostic(MathEngineDiagnosticMessageEvent e)
    {
        assert isValid() == true;
        assert e != null;
        assert e.getMessage() != null;

        String stringResult = e.getMessage();

        resultCollection.addElement(stringResult);

        assert isValid() == true;
    }

    public void text(MathEngineTextMessageEvent e)
    {
        assert isValid() == true;
        assert e != null;
        assert e.getMessage() != null;

        String stringResult = e.getMessage();

        resultCollection.addElement(stringResult);

        assert isValid() == true;
    }

    /**
     * Returns an Enumeration with each element representing a partial result of
     * evaluated commnads. To get the *whole* output, be sure to iterate over
     * this list!
     */
    public Enumeration elements()
    {
        assert isValid() == true;

        Enumeration enumResult = resultCollection.elements();

        assert enumResult != null;

        return enumResult;
    }

    public boolean isValid()
    {
        boolean result = false;

        if (resultCollection != null)
        {
            result = true;
        }

        return result;
    }

    public String toString()
    {
        String aString;

        aString = "MathEngineResultCollector=()";
        // No separator follows "()", so this yields for example
        // "MathEngineResultCollector=()Collection count = 3".
        aString += "Collection count = " + resultCollection.size();

        assert aString != null;

        return aString;
    }

}
