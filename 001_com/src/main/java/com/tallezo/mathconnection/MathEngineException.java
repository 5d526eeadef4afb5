/*
 * Abstract checked exception for engine failures. dump writes the indented class name, then a
 * tab-indented "- Message :" label, then the message on its own line under the same indent.
 */
package com.tallezo.mathconnection;

public abstract class MathEngineException
    extends Exception
{
    public MathEngineException()
    {
    }

    public MathEngineException(String message)
    {
        super(message);
    }

    public String dump(String indent)
    {
        return new StringBuffer().append(indent)
                .append(this.getClass().getName())
                .append("\n")
                .append(indent)
                .append("\t- Message :\n")
                .append(indent)
                .append("\t")
                .append(getMessage())
                .append("\n").toString();
    }
}
