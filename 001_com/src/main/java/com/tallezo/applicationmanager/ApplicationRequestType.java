/*
 * Defines a closed set of request kinds as one shared instance per kind, which are compared by
 * reference rather than by name.
 */
package com.tallezo.applicationmanager;

class ApplicationRequestType
{

    /**
     * The constructor is private, so the eight constants below are the only instances, and a
     * request kind can be tested reliably with ==.
     */
    private ApplicationRequestType(String n)
    {
        name = n;
    }

    public static final ApplicationRequestType EMPTY = new ApplicationRequestType("EMPTY");
    public static final ApplicationRequestType APPLICATION = new ApplicationRequestType("APPLICATION");
    public static final ApplicationRequestType APPLICATION_NO_KERNEL = new ApplicationRequestType("APPLICATION_NO_KERNEL");
    public static final ApplicationRequestType APPLICATION_NEW_KERNEL = new ApplicationRequestType("APPLICATION_NEW_KERNEL");
    public static final ApplicationRequestType EXIT = new ApplicationRequestType("EXIT");
    public static final ApplicationRequestType SHUTDOWN = new ApplicationRequestType("SHUTDOWN");
    public static final ApplicationRequestType EXITALLAPPS = new ApplicationRequestType("EXITALLAPPS");
    public static final ApplicationRequestType INTERRUPTALLAPPS = new ApplicationRequestType("INTERRUPTALLAPPS");
    private final String name;
}
