package com.tallezo.maplets.syntax;

/**
 * Base class for syntax extension classes. All the methods are static and
 * provide default values which return null, so subclasses only need to
 * declare the ones they use.
 */
public abstract class SyntaxExportable
{
    public static String getAbbreviatedName()
    {
        return null;
    }

    public static Content getContent()
    {
        return null;
    }

    public static Attribute[] getAttributes()
    {
        return null;
    }

    public static String getMapleProcedure()
    {
        return null;
    }

    public static String getMapleCleanUpProcedure()
    {
        return null;
    }

    public static String[] getPresentations()
    {
        return null;
    }
}
