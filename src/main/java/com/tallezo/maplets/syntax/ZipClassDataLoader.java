/*
 * Reads raw class bytes from one zip or jar archive, and a parent loader defines the class from
 * them. A dotted class name maps to an entry path, and the entry's declared size sets the buffer
 * length. The first successful read marks the archive as used, and from then on getClassPath
 * reports the archive's name.
 */
package com.tallezo.maplets.syntax;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

class ZipClassDataLoader extends ClassDataLoader
{
    private ZipFile  baseZipFile;
    private boolean  hasBeenUsed = false;

    ZipClassDataLoader(final ZipFile zFile)
    {
        baseZipFile = zFile;
    }

    protected boolean hasBeenUsed()
    {
        return hasBeenUsed;
    }

    protected String getClassPath()
    {
        if (hasBeenUsed)
            return baseZipFile.getName();
        else
            return null;
    }

    /**
     * loads the data for a class from the specified ZipEntry
     */
    private byte[] loadClassData(final ZipEntry classEntry)
            throws ZipException, IOException, IllegalStateException
    {
        // getSize returns -1 when the size is unknown; that case and an empty entry both yield
        // null, which findClass turns into ClassNotFoundException.
        int len = (int) classEntry.getSize();

        if (len <= 0)
            return null;

        byte[] buf = new byte[len];

        BufferedInputStream istream = new BufferedInputStream(baseZipFile
                .getInputStream(classEntry));

        int offset = 0;
        // A single read may return fewer bytes than asked, so it loops until all len bytes are in;
        // for example, 1000 bytes might arrive as 600 then 400.
        while (offset < len)
        {
            int count = istream.read(buf, offset, len - offset);
            if (count < 0)
            {
                istream.close();
                throw new IOException("unexpected end of entry " + classEntry.getName());
            }
            offset += count;
        }

        istream.close();

        return buf;
    }

    protected byte[] findClass(final String name) throws ClassNotFoundException
    {
        byte[] result = null;
        // For example, "a.b.C" becomes "a/b/C.class".
        String rawFileName = name.replace('.', '/') + ".class";
        ZipEntry classEntry = baseZipFile.getEntry(rawFileName);

        try
        {
            if (classEntry == null)
                throw new ClassNotFoundException();

            result = loadClassData(classEntry);
            if (result == null)
                throw new ClassNotFoundException();

            hasBeenUsed = true;
        }
        catch (IOException e)
        {
            // Read failures become ClassNotFoundException, with the IOException kept as its cause.
            throw new ClassNotFoundException("unable to load class " + name, e);
        }

        return result;
    }
}
