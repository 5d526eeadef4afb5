/*
 * Stands in for the applet host of a web browser (its Java plug-in): it gives an applet its
 * parameters, document and code base through AppletStub/AppletContext, puts it in a frame and
 * calls init and start; closing the frame calls stop and destroy. Status text shows in a line under
 * the applet. Start: java -cp <classpath> applethost.AppletHost <applet class> [name=value ...]
 * (width=, height= size the applet; the others are its parameters, e.g. eq=<math>...</math>).
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

    private final Applet applet;
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
    private final URL base;
    private final Frame frame;
    private final Label status = new Label(" ");
    private boolean active = false;

    /** Sets the applet up in a frame of the given size; call start() to show and run it. */
    public AppletHost(Applet applet, Map<String, String> parameters, int width, int height) {
        this.applet = applet;
        for (Map.Entry<String, String> e : parameters.entrySet())
            params.put(e.getKey().toLowerCase(), e.getValue());
        URL u = null;
        try {
            u = new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        base = u;
        applet.setStub(this);
        frame = new Frame(applet.getClass().getName());
        frame.setLayout(new BorderLayout());
        frame.add(applet, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        applet.setPreferredSize(new Dimension(width, height));
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** Shows the frame and calls the applet's init and start, as a page load does. */
    public void start() {
        frame.pack();
        frame.setVisible(true);
        applet.init();
        active = true;
        applet.start();
        frame.pack();
    }

    /**
     * Takes the applet off the page, then calls stop and destroy and removes the frame, as leaving
     * the page does; stop and destroy wait for the events already queued for the applet.
     */
    public void close() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(false);
                frame.remove(applet);
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        if (active) {
                            active = false;
                            applet.stop();
                            applet.destroy();
                        }
                        frame.dispose();
                    }
                });
            }
        });
    }

    public Frame getFrame() {
        return frame;
    }

    public String getStatus() {
        return status.getText();
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    /**
     * Gives the working directory, the same as the code base. A browser gives the page's own URL.
     */
    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        frame.pack();
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        // Only this one applet is known. Other applets on a page are never found, unlike in a
        // browser.
        return name.equals(getParameter("name")) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        Vector<Applet> v = new Vector<Applet>();
        v.add(applet);
        return v.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    /**
     * The target is ignored and the URL goes to the desktop browser. A browser would load it into
     * the named frame or window.
     */
    public void showDocument(URL url, String target) {
        showStatus(url.toString());
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            System.out.println("cannot show " + url + ": " + e);
        }
    }

    public void showStatus(String text) {
        status.setText(text == null ? "" : text);
    }

    public void setStream(String key, InputStream stream) {
        if (stream == null)
            streams.remove(key);
        else
            streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return Collections.unmodifiableSet(streams.keySet()).iterator();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: AppletHost <applet class> [name=value ...]");
            System.exit(2);
        }
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0)
                p.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        int w = p.containsKey("width") ? Integer.parseInt(p.get("width")) : 600;
        int h = p.containsKey("height") ? Integer.parseInt(p.get("height")) : 250;
        Applet a = (Applet) Class.forName(args[0]).newInstance();
        final AppletHost host = new AppletHost(a, p, w, h);
        host.frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
        host.start();
    }
}
