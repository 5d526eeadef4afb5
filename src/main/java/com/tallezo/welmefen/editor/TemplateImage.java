/*
 * Holds an image together with its box metrics and a cue string, all filled in once by the
 * constructor.
 */
package com.tallezo.welmefen.editor;

import java.awt.Image;

public class TemplateImage
{
    public int width = 0;
    public int ascent = 0;
    public int descent = 0;
    public int height = 0;
    public Image image = null;
    public String cue = null;

    public TemplateImage(String ename, int w, int a, int h, Image i)
    {
        cue = ename;
        width = w;
        ascent = a;
        height = h;
        // Descent is derived from the other two metrics: with a height of 20 and an ascent of 15
        // it is 5.
        descent = height - ascent;
        image = i;
    }
}
