package com.tallezo.maplets.syntax;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * This class provides services for loading classes from different ressources.
 *
 * - It delegates class loading to class loaders of the two types
 * ClassDataLoader and ZipClassDataLoader.
 * The latter classes are designed to do the actual loading.
 *
 * - This class aggregates these sub class loaders, queries them
 * and returns a comprehensive (hopefully) class path.
 *
 * - The process of defining a class based on bytecodes is delegated to the
 * superclass.
 *
 */
class FileClassLoader extends ClassLoader {

    /** keep this ClassLoaders that serve the actual data **/
    private Vector childLoaders;

    /**
     * Delegates class lookup to child loaders over directories and archives and defines the
     * resulting classes itself; the class path it reports covers only child loaders that actually
     * supplied classes.
     */
    private static final Category category = new Category("maplets.syntax.FileClassLoader");

    // to set up the right class data loaders: directory = ClassDataLoader
    // .class file = none, .zip or .jar file = ZipClassDataLoader
    private static final int UNKNOWN_TYPE = -1;
    private static final int DIRECTORY = 0;
    private static final int CLASS_FILE = 1;
    private static final int ZIP_FILE = 2;
    private static final int JAR_FILE = 3;

    /**
     * Sets up a child loader for each readable directory, zip or jar file.
     */
    FileClassLoader(File[] files) {

        logD("setting up main class loader");
        childLoaders = new Vector();

        for (int i = 0; i < files.length; i++) {

            File file = files[i];
            // Unreadable paths are logged and get no child loader; single .class files and unknown
            // types get none either.
            if (file.canRead()) {
                int type = getFileType(file);
                ClassDataLoader childLoader;
                ZipFile zipFile;
                switch (type) {
                    case DIRECTORY:
                        logD("adding a class data loader for " + file.getPath());
                        childLoader = new ClassDataLoader(file);
                        childLoaders.add(childLoader);
                        break;
                    case CLASS_FILE:
                        break;
                    case ZIP_FILE:
                    case JAR_FILE:
                        logD("adding a class data loader for " + file.getPath());
                        try {
                            // Archives that cannot be opened are logged and skipped, so the loader
                            // is still built.
                            zipFile = new ZipFile(file);
                            childLoader = new ZipClassDataLoader(zipFile);
                            childLoaders.add(childLoader);
                        }
                        catch (IOException ex) {
                            logD(ex);
                        }
                        break;
                    case UNKNOWN_TYPE:
                        break;
                }
            }
            else {
                logD("cannot access " + file.getPath());
            }
        }

    }

    /**
     * Adds a class loader at runtime 
     */
    public void addChildLoader(ClassLoader loader) {
        // The added loader must be a ClassDataLoader, since getClassPath and findClass cast every
        // child to that type.
        childLoaders.add(loader);
    }

    /**
     * Returns the class path.
     */
    public String getClassPath()
    throws IOException {

        // Paths are joined with the platform separator; an empty result becomes null so callers
        // can tell that nothing was used.
        String classPath = new String();
        Enumeration loaders = childLoaders.elements();

        while (loaders.hasMoreElements()) {
            String clClassPath = ((ClassDataLoader)loaders.nextElement()).getClassPath();
            if (clClassPath != null) {
                if (classPath.length() == 0) {
                    classPath = clClassPath;
                }
                else {
                    classPath = classPath.concat(File.pathSeparator + clClassPath);
                }
            }
        }

        return classPath.length() == 0 ? null : classPath;

    }


    /**
     * Only reached after parent delegation fails; child loaders are tried in construction order.
     */
    protected Class findClass(String className)
    throws ClassNotFoundException {

        logD("trying to load class " + className);

        // construct the file with its path
        StringBuffer fileNameBuffer = new StringBuffer();
        fileNameBuffer.append(className.replace('.', File.separatorChar));
        fileNameBuffer.append(".class");
        String fileName = fileNameBuffer.toString();

        // loop through the class loaders and process the first successful one
        for (Enumeration loaders = childLoaders.elements(); loaders.hasMoreElements(); ) {
            try {

                ClassDataLoader loader = (ClassDataLoader)loaders.nextElement();
                byte[] data = loader.findClass(className);

                // let JVM define the class, if data could be retrieved
                if (data != null) {
                    Class clazz = null;
                    // The name is passed as null so the JVM takes it from the bytecode, and the
                    // result is then checked against the requested name.
                    clazz = defineClass(null, data, 0, data.length);
                    if (clazz.getName().equals(className)) {
                        return clazz;
                    }
                    clazz = null;
                }

            }
            catch (ClassNotFoundException ex) {
                // not this loaders thing, try another one
            }

        }

        // tried all loaders ... no success
        throw new ClassNotFoundException("unable to load class " + className);

    }

    /**
     * Returns the type of the file.
     */
    private int getFileType(File file) {

        // The directory test comes first, so a directory named like an archive is still treated as
        // a directory.
        if (file.isDirectory()) {
            return DIRECTORY;
        }

        String filename = file.getName();

        if (filename.endsWith(".class")) {
            return CLASS_FILE;
        }
        else if (filename.endsWith(".zip")) {
            return ZIP_FILE;
        }
        else if (filename.endsWith(".jar")) {
            return JAR_FILE;
        }
        else {
            return UNKNOWN_TYPE;
        }

    }


    private void logD(Throwable ex) {
        WMILogging.debug(category, "failed, caught " + ex.toString());
    }

    private void logD(String msg) {
        WMILogging.debug(category, msg);
    }

    private void logI(String msg) {
        WMILogging.info(category, msg);
    }

}
