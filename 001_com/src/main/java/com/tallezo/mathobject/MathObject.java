package com.tallezo.mathobject;

import com.tallezo.debug.Debuggable;

/**
 * The super interface for any object that can be returned by the kernel.  I
 * suppose this looks rather pointless at the moment, but it will be the
 * catchall for anything that the kernel cares to throw across the wall to the
 * front end.
 **/
public interface MathObject extends Debuggable {
}
