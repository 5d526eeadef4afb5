package com.tallezo.welmefen.symfonts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A toolbar image stored in TemplateImageFactory. The stored data are kept
 * as they are and not decoded: the image given is a blank placeholder,
 * which the buttons scale to the sizes of their tables.
 */
public class GIFData {

    public GIFData() {
    }

    /** takes the stored data, which stay undecoded */
    public void setInts(int[] data, int nbytes) {
    }

    /** a blank (white) placeholder image */
    public Image getImage() {
        // Each call builds a new image; callers scale it, so its 16 by 16 size carries no meaning.
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        return img;
    }
}
