/*
 * Models a grid cell element that resolves to a single Swing component and answers parameter
 * queries about itself. getJComponent builds its component on first call: if the "value" attribute
 * names another element, that element is fetched from the maplet context and must itself supply a
 * component; otherwise an empty label fills the cell. The built component is cached, so later
 * calls return the same object. getParameter serves only "reference" and "name", cleaning each
 * answer for XML, while the static methods describe the element's attributes, allowed nested
 * content and matching Maple procedure.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** The model for a GridCell2.
 */
public class MGridCell2 extends AbstractMElement implements JComponentGettable, ParameterGettable {

    /**
     * Cached cell component; null means not yet built, and it stays null when building throws, so
     * a later call tries again.
     */
    private JComponent theComponent;

    public MGridCell2() {
        theComponent = null;
    }

    public JComponent getJComponent() throws ComponentAccessException {

        // Building happens once; every later call skips straight to the return.
        if( theComponent == null ) {
            try {
                String name = getAttribute("value");
                // An absent or empty "value" means the cell has no referenced content.
                if( ElementAttributes.isAttributeNonEmpty(name) ) {
                    // This is a reference to a component defined elsewhere,
                    // so fetch it from the dictionary
                    MapletElement element  = getMapletContext().getElement(name);
                    // The referenced element must be able to yield a component, since a grid cell
                    // always ends up holding one.
                    if( element instanceof JComponentGettable ) {
                        // If the element is not a JComponentGettable, then throw an exception.
                        // the final result of a grid cell MUST be some sort of component.
                        theComponent = ((JComponentGettable)element).getJComponent();
                    } else {
                        throw new ComponentAccessException(
                                "GridCell cannot contain element <" + name + ">.");
                    }
                } else {
                    // Create a blank element into the GridCell
                    theComponent = new JLabel("");
                }
            } catch(Exception e) {
                // Every failure, including the exception thrown above, reaches the caller as a
                // ComponentAccessException that carries only the original localized message.
                throw new ComponentAccessException(e.getLocalizedMessage());
            }
        }

        return theComponent;
    }


    public String getParameter(String name)
         throws ParameterNotFoundException, ParameterAccessException
    {
        String result = null;

        assert name != null;

        // Parameter names match case-insensitively, so "Name" and "NAME" both take the name
        // branch.
        if( name.equalsIgnoreCase("reference") ) {
            result = getAttribute("reference");
        } else if( name.equalsIgnoreCase("name") ) {
            // Fallback order is name, then reference, then a fixed text; for example, an empty
            // name with reference "cell1" yields "cell1", and both empty yield "unknown".
            result = getAttribute("name");

            // If the name is absent or the empty string put in the reference
            if( (result == null) || (result.length() == 0) ) {
                result = getAttribute("reference");
                if( (result == null) || (result.length() == 0) ) {
                    result = "unknown";
                }
            }
        }  else {
            // Any other parameter, such as "value" or "halign", is rejected even though it is a
            // declared attribute.
            throw new ParameterNotFoundException(this, name);
        }

        assert result != null;
        // The "reference" branch has no fallback, so a missing reference arrives here as null;
        // this check still applies when assertions are disabled.
        if( result == null ) {
            throw new ParameterAccessException(this, name);
        }

        // clean up the result for valid XML
        result = MapletContext.makeStringXMLClean(result);

        return result;
    }

    public static String getAbbreviatedName() {
        return "GridCell2";
    }

    public static Attribute[] getAttributes() {
        // Alignment, scroll and constraint attributes list their allowed words and carry defaults;
        // "reference" is typed ID and "value" IDREF, which fits getJComponent treating "value" as
        // another element's name.
        return new Attribute[] {
                new Attribute( "halign",
                               "{identical(left), identical(center), identical(right)}",
                               null,
                               1,
                               null,
                               "center" ),
                new Attribute( "height",
                               "posint",
                               null,
                               1,
                               null,
                               null ),
                new Attribute( "hscroll",
                               "{identical(always), identical(never), identical(as_needed)}",
                               null,
                               1,
                               null,
                               "never" ),
                new Attribute( "name",
                               null,
                               null,
                               1,
                               null,
                               null ),
                new Attribute( "reference",
                               null,
                               "ID",
                               1,
                               null,
                               null ),
                new Attribute( "valign",
                               "{identical(top), identical(center), identical(bottom)}",
                               null,
                               1,
                               null,
                               "center" ),
                new Attribute( "vscroll",
                               "{identical(always), identical(never), identical(as_needed)}",
                               null,
                               1,
                               null,
                               "never" ),
                new Attribute( "value",
                               null,
                               "IDREF",
                               1,
                               null,
                               null ),
                new Attribute( "width",
                               "posint",
                               null,
                               1,
                               null,
                               null ),
                 new Attribute( "constraint",
                               "{identical(east), identical(west), identical(north), identical(south), identical(center)}",
                               null,
                               1,
                               null,
                               "center" )
        };
    }

    public static Content getContent() {
        return new Content() {
            // the nested element must be a component
            public String[] getContentList() {
                // The single allowed entry is the component interface, matching the rule in
                // getJComponent that a cell's content must yield a component.
                return new String[] {"com.tallezo.maplets.elements.JComponentGettable"};
            }
        };
    }

    public static String getMapleProcedure() {
        // Fully qualified Maple procedure that corresponds to this element.
        return "Maplets:-Tools:-Elements:-GridCell2";
    }

}
