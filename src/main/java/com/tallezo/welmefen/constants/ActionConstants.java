/*
 * Integer codes for MAction.type; ActionHandler compares a box's type against them to choose link,
 * toggle or colour-highlight behaviour.
 */
package com.tallezo.welmefen.constants;

/**
 * The maction types (MAction.type).
 */
public interface ActionConstants {

    public static final int ACTION_LINK = 0;
    public static final int ACTION_STATUSLINE = 1;
    public static final int ACTION_TOGGLE = 2;
    public static final int ACTION_FGHILIGHT = 4;
    public static final int ACTION_BGHILIGHT = 5;
    public static final int ACTION_HIGHLIGHT = 6;
}
