package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.SyntaxExportable;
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

public class MTextField 
	extends AbstractJComponentGettableMElement
	implements ParameterGettable, ParameterSettable, MathObjectSettable, SyntaxExportable, MouseListener, ActionListener
{
	static final Category category = new Category("maplets.elements.MTextField");

	// Access to the JComponent once created.
	JTextField theTextField = null;

	//Popup menu
	private JPopupMenu defPopup; 

	/**
	 * Used to keep track of whether the text field should be considered
	 * "unchanged (i.e., clean) value" or "changed (i.e., dirty) value".
	 * With this we can ignore loss-of-focus events unless the user has actually
	 * changed the value at some point.
	 */
	private String valueLastSynced = "";

	final boolean isValueChanged() {
		Debug.precondition(this.theTextField != null);
		// Dirty means the shown text differs from the text last recorded by syncUnchangedValue;
		// any edit that restores the old text counts as unchanged.
		return !this.valueLastSynced.equals( this.theTextField.getText() );
	}

	final void syncUnchangedValue() {
		Debug.precondition(this.theTextField != null);
		// Every programmatic text change ("value", "append", the initial attribute) must call
		// this, or the next focus loss would run the onchange action for a change the user never
		// made.
		this.valueLastSynced = this.theTextField.getText();
	}
	

	public MTextField() {
		super();
	}

	/**
	 * Builds the JTextField from the attributes of this element.
	 */
	public JComponent createJComponent()
	throws ComponentAccessException
	{
		WMILogging.info(category, "Called createJComponent.");
		try {
			this.theTextField= new JTextField();
			
			//everything else
			String s;

			// background
			s= this.getAttribute("background");
			if( ElementAttributes.isAttributeNonEmpty(s) ) {
				this.theTextField.setBackground( ElementAttributes.stringToColor(s) );
			}

			// editable
			s= this.getAttribute("editable");
			if (ElementAttributes.isAttributeNonEmpty(s)) {
				this.theTextField.setEditable ( ElementAttributes.stringToBoolean(s) );
			}

			// enabled
			s= this.getAttribute("enabled");
			if( ElementAttributes.isAttributeNonEmpty(s) ) {
				this.theTextField.setEnabled( ElementAttributes.stringToBoolean(s) );
			}

			// font
			s= this.getAttribute("font");
			if( ElementAttributes.isAttributeNonEmpty(s) ) {
				this.theTextField.setFont( ElementAttributes.elementToFont( this.getMapletContext(), s ) );  
			}

			// foreground
			s= this.getAttribute("foreground");
			if( ElementAttributes.isAttributeNonEmpty(s) ) {
				theTextField.setForeground( ElementAttributes.stringToColor(s) );
			}

			// halign
			s= this.getAttribute("halign");
			if( ElementAttributes.isAttributeNonEmpty(s) ) {
				if (s.equalsIgnoreCase("left")) {
					theTextField.setHorizontalAlignment(JTextField.LEFT);
				}else if (s.equalsIgnoreCase("center")) {
					theTextField.setHorizontalAlignment(JTextField.CENTER);
				}else if (s.equalsIgnoreCase("right")) {
					theTextField.setHorizontalAlignment(JTextField.RIGHT);
				}else {
					throw new IllegalValueException("HALIGN attribute has a bad value "
													+ "\""+s+"\".");
				}
			}

			// tooltip
			s= this.getAttribute("tooltip");
			if (ElementAttributes.isAttributeNonEmpty(s)) {
				this.theTextField.setToolTipText( s );
			}

			// value ("__newline__" substrings become newline characters)
			s= this.getAttribute("value");
			if (s != null) {
				// Every occurrence is replaced, so "a__newline__b" becomes "a", a newline, "b". An
				// empty value is still applied and synced, unlike the other attributes, which are
				// skipped when empty.
				s = ElementAttributes.replace(s, "__newline__", "\n");
				this.theTextField.setText(s);
				this.syncUnchangedValue();
			}

			// visible
			s= this.getAttribute("visible");
			if( ElementAttributes.isAttributeNonEmpty(s) ) {
				this.theTextField.setVisible( ElementAttributes.stringToBoolean(s) );
			}

			// width
			s= this.getAttribute("width");
			if( ElementAttributes.isAttributeNonEmpty(s) ) {
				this.theTextField.setColumns( Integer.valueOf(s).intValue() );
			}

			// onchange
			s = this.getAttribute("onchange");
			if (ElementAttributes.isAttributeNonEmpty(s)) {
				MapletElement mel = this.getMapletContext().getElement(s);

				// Only an MAction is accepted. A reference that resolves to any other element
				// type, or to nothing, is rejected here with a TypeMismatchException before any
				// listener is added.
				if (mel instanceof MAction) {
					// user chose an action to be executed when field value changes
				} else {
					// not a type we can handle
					throw new TypeMismatchException(this, "onchange", "Action element");					
				}

				Debug.assert_(mel != null);
				Debug.assert_(mel instanceof MAction);

				final MAction action = (MAction)mel;

				this.theTextField.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent event) {
						// Called when field gains focus. Grab current value,
						// assumed to be unchanged at this point.
						MTextField.this.syncUnchangedValue();
					}
					// The action runs at most once per focus loss, and only if the text differs
					// from what was there when focus was gained. Typing and then undoing the edit
					// before leaving the field runs nothing.
					public void focusLost(FocusEvent event) {
						WMILogging.debug(category, "FOCUS LOST");
						// If the field contents have changed since it
						// gained focus, then execute the "on-change" action.
						if (MTextField.this.isValueChanged()) {
							WMILogging.debug(category, "VALUE CHANGED");
							action.execute();
						}
					}
				});
			}

			// onkeystroke
			s = this.getAttribute("onkeystroke");
			if (ElementAttributes.isAttributeNonEmpty(s)) {
				// Unlike onchange, the element type is checked only by the assertion, so the cast
				// that follows is what fails if the reference is not an MAction.
				MapletElement mel = this.getMapletContext().getElement(s);
				Debug.assert_(mel instanceof MAction);

				final MAction action = (MAction)mel;

				// Executes the action on every typed key.
				this.theTextField.addKeyListener(new KeyAdapter() {
					// This runs on every typed character, once the text field has applied it.
					public void keyTyped(KeyEvent event) {
						SwingUtilities.invokeLater(new Runnable() { // after the character is in the text
							public void run() {
								action.execute();
							}
						});
					}
				});

			}

			// The height is capped at 21 pixels so that a layout cannot stretch the field
			// vertically. The width can still grow to 2048 pixels.
			this.theTextField.setMaximumSize( new Dimension(2048, 21) );

			// popupmenu
			s = this.getAttribute("popupmenu");
			if (ElementAttributes.isAttributeNonEmpty(s)) {
				MapletElement mel = getMapletContext().getElement(s);
				if (mel instanceof MPopupMenu) {
					// The editable flag is read after the "editable" attribute was applied above,
					// so this statement must stay below it.
					makePopupMenu((JPopupMenu)((JComponentGettable)mel).getJComponent(), this.theTextField.isEditable());
				}
				else {
					// A wrong popupmenu reference is reported to the user without failing the
					// build. The field is created with no popup menu, because makePopupMenu(null,
					// ...) stores null.
					MapletError.showError("\'"+s+"\'"+" is not a PopupMenu element."+"\n\n"+"Creating default popup menu.", "Error encountered while creating Popup menu");
					makePopupMenu(null, this.theTextField.isEditable());
				}
			}
			else {
				makePopupMenu(null, this.theTextField.isEditable());
			}

			this.theTextField.addMouseListener(this);

		}
		catch (ExecutionException ex) {
			WMILogging.info(category, ex.toString());
			throw new ComponentAccessException(ex.getLocalizedMessage());
		}

		return theTextField;

	}


	private void makePopupMenu(JPopupMenu popup, boolean isEditable)
	{

		// The isEditable argument is not used. The field holds exactly the menu passed in, and
		// null means right-clicks show nothing.
		this.defPopup = popup;

	}

	public void actionPerformed(ActionEvent e)
	{ 
	}

	public void mouseClicked(MouseEvent e) 
	{
		WMILogging.info(category, "Processing "
			+(e.getModifiers() == InputEvent.BUTTON3_MASK ? "right-click" : "left-click")
			+" MousePress event."
		);

		if (defPopup != null) {
			// The modifiers are compared for exact equality, so a right-click with a modifier key
			// held down shows no menu.
			if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
				defPopup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	public void mousePressed(MouseEvent e) 
	{ 
		// Presses are forwarded so the menu appears on press and not only on click. A single
		// right-click can therefore call show twice.
		mouseClicked(e);
	}
	public void mouseReleased(MouseEvent e) 
	{ 
	}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}


	private String getHorizontalAlignment( JTextField jtf )
	{
		// The first switch maps the Swing constant to -1, 0 or 1, and the second maps that number
		// to a name. LEADING follows the component orientation. Any other alignment value, such
		// as TRAILING, leaves ctr at 0 and reports "center".
		int ctr= 0;

		switch( jtf.getHorizontalAlignment() ) {
			case JTextField.LEADING:
			ctr= jtf.getComponentOrientation().isLeftToRight() ? -1 : 1;
			break;

			case JTextField.LEFT:
			ctr= - 1;
			break;

			case JTextField.CENTER:
			ctr= 0;
			break;

			case JTextField.RIGHT:
			ctr= 1;
		}

		String result;
		switch( ctr ) {
			case -1:
			result = "left";
			break;

			case 0:
			result = "center";
			break;

			case 1:
			result = "right";
			break;

			default:
			result = "center";
		}

		return result;
	}


	/**
	 * Implements the ParameterGettable interface.
	 * Used to query a parameter value of this object.
	 */
	public String getParameter(String key)
	throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException
	{
		WMILogging.info(category, "Called getParameter on parameter \"" + key + "\".");

		Debug.precondition(key != null);
		Debug.precondition(!key.equals(""));

		String result;

		JTextField field= (JTextField) this.getJComponent();

		// background
		if( key.equalsIgnoreCase("background") ) {
			result= ElementAttributes.colorToString( field.getBackground() );
		}
		// editable (boolean)
		else if( key.equalsIgnoreCase("editable") ) {
			result= String.valueOf( field.isEditable() );
		}
		// enabled (boolean)
		else if( key.equalsIgnoreCase("enabled") ) {
			result= String.valueOf( field.isEnabled() );
		}
		// font
		else if( key.equalsIgnoreCase("font") ) {
			result= field.getFont().toString();
		}
		// foreground
		else if( key.equalsIgnoreCase("foreground") ) {
			result= ElementAttributes.colorToString( field.getForeground() );
		}
		// halign
		else if( key.equalsIgnoreCase("halign") ) {
			result= this.getHorizontalAlignment( field );
		}
		// tooltip
		else if( key.equalsIgnoreCase("tooltip") ) {
			// A missing tooltip is reported as "", which matches setParameter, where "" clears the
			// tooltip back to null.
			result= (field.getToolTipText() == null)
			        ? ""
			        : field.getToolTipText();
		}
		// value
		else if (key.equalsIgnoreCase("value")) {
			result= field.getText();
		}
		// visible (boolean)
		else if( key.equalsIgnoreCase("visible") ) {
			result= String.valueOf( field.isVisible() );
		}
		// width
		else if( key.equalsIgnoreCase("width") ) {
			result= Integer.toString( field.getColumns() );
		}
		// Key not found.
		else {
			throw new ParameterNotFoundException(this, key);
		}

		Debug.assert_(result != null);

		if (result == null) {
			throw new ParameterAccessException(this, key);
		}

		// replace invalid XML characters with their escape codes
		WMILogging.info(category, "getParameter returned \"" + result + "\".");
		// Escaping happens after logging, so the log shows the raw text and the caller receives
		// the XML-escaped text.
		result = this.getMapletContext().makeStringXMLClean(result);
		
		return result;
	}


	/**
	 * Implements the ParameterSettable interface.
	 * Used to set a parameter value of this object.
	 */
	public void setParameter(String key, String value)
	throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, TypeMismatchException, IllegalValueException
	{
		WMILogging.info(category, "Called setParameter(\"" + key + "\", \"" + value + "\").");

		Debug.precondition(key != null);
		Debug.precondition(!key.equalsIgnoreCase(""));
		Debug.precondition(value != null);

		try {

			JTextField field= (JTextField) this.getJComponent();

			// append
			if (key.equalsIgnoreCase("append")) {
				// Appending moves the synced value as well, so appended text never triggers
				// onchange on its own.
				field.setText(field.getText() + value);
				this.syncUnchangedValue();
			}
			// background
			else if( key.equalsIgnoreCase("background") ) {
				field.setBackground( ElementAttributes.stringToColor(value) );
			}
			// editable (boolean)
			else if( key.equalsIgnoreCase("editable") ) {
				field.setEditable( ElementAttributes.stringToBoolean(value) );
			}
			// enabled (boolean)
			else if( key.equalsIgnoreCase("enabled") ) {
				field.setEnabled( ElementAttributes.stringToBoolean(value) );
			}
			// font
			else if( key.equalsIgnoreCase("font") ) {
				field.setFont( ElementAttributes.elementToFont( this.getMapletContext(), value) );
			}
			// foreground
			else if( key.equalsIgnoreCase("foreground") ) {
				field.setForeground( ElementAttributes.stringToColor(value) );
			}
			// halign
			else if( key.equalsIgnoreCase("halign") ) {
				if (value.equalsIgnoreCase("left")) {
					field.setHorizontalAlignment( JTextField.LEFT );
				}
				else if (value.equalsIgnoreCase("center")) {
					field.setHorizontalAlignment( JTextField.CENTER );
				}
				else if (value.equalsIgnoreCase("right")) {
					field.setHorizontalAlignment( JTextField.RIGHT );
				}
				else {
					throw new IllegalValueException("HALIGN attribute has a bad value \""+value+"\".");
				}
			}
			// tooltip
			else if( key.equalsIgnoreCase("tooltip") ) {
				// An empty value is turned into null so that no empty tooltip box is shown.
				field.setToolTipText(value.equals("")
				                     ? null
				                     : value);
			}
			// value
			else if (key.equalsIgnoreCase("value")) {
				field.setText(value);
				this.syncUnchangedValue();
			}
			// visible (boolean)
			else if( key.equalsIgnoreCase("visible") ) {
				field.setVisible( ElementAttributes.stringToBoolean(value) );
			}
			// width
			else if( key.equalsIgnoreCase("width") ) {
				int numColumns;
				try {
					numColumns= Integer.parseInt(value);
				}
				catch(NumberFormatException nfex) {
					throw new TypeMismatchException("InputField WIDTH was expected to be an integer.");
				}

				// Cannot be zero.
				if( numColumns < 1 ) {
					throw new IllegalValueException("InputField WIDTH must be > 0.");
				}

				field.setColumns( numColumns );
			}

			// Key not found.
			else {
				throw new ParameterNotFoundException(this, key);
			}
		}catch (ElementNotFoundException ex) {
			WMILogging.info(category, ex.toString());
			throw new IllegalValueException(ex.getLocalizedMessage());
		}
	}


	/**
	 * Implements the MathObjectSettable interface.
	 * Used to set a MathObject associated with this object.
	 */
	public void setMathObject(String key, MathObject value)
	{
		Debug.precondition(key != null);
		Debug.precondition(!key.equals(""));
		Debug.precondition(value != null);
		
		// Read the value of the MathObject.
		String s= null;
		
		// Only a MapleObject supplies an expression. For any other MathObject, s stays null and is
		// passed on, which breaks the precondition of setParameter that the value is not null.
		if (value instanceof MapleObject) {
			s = ((MapleObject)value).getExpression();
		}else {
			Debug.assert_(false);
		}

		Debug.assert_(s != null);
		
		WMILogging.info(category,"Calling setMathObject with expression: "+s);
		
		try {
			// The key is passed through unchanged, so a MathObject can set any parameter that
			// setParameter accepts. Setting "value" this way also resets the onchange baseline.
			this.setParameter(key, s);
		}
		catch (ComponentAccessException cax) {
			Debug.assert_(false);
		}
		catch (ParameterNotFoundException pnfx) {
			Debug.assert_(false);
		}
		catch (ParameterAccessException pnax) {
			Debug.assert_(false);
		}
		catch (TypeMismatchException tmx) {
			Debug.assert_(false);
		}
		catch (IllegalValueException ivx) {
			Debug.assert_(false);
		}
	}
	
	
	/**
	 * This abbreviated name is used as a prefix for variable names assigned to this element.
	 */
	public String getAbbreviatedName()
	{
		return "TextField";
	}

	
	/**
	 * The attributes this element accepts.
	 */
	public com.tallezo.maplets.syntax.Attribute[] getAttributes(){
// Default values here are the Maple-side defaults and are not applied by createJComponent. When an
// attribute is absent, the field keeps the Swing default: for example, halign stays Swing's
// LEADING rather than "left", and width uses 0 columns rather than 20.
final com.tallezo.maplets.syntax.Attribute[] attrs= new com.tallezo.maplets.syntax.Attribute[]{
new com.tallezo.maplets.syntax.Attribute("append",null, null,1,"Maplets:-Tools:-Attributes:-string",null),
new com.tallezo.maplets.syntax.Attribute("background",null, null,1,"Maplets:-Tools:-Attributes:-color",null),
new com.tallezo.maplets.syntax.Attribute("editable", "truefalse",null,1,null,"true"),
new com.tallezo.maplets.syntax.Attribute("enabled", "truefalse",null,1,null,"true"),
new com.tallezo.maplets.syntax.Attribute("font",null,"IDREF",1,"Maplets:-Tools:-Attributes:-font",null),
new com.tallezo.maplets.syntax.Attribute("foreground",null, null,1,"Maplets:-Tools:-Attributes:-color",null),
new com.tallezo.maplets.syntax.Attribute("halign","{identical(left), identical(center), identical(right)}",null,1,null,"left"),
new com.tallezo.maplets.syntax.Attribute("onchange",null,"IDREF",1,"Maplets:-Tools:-Attributes:-action",null),
new com.tallezo.maplets.syntax.Attribute("popupmenu",null,"IDREF",1,"Maplets:-Tools:-Attributes:-popupmenu",null),
new com.tallezo.maplets.syntax.Attribute("reference",null,"ID",1, null, null),
new com.tallezo.maplets.syntax.Attribute("tooltip",null, null,1,"Maplets:-Tools:-Attributes:-string",null),
new com.tallezo.maplets.syntax.Attribute("value",null, null,1,"Maplets:-Tools:-Attributes:-string",null),
new com.tallezo.maplets.syntax.Attribute("visible", "truefalse",null,1,null,"true"),
new com.tallezo.maplets.syntax.Attribute("width", "posint",null,1,null,"20")
};

return attrs;
}

	
	/**
	 * This element has no content.
	 */
	public com.tallezo.maplets.syntax.Content getContent()
	{
		return new com.tallezo.maplets.syntax.Content() {
				public String[] getContentList()
				{
					// Returning null, not an empty array, is how this element states that it has
					// no content.
					return null;
				}
			};
	}


	/**
	 * The name of the Maple procedure associated with this object.
	 */
	public String getMapleProcedure() 
	{
		return "Maplets:-Tools:-Elements:-TextField";
	}


	/**
	 * The name of the Maple I/O cleanup procedure associated with this object.
	 */
	public String getMapleCleanUpProcedure()
	{
		return null;
	}


	/**
	 * Indicates which presentations are available to this element
	 * (that is, which are implemented).
	 */
	public String[] getPresentations() {
		return new String[] {"swing"};
	}

}
