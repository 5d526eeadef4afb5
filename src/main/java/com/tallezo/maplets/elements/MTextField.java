/*
 * MTextField builds a single-line Swing text field from maplet attributes, reports and changes its
 * state as string parameters, and runs MAction handlers when the text changes or a key is typed.
 * createJComponent must run before anything else: it creates theTextField, applies the attributes,
 * and attaches the focus, key and mouse listeners. getParameter and setParameter then work on the
 * component that getJComponent returns. The fields valueLastSynced and theTextField are shared
 * state: the snapshot is refreshed when the value is set from the attribute, by setParameter
 * "value" or "append", or on focus gain, and it is compared on focus loss to decide whether
 * onchange runs. setMathObject reduces a MapleObject to its expression string and forwards it to
 * setParameter, and dispose drops the popup and the field references.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.elements.util.ComponentDisposal;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MTextField extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, MathObjectSettable, MouseListener, ActionListener
{
    private final static String category = "maplets.elements.MTextField";
	
    /**
     * Stays null until createJComponent runs; isValueChanged and syncUnchangedValue assert it is
     * set, so they must only be called after creation.
     */
    JTextField theTextField = null;
	/**
	 * Set only through makePopupMenu, and left null when the popupmenu attribute is absent or does
	 * not name an MPopupMenu; mouseClicked shows nothing while it is null.
	 */
	private JPopupMenu defPopup;
	/*
	 * Track what the field's value was last time it gained focus, so that when focus is lost onchange can be executed.
	 */
	private String valueLastSynced = "";
	
	/**
	 * Compares the current text with the last snapshot. For example, if the snapshot is "3" and
	 * the user types "34", this returns true and the onchange action runs when focus is lost.
	 */
	protected boolean isValueChanged()
	{
		assert(theTextField != null);
		return !valueLastSynced.equals(theTextField.getText());
	}
	
	/**
	 * Takes a new snapshot of the current text, so that a later isValueChanged call only reports
	 * edits made after this point.
	 */
	protected void syncUnchangedValue()
	{
		assert(theTextField != null);
		valueLastSynced = theTextField.getText();
	}
	

    /**
     * Attributes are applied in a fixed order: "value" is applied before "cursor", so the caret is
     * clamped against the final text. The onchange listener is also added after the value snapshot
     * is taken.
     */
    public JComponent createJComponent() throws ComponentAccessException    {
	try {
	    theTextField = new JTextField();
	    theTextField.addFocusListener(new FocusAdapter(){
		    public void focusGained(FocusEvent e) {
				// Moves the caret to the end of the text first, so that a field that is not
				// editable or not enabled still has its caret at the end. Otherwise the whole text
				// is selected, so the next typed text replaces it.
				theTextField.setCaretPosition((theTextField.getText() != null) ? theTextField.getText().length():0);
				if (theTextField.isEditable() && theTextField.isEnabled()) {
					theTextField.selectAll();
				}
		    }
		});
	    
	    /* Attribute storage */
	    String attribute = null;
	    
	    attribute = getAttribute("background");
	    // Each visual attribute is applied only when isAttributeNonEmpty accepts it; otherwise the
	    // Swing default is kept.
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		theTextField.setBackground(ElementAttributes.stringToColor(attribute));
	    }
	    
	    attribute = getAttribute("editable");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		theTextField.setEditable(ElementAttributes.stringToBoolean(attribute));
	    }
	    
	    attribute = getAttribute("enabled");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		theTextField.setEnabled(ElementAttributes.stringToBoolean(attribute));
	    }
	    
	    attribute = getAttribute("font");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		theTextField.setFont(ElementAttributes.elementToFont(getMapletContext(), attribute));
	    }
	    
	    attribute = getAttribute("foreground");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		theTextField.setForeground(ElementAttributes.stringToColor(attribute));
	    }
	    
	    attribute = getAttribute("halign");
	    // The match ignores case, so "Left" is accepted. Any value other than left, center or
	    // right raises IllegalValueException.
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		if (attribute.equalsIgnoreCase("left")) {
		    theTextField.setHorizontalAlignment(JTextField.LEFT);
		} else if (attribute.equalsIgnoreCase("center")) {
		    theTextField.setHorizontalAlignment(JTextField.CENTER);
		} else if (attribute.equalsIgnoreCase("right")){
		    theTextField.setHorizontalAlignment(JTextField.RIGHT);
		} else {
		    throw new IllegalValueException("HALIGN attribute has a bad value \""+attribute+"\".");
		}
	    }
	    
	    attribute = getAttribute("tooltip");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		// The html wrapper is added only when a "__newline__" marker was actually replaced. For
		// example, "a__newline__b" becomes "<html>a<br>b</html>", while "ab" is kept as plain
		// text.
		String toolTip = ElementAttributes.replace(attribute, "__newline__", "<br>");
		if (!toolTip.equals(attribute)) {
		    toolTip = "<html>" + toolTip + "</html>";
		}
		theTextField.setToolTipText(toolTip);
	    }
	    
	    // Field specific attributes
	    attribute = getAttribute("value");
	    // Only a null check is made here, not the non-empty check, so an empty value still sets
	    // the text and takes the snapshot.
	    if (attribute != null) {
		String s = new String(ElementAttributes.replace(attribute, "__newline__", "\n"));
		theTextField.setText(s);
		/*
		 * Make sure this called AFTER the textfield's text is set, or it will be of no use.
		 */
		syncUnchangedValue();
	    }
	    
	    attribute = getAttribute("cursor");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		// Non-numeric text makes Integer.valueOf throw NumberFormatException. The position is
		// clamped to the range from 0 to the text length; for the text "abc", a value of 10
		// becomes 3 and a value of -2 becomes 0.
		int pos = Integer.valueOf(attribute).intValue();
		String text = theTextField.getText();
		if (pos > text.length()) {
		    pos = text.length();
		}
		if (pos < 0) {
		    pos = 0;
		}
		theTextField.setCaretPosition(pos);
	    }
	    
	    attribute = getAttribute("visible");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		theTextField.setVisible(ElementAttributes.stringToBoolean(attribute));
	    }
	    
	    attribute = getAttribute("width");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		// The width is given in text columns, not pixels.
		theTextField.setColumns(Integer.valueOf(attribute).intValue());
	    }
	    
	    // Handlers
	    attribute = getAttribute("onchange");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		// If the reference resolves to null, instanceof is false, so a missing element raises the
		// same TypeMismatchException as an element of the wrong type.
		MapletElement element = getMapletContext().getElement(attribute);
		if (!(element instanceof MAction)) {
		    throw new TypeMismatchException(this, "onchange", "Action element");
		}
		assert(element != null);
		assert(element instanceof MAction);
		
		final MAction action = (MAction) element;
		// A second focus listener, added alongside the caret and selection listener. On focus gain
		// it refreshes the snapshot; on focus loss it runs the action only when the text differs
		// from that snapshot, so tabbing through the field without editing runs nothing.
		theTextField.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e) {
				syncUnchangedValue();//Just in case the field wasn't filled in from the attribute
			}
			public void focusLost(FocusEvent e) {
				if (isValueChanged()) {
					action.execute();
				}
			}
		});
	    }
	    
	    attribute = getAttribute("onkeystroke");
	    if (ElementAttributes.isAttributeNonEmpty(attribute)) {
		MapletElement element = getMapletContext().getElement(attribute);
		// Unlike onchange, only an assert checks the element type before the cast.
		assert(element instanceof MAction);
		final MAction keystrokeAction = (MAction)element;
		theTextField.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e) {
			    // keyTyped fires before the character reaches the document, so the action is
			    // deferred to the event queue and sees the updated text.
			    SwingUtilities.invokeLater(new Runnable() { // after the character is in the text
			    	public void run() {
			    		keystrokeAction.execute();
			    	}
			    });
			}
		    });
	    }
	    
	    // The minimum size is locked to the preferred size, and the maximum is 2048 by 21. This
	    // lets a layout widen the field but keeps its height fixed at 21 pixels.
	    Dimension size = theTextField.getPreferredSize();
	    theTextField.setMinimumSize(size);
	    /* LAYOUT: Lock it's dimensions */
	    theTextField.setMaximumSize(new Dimension(2048, 21));
	    
	    
	    //adding popup menu  
	    attribute = getAttribute("popupmenu");
	    if (ElementAttributes.isAttributeNonEmpty(attribute))
		{
		    // Get the element.
		    MapletElement element = getMapletContext().getElement(attribute);
		    // Only an MPopupMenu is accepted. Any other element shows an error dialog and falls
		    // back to makePopupMenu with null, so no popup appears.
		    if ( element instanceof MPopupMenu)
			{
			    makePopupMenu((JPopupMenu)((JComponentGettable)element).getJComponent(),theTextField.isEditable());	
			}
		    else 
			{
			    MapletError.showError("'"+attribute+"'" + " is not a PopupMenu element." + "\n\nCreating default popup menu." , "Error encountered while creating Popup menu");
			    makePopupMenu(null,theTextField.isEditable());
			}
		}
	    else
		{
		    //There is no popup menu attribute
		    makePopupMenu(null, theTextField.isEditable());	
		}
	    theTextField.addMouseListener(this);
	    
	}
	catch(ExecutionException e) {
	    // Any ExecutionException raised while the component is being built is converted into a
	    // ComponentAccessException that keeps the message.
	    throw new ComponentAccessException(e.getLocalizedMessage());
	}
	return theTextField;
    }		
	
	private void makePopupMenu( JPopupMenu pm, final boolean editable)
	{
		// Stores the menu that mouseClicked shows; passing null turns the popup off.
		defPopup = pm;
	}

	
	public void actionPerformed(ActionEvent e) 
	{
	}
    
    public void mouseClicked(MouseEvent e) 
	{
		// The modifiers must equal BUTTON3_MASK exactly, so a right click with Shift or Ctrl held
		// does not match and shows no popup.
		if (  (defPopup!= null) && (e.getModifiers() == InputEvent.BUTTON3_MASK))
		{
			defPopup.show(e.getComponent(), e.getX(), e.getY());
		}
    }
    public void mousePressed(MouseEvent e)    {
		// Delegating the press to mouseClicked lets the popup open on press as well as on click.
		mouseClicked(e);
    }
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}    

	/**
	 * LEADING, the default, is reported as "left". Other alignments besides LEFT, CENTER and RIGHT,
	 * such as TRAILING, are reported as "center".
	 */
	private String getHorizontalAlignment(JTextField theTextField) {
		// This starts as "center" so that any alignment not listed in the switch is reported as
		// center.
		String s = "center";
		switch (theTextField.getHorizontalAlignment()) {
		case JTextField.LEFT:
		case JTextField.LEADING:
		    s = "left";
		    break;
		case JTextField.CENTER:
		    s = "center";
		    break;
		case JTextField.RIGHT:
		    s = "right";
		    break;
		}
		return s;
    }
    
    public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
    	String result = null;
    	assert(parameterName != null);
    	
    	// This assumes the component built by createJComponent is a JTextField.
    	JTextField component = (JTextField) getJComponent();
    	
    	if (parameterName.equalsIgnoreCase("background")) {
    		result = ElementAttributes.colorToString(component.getBackground());
    	}
    	else if (parameterName.equalsIgnoreCase("editable")) {
    		result = String.valueOf(component.isEditable());
    	}
    	else if (parameterName.equalsIgnoreCase("enabled")) {
		    result = String.valueOf(component.isEnabled());
		}
		else if (parameterName.equalsIgnoreCase("font")) {
		    // This reports Java's Font.toString form, not the attribute text that was originally
		    // supplied.
		    result = component.getFont().toString();
		}
		else if (parameterName.equalsIgnoreCase("foreground")) {
		    result = ElementAttributes.colorToString(component.getForeground());
		}
		else if (parameterName.equalsIgnoreCase("halign")) {
		    result = getHorizontalAlignment(component);
		}
		else if (parameterName.equalsIgnoreCase("tooltip")){
		    // An absent tooltip is reported as an empty string, never as null.
		    result = (component.getToolTipText() == null) ? "" : component.getToolTipText();
		}
		else if (parameterName.equalsIgnoreCase("value")) {
		    result = component.getText();
		}
	
		else if (parameterName.equalsIgnoreCase("visible")) {
		    result = String.valueOf(component.isVisible());
		}
		else if (parameterName.equalsIgnoreCase("width")) {
		    result = Integer.toString(component.getColumns());
		}
		else if (parameterName.equalsIgnoreCase("cursor")) {
		    result = Integer.toString(component.getCaretPosition());
		}
		else if (parameterName.equalsIgnoreCase("reference")) {
		    result = getAttribute("reference");
		}
		else if (parameterName.equalsIgnoreCase("name")) {
	    	// Falls back from "name" to "reference", and then to "unknown". For example, with no
	    	// name and a reference of "TF1", the result is "TF1".
	    	result = getAttribute("name");
	    	if ((result == null) || "".equals(result)) {
		    	result = getAttribute("reference");
		    	if ((result == null) || "".equals(result)){
					result = "unknown";
				}
			}
		}
		else {
	    	// Names not listed here, including the write-only "append" and "focus", raise
	    	// ParameterNotFoundException.
	    	throw new ParameterNotFoundException(this, parameterName);
		}
    
		assert(result != null);
		// This still runs when assertions are disabled. For example, asking for "reference" when
		// that attribute is unset yields null here and raises ParameterAccessException.
		if (result == null) {
		    throw new ParameterAccessException(this, parameterName);
		}
		
		// Every returned string is passed through makeStringXMLClean first.
		return MapletContext.makeStringXMLClean(result);
    }
    
    
    public void setParameter(String parameterName, String parameterValue) throws ComponentAccessException, ParameterNotFoundException, TypeMismatchException, IllegalValueException {
    	assert(parameterName != null);
    	assert(parameterValue != null);
    	
    	try {
	    	JTextField component = (JTextField) getJComponent();
			
			if (parameterName.equalsIgnoreCase("append")) {
		    	// For example, a value of "ab" with "c" appended gives "abc". The snapshot is
		    	// refreshed right after, so a change made in code does not trigger onchange on the
		    	// next focus loss.
		    	component.setText(component.getText()+parameterValue); 
		    	syncUnchangedValue();
			}
			else if (parameterName.equalsIgnoreCase("background")) {
				component.setBackground(ElementAttributes.stringToColor(parameterValue));
			}
			else if (parameterName.equalsIgnoreCase("editable")) {
			    component.setEditable(ElementAttributes.stringToBoolean(parameterValue));
			}
			else if (parameterName.equalsIgnoreCase("enabled")) {
			    component.setEnabled(ElementAttributes.stringToBoolean(parameterValue));
			}
			else if (parameterName.equalsIgnoreCase("font")) {
				component.setFont(ElementAttributes.elementToFont(getMapletContext(), parameterValue));
			}
			else if (parameterName.equalsIgnoreCase("foreground")) {
				component.setForeground(ElementAttributes.stringToColor(parameterValue));
			}
			else if (parameterName.equalsIgnoreCase("halign")) {
		    	if (parameterValue.equalsIgnoreCase("left")) {
					component.setHorizontalAlignment(JTextField.LEFT);
		    	} else if (parameterValue.equalsIgnoreCase("center")) {
					component.setHorizontalAlignment(JTextField.CENTER);
		    	} else if (parameterValue.equalsIgnoreCase("right")){
					component.setHorizontalAlignment(JTextField.RIGHT);
		    	} else {
					throw new IllegalValueException("HALIGN attribute has a bad value \""+parameterValue+"\".");
		    	}
			}
			else if (parameterName.equalsIgnoreCase("tooltip")) {
				// An empty string clears the tooltip by setting it to null. Unlike the attribute
				// path, no "__newline__" replacement or html wrapping is done here.
				component.setToolTipText((parameterValue.equals("")) ? null : parameterValue); 
			}
			else if (parameterName.equalsIgnoreCase("value")) {
				component.setText(parameterValue);
				// This resyncs the snapshot for the same reason as append: the new value counts as
				// unchanged.
				syncUnchangedValue();
			}
			else if (parameterName.equalsIgnoreCase("visible")) {
		    	boolean v = ElementAttributes.stringToBoolean(parameterValue);
		    	component.setVisible(v);
		    	// Revalidating the top-level window lets the layout make room for a field that has
		    	// just become visible, but only once the field is inside a window.
		    	if (v && component.getTopLevelAncestor() != null) {
		    	    component.getTopLevelAncestor().validate();
		    	}
			}
			else if (parameterName.equalsIgnoreCase("width")) {
		    	int width = 0;
		    	try {
					// For example, "abc" raises TypeMismatchException, and "0" parses but then
					// raises IllegalValueException because the width must be at least 1.
					width = Integer.parseInt(parameterValue);
		    	} catch (NumberFormatException e) {
					throw new TypeMismatchException("InputField WIDTH was expected to be an integer.");
		    	}
			
		    	if (width < 1) {
					throw new IllegalValueException("InputField WIDTH must be > 0.");
		    	}
		    	component.setColumns(width);
			}
			else if (parameterName.equalsIgnoreCase("focus")) {
		    	// Gain focus only if the value is True.
		    	if (parameterValue.equalsIgnoreCase("true")) {
				    component.requestFocus();
		    	}
			}
			else if (parameterName.equalsIgnoreCase("cursor")) {
		    	// The same clamp as in createJComponent: for the text "hi", a value of 5 puts the
		    	// caret at 2. Non-numeric input throws NumberFormatException, which is not
		    	// converted.
		    	int pos = Integer.valueOf(parameterValue).intValue();
		    	String text = component.getText();
		    	if (pos > text.length()) {
					pos = text.length();
		    	}
				if (pos < 0) {
					pos = 0;
				}
				component.setCaretPosition(pos);
			}
			else {
		   		throw new ParameterNotFoundException(this, parameterName);
			}
    	} catch (ElementNotFoundException e) {
    	    // An ElementNotFoundException raised inside the try block is reported to the caller as
    	    // an IllegalValueException with the same message.
    	    throw new IllegalValueException(e.getLocalizedMessage());
    	}
    }

    public void setMathObject(String parameterName, MathObject parameterValue)
    {
	assert(parameterName != null);
	assert(parameterValue != null);
	
	String value = null;
	
	// Distill the MathObject down to a value that can be handled by setParameter() above
	if (parameterValue instanceof MapleObject){
		MapleObject mo = (MapleObject)parameterValue;
		value = mo.getExpression();
	}
	else {
	    assert(false);
	}
	assert(value != null);
	
	// Forward the parameterName and the value to the string setter.
	try {
	    // Every checked exception from setParameter is swallowed. With assertions disabled, a bad
	    // name or value fails silently and leaves the field unchanged.
	    setParameter(parameterName, value);
	}
	catch (ComponentAccessException e) {
	    // ignore it.
	    assert(false);
	}
	catch (ParameterNotFoundException e) {
	    // ignore it.
	    assert(false);
	}
	catch (TypeMismatchException e) {
	    // ignore it.
	    assert(false);
	}
	catch (IllegalValueException e) {
	    // ignore it.
	    assert(false);
	}
    }
    
    public static String getAbbreviatedName() {
    	// This is the short element name "TextField", distinct from the full procedure name
    	// returned by getMapleProcedure.
    	return "TextField";
    }
    
    public static Attribute[] getAttributes() {
    	// Declares every attribute this element accepts. As the inline notes show, the last
    	// argument is the default, for example "20" for width and "left" for halign.
    	final Attribute attrs[] = { 
		    new Attribute("append",null,null,1,"Maplets:-Tools:-Attributes:-string",null),
		    new Attribute("background",null,null,1,"Maplets:-Tools:-Attributes:-color",null),
		    new Attribute("cursor","nonnegint",null,1,null,null),
		    new Attribute("editable","truefalse",null,1,null,"true"), // Defaults to true.
		    new Attribute("enabled","truefalse",null,1,null,"true"), // Defaults to true.
		    new Attribute("focus","truefalse",null,1,null,"false"), // Defaults to false.
		    new Attribute("font",null,"IDREF",1,"Maplets:-Tools:-Attributes:-font",null),
		    new Attribute("foreground",null,null,1,"Maplets:-Tools:-Attributes:-color",null),
		    new Attribute("halign","{identical(left), identical(center), identical(right)}",null,1,null,"left"),
		    new Attribute("name",null,null,1,null,null),
		    new Attribute("onchange",null,"IDREF",1,"Maplets:-Tools:-Attributes:-action",null),
		    new Attribute("onkeystroke",null,"IDREF",1,"Maplets:-Tools:-Attributes:-action",null),
		    new Attribute("popupmenu",null,"IDREF",1,"Maplets:-Tools:-Attributes:-popupmenu",null), 
		    new Attribute("reference",null,"ID",1,null,null),
		    new Attribute("tooltip",null,null,1,"Maplets:-Tools:-Attributes:-string",null),
		    new Attribute("value",null,null,1,"Maplets:-Tools:-Attributes:-string",null),
		    new Attribute("visible","truefalse",null,1,null,"true"), // Defaults to true.
		    new Attribute("width","posint",null,1,null,"20")
		};

   	return attrs;
    }

    /**
     * Return the name of the Maple procedure that creates this element.
     */
    public static String getMapleProcedure() {
    	return "Maplets:-Tools:-Elements:-TextField";
    }
    
    /**
     * Make it possible to dispose of resources used by this element when the element is removed from the maplet
     * typically this means removing listeners that are attached to dependent objects
     */
    public void dispose() {
    	// The popup is handed to ComponentDisposal, and then the references are cleared. After
    	// this, isValueChanged and syncUnchangedValue no longer have a field to read, so the
    	// element is not expected to be used again.
    	ComponentDisposal.dispose(defPopup);
    	defPopup = null;
    	theTextField = null;
    	valueLastSynced = null;
    	super.dispose();
    }

}
