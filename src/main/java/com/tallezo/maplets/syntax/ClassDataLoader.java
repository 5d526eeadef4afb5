/*
 * Holds a tree of class-byte sources rooted at a directory: one child per readable subdirectory,
 * built recursively, and one ZipClassDataLoader per readable .jar or .zip file in it. findClass
 * looks under the base directory first and then asks the children in order. getClassPath later
 * joins the directories that actually supplied classes into a path string. The hasBeenUsed flag
 * links the two: lookups set it, so findClass calls should come before getClassPath.
 */
package com.tallezo.maplets.syntax;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipFile;

class ClassDataLoader {

    private File 		baseDirectory;
    private Vector 		childLoaders;
    private boolean		hasBeenUsed = false;

    /**
     * This form leaves baseDirectory null, so it only serves as a container for children added
     * through addChildLoader.
     */
    ClassDataLoader() {

        childLoaders = new Vector();
    }

    ClassDataLoader(File dir) {
        this();
        FilenameFilter f0 = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (new File(dir, name)).isDirectory();
            }
        };
        this.baseDirectory = dir;
        File[] dirList = baseDirectory.listFiles(f0);
        for (int i = 0; i < dirList.length; i++) {
            File d = dirList[i];
            if (d.canRead()) {
                childLoaders.add(new ClassDataLoader(d));
            }
        }
        FilenameFilter f1 = new FilenameFilter() {
            public boolean accept(File d, String n) {
            
            	if (n.endsWith(".jar") || n.endsWith(".zip")) {
					return true;
                }
                return false;
            }
        };
        
        File[] zips = baseDirectory.listFiles(f1);
        for (int i = 0; i < zips.length; i++) {
            if (zips[i].canRead()) {
                try {
                    // A jar or zip that cannot be opened is printed and left out; the remaining
                    // children are still added.
                    childLoaders.add(new ZipClassDataLoader(new ZipFile(zips[i])));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    protected void addChildLoader(ClassLoader cl) {

        childLoaders.add(cl);
    }
    /**
     * Builds the path depth-first: each subdirectory child contributes its own path. Zip children
     * add nothing themselves, but when a zip child's hasBeenUsed() returns true this directory is
     * marked used and its own canonical path is appended. Returns null when nothing was used; if
     * only a jar inside "lib" was read, the result is just the canonical path of "lib".
     */
    protected String getClassPath() throws IOException {

        String path = "";
        for (Enumeration e = childLoaders.elements(); e.hasMoreElements();) {
            ClassDataLoader cl = (ClassDataLoader) e.nextElement();
            if (cl instanceof ZipClassDataLoader) {
                if (((ZipClassDataLoader) cl).hasBeenUsed()) {
                    hasBeenUsed = true;
                }
                continue;
            }
            String childPath = cl.getClassPath();
            if (childPath != null) {
                if (path.length() == 0) {
                    path = childPath;
                } else {
                    path = path.concat(File.pathSeparator + childPath);
                }
            }
        }
        if (hasBeenUsed) {
            if (path.length() == 0) {
                path = baseDirectory.getCanonicalPath();
            } else {
                path = path.concat(File.pathSeparator + 
                baseDirectory.getCanonicalPath());
            }
        }
        if (path.length() == 0) {
            return null;
        }
        return path;
    }
    protected byte[] findClass(String name) throws ClassNotFoundException {

        // For "com.x.Foo" the file looked up is com/x/Foo.class under the base directory, built
        // with the platform separator.
        String childName = name.replace('.', File.separatorChar) + ".class";
        try {
            byte[] buf = loadClassData(new File(baseDirectory, childName));
            if (buf != null) {
                hasBeenUsed = true;
                return buf;
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }
        for (Enumeration e = childLoaders.elements(); e.hasMoreElements();) {
            // The first child that returns bytes wins; a child's ClassNotFoundException just moves
            // on to the next one.
            try {
                return ((ClassDataLoader) e.nextElement()).findClass(name);
            } catch (ClassNotFoundException cnfe) {}
        }
        throw new ClassNotFoundException("unable to load class " + name);
    }
    private byte[] loadClassData(File file) throws IOException, FileNotFoundException {

        // The file length is cast to int, and the loop reads until that many bytes arrive or the
        // stream ends.
        int size = (int) file.length();
        byte[] buf = new byte[size];
        InputStream fis = new FileInputStream(file);
        int offs = 0, n = 0;
        while (offs < size && (n = fis.read(buf, offs, size - offs)) >= 0) {
            offs += n;
        }
        fis.close();
        return buf;
    }
}
