/*
 * Runs the window element named by the window attribute. execute resolves the id through the
 * maplet context and requires a JFrameGettable, then takes its JFrame, sets the maplets icon,
 * shows the frame and registers it with the context as a visible window. Unlike the dialog
 * command, it leaves the NoActions and NoWindows flags alone. A ComponentAccessException from
 * fetching the frame becomes an ExecutionException, and the remaining methods export the command's
 * syntax.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * The implementation of the <code>RunWindow</code> command.  This command
 * allows you to run a Window element.
 */

public class MCommandRunWindow extends AbstractMCommand
    implements Executable, SyntaxExportable {

    /**
     * Logging category shared by all instances of this command.
     */
    static final Category category =
        new Category("maplets.elements.MCommandRunWindow");

    public void execute() throws ExecutionException {

        // The window is always run non-modally.
        final boolean modal = false;
        final JFrameGettable windowElement;
        String windowRef = this.getAttribute("window");

        Debug.assert_(windowRef != null);
        Debug.assert_(!windowRef.equals(""));

        // Make sure we have a valid window reference
        if (!ElementAttributes.isAttributeNonEmpty(windowRef)) {
            // A reference that isAttributeNonEmpty rejects fails here, before the context is
            // searched.
            throw new AttributeRequiredException(this, "window");
        } else {
            // Search the maplet for the element with a matching id.
            MapletElement window = this.getMapletContext().getElement(
                windowRef);
            // check to see if the window is a JFrameGettable

            if (!(window instanceof JFrameGettable)) {
                // An element that is found but is not JFrameGettable is reported as a type
                // mismatch on the window attribute, so windowElement is always assigned once this
                // if/else completes.
                throw new TypeMismatchException(this, "window",
                    "Window element");
            }

            Debug.assert_(window != null);
            Debug.assert_(window instanceof JFrameGettable);

            windowElement = (JFrameGettable) window;
        }

        try {
            // getJFrame can throw ComponentAccessException; the catch below turns it into an
            // ExecutionException that keeps only the message.
            final JFrame jf = windowElement.getJFrame();

            if (modal) {

                final Object modalSemaphore = new Object();

                jf.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        synchronized (modalSemaphore) {
                            WMILogging.debug(category,
                                "About to notify.");

                            modalSemaphore.notify();
                        }
                    }
                });

                jf.setVisible(true);

                synchronized (modalSemaphore) {
                    try {
                        WMILogging.debug(category,
                            "About to wait on semaphore.");

                        modalSemaphore.wait();
                    } catch (java.lang.InterruptedException e) {
                    }
                }

            } else {

                // Set the frame icon to the Maplets icon
                String prop = System.getProperty("maple.java.path");
                // The path is built from the maple.java.path property, the platform separator and
                // mapletsicon.gif; for example, /opt/x gives /opt/x/mapletsicon.gif on Unix.
                String iconPath = prop + System.getProperty("file.separator") +
                                  "mapletsicon.gif";
                WMILogging.warn(category,
                    "Icon file=" + iconPath);
                ImageIcon im = new ImageIcon(iconPath);
                jf.setIconImage(im.getImage());

                // The frame is shown before it is registered, so addVisibleWindow always receives
                // a visible frame, and execute returns without waiting for the frame to close.
                jf.setVisible(true);

                WMILogging.warn(category,
                    "About to call addVisibleWindow in MapletContext.");
                getMapletContext().addVisibleWindow(jf);
            }
        } catch (ComponentAccessException e) {
            throw new ExecutionException(e.getLocalizedMessage());
        }
    }

    public String getAbbreviatedName() {
        return "RunWindow";
    }

    /**
     * The single attribute, window, is typed IDREF, so it names the id of another element.
     */
    public Attribute[] getAttributes() {
        return new Attribute[]{
            // window required attribute
            new Attribute("window", null, "IDREF", 0, null, null)};
    }

    /**
     * No content is defined; the list is null rather than an empty array.
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return null;
            }
        };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-RunWindow";
    }

    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[]{"swing"};
    }
}
