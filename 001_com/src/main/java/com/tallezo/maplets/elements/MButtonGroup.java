package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.ButtonGroup;

/**
 * A Maplet ButtonGroup element backed by a Swing ButtonGroup. Its "value" is the ID of the
 * selected button.
 */
public class MButtonGroup extends AbstractJavaObjectGettableMElement 
                          implements SyntaxExportable {

    /** Category for log messages */
    private static final Category category =  new Category("maplets.elements.ButtonGroup");

    /**
     * Create a piece of the view for this model entity.
     */
    public Object createObject() 
        throws ComponentAccessException {

        WMILogging.info(category, "Called createObject.");

        // The group starts empty; members are attached elsewhere through ButtonGroupAddable.
        ButtonGroup group = new ButtonGroup();

        return group;
    }


    // The currently selected button of this group and the ID reported as its value
    private ButtonGroupAddable selectedButton = null;
    /**
     * The ID of the button last selected, or the one last set through setParameter("value");
     * reading "value" before either throws ParameterAccessException.
     */
    private String selectedButtonID = null;
    protected ButtonGroupAddable getSelectedButton() {
        return this.selectedButton;
    }
    protected void setSelectedButton(ButtonGroupAddable newButton) {
        this.selectedButton = newButton;     
        this.selectedButtonID = ((MapletElement) newButton).getAttribute("reference");
    }
    

    /**
     * This returns the value of a parameter.
     */
    public String getParameter(String parameterName) 
        throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        
        WMILogging.info(category, "Called getParameter on parameter \""+parameterName+"\".");
        Debug.precondition(parameterName != null);
        Debug.precondition(! parameterName.equals(""));

        String result = null;
        // "value" is the only parameter; its name is matched ignoring case and any other name
        // throws ParameterNotFoundException.
        if ( parameterName.equalsIgnoreCase("value") ) {
            result = this.selectedButtonID;
            Debug.assert_(result != null);
            if ( result == null )
                throw new ParameterAccessException(this, parameterName);
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }
        WMILogging.info(category, "getParameter returned \""+result+"\".");
        return this.getMapletContext().makeStringXMLClean(result);
    }


    /**
     * This sets the value of a parameter.
     */
    public void setParameter(String parameterName, String value) 
        throws ComponentAccessException, ParameterNotFoundException, 
               ParameterAccessException, IllegalValueException {

        WMILogging.info(category, "Called setParameter(\""+parameterName+"\", \""+value+"\").");
        Debug.precondition(parameterName != null);
        Debug.precondition(! parameterName.equals(""));
        Debug.precondition(value != null);

        if ( parameterName.equalsIgnoreCase("value") ) {
            // The ID is stored as given, with no check that it names a button in this group and no
            // change to which Swing button is selected.
            this.selectedButtonID = value;
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }
    }


    /** Returns the abbreviated element name. **/
    public String getAbbreviatedName() {
        return "ButtonGroup";
    }

    /** Returns the list of attributes corresponding to this type of element. **/
    public Attribute[] getAttributes() {
        // onchange is declared for export, but nothing shown in this class reads or binds it.
        return new Attribute[] {
            new Attribute ("onchange",  // name
                           null, // list
                           "IDREF", // reference
                           1, // optionality
                           "Maplets:-Tools:-Attributes:-action", // export name
                           null // default
                           ),
            new Attribute ("reference",  // name
                           null, // list
                           "ID", // reference
                           1, // optionality
                           null, // export name
                           null // default
                           ),
        };
    }

    /** Returns whether or not this element can have content. **/
    public Content getContent() {
        return new Content() {
                public String[] getContentList() { return null; }
            };
    }

    /** Returns the Maple procedure for this element. **/
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-ButtonGroup";
    }

    /**
     *  Returns the name of a Maple procedure to run when the file is read,
     *  for cleaning up the Maple-level representation of this element, or NULL
     *  if no such procedure exists.
     **/
    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[]{ "swing" };
    }


}
