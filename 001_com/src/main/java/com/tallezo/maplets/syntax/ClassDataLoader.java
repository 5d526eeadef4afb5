package com.tallezo.maplets.syntax;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 *
 *    This class implements the loading of classes from specific directory
 *  structure. In particular it looks in a base directory and creates
 *  delegates that try to load from some or all of the subdirectories or ZIP
 *  files in the base directory.
 *
 *    The basic idea is that the package structure playes a role in file
 *  structure organization. If one looks for packageA.packageB.packageC.className
 *  then one of the directory subranches of base has to have packageA
 *  as it's name. ZipFiles are treated differently. If foo.zip is in base
 *  it will be used to load whatever the name, but it will not be embedded 
 *  in the class path.
 */
class ClassDataLoader {
	private File baseDirectory;
	private Vector childLoaders;
	private boolean hasBeenUsed = false;

	private static final Category category =
				new Category("maplets.syntax.ClassDataLoader");


	ClassDataLoader() {
		childLoaders = new Vector();
	}


	/**
	 * Create all the children for all subdirectories of appropriate dirs
	 *  in the actual directory. Accept jar and zip files to be handled by
	 *  ZipClassDataLoader. 
	 */
	ClassDataLoader(File base) {
		this(); // do the generation of the empty vector of children
		FilenameFilter dirFilt = new FilenameFilter() {
			// will only spare directories
			public boolean accept(File dir, String name) {
		    	return new File(dir, name).isDirectory();
			}
	    };

		baseDirectory = base;
		// listFiles returns null when base is not a readable directory, which makes the loop
		// throw.
		File[] dirs = baseDirectory.listFiles(dirFilt);
		for (int i = 0; i < dirs.length; i++)
		{
			File candidate = dirs[i];
			if (candidate.canRead()) {
		    	// Each readable subdirectory becomes its own recursive loader, so the whole tree
		    	// is built eagerly here.
		    	childLoaders.add(new ClassDataLoader(candidate));
			} else {
		    	logD("cannot access directory " + candidate.getPath());
			}
		}


		FilenameFilter zipFilt = new FilenameFilter() {
			// will only spare zip and jar files
			public boolean accept(File dir, String name) {
		    	if (name.endsWith(".jar") || name.endsWith(".zip")) {
					return true;
		    	} else {
					return false;
		    	}
			}
	    };

		File[] zipFiles = baseDirectory.listFiles(zipFilt);
		for (int i = 0; i < zipFiles.length; i++)
		{
			if (zipFiles[i].canRead())
			{
		    	// create a new loader for this particular zip file
		    	try {
					logD("adding a class data loader for " + zipFiles[i].getPath()); 
		    	    // A file that cannot be opened as a zip is logged and skipped instead of
		    	    // aborting the scan.
		    	    childLoaders.add(new ZipClassDataLoader(new ZipFile(zipFiles[i])));
		    	} catch (IOException ex) {
					logD(ex);
		    	}
			} else {
		    	logD("cannot access file " + zipFiles[i].getPath());
			}
		}
	}


	/** 
	 * Throws in a new child at the end of the entries
	 */
	protected void addChildLoader(ClassLoader newOne) {
		// getClassPath and findClass only use children that are ClassDataLoader instances;
		// other children are skipped.
		childLoaders.add(newOne);
	}


	/**
	 * Assembles the accumulated class path from subdirectories and swallowed
	 *   Zip-files if needed.
	 */
	protected String getClassPath() throws IOException
	{
		String path = new String();
		Enumeration entries = childLoaders.elements();
		while(entries.hasMoreElements()) {
	    	// Checked before the ClassDataLoader branch because a ZipClassDataLoader is also a
	    	// ClassDataLoader and has no path of its own.
	    	Object entry = entries.nextElement();
	    	if (entry instanceof ZipClassDataLoader) {
				if (((ZipClassDataLoader)entry).hasBeenUsed()) {
		    	// A used zip adds this base directory, not the zip, to the path.
		    	hasBeenUsed = true;
				}
	    	} else {
				if (entry instanceof ClassDataLoader) {
		    		String subpath = ((ClassDataLoader) entry).getClassPath();
		    		if (subpath != null) {
				    		if (path.length() == 0) {
								path = subpath;
				    		} else {
								path += File.pathSeparator + subpath;
				    		}
		    		}
				}
			}
	    }
		// This directory is appended after its children's paths, so deeper entries come first.
		if (hasBeenUsed) {
	    	// need to add this directory
	    	if (path.length() == 0) {
				path = baseDirectory.getCanonicalPath();
	    	} else {
			 	path += File.pathSeparator + baseDirectory.getCanonicalPath();
	    	}
		}
		if (path.length() == 0) {
			// Null, not an empty string, means nothing under this directory was used.
			return null;
	    }
		return path;
    }


    /**
     * Redirect to the appropriate loaders. Search the local
     * directory first.
     */
    protected byte[] findClass(String name)
		throws ClassNotFoundException {
		logD("trying to load class " + name + " form " + baseDirectory.getPath());
		// e.g. "a.b.C" becomes "a/b/C.class" relative to the base directory.
		String relativeFileName = name.replace('.', File.separatorChar) + ".class";
		try {
	    	// try any class files in baseDirectory
	    	byte data[] = loadClassData(new File(baseDirectory, relativeFileName));
	    	if(data != null) {
				// somehow we've managed to find a class 
				hasBeenUsed = true; // flag as used for getClassPath()
				return data;
	    	}
		}
		catch (FileNotFoundException e) {
			// this is not a real exception, and we'll try until we
			//  visit all subDirectories
			logD(e);
		}
		catch (IOException e) {
			logD(e);
		}
	
		Enumeration entries = childLoaders.elements();
		// we'll use this catch-block to round up to ClassNotFound
		while(entries.hasMoreElements()) {
	    	try {
				// The first child that finds the class wins; each failure moves on to the next
				// child.
				Object entry = entries.nextElement();
				if (entry instanceof ClassDataLoader) {
					return ((ClassDataLoader) entry).findClass(name);
				}
	    	} catch (ClassNotFoundException e) {}
		}
		throw new ClassNotFoundException("unable to load class " + name);
    }


    /**
     * Extracts the class data from the file f
     * @param f the file to read from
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
        // The read loop stops at end of stream, so a file shorter than its reported length leaves
        // zero bytes at the end.
        int i = 0;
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



    private void logD(Throwable e) {
		WMILogging.debug(category, "failed, caught " + e.toString());
    }


    private void logD(String msg) { WMILogging.debug(category, msg); }

    private void logI(String msg) { WMILogging.info(category, msg); }
}
