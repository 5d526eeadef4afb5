/*
 * Runs the dialog element named by the dialog attribute. execute looks the id up in the maplet
 * context and requires a DialogRunnable, then takes its JDialog, gives an owning Frame the maplets
 * icon, and shows the dialog non-modally. The NoActions flag is cleared on entry and set again
 * only on a normal return, and the NoWindows flag is cleared. A ComponentAccessException from the
 * dialog element comes out as an ExecutionException. The other methods describe the command's
 * syntax: one IDREF attribute, no content, the swing presentation and its Maple procedure.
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

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

/**
 * The implementation of the <code>RunDialog</code> command.
 */
public class MCommandRunDialog extends AbstractMCommand
    implements Executable, SyntaxExportable {

    static final Category category =
        new Category("maplets.elements.MCommandRunDialog");


    public void execute() throws ExecutionException {

        WMILogging.info(category, "Called Execute().");

        // Turn off the NoActions flag.
        WMILogging.info(category, "Called setNoActions(false).");
        // NoActions stays false while the dialog is built and shown and is set back at the end of
        // execute; if an exception leaves execute early, the flag stays false.
        this.getMapletContext().setNoActionsFlag(false);
        this.getMapletContext().setNoWindowsFlag(false);

        // Passed to getJDialog as the parent, so any owner the dialog has comes from the dialog
        // element; that is why the owner is read back from the JDialog below.
        Component modalParent = null; // no modal parent is used

        // The dialog is always run non-modally.
        final boolean modal;
        modal = false;

        final MapletElement dialogElement;
        String dialogId = this.getAttribute("dialog");

        Debug.assert_(dialogId != null);
        Debug.assert_(!dialogId.equals(""));

        // An id that isAttributeNonEmpty rejects fails with AttributeRequiredException before any
        // lookup, and an id naming any other kind of element fails with TypeMismatchException on
        // the dialog attribute.
        if (ElementAttributes.isAttributeNonEmpty(dialogId)) {

            // Search the maplet for the element with a matching id.
            dialogElement = this.getMapletContext().getElement(
                dialogId);

            // check to see if the dialog is a DialogRunnable
            if (!(dialogElement instanceof DialogRunnable)) {
                throw new TypeMismatchException(this, "dialog",
                    "DialogRunnable element");
            }

            Debug.assert_(dialogElement instanceof DialogRunnable);
        } else {
            throw new AttributeRequiredException(this, "dialog");
        }

        // Every branch above either assigns a DialogRunnable or throws, so this cast cannot fail.
        DialogRunnable jdg = (DialogRunnable) dialogElement;

        try {
            final JDialog jd = jdg.getJDialog(modalParent);

            // Only an owner that is a Frame gets the icon; a dialog owned by another Window type,
            // or by none, keeps its default icon.
            Window parentWindow = jd.getOwner(); // Get the actual parent
            // window, if one
            // exists
            // set the icon image
            if (parentWindow instanceof Frame) {
                String prop = System.getProperty("maple.java" + ".path");
                // The path is the maple.java.path property, the platform separator, then
                // mapletsicon.gif; with the property set to /opt/x on Unix this gives
                // /opt/x/mapletsicon.gif.
                String iconPath = prop + System.getProperty(
                    "file.separator") + "mapletsicon.gif";
                WMILogging.warn(category,
                    "Icon file=" + iconPath);
                ImageIcon im = new ImageIcon(
                    iconPath);
                ((Frame) parentWindow).setIconImage(im.getImage());
            }

            if (modal) {
                final Object modalSemaphore = new Object();

                jd.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        synchronized (modalSemaphore) {
                            WMILogging.debug(category,
                                "About to notify.");

                            modalSemaphore.notify();
                        }
                    }
                });

                /*
                 * Disable (i.e. 'grey-out') the window that launched this modal
                 * frame.
                 */
                if (modalParent != null ) {
                    final Component tmp = modalParent;

                    jd.addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent e) {
                            tmp.setEnabled(true);
                            tmp.requestFocus();
                        }

                        public void windowClosed(WindowEvent e) {
                            tmp.setEnabled(true);
                            tmp.requestFocus();
                        }

                        public void windowDeactivated(WindowEvent e) {
                            if (!jd.isVisible()) {
                                tmp.setEnabled(true);
                                tmp.requestFocus();
                            }
                        }
                    });

                    modalParent.setEnabled(false);
                }
                jd.setModal(false);

                // Display dialog
                jd.setVisible(true);
                jd.requestFocus();

                synchronized (modalSemaphore) {
                    try {
                        WMILogging.debug(category,
                            "About to wait on semaphore.");

                        modalSemaphore.wait();
                    } catch (java.lang.InterruptedException e) {
                    }
                }

            } else {
                // Non-modal is forced even if the element built the dialog modal, so setVisible
                // returns at once and execute finishes without waiting for the dialog to close.
                jd.setModal(false);

                // A dialog that is already visible is left as it is rather than shown again.
                if (!jd.isVisible()) {
                    jd.setVisible(true);
                }
            }
        } catch (ComponentAccessException e) {
            // Only the message is carried over; the original exception is not chained as the
            // cause.
            throw new ExecutionException(e.getLocalizedMessage());
        }

        // Set NoActions to true again before returning.
        WMILogging.info(category, "Called setNoActions(true).");
        getMapletContext().setNoActionsFlag(true);
    }

    public String getAbbreviatedName() {
        return "RunDialog";
    }

    /**
     * The single attribute, dialog, is typed IDREF, so its value is the id of another element in
     * the maplet.
     */
    public Attribute[] getAttributes() {
        return new Attribute[]{
            // dialog required attribute
            new Attribute("dialog", null, "IDREF", 0, null, null)};
    }

    /**
     * No child elements are listed for this command; the list is null rather than an empty array.
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return null;
            }
        };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-RunDialog";
    }

    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[]{"swing"};
    }
}
