package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.schema.Box;

import java.awt.Event;

/**
 * Base input handler whose hooks all do nothing; handleEvent consumes no events.
 */
public class InputHandler
{

    public static final int STATE_MOVEMENT = 0;


    /**
     * The tokenizing state.
     *
     **/
    public int tokenizing_state = STATE_MOVEMENT;


    public InputHandler()
    {
        // no-op
    }


    /**
     * Method: setState
     *
     * This method will set the tokenizing state
     *
     * @param int state (one of the STATE_XXX constants)
     *
     **/
    public void setState(int state)
    {
        this.tokenizing_state = state;
    }


    /**
     * Method: handleEvent
     *
     *
     * @param Event evt
     *
     * @return true/false whether the event was consumed.
     *
     **/
    public boolean handleEvent(Event evt)
    {
        // Always false, so every event goes on to the caller's own handling.
        return false;
    }


    /**
     * Method: saveState
     *
     * Hook for saving state; does nothing here
     *
     * @param Box root
     * @param Box insertion_point
     *
     **/
    public void saveState(Box root, Box insertion_point)
    {
        // no-op
    }


    /**
     * Method: restoreState
     *
     * Hook for restoring state; does nothing here
     *
     *
     **/
    public void restoreState()
    {
        // no-op
    }
}
