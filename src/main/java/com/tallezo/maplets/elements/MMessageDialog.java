package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The <code>MMessageDialog</code> class represents the Maplets 
 * MessageDialog element displayed as a message dialog.
 */
public class MMessageDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable
{

    /**
     * The string representation of the category through which errors and
     * messages for this class can be accessed.
     */
    private static final String category = "maplets.elements.MMessageDialog";

    protected JOptionPane pane;
    protected MAction onApproveAction = null;

    protected JDialog createJDialog(Component parentComponent)
    throws ComponentAccessException {
        
        JDialog dialog = null;
        String title = "";
        String caption = "";
        int type = JOptionPane.PLAIN_MESSAGE;
        
        try {
            String attribute;
            
            // Get the title attribute.
            attribute = this.getAttribute("title");
            if (null != attribute) {
            	title = attribute;
            }
            
            // Get the onapprove attribute.
            attribute = this.getAttribute("onapprove");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                // The onapprove attribute names another element by reference; it must resolve to
                // an MAction, otherwise a TypeMismatchException is thrown, including when no
                // element has that name.
                MapletElement onApproveElement = this.getMapletContext().getElement(
                        attribute);
                if (null != onApproveElement && onApproveElement instanceof MAction) {
                    assert onApproveElement != null &&
                           onApproveElement instanceof MAction;
                    this.onApproveAction = (MAction) onApproveElement;
                } else {
                    throw new TypeMismatchException(this, "onapprove",
                            "Action element");
                }
            }
            
            // Get the message type attribute.
            attribute = this.getAttribute("type");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
            	if (attribute.equalsIgnoreCase("PLAIN")) {
                   type = JOptionPane.PLAIN_MESSAGE;
           		} else if (attribute.equalsIgnoreCase("INFORMATION")) {
           		   type = JOptionPane.INFORMATION_MESSAGE;
           		} else if (attribute.equalsIgnoreCase("WARNING")) {
                   type = JOptionPane.WARNING_MESSAGE;
           		} else if (attribute.equalsIgnoreCase("ERROR") || attribute.equalsIgnoreCase("`ERROR`")) {
           			type = JOptionPane.ERROR_MESSAGE;
           		} else {
           			throw new IllegalValueException(
           					"TYPE attribute has a bad value \"" + 
           					attribute + "\".");
           		}
            }
            
            // Get the caption attribute.
            attribute = this.getAttribute("caption");
            if (null != attribute) {
            	// The literal token __newline__ in the caption becomes a real line break, so
            	// "A__newline__B" shows as two lines.
            	caption = ElementAttributes.replace(attribute, "__newline__", "\n");
            }
                        
            // The pane is kept in a field so the window listener can read the chosen option and
            // getParameter can return the caption.
            this.pane = new JOptionPane(caption, type);
            // createDialog sizes the dialog to the pane's preferred size; the height and width
            // attributes below then override one dimension each while keeping the other.
            dialog = this.pane.createDialog(parentComponent, title);
                                  
            // Get the height attribute.
            attribute = this.getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                int height = 0;
                try {
                    height = Integer.parseInt(attribute);
                } catch (NumberFormatException exception) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }
                // Zero and negative sizes are rejected; a non-numeric value is reported as a type
                // mismatch instead.
                if (height > 0) {
                    dialog.setSize(dialog.getWidth(), height);
                } else {
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                }
            }
            
      	  	// Get the width attribute.
            attribute = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                int width = 0;
                try {
                    width = Integer.parseInt(attribute);
                } catch (NumberFormatException exception) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }
                if (width > 0) {
                    dialog.setSize(width, dialog.getHeight());
                } else {
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                }
            }
            
      	  	// Get the resizable attribute.
            attribute = this.getAttribute("resizable");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                // An unparseable resizable value falls back to true here, while setParameter uses
                // the one-argument stringToBoolean.
                dialog.setResizable(ElementAttributes.stringToBoolean(attribute, true));
            }
                                    
            // When the dialog goes away, run the approve action if OK was
            // chosen and release the dialog.
            dialog.addWindowListener(new WindowAdapter() {
                // The same approve-then-release logic runs on closed, closing and deactivated (the
                // latter only once the pane holds a value other than its uninitialized one), so
                // whichever event arrives first while isAvailable() is true triggers it once;
                // later events are expected to find the dialog no longer available after
                // releaseDialog().
                public void windowClosed(WindowEvent windowEvent) {
                	if (isAvailable()) {
	                	Object value = pane.getValue();
	                	// The approve action runs only when the pane's value is the Integer
	                	// OK_OPTION; a null value, such as when the window is closed without a
	                	// button, skips it.
	                	if (value != null && value instanceof Integer &&
	                			((Integer) value).intValue() ==
	                				JOptionPane.OK_OPTION && 
	                			onApproveAction != null) {
	                    		onApproveAction.execute(false);
	                	}
	                	releaseDialog();
	                }
                }
                public void windowClosing(WindowEvent windowEvent) {
                	if (isAvailable()) {
	                	Object value = pane.getValue();
	                	if (value != null && value instanceof Integer &&
	                			((Integer) value).intValue() ==
	                				JOptionPane.OK_OPTION && 
	                			onApproveAction != null) {
	                    		onApproveAction.execute(false);
	                	}
	                	releaseDialog();
                	} 
                }
                public void windowDeactivated(WindowEvent windowEvent) {
                	if (isAvailable() && pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
	                	Object value = pane.getValue();
	                	if (value != null && value instanceof Integer &&
	                			((Integer) value).intValue() ==
	                				JOptionPane.OK_OPTION && 
	                			onApproveAction != null) {
	                    		onApproveAction.execute(false);
	                	}
	                	releaseDialog();
                	}
                }
            });

            // Set the WindowListener on the dialog.
            dialog.addWindowListener(this.getMapletContext());            
        } catch (ExecutionException e) {
            // Checked maplet exceptions raised while reading attributes are rethrown as
            // ComponentAccessException, so callers see a single exception type for dialog
            // creation.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }        
        return dialog;
    }




	// Implemented abstract methods.
    /**
     * Retrieves a parameter value as a <code>String</code> from 
     * this Maplets element.
     * 
     * @param name the parameter name.
     * @return the parameter value as a <code>String</code>.
     * @throws ComponentAccessException if an exception occurs while 
     * accessing the element's underlying component.
     * @throws ParameterNotFoundException if a parameter can not be 
     * found for the element.
     * @throws ParameterAccessException if a parameter can not be accessed.
     */
    public String getParameter(final String name)
    throws ComponentAccessException, ParameterNotFoundException,
           ParameterAccessException {
        
        String result = null;
        JDialog dialog = null;
        
        assert name != null;
        
        // The dialog is fetched before the name is checked, so even an unknown name causes the
        // dialog to be created.
        dialog = getJDialog(null);
        if (name.equalsIgnoreCase("caption")) {
            // The cast holds because the pane is always built with a String caption in
            // createJDialog.
            result = (String)this.pane.getMessage();
        }
        else if (name.equalsIgnoreCase("title")) {
            result = dialog.getTitle();
        }
        else if (name.equalsIgnoreCase("enabled")) {
            result = String.valueOf(dialog.isEnabled());
        }
        else if (name.equalsIgnoreCase("height")) {
            result = String.valueOf(dialog.getHeight());
        }
        else if (name.equalsIgnoreCase("resizable")) {
            result = String.valueOf(dialog.isResizable());
        }
        else if (name.equalsIgnoreCase("visible")) {
            result = String.valueOf(dialog.isVisible());
        }
        else if (name.equalsIgnoreCase("width")) {
            result = String.valueOf(dialog.getWidth());
        }
        else if (name.equalsIgnoreCase("reference")) {
            result = this.getAttribute("reference");
        }
        else if (name.equalsIgnoreCase("name")) {
            // The name falls back to the reference attribute and then to "unknown", so this branch
            // never returns null or an empty string.
            result = this.getAttribute("name");
            if (result == null || result.length() == 0) {
                result = this.getAttribute("reference");
                if (result == null || result.length() == 0) {
                    result = "unknown";
                }
            }
        }
        else {
            throw new ParameterNotFoundException(this, "\"" + name + "\"");
        }
        
        assert result != null;
        // This check stays in force when assertions are disabled; only the reference branch can
        // reach it with null.
        if (result == null) {
            throw new ParameterAccessException(this, name);
        }

        // Every result is passed through makeStringXMLClean so it can be embedded in XML output.
        return MapletContext.makeStringXMLClean(result);
    }

    /**
     * Sets a parameter value as a <code>String</code> from 
     * this Maplets element.
     * 
     * @param name the name of the parameter.
     * @param newvalue the string representation of the value to which 
     * the parameter will be set. 
     * @throws ComponentAccessException if an exception occurs while 
     * accessing the element's underlying component.
     * @throws ParameterNotFoundException if the parameter that is to 
     * be set is not found for the element.
     * @throws TypeMismatchException if a parameter value is of one type but 
     * another type is required.
     * @throws IllegalValueException if a parameter value is of the correct 
     * type but is not valid.
     */
    public void setParameter(final String name, final String newvalue)
    throws ComponentAccessException, ParameterNotFoundException,
           TypeMismatchException, IllegalValueException {
        int value;
        JDialog dialog = null;
        
        assert name != null;
        assert newvalue != null;
        dialog = getJDialog(null);

        if (name.equalsIgnoreCase("title")) {
            dialog.setTitle(newvalue);
        }
        else if (name.equalsIgnoreCase("enabled")) {
            dialog.setEnabled(ElementAttributes.stringToBoolean(newvalue));
        }
        else if (name.equalsIgnoreCase("height")) {
            value = 0;
            try {
                value = Integer.parseInt(newvalue);
            } catch (NumberFormatException exception) {
                throw new TypeMismatchException(this, "height",
                        "INTEGER");
            }
            if (value > 0) {
                dialog.setSize(dialog.getWidth(), value);
            }
            else {
                throw new IllegalValueException(
                        "The HEIGHT parameter must be > 0.");
            }
        }
        else if (name.equalsIgnoreCase("resizable")) {
            dialog.setResizable(ElementAttributes.stringToBoolean(newvalue));
        }
        else if (name.equalsIgnoreCase("visible")) {
            boolean visible = ElementAttributes.stringToBoolean(newvalue);
            // If it's currently visible, but we want to hide it then
            // dispatch a window closing event to make sure the appropriate
            // actions are taken.
            if (dialog.isVisible() && !visible) {
                // Hiding goes through a WINDOW_CLOSING event so the listener runs the approve
                // logic and releases the dialog before it is hidden.
                dialog.dispatchEvent(new WindowEvent(dialog,
                        WindowEvent.WINDOW_CLOSING));
                dialog.setVisible(ElementAttributes.stringToBoolean(newvalue));
            }
        }
        else if (name.equalsIgnoreCase("width")) {
            value = 0;
            try {
                value = Integer.parseInt(newvalue);
            } catch (NumberFormatException exception) {
                throw new TypeMismatchException(this, "width",
                        "INTEGER");
            }
            if (value > 0) {
                dialog.setSize(value, dialog.getHeight());
            }
            else {
                throw new IllegalValueException(
                        "The WIDTH parameter must be > 0.");
            }
        }
        else {
            // Caption, name and reference are readable but not settable; setting them lands here.
            throw new ParameterNotFoundException(this, name);
        }
 
    }    


    // Static methods.
    /**
     * Retrieves the abbreviated name of the element that
     * is represented by this class.
     *
     * @return the abbreviated name of the element.
     */
    public static String getAbbreviatedName() {
        return "MessageDialog";
    }
    
    /**
     * Retrieves the attributes for the the Maplets element
     * that is represented by this class.
     *
     * @return an array of <code>Attribute</code> objects
     * that represent the parameters for the Maplets element.
     */
    public static Attribute[] getAttributes() {
        // The type set and the default values here describe the element for the Maple side;
        // createJDialog applies its own defaults, such as an empty title and PLAIN_MESSAGE, when
        // an attribute is absent.
        return new Attribute[] {
        	new Attribute("caption", null, null, 1,
                    "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("enabled", "truefalse", null, 1, null, "true"),
            new Attribute("height", "posint", null, 1, null, null),
            new Attribute("name", null, null, 1, null, null),
            new Attribute("onapprove", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("resizable", "truefalse", null, 1, null, "false"),
            new Attribute("type",
                    "{identical(plain), identical(information), identical(warning), identical(`error`)}",
                    null, 1, null, "plain"),
            new Attribute("title", null, null, 1,
                    "Maplets:-Tools:-Attributes:-string", "Message"),
            new Attribute("visible", "truefalse", null, 1, null, "true"),
            new Attribute("width", "posint", null, 1, null, null)
        };
    }

    /**
     * Retrieves the name of the Maplets construct that 
     * constructs an instance of the class.
     *
     * @return a string representation of the name of the 
     * Maplets construct that constructs an instance of 
     * the class.
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MessageDialog";
    }

    /**
     * Retrieves the name of the Maplets construct that 
     * cleans up an instance of the class.
     *
     * @return a string representation of the name of the 
     * Maplets construct that cleans up an instance of 
     * the class.
     */
    public static String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-MessageDialog";
    }

}
