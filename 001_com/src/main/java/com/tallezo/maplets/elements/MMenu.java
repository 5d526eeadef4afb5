/*
 * Maplet element that builds a Swing JMenu from its XML attributes and child elements, and lets
 * some menu properties be read and written at run time. createJComponent requires a caption and
 * applies its optional mnemonic, colours, font, image and visibility. It then walks the DOM
 * children, finds each one in the maplet context by its reference attribute, and adds the
 * component of each MenuAddable it finds. Other children are logged and reported in a warning
 * dialog. getParameter and setParameter match parameter names without regard to case and act on
 * the menu from getJComponent. The remaining methods describe the element for syntax export.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.SyntaxExportable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The element for a menu.
 */
public class MMenu extends AbstractJComponentGettableMElement implements
		MenuBarAddable, MenuAddable, ParameterGettable, ParameterSettable,
		SyntaxExportable {

	// The Category for this element class.
	private static final Category category = new Category(
			"maplets.elements.MMenu");

	public javax.swing.JComponent createJComponent()
			throws ComponentAccessException {
		// Helper failures arrive as ExecutionException and are rethrown below as
		// ComponentAccessException.
		javax.swing.JMenu menu = null;

		// Log that we are about to create the Java component.
		WMILogging.info(category, "Called createJComponent.");

		// Create the Java component.
		try {
			menu = new javax.swing.JMenu();

			// Set the attributes for the Java component.

			// Caption
			{
				String nodeValue = getAttribute("caption");
				if (ElementAttributes.isAttributeNonEmpty(nodeValue)) {
					// Character.MIN_VALUE means the caption names no mnemonic, so none is set;
					// formatTextWithMnemonic gives the text the menu shows.
					char mnemonic = ElementAttributes.getTextMnemonic(nodeValue);
					menu.setText(ElementAttributes
							.formatTextWithMnemonic(nodeValue));
					if (mnemonic != Character.MIN_VALUE) {
						menu.setMnemonic(mnemonic);
					}
				} else {

					// The caption attribute is required.
					throw new AttributeRequiredException(this, "caption");
				}
			}

			// background
			{
				String nodeValue = getAttribute("background");
				if (ElementAttributes.isAttributeNonEmpty(nodeValue)) {
					menu.setBackground(ElementAttributes
							.stringToColor(nodeValue));
				}
			}

			// enabled
			{
				String nodeValue = getAttribute("enabled");
				if (ElementAttributes.isAttributeNonEmpty(nodeValue)) {
					menu.setEnabled(ElementAttributes.stringToBoolean(
							nodeValue));
				}
			}

			// foreground
			{
				String nodeValue = getAttribute("foreground");
				if (ElementAttributes.isAttributeNonEmpty(nodeValue)) {
					menu.setForeground(ElementAttributes
							.stringToColor(nodeValue));
				}
			}

			// font
			{
				String nodeValue = getAttribute("font");
				if (ElementAttributes.isAttributeNonEmpty(nodeValue)) {
					// Font and image values are IDREFs, resolved through the maplet context.
					menu.setFont(ElementAttributes.elementToFont(
							getMapletContext(), nodeValue));
				}
			}

			// image
			{
				String nodeValue = getAttribute("image");
				if (ElementAttributes.isAttributeNonEmpty(nodeValue)) {
					menu.setIcon(ElementAttributes.elementToImage(
							getMapletContext(), nodeValue));
				}
			}

			// visible
			{
				String nodeValue = getAttribute("visible");
				if (ElementAttributes.isAttributeNonEmpty(nodeValue)) {
					menu.setVisible(ElementAttributes.stringToBoolean(nodeValue));
				}
			}

			// Traverse the current element's children
			WMILogging.info(category, "Begin Traversal looking for MenuAddable elements");
			// Only Element nodes are used; text or comment nodes between children are passed over.
			Node child = getElement().getFirstChild();
			while (child != null) {
				if (child instanceof Element) {
					// Get the element.
					Element element = (Element)child;

					// Get the reference
					String reference = element.getAttribute("reference");

					// The child's reference attribute names the registered element that supplies
					// the component.
					MapletElement mapletElement = getMapletContext().getElement(reference);
					Debug.assert_(mapletElement != null);
					Debug.assert_(mapletElement instanceof MenuAddable);
					Debug.assert_(mapletElement instanceof AbstractMElement);

					// This runtime test repeats the asserts, so a wrong child is skipped instead
					// of stopping the whole menu.
					if (mapletElement != null && mapletElement instanceof MenuAddable) {

						menu.add(((MenuAddable)mapletElement).getJComponent());
					} else {
						// Get a string representation of this element
						// for use in error messages
						String elementName = (mapletElement == null) ? "" : ((AbstractMElement)mapletElement).getElement().getNodeName();

						WMILogging.warn(category, "The element to add to an MMenu must be MenuAddable.  The element is not being added: " + mapletElement);

						// Warn the user via a dialog that the warning occurred
						MapletError.showWarning("Could not add element " + elementName + ".\nSkipping to next element.", "Error encountered while creating menu " + getElement().getAttribute("reference"), true, null);
					}
				}
				child = child.getNextSibling();
			}
			WMILogging.info(category, "End Traversal looking for MenuAddable elements");
		} catch (ExecutionException executionException) {
			WMILogging.error(category, executionException.toString());
			throw new ComponentAccessException(executionException
					.getLocalizedMessage());
		}

		return menu;
	}

	public String getParameter(String parameterName)
			throws ComponentAccessException, ParameterNotFoundException,
			ParameterAccessException {
		String parameterString = null;

		// Log the fact that we are getting a parameter.
		WMILogging.info(category, "Called getParameter on parameter \""
				+ parameterName + "\".");

		Debug.precondition(parameterName != null);
		Debug.precondition(!parameterName.equals(""));

		// The cast holds because createJComponent builds a JMenu.
		javax.swing.JMenu menu = (javax.swing.JMenu) getJComponent();

		// caption
		if (parameterName.equalsIgnoreCase("caption")) {
			// Returns the text set through formatTextWithMnemonic, which may differ from the raw
			// caption that was supplied.
			parameterString = menu.getText();
		}

		// background
		else if (parameterName.equalsIgnoreCase("background")) {
			parameterString = ElementAttributes.colorToString(menu
					.getBackground());
		}

		// enabled
		else if (parameterName.equalsIgnoreCase("enabled")) {
			parameterString = String.valueOf(menu.isEnabled());
		}

		// foreground
		else if (parameterName.equalsIgnoreCase("foreground")) {
			parameterString = ElementAttributes.colorToString(menu
					.getForeground());
		}

		// visible
		else if (parameterName.equalsIgnoreCase("visible")) {
			parameterString = String.valueOf(menu.isVisible());
		}

		// Invalid parameter.
		else {
			throw new ParameterNotFoundException(this, parameterName);
		}

		Debug.postcondition(parameterString != null);

		// Raises ParameterAccessException on a null result whatever Debug.postcondition does.
		if (parameterString == null) {
			throw new ParameterAccessException(this, parameterName);
		}

		// Log the return value.
		WMILogging.info(category, "getParameter returned \"" + parameterString
				+ "\".");

        // Cleaning comes after logging, so the log shows the raw value.
        parameterString = getMapletContext().makeStringXMLClean( parameterString );

		return parameterString;
	}

	public void setParameter(String parameterName, String parameterValue)
			throws ComponentAccessException, ParameterNotFoundException,
			IllegalValueException {
		// Log the fact that we are setting a parameter.
		WMILogging.info(category, "Called setParameter(\"" + parameterName
				+ "\", \"" + parameterValue + "\").");

		Debug.precondition(parameterName != null);
		Debug.precondition(!parameterName.equals(""));
		Debug.precondition(parameterValue != null);

		// Font and image are set only at creation; here they fall through to
		// ParameterNotFoundException.
		javax.swing.JMenu menu = (javax.swing.JMenu) getJComponent();

		// caption
		if (parameterName.equalsIgnoreCase("caption")) {
			// When the new caption names no mnemonic, setMnemonic is not called, so any earlier
			// mnemonic stays on the menu.
			char mnemonic = ElementAttributes.getTextMnemonic(parameterValue);
			menu.setText(ElementAttributes
					.formatTextWithMnemonic(parameterValue));
			if (mnemonic != Character.MIN_VALUE) {
				menu.setMnemonic(mnemonic);
			}
		}

		// background
		else if (parameterName.equalsIgnoreCase("background")) {
			menu.setBackground(ElementAttributes.stringToColor(parameterValue));
		}

		// enabled
		else if (parameterName.equalsIgnoreCase("enabled")) {
			menu.setEnabled(ElementAttributes.stringToBoolean(parameterValue));
		}

		// foreground
		else if (parameterName.equalsIgnoreCase("foreground")) {
			menu.setForeground(ElementAttributes.stringToColor(parameterValue));
		}

		// visible
		else if (parameterName.equalsIgnoreCase("visible")) {
			menu.setVisible(ElementAttributes.stringToBoolean(parameterValue));
		}

		// Invalid parameter.
		else {
			throw new ParameterNotFoundException(this, parameterName);
		}
	}

	public String getAbbreviatedName() {
		return "Menu";
	}

	/**
	 * Caption is the only entry with 0 as the fourth argument, and createJComponent throws
	 * AttributeRequiredException when it is empty.
	 */
	public Attribute[] getAttributes() {
		// The attributes for this element.
		final Attribute attr[] = {
				new Attribute("caption", null, null, 0,
						"Maplets:-Tools:-Attributes:-string", null),
				new Attribute("background", null, null, 1,
						"Maplets:-Tools:-Attributes:-color", null),
				new Attribute("enabled", "truefalse", null,
						1, null, "true"),
				new Attribute("font", null, "IDREF", 1,
						"Maplets:-Tools:-Attributes:-font", null),
				new Attribute("foreground", null, null, 1,
						"Maplets:-Tools:-Attributes:-color", null),
				new Attribute("image", null, "IDREF", 1,
						"Maplets:-Tools:-Attributes:-image", null),
				new Attribute("reference", null, "ID", 1,
						null, null),
				new Attribute("visible", "truefalse", null,
						1, null, "true") };

		return attr;
	}

	public com.tallezo.maplets.syntax.Content getContent() {
		// The content for this element.
		return new com.tallezo.maplets.syntax.Content() {
			public String[] getContentList() {
				// Children must be MenuAddable, the same type that the traversal in
				// createJComponent checks for.
				final String contents[] = { "com.tallezo.maplets.elements.MenuAddable" };

				return contents;
			}
		};
	}

	/**
	 * Name of the Maple procedure for this element.
	 */
	public String getMapleProcedure() {
		return "Maplets:-Tools:-Elements:-Menu";
	}

	/**
	 * A null result means no clean-up procedure is named.
	 */
	public String getMapleCleanUpProcedure() {
		return null;
	}

	public String[] getPresentations() {
		// Only the Swing presentation is offered.
		final String presentations[] = { "swing" };

		return presentations;
	}
}
