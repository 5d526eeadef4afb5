package com.tallezo.maplets.syntax;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * This class is responsible for loading the bytecode from zip archives.
 *
 */
class ZipClassDataLoader extends ClassDataLoader {

    /**
     * This marker is used by the FileClassLoader to determine
     * whether to include the zip file in the classpath.
     */
    private boolean hasBeenUsed = false;

    /** the zip archive the class data is read from **/
    private ZipFile baseZipFile;

    /**
     * The archive stays open for the lifetime of this loader and is read on every lookup.
     */
    ZipClassDataLoader(ZipFile baseZipFile) {
        this.baseZipFile = baseZipFile;
    }

    /**
     * Returns true if the SubLoader has been used and found some class files.
     */
    protected boolean hasBeenUsed() {
        return hasBeenUsed;
    }

    /**
     * Returns the class path for all the successfully used objects.
     */
    protected String getClassPath()
    throws IOException {
        // Reports the archive as class path only after at least one class was served from it.
        if (hasBeenUsed) {
            return baseZipFile.getName();
        }
        return null;
    }

    private byte[] loadClassData(ZipEntry zipEntry)
    throws ZipException, IOException, IllegalStateException {

        // The entry size is trusted for the buffer; an unknown size (-1) or an empty entry counts
        // as not found.
        int size = (int)zipEntry.getSize();
        if (size <= 0) {
            return null;
        }

        byte[] data = new byte[size];

        // read in the whole entry data
        BufferedInputStream is = new BufferedInputStream(baseZipFile.getInputStream(zipEntry));
        int offset = 0;
        while (offset < size) {
            int count = is.read(data, offset, size - offset);
            if (count < 0) {
                is.close();
                throw new IOException("unexpected end of entry " + zipEntry.getName());
            }
            offset += count;
        }
        is.close();

        return data;

    }

    protected byte[] findClass(String className)
    throws ClassNotFoundException {

        // Archive entry names always use '/', independent of the platform separator.
        String fileName = className.replace('.', '/') + ".class";
        try {
            // look the entry up in the archive so that its size is known
            ZipEntry zipEntry = baseZipFile.getEntry(fileName);
            byte[] data = zipEntry == null ? null : loadClassData(zipEntry);
            if (data == null) {
                throw new ClassNotFoundException();
            }
            else {
                // Set only on success, so failed lookups never add this archive to the class path.
                hasBeenUsed = true;
                return data;
            }
        }
        catch (IOException ex) {
            throw new ClassNotFoundException("unable to load class " + className, ex);
        }

    }

}
