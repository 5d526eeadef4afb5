/*
 * Defines one compiled class from raw bytes, taken from a .class file on disk or from an entry of
 * a zip archive, so the class can be inspected without resolving it through a class path. Each
 * constructor reads the bytes, defines the class in this loader and checks the defined name
 * against the location it came from. Afterwards getClassName and isElement query the stored class.
 * Any failure during construction, including the name check, reaches the caller as a
 * ClassLoadException.
 */
package com.tallezo.maplets.syntax;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

class BinaryClassProcessor extends ClassLoader {

    private String expectedName;
    private Class cls;

    BinaryClassProcessor(File file) throws ClassLoadException {
    	try {
	        byte[] code = loadClassData(file);
	        if (code == null) {
	            String msg = "file \"" + file.getPath() + "\" does not contain a valid class definition";
	            throw new ClassLoadException(msg);
	        }
	        // The expected name is the canonical path with separators turned into dots and the
	        // six-character ".class" suffix cut off. For "/work/classes/com/x/Foo.class" it
	        // becomes ".work.classes.com.x.Foo", which ends with "com.x.Foo", so the leading
	        // directories don't matter.
	        expectedName = file.getCanonicalPath();
	        expectedName = expectedName.replace(File.separatorChar, '.');
	        expectedName = expectedName.substring(0, expectedName.length() - 6);
	        cls = defineClass(code);
	        if (!expectedName.endsWith(cls.getName()))
	            throw new ClassLoadException("name of the class defined does "
	                    + " not match its exected name");
    	} catch( Throwable e ) {
    	    throw new ClassLoadException(file.toString(), e);
    	}
    }
    BinaryClassProcessor(ZipFile file, ZipEntry entry) throws ClassLoadException {
        try {
	        byte[] code = loadClassData(file, entry);
	        if (code == null) {
	            String msg = "entry \"" + entry.getName() + "\" does not contain a valid class definition";
	            throw new ClassLoadException(msg);
	        }
	        // Zip entry names always use '/', so only that separator is replaced before the suffix
	        // is cut.
	        expectedName = entry.getName().replace('/', '.');
	        expectedName = expectedName.substring(0, expectedName.length() - 6);
	        cls = defineClass(code);
	        if (!expectedName.endsWith(cls.getName()))
	            throw new ClassLoadException("name of the class defined does "
	                    + " not match its exected name");
        } catch( Throwable e ) {
            throw new ClassLoadException(file.toString(), e);
        }
    	
    }
    
    
    protected String getClassName() {

        if (cls != null) {
            return cls.getName();
        }
        return null;
    }
    
    
    
    /**
     * Returns true only when the class is assignable to SyntaxExportable; any exception or linkage
     * error is printed and yields false.
     */
    protected boolean isElement() {

        try {
            if (doesImplement(cls, "com.tallezo.maplets.syntax.SyntaxExportable")) {
                return true;
            }
        } catch (LinkageError e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }
 
	/**
	 * A null name lets defineClass take the class name from the bytes themselves.
	 */
	private Class defineClass(byte[] code) throws Throwable  {
		return defineClass(null, code, 0, code.length);
	}
	private byte[] loadClassData(File file) throws IOException, FileNotFoundException {

		int size = (int) file.length();
		byte buf[] = new byte[size];
		InputStream fis = new FileInputStream(file);
		int offs = 0, n = 0;
		// Reads until the buffer is full or the stream ends, since one read may return fewer bytes
		// than asked.
		while (offs < size && (n = fis.read(buf, offs, size - offs)) >= 0) {
			offs += n;
		}
		fis.close();
		return buf;
	}
    private byte[] loadClassData(ZipFile file, ZipEntry entry)
	    throws ZipException, IOException, IllegalStateException {

		int size = (int) entry.getSize();
		// A recorded size of zero, or -1 when the archive gives none, yields null, which the
		// constructor reports as an invalid class.
		if (size <= 0) {
		    return null;
		}
		byte[] buf = new byte[size];
		BufferedInputStream bis = new BufferedInputStream(file.getInputStream(entry));
		bis.read(buf, 0, size);
		bis.close();
		return buf;
    }
    private boolean doesImplement(Class cls, String mesintf) {
        boolean result;
        try {
            Class intf = Class.forName(mesintf);
            result = intf.isAssignableFrom(cls);
        } catch (Exception e) {
            return false;
        }
        return result;
    }
}
