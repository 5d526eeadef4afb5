package com.tallezo.maplets.elements;

/**
 * The WindowRunnable interface is implemented by MElements
 * whose swing components can be inlined in a frame and
 * brought up in a window at runtime (like Explorer and Dialog)
 *
 */

public interface WindowRunnable {
}
