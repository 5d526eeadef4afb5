/*
 * Ends the maplet by building a small ACML reply and passing it to the context's doShutdown. The
 * optional value attribute is turned into a value attribute on reply_modal, with __newline__
 * markers replaced by line breaks and the text made XML-clean. The optional return attribute names
 * an MReturn element whose return value becomes the body of reply_modal.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

/**
 * The implementation of the <code>Shutdown</code> command.
 */
public class MCommandShutdown extends AbstractMCommand
    implements Executable, SyntaxExportable {
    private static Category category =
        new Category("maplets.elements.MCommandShutdown");

    public void execute() throws ExecutionException {
        WMILogging.info(category, "Starting Shutdown");
        WMILogging.info(category, "Called setNoActions(false).");
        // The start tag is left open so that a value attribute and then either a body or /> can be
        // appended; for example, value a and return R give <acml><reply_modal value='a'>R's
        // value</reply_modal></acml>.
        String xml = "<acml><reply_modal";
        String value = this.getAttribute("value");

        if (ElementAttributes.isAttributeNonEmpty(value)) {
            // Get any newline markers that may exist, and replace them with
            // the appropriate character.
            String tmpValue = ElementAttributes.replace(value,
                "__newline__", "\n");

            // The cleaned text is wrapped in single quotes, so it is passed through
            // makeStringXMLClean before being inserted.
            xml += " value='" + MapletContext.makeStringXMLClean(tmpValue) +
                   "'";

        }

        String returnRef = this.getAttribute("return");

        if (ElementAttributes.isAttributeNonEmpty(returnRef)) {
            try {
                MapletElement target = this.getMapletContext().getElement(
                    returnRef);

                if (target instanceof MReturn) {
                    // The return value is appended as it is, without the XML cleaning that the
                    // value attribute gets.
                    xml += ">" + ((MReturn) target).getReturnValue() +
                           "</reply_modal>";

                } else {
                    // On a bad or missing return element the error is shown, the reply_modal
                    // tag is self-closed, and shutdown still proceeds with that XML.
                    MapletError.showError("The element " + returnRef +
                                          " is not a Return element.",
                        "Error in Shutdown", true, null);
                    xml += "/>";
                }
            } catch (ElementNotFoundException e) {
                // An unknown id is reported through the same error dialog as a wrong element type.
                MapletError.showError("The element " + returnRef +
                                      " does not exist.", "Error in Shutdown",
                    true, null);
                xml += "/>";
            }
        } else {
            // With no return reference the tag is self-closed; when value is also empty the result
            // is <acml><reply_modal/></acml>.
            xml += "/>";
        }

        xml += "</acml>";

        WMILogging.info(category, "About to call doShutdown() in MapletContext.");

        // The fully assembled document is handed to doShutdown, so no text is appended after the
        // closing acml tag.
        this.getMapletContext().doShutdown(xml);
    }

    public String getAbbreviatedName() {
        return "Shutdown";
    }

    /**
     * The return attribute is typed IDREF and holds the id of the Return element that execute
     * reads.
     */
    public Attribute[] getAttributes() {
        return new Attribute[]{
            // value optional attribute
            new Attribute("value", null, null, 1,
                "Maplets:-Tools:-Attributes:-string", null),
            // return attribute
            new Attribute("return", null, "IDREF", 1, null,
                null)};
    }

    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return null;
            }
        };

    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Shutdown";
    }

    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[]{"swing"};
    }
}
