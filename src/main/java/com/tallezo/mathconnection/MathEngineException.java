package com.tallezo.mathconnection;

/**
 * Common base of the engine exceptions; being abstract, only the subclasses can be thrown.
 */
public abstract class MathEngineException extends Exception
{
    protected MathEngineException()
    {
        super();
    }

    protected MathEngineException(String message)
    {
        super(message);
    }

    /**
     * Returns a stringified representation of all fields (state) of this
     * instance. Used with debug printing.
     */
    public String dump(String indent)
    {
        String msg = "";

        msg    = indent + this.getClass().getName() + "\n";
        msg += indent + "\t- Message :\n";
        msg += indent + "\t" + this.getMessage() + "\n";

        return msg;
    }
}
