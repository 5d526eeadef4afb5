/*
 * Listener that gathers the text of each result, warning, diagnostic and text message it receives
 * into one Vector, in arrival order. A caller can pass it to an evaluation and then read
 * everything back through elements(). Results are stored as the expression string of the
 * MapleObject they hold, and messages as their raw string. clear() empties the list between
 * evaluations, while beginEvaluation and endEvaluation stay the adapter's no-ops.
 */
package com.tallezo.mathconnection;

import com.tallezo.debug.Debug;
import com.tallezo.mathobject.MapleObject.MapleObject;

import java.util.Enumeration;
import java.util.Vector;

public class MathEngineResultCollector
    extends MathEngineResultAdapter
{
    /**
     * All four callbacks share this list, so results and messages interleave in the order their
     * events arrive; isValid only checks that the list exists.
     */
    private Vector resultCollection = null;

    public MathEngineResultCollector()
    {
        resultCollection = new Vector();
        Debug.postcondition(isValid());
    }

    public void clear()
    {
        Debug.precondition(isValid());

        resultCollection.removeAllElements();

        Debug.postcondition(isValid());
    }

    public void result(MathEngineResultEvent evt)
    {
        Debug.precondition(isValid());
        Debug.precondition(evt != null);
        Debug.precondition(evt.getResult() != null);
        // The result must be a MapleObject: any other MathObject fails this cast with a
        // ClassCastException before anything is stored.
        Debug.precondition(((MapleObject) evt.getResult()).getExpression() != null);

        String r = ((MapleObject) evt.getResult()).getExpression();
        resultCollection.addElement(r);

        Debug.postcondition(isValid());
    }

    public void warning(MathEngineWarningMessageEvent evt)
    {
        Debug.precondition(isValid());
        Debug.precondition(evt != null);
        Debug.precondition(evt.getMessage() != null);

        String wm = evt.getMessage();
        resultCollection.addElement(wm);

        Debug.postcondition(isValid());
    }

    public void diagnostic(MathEngineDiagnosticMessageEvent evt)
    {
        Debug.precondition(isValid());
        Debug.precondition(evt != null);
        Debug.precondition(evt.getMessage() != null);

        String dm = evt.getMessage();
        resultCollection.addElement(dm);

        Debug.postcondition(isValid());
    }

    public void text(MathEngineTextMessageEvent evt)
    {
        Debug.precondition(isValid());
        Debug.precondition(evt != null);
        Debug.precondition(evt.getMessage() != null);

        String tm = evt.getMessage();
        resultCollection.addElement(tm);

        Debug.postcondition(isValid());
    }

    /**
     * The enumeration is backed by the list itself rather than a copy, so read it fully before
     * calling clear or collecting more events.
     */
    public Enumeration elements()
    {
        Debug.precondition(isValid());

        Enumeration retval = resultCollection.elements();

        Debug.assert_(retval != null);

        return retval;
    }

    public boolean isValid()
    {
        if (resultCollection != null)
        {
            return true;
        }

        return false;
    }

    public String toString()
    {
        String retval = new String("MathEngineResultCollector=()");
        // The count follows the closing parenthesis directly; for example, three stored strings
        // give "MathEngineResultCollector=()Collection count = 3".
        retval = new StringBuffer().append(retval).append("Collection count = ").append(resultCollection.size())
                .toString();

        Debug.postcondition(retval != null);

        return retval;
    }

}
