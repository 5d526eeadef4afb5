/*
 * Hides the dialog window named by the required window attribute and removes it from the context's
 * list of visible windows. If the reference does not resolve, the command returns without doing
 * anything. A target that cannot supply a JDialog raises TypeMismatchException. Closing a window
 * that is not open only shows a warning when the warning attribute is set to true.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import javax.swing.JDialog;

public class MCommandCloseModalWindow extends AbstractMCommand
                                      implements Executable {
    public void execute()
           throws ExecutionException {
        MapletElement testEl = null;
        JDialogGettable gettable = null;

        String winRef = getAttribute("window");
        if (ElementAttributes.isAttributeNonEmpty(winRef)) {

            try {
                testEl = getMapletContext().getElement(winRef);
            } catch (ElementNotFoundException eex) {
                // An unknown window reference is ignored without an error, as is a lookup that
                // returns null below.
                return;
            }

            if (testEl == null) {
                return;
            }

            assert (testEl instanceof JDialogGettable);
            if (!(testEl instanceof JDialogGettable)) { // if wrong type
                throw new TypeMismatchException(this, "window", "Window Element");
            } else {
                gettable = (JDialogGettable)testEl;
            }

            JDialog window;

            // now we've got whatever it is that knows what window to close
            try {
                window = gettable.getJDialog();
                assert window != null;
                // The window is removed from the context only after hiding a window that was
                // actually visible, so a repeated close does not remove it twice.
                if ((window != null) && (window.isVisible())) {
                    window.setVisible(false);
                    getMapletContext().removeVisibleWindow(window);
                } else {
                    // The warning is off unless the attribute is non-empty and parses as true;
                    // unparsable text falls back to false.
                    String noWarningAttr = getAttribute("warning");
                    if (ElementAttributes.isAttributeNonEmpty(noWarningAttr) &&
                        ElementAttributes.stringToBoolean(noWarningAttr, false)) {
                        MapletError.showWarning("Action specified CloseWindow of Window " + winRef + " when it was not open.",
                                                "Action Execution Warning", true, null);
                    }
                }
            } catch (ComponentAccessException cae) {
                throw new ExecutionException(cae.getLocalizedMessage());
            }
        } else {
            throw new AttributeRequiredException(this, "window");
        }
    }

    /**
     * Uses the same short name and Maple procedure as the JFrame-based close command.
     */
    public static String getAbbreviatedName() {
        return "CloseWindow";
    }

    public static Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("window",
                          null,
                          "IDREF",
                          0,
                          null,
                          null),
        };
    }

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-CloseWindow";
    }
}
