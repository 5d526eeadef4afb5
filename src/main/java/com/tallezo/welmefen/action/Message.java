package com.tallezo.welmefen.action;

import com.tallezo.welmefen.schema.Box;

/**
 * A message about an equation, anchored to one of its boxes (or to none).
 */
public class Message {

    private Box box;
    private String text;

    /**
     * box may be null. Such a message marks nothing, and only its text is shown.
     */
    public Message(Box box, String text) {
        this.box = box;
        this.text = text;
    }

    public Box getBox() {
        return box;
    }

    public String getText() {
        return text;
    }
}
