package com.tallezo.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;

/**
 * The file chooser of the runtime. Shortcut files (Windows .lnk) are only followed on a platform that
 * has them; elsewhere a file is never a shortcut.
 */
public class MapleFileChooser extends JFileChooser {

    /** A dialog that is neither an open nor a save dialog. */
    public static final int OTHER_DIALOG = JFileChooser.CUSTOM_DIALOG;

    public MapleFileChooser() {
        super();
    }

    public MapleFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    /**
     * Always false, so callers never take the shortcut path.
     */
    public static boolean isWindowsShortcut(File file) {
        return false;
    }

    /**
     * @return the target of the shortcut, or null when the file is not a shortcut
     */
    public File getWindowsShortcut(File file) throws InvocationTargetException {
        // Always null, which agrees with isWindowsShortcut always returning false.
        return null;
    }
}
