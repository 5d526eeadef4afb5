package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The implementation of a Maplets Text Box.
 *
 */
public class MTextBox
  extends AbstractJComponentGettableMElement
  implements ParameterGettable, ParameterSettable, MathObjectSettable, SyntaxExportable, MouseListener, ActionListener {

    final static Category category = new Category("maplets.elements.MTextBox");

    /** The JComponent that implements this Maplets element. */
    private JTextArea theTextArea;

    /** The default popup JMenu item. */    
    private JPopupMenu defPopup;

    /** The text value at the time of the last synchronization. */
    private String valueLastSynced = "";
    
    /**
     * Tests whether the value has changed since the last sync
     *
     * @return <code>true</code> if the value has changed
     */
    final boolean isValueChanged() {
    	Debug.precondition( theTextArea != null );
        return !valueLastSynced.equals(theTextArea.getText());
    }
    
    /**
     * Synchronizes the last known value with the value displayed
     */
    final void syncUnchangedValue() {
    	Debug.precondition( theTextArea != null );
    	valueLastSynced = theTextArea.getText();
    }
    
    /**
     * Creates and initializes the <code>JComponent</code> that will be used to display this element.
     *
     * @throws ComponentAccessException If there is an error creating or initializing the object.
     *
     * @see com.tallezo.maplets.elements.JComponentGettable#getJComponent()
     */
    public JComponent createJComponent() throws ComponentAccessException {
        WMILogging.info(this.category, "Called createJComponent.");
        
        try {
            this.theTextArea = new JTextArea();
    
            // Set all of the values involved in the TextBox object.
            String background = this.getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(background)) {
                this.theTextArea.setBackground(ElementAttributes.stringToColor(background));
            }
    
            String editableAttr = this.getAttribute("editable");
            if (ElementAttributes.isAttributeNonEmpty(editableAttr)) {
                this.theTextArea.setEditable(ElementAttributes.stringToBoolean(editableAttr));
            }
    
            String enabled = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                this.theTextArea.setEnabled(ElementAttributes.stringToBoolean(enabled));
            }
    
            String font = this.getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(font)) {
                this.theTextArea.setFont(ElementAttributes.elementToFont(this.getMapletContext(), font));
            }
    
            String foreground = this.getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(foreground)) {
                this.theTextArea.setForeground(ElementAttributes.stringToColor(foreground));
            }
    
            String height = this.getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(height)) {
                this.theTextArea.setRows(Integer.valueOf(height).intValue());
            }
    
            String tooltip = this.getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(tooltip)) {
                this.theTextArea.setToolTipText(tooltip);
            }
    
            String visible = this.getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(visible)) {
                this.theTextArea.setVisible(ElementAttributes.stringToBoolean(visible));
            }
    
            String width = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(width)) {
                this.theTextArea.setColumns(Integer.valueOf(width).intValue());
            }
    
            String wrapped = this.getAttribute("wrapped");
            if (ElementAttributes.isAttributeNonEmpty(wrapped)) {
                boolean b = ElementAttributes.stringToBoolean(wrapped);
                this.theTextArea.setLineWrap(b);
                if (b) {
                    this.theTextArea.setWrapStyleWord(true);
                }
            }
    
            String value = this.getAttribute("value");
            // value can be anything (including the empty string)
            if (value != null) {
                // The literal marker "__newline__" in the value attribute turns into a real line
                // break, so multi-line initial text can be passed through a single attribute
                // string.
                String content = ElementAttributes.replace(value, "__newline__", "\n");
                this.theTextArea.setText(content);
                // The baseline is taken right after the initial text is set, so the first focus
                // loss does not report the initial value as a user change.
                this.syncUnchangedValue();
            }
            
            final String onchange = this.getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(onchange)) {
                MapletElement e = this.getMapletContext().getElement(onchange);
                // This check comes before the asserts below, so a name that resolves to a
                // non-action element, or to nothing at all, raises TypeMismatchException here
                // instead of failing a cast later.
                if (!(e instanceof MAction)) {
                    throw new TypeMismatchException(this, "onchange", "Action element");
                }
                Debug.assert_(e != null);
                Debug.assert_(e instanceof MAction);
                final MAction action = (MAction)e;
               
                // Fire the action when focus is lost and the text differs from the value at focus gain.
                this.theTextArea.addFocusListener(
                    new FocusAdapter() {

                        // Resetting the baseline on focus gain means onchange compares only
                        // against the text present when this focus session began, so edits made
                        // and reverted while focused fire nothing.
                        @SuppressWarnings("synthetic-access")
    					public void focusGained( FocusEvent e ) {
                        	syncUnchangedValue();
                        }
                    	public void focusLost( FocusEvent e ) {
                    		WMILogging.debug(MTextBox.category, "FOCUS LOST");
                            // The action fires only on focus loss, and only when the text differs
                            // from the baseline. Text set through setParameter also resets the
                            // baseline, so programmatic updates alone never trigger onchange.
                            if( isValueChanged() ) {
                            	WMILogging.debug(MTextBox.category, "VALUE CHANGED");
                                action.execute();
                            }
                     		
                        }
                    });

            }
            
            final String onkeystroke = this.getAttribute("onkeystroke");
            if (ElementAttributes.isAttributeNonEmpty(onkeystroke)) {
                MapletElement e = this.getMapletContext().getElement(onkeystroke);
                // Unlike onchange, there is no type check here. An onkeystroke reference that is
                // not an MAction fails only the debug assertion, and then the cast that follows.
                Debug.assert_(e instanceof MAction);
                final MAction action = (MAction)e;
               
                this.theTextArea.addKeyListener(
                        new KeyAdapter() {
                            @SuppressWarnings("synthetic-access")
                    		public void keyTyped(KeyEvent e) {
                                // keyTyped fires once for each typed character, before the text
                                // area inserts it, so the action is run after it, once per
                                // keystroke.
                                SwingUtilities.invokeLater(new Runnable() { // after the character is in the text
                                    public void run() {
                                        action.execute();
                                    }
                                });
                            }
                        });

            }
            
            // Create the popupMenu for this object. 
            String popupmenu = this.getAttribute("popupmenu");
            if (ElementAttributes.isAttributeNonEmpty(popupmenu)) {
                MapletElement m = this.getMapletContext().getElement(popupmenu);

                // A popupmenu reference to the wrong element type does not abort creation. It only
                // shows a warning, and the box is built with no popup.
                if(m instanceof MPopupMenu) {
                    boolean editable = theTextArea.isEditable();
                    this.makePopupMenu((JPopupMenu)((JComponentGettable)m).getJComponent(), editable);
                } else {
                    // Found an element with name of "popupmenu", but is not a 
                    // MPopupMenu.  Show a warning, but continue makePopUpMenu
                    // without pop up menu.
                    MapletError.showWarning("\'"+popupmenu+"\' is not a PopupMenu element.", "Error encountered while creating Popup menu");
                    boolean editable = this.theTextArea.isEditable();
                    this.makePopupMenu(null, editable);                    
                }
            } else {
                // No popup menu given.
                boolean editable = this.theTextArea.isEditable();
                this.makePopupMenu(null, editable);                
            }
             
            // The listener is added after the popup is stored, so defPopup is already final when
            // the first click arrives. With no popup, clicks are only logged.
            this.theTextArea.addMouseListener(this);
            
        } catch (ExecutionException ee) {
            WMILogging.info(this.category, ee.toString());
	    	// Failures while resolving referenced elements are rethrown as
	    	// ComponentAccessException, the only checked exception this method declares.
	    	throw new ComponentAccessException(ee.getLocalizedMessage());
	    }
	    
	    // The scroll pane, not the text area, is the component returned and placed in the layout.
	    // Rows and columns set above decide its preferred size.
	    JScrollPane scrollPane = new JScrollPane(this.theTextArea);
	    return scrollPane;
    }

    /**
     * Fulfills <code>ActionListener</code> obligation. Not used.
     */
    public void actionPerformed( ActionEvent evt ) {
    }

    
    /**
     * Fulfills <code>MouseListener</code> obligation. Handles right mouse
     * clicks for a JPopupMenu.
     */
    public void mouseClicked(MouseEvent evt) {
        WMILogging.info(this.category,
            "Processing "+
            (evt.getModifiers()==MouseEvent.BUTTON3_MASK?"right-click":"left-click")+
            " MousePress event.");
        
        if(defPopup != null) {
            // The modifiers must equal BUTTON3_MASK exactly. A right-click made while holding a
            // key such as Shift carries extra bits and does not open the popup.
            if(evt.getModifiers() == MouseEvent.BUTTON3_MASK) 
                defPopup.show(evt.getComponent(),evt.getX(),evt.getY());
        }
    }

    /**
     * Fulfills <code>MouseListener</code> obligation. Handles right mouse
     * presses for a JPopupMenu.
     */
    public void mousePressed(MouseEvent evt) {
        // The popup is checked on both press and click, so it appears on platforms that trigger on
        // press. A single right-click may call show twice at the same spot.
        this.mouseClicked(evt);
    }

    /**
     * Fulfills <code>MouseListener</code> obligation. Not used.
     */
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Fulfills <code>MouseListener</code> obligation. Not used.
     */
    public void mouseEntered(MouseEvent evt) {
    }

    /**
     * Fulfills <code>MouseListener</code> obligation. Not used.
     */    
    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Stores the popup menu shown on right-click.
     * 
     * @param menu The popup menu, or <code>null</code> for none.
     */
    private void makePopupMenu(JPopupMenu menu, boolean isEditable) {
        defPopup = menu;
    }
    
	/**
	 * 
	 * Retrieves a value of this element instance.  The
	 * value of the attribute <code>parameterName</code> could be empty,
	 * but will not be <code>null</code>.
	 *
	 * @param parameterName The name of the attribute to get.
	 *
	 *
	 * @throws ComponentAccessException
	 * @throws ParameterNotFoundException
	 * @throws ParameterAccessException
	 *
	 * @see com.tallezo.maplets.elements.ParameterGettable#getParameter(String)
	 */
	public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String temp;
	    WMILogging.info(this.category, "Called getParameter on parameter \"" + parameterName + "\".");
	    Debug.precondition(parameterName != null);
	    Debug.precondition(!parameterName.equals(""));
	    
        // The component is built lazily. This call ensures theTextArea exists before any of its
        // properties are read below.
        this.getJComponent(); // JComponent is created lazily, if it doesn't exist
		if (parameterName.equalsIgnoreCase("background")) {
            temp = ElementAttributes.colorToString(this.theTextArea.getBackground());
	    } else if (parameterName.equalsIgnoreCase("enabled")) {
            temp = String.valueOf(this.theTextArea.isEnabled());
		} else if (parameterName.equalsIgnoreCase("editable")) {
			temp = String.valueOf(this.theTextArea.isEditable());
		} else if (parameterName.equalsIgnoreCase("font")) {
		    // Font.toString gives Java's own description of the font, not the font element
		    // reference that "font" accepts on input.
		    temp = this.theTextArea.getFont().toString();
		} else if (parameterName.equalsIgnoreCase("foreground")) {
            temp = ElementAttributes.colorToString(this.theTextArea.getForeground());
		} else if (parameterName.equalsIgnoreCase("height")) {
		    temp = Integer.toString(this.theTextArea.getRows());
		} else if (parameterName.equalsIgnoreCase("tooltip")) {
            // A missing tooltip is reported as the empty string, keeping the promise that the
            // result is never null. setParameter maps "" back to null in the same way.
            temp = (this.theTextArea.getToolTipText() == null) ? "" : this.theTextArea.getToolTipText();
		} else if (parameterName.equalsIgnoreCase("visible")) {
		    temp = String.valueOf(this.theTextArea.isVisible());
		} else if (parameterName.equalsIgnoreCase("value")) {
            temp = this.theTextArea.getText();
		} else if (parameterName.equalsIgnoreCase("width")) {
		    temp = Integer.toString(this.theTextArea.getColumns());
		} else if (parameterName.equalsIgnoreCase("wrapped")) {
		    temp = String.valueOf(this.theTextArea.getLineWrap());
		} else {
		    throw new ParameterNotFoundException(this, parameterName);
		}

	    Debug.assert_(temp != null);
	    if (temp == null) {
	        throw new ParameterAccessException(this, parameterName);
		}

	    WMILogging.info(this.category, "getParameter returned \"" + temp + "\".");
        this.getMapletContext();
	    // Every returned value is passed through makeStringXMLClean, so text containing markup
	    // characters can be embedded in the reply sent back to Maple.
	    return MapletContext.makeStringXMLClean(temp);
	}

    /**
     * Modifies the value of the specified parameter.  Not
     * all values can be changed and will depend on the type
     * of element.
     *
     * @param parameterName The name of the parameter to change
     * @param newValue The new value of the parameter
     * 
     * @throws ComponentAccessException
     * @throws ParameterNotFoundException
     * @throws ParameterAccessException
     * @throws TypeMismatchException
     * @see com.tallezo.maplets.elements.ParameterSettable#setParameter(String, String)
     */
    public void setParameter(String parameterName, String newValue) 
    throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, 
        TypeMismatchException, IllegalValueException {

        WMILogging.info(this.category, "Called setParameter(\"" + parameterName + "\", \"" + newValue + "\").");
        Debug.precondition(parameterName != null);
        Debug.precondition(!parameterName.equals(""));
        Debug.precondition(newValue != null);

        try {
            // This creates the component if needed. Calling setParameter before display therefore
            // builds the text area first and applies the value to it.
            this.getJComponent(); // control is lazy, if doesn't exist make it.
            if (parameterName.equalsIgnoreCase("append")) {
                this.theTextArea.append(newValue);
                // Moving the caret to the end after appending keeps the newest text visible in the
                // scroll pane, which matters for log-style output built up with repeated appends.
                this.theTextArea.setCaretPosition(this.theTextArea.getText().length());
                // Appended text becomes the new baseline, so appending from Maple does not look
                // like a user edit on the next focus loss and does not fire onchange.
                this.syncUnchangedValue();
            } else if (parameterName.equalsIgnoreCase("appendline")) {
                this.theTextArea.append(newValue + "\n");
                this.theTextArea.setCaretPosition(this.theTextArea.getText().length());
                this.syncUnchangedValue();
            } else if (parameterName.equalsIgnoreCase("background")) {
                this.theTextArea.setBackground(ElementAttributes.stringToColor(newValue));
            } else if (parameterName.equalsIgnoreCase("enabled")) {
                this.theTextArea.setEnabled(ElementAttributes.stringToBoolean(newValue));
            } else if (parameterName.equalsIgnoreCase("editable")) {
                this.theTextArea.setEditable(ElementAttributes.stringToBoolean(newValue));
            } else if (parameterName.equalsIgnoreCase("font")) {
                this.theTextArea.setFont(ElementAttributes.elementToFont(this.getMapletContext(), newValue));
            } else if (parameterName.equalsIgnoreCase("foreground")) {
                this.theTextArea.setForeground(ElementAttributes.stringToColor(newValue));
            } else if (parameterName.equalsIgnoreCase("height")) {
                // A non-numeric height throws NumberFormatException, which is unchecked and is not
                // turned into IllegalValueException here. The same holds for width.
                this.theTextArea.setRows(Integer.valueOf(newValue).intValue());
            } else if (parameterName.equalsIgnoreCase("tooltip")) {
                // The empty string clears the tooltip rather than showing an empty one.
                this.theTextArea.setToolTipText(newValue.equals("") ? null : newValue);
            } else if (parameterName.equalsIgnoreCase("value")) {
                this.theTextArea.setText(newValue);
                // Setting the value from Maple resets the onchange baseline, so the next focus
                // loss compares against this text.
                this.syncUnchangedValue();
            } else if (parameterName.equalsIgnoreCase("visible")) {
                this.theTextArea.setVisible(ElementAttributes.stringToBoolean(newValue));
            } else if (parameterName.equalsIgnoreCase("width")) {
                this.theTextArea.setColumns(Integer.valueOf(newValue).intValue());
            } else if (parameterName.equalsIgnoreCase("wrapped")) {
                boolean b = ElementAttributes.stringToBoolean(newValue);
                this.theTextArea.setLineWrap(b);
                if (b) {
                    this.theTextArea.setWrapStyleWord(true);
                }
            } else {
                throw new ParameterNotFoundException(this, parameterName);
            }
        } catch (ElementNotFoundException e) {
            WMILogging.info(this.category, e.toString());
            // A font reference that cannot be resolved is reported as an illegal value rather than
            // as a missing element.
            throw new IllegalValueException(e.getLocalizedMessage());
        }
    }

	/**
	 * Modify the value of the parameter with respect to the element.  The value
	 * of the element is set based on a <code>MathObject</code> to retrieve
	 * the expression.

	 * @param parameterName The name of the parameter to modify.
	 * @param mathObject The <code>MathObject</code> that supplies the expression for the new value.
	 *
	 * @see com.tallezo.maplets.elements.MathObjectSettable#setMathObject(String, MathObject)
	 */
	public void setMathObject(String parameterName, MathObject mathObject) {

		Debug.precondition(parameterName != null);
		Debug.precondition(!parameterName.equals(""));
		Debug.precondition(mathObject != null);
		
		// Extract the mathematical expression from the MathObject.
		String mathString = null;
		if (mathObject instanceof MapleObject) {
			mathString = ((MapleObject)mathObject).getExpression();
		} else {
            // Only MapleObject expressions are supported. With any other MathObject, mathString
            // stays null and setParameter would be given null.
            Debug.assert_(false);
		}
        Debug.assert_(mathString != null);
        WMILogging.info(this.category, "Calling setMathObject with expression: " +
        	mathString);

        // Invoke set parameter to set the appropriate parameter in
        // this element.
        try {
            // Every checked failure from setParameter is treated as impossible and becomes only a
            // debug assertion, so in non-debug runs a bad parameter name is silently ignored.
            this.setParameter(parameterName, mathString);
        } catch (ComponentAccessException CAE) {
        	Debug.assert_(false);
        } catch (ParameterNotFoundException PNFE) {
        	Debug.assert_(false);
        } catch (ParameterAccessException PAE) {
        	Debug.assert_(false);
        } catch (TypeMismatchException TME) {
        	Debug.assert_(false);
        } catch (IllegalValueException IVE) {
        	Debug.assert_(false);
        }
	}
	
	/**
	 * 
	 * Returns the tag name for this Maplets element,
	 * <strong>without</strong> the namespace prefix.
	 *
	 * @return The tag name for the element.
	 *
	 * @see com.tallezo.maplets.elements.MapletElement#getAbbreviatedName()
	 */
	public String getAbbreviatedName() {
	    return "TextBox";
	}
	
	/**
	 * 
	 * Returns the support attributes for this Maplet element.
	 * 
	 * @return The support attributes for the element.
	 * 
	 * @see com.tallezo.maplets.elements.MapletElement#getAttributes()
	 */
	public Attribute[] getAttributes() {
		// Append and appendline are listed here as attributes even though they act only as write
		// commands through setParameter. getParameter rejects both.
		Attribute[] newAttributes = {
	      new Attribute("append", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
		  new Attribute("appendline", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
	      new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
		  new Attribute("editable", "truefalse", null, 1, null, "true"),
		  new Attribute("enabled", "truefalse", null, 1, null, "true"),
		  new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
		  new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
		  new Attribute("height", "posint", null, 1, null, "1"),
	      new Attribute("onchange", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
	      new Attribute("popupmenu", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-popupmenu", null),
		  new Attribute("reference", null, "ID", 1, null, null),
		  new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
		  new Attribute("value", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
		  new Attribute("visible", "truefalse", null, 1, null, "true"),
		  new Attribute("width", "posint", null, 1, null, "20"),
		  new Attribute("wrapped", "truefalse", null, 1, null, "true")	
		};

		return newAttributes;
	}
	
	/**
	 * 
	 * Returns the content defintion for this Maplets element.
	 *
	 * @return The element's content specification.
	 *
	 * @see com.tallezo.maplets.elements.MapletElement#getContent()
	 */
	public Content getContent() {
		Content newContent = new Content() {
			public String[] getContentList() {
				// A null content list means a TextBox takes no child elements.
				return null;
			}
		};

		return newContent;
	}

	/**
	 * 
	 * Returns the Maple procedure which will create the element model for
	 * this Maplets element.
	 *
	 * @return The fully qualified Maple procedure name.
	 *
	 * @see com.tallezo.maplets.elements.MapletElement#getMapleProcedure()
	 */
	public String getMapleProcedure() {
	    return "Maplets:-Tools:-Elements:-TextBox";
	}
	
	/**
	 * 
	 * Returns the Maple procedure which will clean up any model (Maple)
	 * objects used by this element.  If no procedure is returned, no clean
	 * up is performed.
	 *
	 * @return <code>null</code>
	 *
	 * @see com.tallezo.maplets.elements.MapletElement#getMapleCleanUpProcedure()
	 */
	public String getMapleCleanUpProcedure() {
		// No Maple-side cleanup is needed for this element.
		return null;
	}
	
	public String[] getPresentations() {
	    return new String[] { "swing" };
	}
	
}
