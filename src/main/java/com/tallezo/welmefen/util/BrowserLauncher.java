/*
 * Turns a URL or a plain file path into a URI and opens it in the system browser. The AWT Desktop
 * browse action is used when the platform supports it; otherwise an open command chosen by the
 * os.name property is started for the URI.
 */
package com.tallezo.welmefen.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL (or a file path) in the system's web browser.
 */
public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        URI uri = toURI(url);
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(uri);
            return;
        }
        // A missing os.name property gives the empty string, which matches neither prefix and so
        // falls through to xdg-open.
        String os = System.getProperty("os.name", "").toLowerCase();
        String[] cmd;
        if (os.startsWith("windows")) {
            cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", uri.toString()};
        } else if (os.startsWith("mac")) {
            cmd = new String[] {"open", uri.toString()};
        } else {
            cmd = new String[] {"xdg-open", uri.toString()};
        }
        // The started process is not waited for, so this returns as soon as the command is
        // launched and its exit status is never read.
        Runtime.getRuntime().exec(cmd);
    }

    /** a URL as written, or a file path as a file URL */
    static URI toURI(String url) throws IOException {
        if (url.indexOf("://") > 0 || url.startsWith("file:") || url.startsWith("mailto:")) {
            try {
                // Only spaces are escaped; any other character the URI syntax rejects is rethrown
                // as an IOException naming the input.
                return new URI(url.replace(" ", "%20"));
            } catch (URISyntaxException e) {
                throw new IOException("bad URL " + url);
            }
        }
        return new File(url).toURI();
    }
}
