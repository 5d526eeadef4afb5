package com.tallezo.util;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads resources from the class path.
 */
public class ResourceLoader {
    /**
     * @param name an absolute resource path, e.g. "/com/tallezo/maplets/resources/mapletsicon.gif"
     * @return the image, or null when it is absent or unreadable
     */
    public static Image getResourceAsImage(String name) {
        // A name without a leading slash resolves relative to this class's package.
        URL url = ResourceLoader.class.getResource(name);
        if (url == null) {
            return null;
        }
        try {
            // ImageIO.read also returns null for a format it has no reader for.
            return ImageIO.read(url);
        } catch (IOException e) {
            return null;
        }
    }
}
