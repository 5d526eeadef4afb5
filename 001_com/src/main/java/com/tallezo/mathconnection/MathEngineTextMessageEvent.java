/*
 * Engine message event tagged with a text message type. Only MESSAGE_TYPE_MISCELLANEOUS exists, so
 * the constructor's range check accepts 0 alone.
 */
package com.tallezo.mathconnection;

import com.tallezo.debug.Debug;

public class MathEngineTextMessageEvent
    extends MathEngineMessageEvent
{
    public static final int MESSAGE_TYPE_MISCELLANEOUS = 0;

    /**
     * Bounds of the valid type range; a new type constant must also widen these for the
     * constructor check to accept it.
     */
    private static final int FIRST_MESSAGE_TYPE = MESSAGE_TYPE_MISCELLANEOUS;
    private static final int LAST_MESSAGE_TYPE = MESSAGE_TYPE_MISCELLANEOUS;

    private int type;

    public MathEngineTextMessageEvent(MathEngine baseEngine, int itype, String baseMessage)
    {
        super(baseEngine, baseMessage);
        Debug.assert_((itype >= MathEngineTextMessageEvent.FIRST_MESSAGE_TYPE)
                && (itype <= MathEngineTextMessageEvent.LAST_MESSAGE_TYPE));

        type = itype;
    }

    public int getTextMessageType()
    {
        return type;
    }
}
