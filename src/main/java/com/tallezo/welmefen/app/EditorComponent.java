package com.tallezo.welmefen.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;

/**
 * An equation editor a host program embeds: its content, shown in a frame
 * of the host, and the equation it edits.
 */
public interface EditorComponent {

    /** the component to show in the host's frame */
    public Component getContentPane(Frame frame);

    /**
     * Expects getContentPane to have been called first, since the frame passed there is needed
     * here.
     */
    public void notifyComponentShown();

    public void notifyComponentHidden();

    public EquationProvider getCurrentEquation();

    public void setCurrentEquation(EquationProvider eqProvider);

    public void clearCurrentEquation();

    /**
     * ptsize is a size in points, not a step index.
     */
    public void updateEquationProperties(int ptsize, Color fgColor, Color bgColor);

    public String getToolbarString();

    public void setToolbarString(String toolbarString);
}
