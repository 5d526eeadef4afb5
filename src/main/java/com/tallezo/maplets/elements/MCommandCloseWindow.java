/*
 * Closes a top-level frame window named by the window attribute: it looks up the element, asks it
 * for its JFrame, hides the frame and removes it from the context's visible windows. An unresolved
 * reference returns silently, a target that is not JFrameGettable raises TypeMismatchException,
 * and an empty window attribute raises AttributeRequiredException. A component failure while
 * fetching the frame is rethrown as ExecutionException.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import javax.swing.JFrame;

public class MCommandCloseWindow extends AbstractMCommand
                                implements Executable 
{
    String category = "maplets.elements.MCommandCloseWindow";


    public void execute()
           throws ExecutionException 
    {
        MapletElement testEl = null;
        JFrameGettable gettable = null;

        String winRef = getAttribute("window");
        if (ElementAttributes.isAttributeNonEmpty(winRef)) {

            try {
                // A lookup failure ends the command quietly instead of reporting an error, so
                // closing an unknown window does nothing.
                testEl = getMapletContext().getElement(winRef);
            } catch (ElementNotFoundException eex) {
                return;
            }

            if (testEl == null) {
                return;
            }

            assert (testEl instanceof JFrameGettable);
            if (!(testEl instanceof JFrameGettable)) { // if wrong type
                throw new TypeMismatchException(this, "window", "Window Element");
            } else {
                gettable = (JFrameGettable)testEl;
            }
            JFrame window;

            // now we've got whatever it is that knows what window to close
            try {
                window = gettable.getJFrame();
                assert window != null;
                // Only a frame that is currently visible is hidden and deregistered. A frame that
                // is already hidden reaches the optional warning instead.
                if ((window != null) && (window.isVisible())) {
                    window.setVisible(false);
                    getMapletContext().removeVisibleWindow(window);
                } else {
                    // warning is OFF by default for Action CloseWindow
                    // This code is executed ONLY if the action has a
                    // user-defined value for the "warning" attribute.
                    String noWarningAttr = getAttribute("warning");
                    // stringToBoolean is given false as its fallback, so an unparsable warning
                    // value keeps the warning off.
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

    public static String getAbbreviatedName() {
        return "CloseWindow";
    }

    /**
     * The single window attribute refers to another element's ID, matching the lookup done in
     * execute.
     */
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
