/*
 * Builds a Swing menu from a menu element's attributes and child nodes, and exposes its caption,
 * colours, enabled and visible state as named parameters. createJComponent requires a caption and
 * applies the optional styling. It then resolves each child node's reference through the maplet
 * context and adds the referenced element's component, warning about and skipping any child that
 * cannot be added. getParameter and setParameter both go through getJComponent, so they act on the
 * menu that createJComponent built. getContent declares that children must be MenuAddable
 * elements.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import javax.swing.JComponent;
import javax.swing.JMenu;

public class MMenu extends AbstractJComponentGettableMElement implements MenuBarAddable, MenuAddable,
        ParameterGettable, ParameterSettable {
    /**
     * The local caption variable is reused to hold each attribute read after the caption itself.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        try {
            // create and format the menu
            String caption;
            JMenu menu = new JMenu();

            // set its caption
            caption = getAttribute("caption");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                // getTextMnemonic returns 0 when the caption marks no mnemonic character, and then
                // no mnemonic is set. The displayed text is the caption reformatted by
                // formatTextWithMnemonic.
                char mnemonic = ElementAttributes.getTextMnemonic(caption);
                menu.setText(ElementAttributes.formatTextWithMnemonic(caption));
                if (mnemonic != 0) {
                    menu.setMnemonic(mnemonic);
                }
            } else {
                // A missing or empty caption stops creation.
                throw new AttributeRequiredException(this, "caption");
            }

            // set optional attributes
            // set the background color
            caption = getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                menu.setBackground(ElementAttributes.stringToColor(caption));
            }

            // set the enabled flag
            caption = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                menu.setEnabled(ElementAttributes.stringToBoolean(caption));
            }

            // set the foreground color
            caption = getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                menu.setForeground(ElementAttributes.stringToColor(caption));
            }

            // set the font
            caption = getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                // Font and image attributes hold references that are resolved through the maplet
                // context.
                menu.setFont(ElementAttributes.elementToFont(getMapletContext(), caption));
            }

            // set the image
            caption = getAttribute("image");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                menu.setIcon(ElementAttributes.elementToImage(getMapletContext(), caption));
            }

            // set the visible flag
            caption = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                menu.setVisible(ElementAttributes.stringToBoolean(caption));
            }

            // add the element referenced by each child of the menu's contents
            MapletXmlElement childNode;

            // Children are visited in document order, so menu items appear in the same order as
            // their XML nodes.
            for (childNode = getElement().getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
                // get the child's reference
                String reference;
                MapletElement element;

                reference = childNode.getAttribute("reference");
                element = getMapletContext().getElement(reference);
                // The asserts only run when assertions are enabled. The explicit check below still
                // catches a null or non-MenuAddable element either way.
                assert (element != null);
                assert (element instanceof MenuAddable);
                assert (element instanceof AbstractMElement);
                if ((element != null) && (element instanceof MenuAddable)) {
                    menu.add(((MenuAddable)element).getJComponent());
                } else {
                    // The warning names the failed element's node name, which is empty when the
                    // reference did not resolve, and this menu's reference. The loop then
                    // continues with the next sibling.
                    String elementName = (element == null) ? "" : ((AbstractMElement)element).getElement().getNodeName();
                    MapletError.showWarning("Could not add element " + elementName + ".\nSkipping to next element.",
                            "Error encountered while creating menu " + getElement().getAttribute("reference"),
                            true, null);
                }
            }

            return menu;
        } catch (ExecutionException exception) {
            // Execution failures surface as ComponentAccessException, carrying the localized
            // message.
            throw new ComponentAccessException(exception.getLocalizedMessage());
        }
    }

    /**
     * Values are read live from the menu, so they reflect earlier setParameter calls. Caption
     * returns the formatted menu text, not the raw attribute.
     */
    public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException,
            ParameterAccessException {
        String value = null;

        assert (parameter != null);

        JMenu menu = (JMenu)getJComponent();

        if (parameter.equalsIgnoreCase("caption")) {
            value = menu.getText();
        } else if (parameter.equalsIgnoreCase("background")) {
            value = ElementAttributes.colorToString(menu.getBackground());
        } else if (parameter.equalsIgnoreCase("enabled")) {
            value = String.valueOf(menu.isEnabled());
        } else if (parameter.equalsIgnoreCase("foreground")) {
            value = ElementAttributes.colorToString(menu.getForeground());
        } else if (parameter.equalsIgnoreCase("visible")) {
            value = String.valueOf(menu.isVisible());
        } else if (parameter.equalsIgnoreCase("reference")) {
            value = getAttribute("reference");
        } else if (parameter.equalsIgnoreCase("name")) {
            value = getAttribute("name");
            if (value == null || value == "") {
                value = getAttribute("reference");
                if (value == null || value == "") {
                    value = "unknown";
                }
            }
        } else {
            throw new ParameterNotFoundException(this, parameter);
        }

        assert (value != null);
        if (value == null) {
            throw new ParameterAccessException(this, parameter);
        }

        // Values are only XML-cleaned here, with no kernel encoding step.
        return MapletContext.makeStringXMLClean(value);
    }

    /**
     * Caption, background, enabled, foreground and visible can be set. Reference, name and any
     * other name throw ParameterNotFoundException.
     */
    public void setParameter(String parameter, String value) throws ComponentAccessException,
            ParameterNotFoundException, IllegalValueException {
        assert (parameter != null);
        assert (value != null);

        JMenu menu = (JMenu)getJComponent();

        if (parameter.equalsIgnoreCase("caption")) {
            // When the new caption has no mnemonic, the menu's existing mnemonic is left as it
            // was.
            char mnemonic = ElementAttributes.getTextMnemonic(value);
            menu.setText(ElementAttributes.formatTextWithMnemonic(value));
            if (mnemonic != 0) {
                menu.setMnemonic(mnemonic);
            }
        } else if (parameter.equalsIgnoreCase("background")) {
            menu.setBackground(ElementAttributes.stringToColor(value));
        } else if (parameter.equalsIgnoreCase("enabled")) {
            menu.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (parameter.equalsIgnoreCase("foreground")) {
            menu.setForeground(ElementAttributes.stringToColor(value));
        } else if (parameter.equalsIgnoreCase("visible")) {
            menu.setVisible(ElementAttributes.stringToBoolean(value));
        } else {
            throw new ParameterNotFoundException(this, parameter);
        }
    }

    public static String getAbbreviatedName() {
        return "Menu";
    }

    /**
     * Caption alone has 0 in the fourth slot, and it is the attribute createJComponent requires.
     * Font and image are IDREF attributes, and reference is the ID.
     */
    public static Attribute[] getAttributes() {
        return new Attribute[]{
                new Attribute(
                        "caption",
                        null,
                        null,
                        0,
                        "Maplets:-Tools:-Attributes:-string",
                        null
                ),
                new Attribute(
                        "background",
                        null,
                        null,
                        1,
                        "Maplets:-Tools:-Attributes:-color",
                        null
                ),
                new Attribute(
                        "enabled",
                        "truefalse",
                        null,
                        1,
                        null,
                        "true"
                ),
                new Attribute(
                        "font",
                        null,
                        "IDREF",
                        1,
                        "Maplets:-Tools:-Attributes:-font",
                        null
                ),
                new Attribute(
                        "foreground",
                        null,
                        null,
                        1,
                        "Maplets:-Tools:-Attributes:-color",
                        null
                ),
                new Attribute(
                        "image",
                        null,
                        "IDREF",
                        1,
                        "Maplets:-Tools:-Attributes:-image",
                        null
                ),
                new Attribute(
                        "name",
                        null,
                        null,
                        1,
                        null,
                        null             //default name is generated in getParameter.
                ),
                new Attribute(
                        "reference",
                        null,
                        "ID",
                        1,
                        null,
                        null
                ),
                new Attribute(
                        "visible",
                        "truefalse",
                        null,
                        1,
                        null,
                        "true"
                )
        };
    }

    /**
     * Child content is limited to MenuAddable, the same interface createJComponent checks before
     * it adds a child.
     */
    public static Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return new String[]{
                        "com.tallezo.maplets.elements.MenuAddable"
                };
            }
        };
    }

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Menu";
    }
}
