/*
 * Event that carries one evaluated MathObject to a result listener, together with a data string
 * supplied by whoever creates it. isValid requires a result that is itself valid, and toString
 * prints "null" when there is no result.
 */
package com.tallezo.mathconnection;

import com.tallezo.mathobject.MathObject;

public class MathEngineResultEvent
    extends MathEngineEvent
{
    private MathObject result;
    private String data;

    public MathEngineResultEvent(MathEngine baseEngine, MathObject baseResult, String baseData)
    {
        super(baseEngine);

        result = baseResult;
        data = baseData;
    }

    public String getData()
    {
        return data;
    }

    public MathObject getResult()
    {
        return result;
    }

    /**
     * Result must be non-null here, though the constructor accepts null.
     */
    public String dump(String indent)
    {
        // The result's own dump gets one extra tab of indent, so its lines nest under the "-
        // Result :" label.
        return new StringBuffer().append(indent)
                .append(this.getClass().getName())
                .append("\n")
                .append(indent)
                .append("\t- Result :\n")
                .append(result.dump(new StringBuffer().append(indent).append("\t").toString()))
                .toString();
    }

    public String toString()
    {
        return new StringBuffer().append("MathEngineResultEvent( ").append(String.valueOf(result)).append(" )")
                .toString();
    }

    public boolean isValid()
    {
        if (result != null && result.isValid())
        {
            return true;
        }

        return false;
    }

}
