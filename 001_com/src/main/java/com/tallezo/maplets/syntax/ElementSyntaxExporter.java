/*
 * Scans the directories, class files and zip or jar archives named on the command line for classes
 * that BinaryClassProcessor reports as elements. Each such class is loaded through a
 * FileClassLoader built over the same roots, created with its no-argument constructor, and stored
 * by class name in knownElements. main parses the options, sets up logging, runs findElements and
 * then passes the table to DCMLBuilder, whose text goes to standard output or a file. findElements
 * must run before toDCMLString, because the table starts empty and only the scan fills it.
 */
package com.tallezo.maplets.syntax;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ElementSyntaxExporter {

    // logging output stream
    private PrintStream infoStream = null;

    // log4j Category
    private static final Category category = new Category("maplets.syntax.ElementSyntaxExporter");

    // The top level ClassLoader
    FileClassLoader mainLoader;

    // search path
    File[] searchPath;
    
    // table containing found elements, keyed by class names
    private Hashtable knownElements;

    /**
     * The same File roots feed both the scan and the loader. A root that is a single .class file
     * gets no child loader in FileClassLoader, so its class can be loaded only if the parent
     * loader finds it.
     */
    public ElementSyntaxExporter(String[] paths) {

        knownElements = new Hashtable();
        
        searchPath = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            searchPath[i] = new File(paths[i]);
        }

        mainLoader = new FileClassLoader(searchPath);

    }

    /**
     * Returns the Hashtable containing all the found elements in the form
     * (className, elementObject).
     *
     * @return a Hashtable of found elements
     */
    public Hashtable getKnownElements() {
        return knownElements;
    }
   

    /**
     * Returns a string-encoded DCML representation of the
     * found element definitions
     *
     * @throws IOException
     */
    public String toDCMLString() throws IOException {

        StringWriter writer = new StringWriter();

        try {
            DCMLBuilder dcmlBuilder = new DCMLBuilder(getKnownElements());
            dcmlBuilder.createDocument();
            dcmlBuilder.printDocument(writer);
            return writer.toString();
        }
        catch (Exception e) {
            logD("could not create DCMLBuilder, caught "+e.toString());
        }

        // Reached only when building or printing fails. main then prints the text "null", because
        // PrintWriter.println writes that for a null string.
        return null;
    }


    /*
     * Returns the aggregated class path for all the sub class loaders
     *
     * @throws IOException
     */
    private String getClassPath()
    throws IOException {

        // FileClassLoader returns null when no child loader contributed a path. Example:
        // "lib/a.jar" and "bin" give "lib/a.jar:bin" on Unix, with the loader's entries first.
        String fcClassPath = mainLoader.getClassPath();
        String sysClassPath = System.getProperty("java.class.path");

        if (sysClassPath==null && fcClassPath==null) {
            return "";
        }
        else if(sysClassPath!=null && fcClassPath==null) {
            return sysClassPath;
        }
        else if(sysClassPath==null && fcClassPath!=null) {
            return fcClassPath;
        }
        else {
            return fcClassPath + File.pathSeparator + sysClassPath;
        }

    }

    private void findElements()
    throws IOException {

        // Roots are scanned in argument order, and the first instance stored for a class name is
        // kept. Earlier roots therefore win when two roots contain the same class.
        for(int i=0;i<searchPath.length;i++) {
            findElements(searchPath[i]);
        } 
    }

    private void findElements(File file) throws IOException {

        if(infoStream!=null) {
            infoStream.println(file.getPath());
        }

        if (file.isDirectory()) {
            try {
                // listFiles returns null on an I/O error. In that case nothing below this
                // directory is visited and the method returns without logging.
                File[] files = file.listFiles();
                if(files!=null) {
                    for (int i = 0; i < files.length; i++)
                        findElements(files[i]);
                    return;
                }
            } 
            catch (SecurityException e) {
                logD(e);
            }
        }
        else if (file.isFile()) {
            // Paths that are neither a directory nor a regular file, such as missing ones, are
            // skipped silently.
            processFile(file);
        }
    }


    private void processClassFile(File file) {

        logI("processing file "+file.getPath());

        try {
            // The processor reads the class bytes to decide element status and the class name
            // before anything is loaded or run.
            BinaryClassProcessor  classFileProcessor = new BinaryClassProcessor(file);
            
            // if this is a class representing a presentation object
            if(classFileProcessor.isElement()) {

                // use the main class loader to find and load the class associated with this binary stream
                Class clazz = mainLoader.loadClass(classFileProcessor.getClassName());

                SyntaxExportable element = null;
 
                // a less aggressive (and specific) way to instantiate this class. The previous call defines the class. 
                Object newInstance = newInstance(clazz);
                logI("created new instance");
                
                // only insert into map if it hasnt been inserted already
                if(newInstance != null && !knownElements.containsKey(classFileProcessor.getClassName())) {
                    knownElements.put(classFileProcessor.getClassName(), newInstance);
                    logI("found new element "+classFileProcessor.getClassName());
                }

            }

        }
        catch (Exception e) {
            // Any failure here, such as ClassNotFoundException from the loader or an exception
            // thrown by a constructor, is logged at debug level and this file is skipped.
            logD(e);
        }

    }

    /**
     * Picks the first declared constructor that takes no parameters, whatever its access. A class
     * without one yields null and is not recorded. Only LinkageError, which covers
     * NoClassDefFoundError and ExceptionInInitializerError, is turned into null here. Other
     * reflection exceptions propagate to the caller's catch.
     */
    private Object newInstance(Class clazz)
    throws Exception {

        try {
            logD("trying to create an instance of "+clazz.getName());
            Constructor[] ctors = clazz.getDeclaredConstructors();
            for(int i=0; i<ctors.length; i++) {
                Constructor ctor = ctors[i];
                Class[] typeArray = ctor.getParameterTypes();
                if(typeArray.length==0) {
                    // A null argument array means the constructor is called with no arguments.
                    Object newInstance = ctor.newInstance(null);
                    return newInstance;
                }
            }
        }
        catch(LinkageError e) {
            logD(e);
        }
        return null;
    }

    private void processZipFile(File file) {

        logI("processing file "+file.getPath());

        ZipFile zipFile;
        Enumeration entries = null;

        try {
            zipFile = new ZipFile(file);
            entries = zipFile.entries();
        }
        catch(Exception e) {
            logD(e);
            // If the archive cannot be opened, the method returns before the entry loop.
            return;
        }

        while(entries.hasMoreElements()) {
            // Each entry has its own try block, so one bad entry is logged and the remaining
            // entries are still processed.
            try {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                // process entry here if it is a .class file
                if(entry.getName().endsWith(".class")) {
                    logI("processing entry "+entry.getName());
                    BinaryClassProcessor classFileProcessor = new BinaryClassProcessor(zipFile, entry);
                    if(classFileProcessor.isElement()) {
                        // Loading goes through mainLoader. When this archive was itself a root,
                        // its ZipClassDataLoader holds a separate ZipFile opened on the same path.
                        Class clazz = mainLoader.loadClass(classFileProcessor.getClassName());
                        SyntaxExportable element = null;
                        Object newInstance = newInstance(clazz);
                        // only insert into map if it hasnt been inserted already
                        if(newInstance!=null && !knownElements.containsKey(classFileProcessor.getClassName())) {
                            knownElements.put(classFileProcessor.getClassName(), newInstance);
                            logI("found new element "+classFileProcessor.getClassName());
                        }
                    }
                }
            }
            catch(Exception e) {
                logD(e);
            }
        }

        try {
            // Closes only the handle used for scanning; the loader's own handle stays open.
            zipFile.close();
        }
        catch(IOException e) {
            logD(e);
        }
    }

    private void processJarFile(File file) {
        processZipFile(file);
    }

    private void processFile(File file) {

        // The suffix test is case-sensitive, so a name such as "A.JAR" is ignored.
        String fileName = file.getName();
        if (fileName.endsWith(".class")) {
            processClassFile(file);
        }
        else if(fileName.endsWith(".zip")) {
            processZipFile(file);
        }
        else if(fileName.endsWith(".jar")) {
            processZipFile(file);
        }

    }


    /**
     * Failures are logged at debug level and progress at info level, both under this class's
     * category.
     */
    private void logD(Throwable ex) {
        WMILogging.debug(category, "failed, caught " + ex.toString());
    }

    private void logD(String msg) {
        WMILogging.debug(category, msg);
    }

    private void logI(String msg) {
        WMILogging.info(category, msg);
    }


    private void printKnownElements() {

        Enumeration elements = knownElements.elements();
        String tmp;
        System.err.print("ELEMENTS FOUND: ");
        while (elements.hasMoreElements()) {
            tmp = elements.nextElement().getClass().getName();
            // Prints the simple name of each instance's class. For "com.x.Foo", lastIndexOf gives
            // 5, leaving "Foo". A class in the default package gives -1, so the full name is
            // printed. The order follows Hashtable enumeration.
            System.err.print(tmp.substring(tmp.lastIndexOf(".")+1) + " ");
        }
        System.err.println();
    }

    public static void main(String[] args) {

        String outFileName = null;
        String logConfigFileName = null;
        String logState = null;

        int index;
        // Options must come before the search roots. The first argument without a leading "--"
        // ends option parsing, and unrecognised "--" arguments are skipped without any message.
        for (index = 0; index < args.length; index++) {
            String argument = args[index];

            if (!argument.startsWith("--")) {
                break;
            }

            if (argument.equals("--output")) {
                // An option that takes a value cannot be the last argument. In that case the usage
                // text is shown and the program exits with status 1.
                if (index == args.length - 1) {
                    printUsage();
                    System.exit(1);
                }
                else {
                    index++;
                    outFileName = args[index];
                }
            }
            else if (argument.equals("--log-config")) {
                if (index == args.length - 1) {
                    printUsage();
                    System.exit(1);
                }
                else {
                    index++;
                    logConfigFileName = args[index];
                }
            }
            else if (argument.equals("--logging")) {
                if (index == args.length - 1) {
                    printUsage();
                    System.exit(1);
                }
                else {
                    logState = "on";
                }
            }
            else if (argument.equals("--help")) {
                printUsage();
                System.exit(1);
            }
        }

        // All remaining arguments are search roots, echoed to standard error as they are copied.
        String[] filenames = new String[(args.length - index)];
        // Example: "--output out.xml lib classes" stops the option loop with index 2, giving
        // filenames {"lib", "classes"}.
        for (int i = 0; i < args.length - index; i++) {
            filenames[i] = args[index + i];
            System.err.println(filenames[i]);
        }

        try {

            // A log config file takes precedence over --logging. Without either option, logging is
            // switched off.
            if (logConfigFileName == null) {
                if (logState != null) {
                    WMILogging.initOn();
                }
                else {
                    WMILogging.initOff();
                }
            }
            else {
                WMILogging.initOn(logConfigFileName);
            }

            ElementSyntaxExporter elementExporter = new ElementSyntaxExporter(filenames);

            elementExporter.findElements();

            PrintWriter out;

            if (outFileName == null) {
                out = new PrintWriter(System.out);
            }
            else {
                // FileOutputStream replaces any existing file with this name.
                out = new PrintWriter(new FileOutputStream(outFileName));
            }

            String out_str = elementExporter.toDCMLString();
            elementExporter.printKnownElements();
            out.println(out_str);
            out.close();

            System.exit(0);

        }
        catch (IOException e) {
            // On an IOException only the message is printed, and main returns without calling
            // System.exit.
            System.err.println(e.getMessage());
        }

    }

    /**
     * Writes to standard error; every caller exits with status 1 right after it.
     */
    private static void printUsage() {

        System.err.println("Usage: java com.tallezo.maplets.elements.TreeViewer [--output name] [--log-config name] [--logging on|off] [--help] files ...");
        System.err.println();
        System.err.println("Options:");
        System.err.println("  --output name      name of the output file");
        System.err.println("  --log-config name  name of the log config file");
        System.err.println("  --logging          turn logging on (off by default); \n                     this options is ignored if --log-config is present");
        System.err.println("  --help             this help screen");
        System.err.println();

    }


}
