package com.tallezo.maplets.syntax;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * Class loader that searches a list of child loaders in insertion order, built from directories,
 * zip files and jar files given at construction.
 */
class FileClassLoader extends ClassLoader
{
    /**
     * Holds the child loaders in search order; the first child that yields a class whose name
     * matches wins in findClass.
     */
    private Vector childLoaders = new Vector();

    final private static int UNKNOWN_TYPE = -1;
    final private static int DIRECTORY = 0;
    final private static int CLASS_FILE = 1;
    final private static int ZIP_FILE = 2;
    final private static int JAR_FILE = 3;

    FileClassLoader(final File[] f)
    {
        File cur;
        for (int i = 0; i < f.length; i++)
        {
            cur = f[i];
            // Unreadable entries are skipped silently, so a bad path never stops construction.
            if (!cur.canRead()) continue;

            switch (getFileType(cur))
            {
                case DIRECTORY :
                    childLoaders.add(new ClassDataLoader(cur));
                    break;
                case CLASS_FILE :
                    // Ignore this type
                    break;
                // Zip and jar archives are handled the same way, by opening them as a ZipFile.
                case ZIP_FILE :
                case JAR_FILE :
                    try
                    {
                        ZipFile zFile = new ZipFile(cur);
                        childLoaders.add(new ZipClassDataLoader(zFile));
                    }
                    catch (IOException err)
                    {
                        // A file that cannot be opened as an archive is reported and skipped; the
                        // remaining files are still processed.
                        err.printStackTrace();
                    }
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * adds another class loader as a child of this one.
     * 
     * @param cl
     *            the class loader to add
     */
    public void addChildLoader(final ClassLoader cl)
    {
        // Loaders added here join the end of the search order, after those built from the
        // constructor's files.
        this.childLoaders.add(cl);
    }

    /**
     * gets the total search classpath for this ClassLoader
     * 
     * @throws IOException
     */
    public String getClassPath() throws IOException
    {
        String buf = "";
        ClassDataLoader child;
        String childStr;

        Enumeration e = this.childLoaders.elements();
        while (e.hasMoreElements())
        {
            // Every child is cast to ClassDataLoader, so a loader added through addChildLoader
            // that is not one makes this throw ClassCastException.
            child = (ClassDataLoader) e.nextElement();
            if ((childStr = child.getClassPath()) != null)
            {
                if (buf.length() == 0)
                {
                    buf = childStr;
                }
                else
                {
                    buf = buf.concat(File.pathSeparator + childStr);
                }
            }
        }

        return buf.length() == 0 ? null : buf;
    }

    /**
     * Asks each child for the class bytes in order and defines the first result whose class name
     * matches; throws ClassNotFoundException when no child succeeds.
     */
    protected java.lang.Class findClass(final String name)
            throws ClassNotFoundException
    {
        Class clazz = null;
        byte[] buffer;
        ClassDataLoader loader;
        Enumeration e = this.childLoaders.elements();

        while (e.hasMoreElements())
        {
            try
            {
                loader = (ClassDataLoader) e.nextElement();

                // load the class data and define the class
                if ((buffer = loader.findClass(name)) == null)
                {
                    continue; // does not have the class
                }

                // A null name lets defineClass take the name from the bytes, so the check below is
                // what ties the result to the requested name.
                clazz = this.defineClass(null, buffer, 0, buffer.length);

                // verify we defined same class we were asked to
                if (!clazz.getName().equals(name))
                {
                    clazz = null;
                    continue;
                }

                break; // success!
            }
            catch (final ClassNotFoundException err)
            {
                // A child that fails to load is treated like one that lacks the class.
                ; // continue
            }
        }

        if (clazz == null)
            throw new ClassNotFoundException("unable to load class " + name);

        return clazz;
    }

    /**
     * determines the type of file represented by the specified File to see if
     * it could contain class files
     * 
     * @param f
     *            the File to get the type of
     * 
     * @return one of CLASS_FILE, ZIP_FILE, JAR_FILE or DIRECTORY if the type of
     *         the file could be determined, UNKNOWN_TYPE otherwise
     */
    private int getFileType(final File f)
    {
        // Decided by directory status first, then by the file name suffix alone; the file contents
        // are never inspected.
        if (f.isDirectory()) return DIRECTORY;

        final String fname = f.getName();

        if (fname.endsWith(".class")) return CLASS_FILE;
        else if (fname.endsWith(".zip")) return ZIP_FILE;
        else if (fname.endsWith(".jar")) return JAR_FILE;

        return UNKNOWN_TYPE;
    }
}
