package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The <code>MButtonGroup</code> class groups buttons and tracks the
 * selected one.
 */
public class MButtonGroup extends AbstractJavaObjectGettableMElement implements ParameterGettable {

	private static final String category = "maplets.elements.ButtonGroup";

	private ButtonGroupAddable selectedButton = null;
        private String selectedButtonID = null;
	private JRadioButton nullButton = null;
    
	public Object createObject() {
		ButtonGroup btnGroup = new ButtonGroup();
		// Hidden button that is selected to clear the visible selection
		nullButton = new JRadioButton();
		nullButton.setVisible(false);
		btnGroup.add(nullButton);
		
		return btnGroup;
	}
	
	/**
	 * @return Returns the selectedButton.
	 */
	protected ButtonGroupAddable getSelectedButton() {
		return selectedButton;
	}
	
	/**
	 * @param selectedButton The selectedButton to set.
	 */
	protected void setSelectedButton(ButtonGroupAddable selectedButton) {

		// A null selection clears the group by selecting the hidden button.
		if (selectedButton == null) {
			this.selectedButton = null;
			// nullButton is only set in createObject, so this path requires the group to have been
			// created first.
			nullButton.setSelected(true);
		}
		else {
			this.selectedButton = selectedButton;
			selectedButtonID = ((MapletElement) selectedButton).getAttribute("reference");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.maplets.elements.ParameterGettable#getParameter(java.lang.String)
	 */
	public String getParameter(String paramName) throws ParameterNotFoundException, ParameterAccessException {
		String paramValue = null;
		
		assert paramName != null : "Null parameter name";

		if (paramName.equalsIgnoreCase("value")) {
			// The ID of the button last selected, or the one last set through setParameter; null
			// (and the throw below) before either.
			paramValue = selectedButtonID;
		}
		
		else if (paramName.equalsIgnoreCase("reference")) {
			paramValue = this.getAttribute("reference");
		}
		
		else if (paramName.equalsIgnoreCase("name")) {
			paramValue = this.getAttribute("name");

			// The name is optional. If it is not present, used the reference.
			if (paramValue == null || paramValue == "") {
				paramValue = this.getAttribute("reference");
				
				// The element must have a reference. If it doesn't use 'unknown'.
				if (paramValue == null || paramValue == "") {
					paramValue = "unknown";
				}
			}
		}
		
		else {
			throw new ParameterNotFoundException(this, paramName);
		}
				
		assert paramValue != null : "Null parameter value: " + paramName;
		if (paramValue == null) {
			throw new ParameterAccessException(this, paramName);
		}
				
		return MapletContext.makeStringXMLClean(paramValue);
	}

	public void setParameter(String paramName, String value) 
		throws ParameterNotFoundException {
		
		assert paramName != null : "Null parameter name";
		assert value != null : "Null parameter value: " + paramName;
		
		if (paramName.equalsIgnoreCase("value")) {
			// Only records the ID. No button is selected or deselected, and no onchange action is
			// triggered.
			selectedButtonID = value;
		}
		
		else {
			throw new ParameterNotFoundException(this, paramName);
		}		
	}

	public static String getAbbreviatedName() {
		return "ButtonGroup";
	}
	
	public static Attribute[] getAttributes() {
		// The array size must stay equal to the number of entries that follow.
		Attribute attr[] = new Attribute[3];
		attr[0] = new Attribute("onchange", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null);
		attr[1] = new Attribute("name", null, null, 1, null, null);
		attr[2] = new Attribute("reference", null, "ID", 1, null, null);
		return attr;
	}

	public static String getMapleProcedure() {
		return "Maplets:-Tools:-Elements:-ButtonGroup";
	}

}
