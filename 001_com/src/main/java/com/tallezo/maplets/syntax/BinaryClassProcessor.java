package com.tallezo.maplets.syntax;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 *
 *    This class implements the ClassLoader protocol so that we have
 *  access to the defineClass method. Will look for a named class
 *  in a binary data stream. If the class is found the constructor sets
 *  the cls variable to be a Class object representing the class just
 *  found. The cls variable need to be checked in order to make sure
 *  a class was found.
 * 
 *    Needed methods are getClassName, which returns the fully qualified
 *  name, and isElement, which checks to see if the class implements
 *  the "SyntaxExportable" interface.
 */
class BinaryClassProcessor extends ClassLoader {
	// caches for class data
	private String expectedName;
	/**
	 * Stays null when a constructor throws, which getClassName reports as null.
	 */
	private Class cls;

	// debugging stuff
	private static final Category category =
			   new Category("maplets.syntax.BinaryClassProcessor ");


	/**
	 * Tries to load the file with ClassLoader protocol. Sets
	 *   cls to the class object if successful.
	 */
	BinaryClassProcessor(File f) throws ClassLoadException {

		try {
	    	// load data from the file
	    	byte rawClassData[] = null;

	    	logD("loading class data from " + f.getName());
	    	rawClassData = loadClassData(f);
	    	if (null == rawClassData) {
				String msg =
				  "file \"" + f.getPath() + 
				  "\" does not contain a valid class definition";
				throw new ClassLoadException(msg);
	    	}

	    	// The canonical path is used so the name ends with the package path as it appears on
	    	// disk.
	    	expectedName = f.getCanonicalPath();
	    	// will need to convert the / (Unix flavour) to . (Java flavour)
	    	expectedName = expectedName.replace(File.separatorChar, '.');
	    	// now expectedName looks like path.name.myClassName.class
	    	expectedName = expectedName.substring(0, expectedName.length()-6);
			// now it looks like path.name.myClasName, complete with
	    	// proper package prefix...

	    	// try to define a class:
	    	logD("loaded raw data; trying to define a class");
	    	// A null name lets the class bytes decide the name, which is then checked against the
	    	// path.
	    	cls = defineClass(rawClassData);

			// the defined class name must match the tail of the expected name
			if (!expectedName.endsWith(cls.getName()))
			{
				throw new ClassLoadException("name of the class defined does " +
				  " not match its exected name");
			}
	    	logD("found class " + cls.getName());
		} catch(Throwable exc) {
	    	// report the exception and re-throw it
	    	throw new ClassLoadException(f.toString(), exc);
		}
    }


	/**
	 * Tries to load from zip-file. Sets
	 *   cls to the class object if successful.
	 */
    BinaryClassProcessor(ZipFile z, ZipEntry e) 
											throws ClassLoadException {
		try {
	    	// load data from zip file
	    	byte rawClassData[] = null;

	    	logD("loading class data from " + e.getName());
	    	rawClassData = loadClassData(z, e);
	    	if (null == rawClassData) {
				String msg =
				  "entry \"" + e.getName() + "\" does not contain a valid " +
				  "class definition";
				throw new ClassLoadException(msg);
	    	}
	    	// no exceptions: the entry is in fact a non-empty file

	    	expectedName = e.getName();
	    	// Zip entry names always use '/', whatever the platform separator.
	    	expectedName = expectedName.replace('/', '.');
	    	expectedName = expectedName.substring(0, expectedName.length()-6);

	    	// try to define a class:
	    	logD("loaded raw data; trying to define a class");
	    	cls = defineClass(rawClassData);

	    	// the defined class name must match the tail of the expected name
			if (!expectedName.endsWith(cls.getName()))
			{
				throw new ClassLoadException("name of the class defined does " +
				  " not match its exected name");
			}
	    	logD("found class " + cls.getName());
		} catch(Throwable exc) {
	    	// report the exception and re-throw it
	    	throw new ClassLoadException(z.toString(), exc);
		}
    }


    /**
     * Returns the name of the class that has been loaded, or null
     *   if none was.
     */
    protected String getClassName() {
		if (cls != null) {
	    	return cls.getName();
		}
		return null;
    }

    /**
     * This verifies that the loaded class implements 
     *   com.tallezo.maplets.syntax.SyntaxExportable.
     */
    protected boolean isElement() {
		// Throws NullPointerException if called when no class was defined.
		logD("processing class " + cls.getName());
		try {
	    	// may throw LinkageError
	    	if(!doesImplement(cls,"com.tallezo.maplets.syntax.SyntaxExportable")) {
				logD("not a valid element; doesn't implement SyntaxExportable"
			 		 + " interface");
				return false;
	    	}
	    	logD("found a SyntaxExportable interface");

		} catch(LinkageError er) {
	    	logD(er);
	    	return false; 
		} catch(Exception e) {
	    	logD(e);
	    	return false;
		}
		return true; // expected return
    }


    /**
     * Tries to define a class from the data, without a given name.
     *   This serves to alert us to whether the class data actually contains
     *   a class
     */
    private Class defineClass(byte data[]) throws Throwable
    {
		return defineClass(null, data, 0, data.length );
    }

    /**
     * Extracts the class data from the file f
     * @param f the File to load as a sequence of bytes
     * @return the sequence of bytes that was read from f
     * @exception IOException if some I/O error occurs
     */
    private byte[] loadClassData(File f) throws IOException,
	    											FileNotFoundException {
        // Find out the length of the file
        int size = (int)f.length();

        // Create a byte array to read the data into
        byte buff[] = new byte[size];

        // Read class file into array
        InputStream fs =
			    new FileInputStream(f);
        // to be simple (and since it is a local file) read all we can
        int read = 0;
        int i = 0;

        // A single read may return fewer bytes, so reading loops until the array is full or the
        // stream ends.
        while (read < size) {
	    	i = fs.read(buff, read, size - read);
	    	if (i < 0) {
				break;
	    	}
	    	read += i;
        }
        fs.close();
        // TBD: Some error checking would be nice
        return buff;
    }


    /**
     * Extracts the class data from the ZIP-file z and entry e
     * @param z the ZipFile
     * @param e the entry within ZipFile
     * @return the sequence of bytes that was read from entry 
     * @exception IOException if some I/O error occurs
     */
    private byte[] loadClassData(ZipFile z, ZipEntry e) 
										throws ZipException, IOException,
	    									java.lang.IllegalStateException {
		// Find out the length of the entry
		int size = (int)e.getSize();

		// An unknown entry size is reported as -1, so such entries are treated as holding no
		// class.
		if (size <= 0) {
	    	return null; // no size
		}

		// Create a byte array to read the data into
		byte buff[] = new byte[size];

		BufferedInputStream is =
		  new BufferedInputStream(z.getInputStream(e));

		// One read call may fill only part of the buffer, leaving trailing zero bytes.
		is.read(buff, 0, size);
		is.close();
		return buff;
    }


/**
 * The ultimate type check
 */
	private boolean doesImplement(Class cls, String className)
	{
		// Interfaces are searched depth-first, then the superclass chain, so inherited interfaces
		// are found too.
		Class[] interfaces = cls.getInterfaces();
		for (int i = 0; i < interfaces.length; i++)
		{
	    	if (interfaces[i].getName().equals(className))
			{
				return true;
	    	}
	    	if (doesImplement(interfaces[i], className))
			{
				return true;
	    	}
		}
		// we've checked all the top level interfaces
		Class superClass = cls.getSuperclass();
		if (superClass == null)
		{
			return false; // out of superclasses
		}
		return doesImplement(superClass, className);
	}


    private void logD(Throwable e) { 
		WMILogging.debug(category, "failed, caught " + e.toString());
    }

    private void logD(String msg) { WMILogging.debug(category, msg); }

    private void logI(String msg) { WMILogging.info(category, msg); }
}
