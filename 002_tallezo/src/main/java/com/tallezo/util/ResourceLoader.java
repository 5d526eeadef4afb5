package com.tallezo.util;

import java.awt.Image;

public class ResourceLoader {
    public static Image getResourceAsImage(String name) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
