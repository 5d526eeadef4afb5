/*
 * Sets one property of a target element through the maplet context. execute reads the target,
 * option and value attributes, and uses "value" as the option when none is given. The value
 * attribute is the data unless the command has child elements that reference MArgument elements.
 * Each such child replaces the data, either with the value parameter of the argument's source
 * element or with the child's leading text, so the last matching child wins. The result goes to
 * setParameter(target, option, data).
 */
package com.tallezo.maplets.elements;

import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The implementation of the <code>SetParameter</code> command.
 */
public class MCommandSetParameter extends AbstractMCommand
    implements Executable, SyntaxExportable {

    public void execute() throws ExecutionException {
        String data = null;
        String id = this.getAttribute("target");
        String activeElement = this.getAttribute("option");
        data = this.getAttribute("value");
        // __newline__ markers in the value attribute become real line breaks; data that comes from
        // arguments further down is not converted.
        data = ElementAttributes.replace(data, "__newline__",
            "\n");

        // A missing target aborts before any children are read, while a missing option quietly
        // falls back to the element's value property.
        if (!ElementAttributes.isAttributeNonEmpty(id)) {
            throw new AttributeRequiredException(
                this.getAbbreviatedName() +
                " did not specify the " +
                "target");
        }
        if (!ElementAttributes.isAttributeNonEmpty(activeElement)) {
            activeElement = "value";
        }

        // if we have any children do not use data
        Debug.assert_(this.getElement() != null);

        // Walks the raw DOM children of this command's element; text and other nodes that are not
        // Elements are skipped.
        Node childNode = this.getElement().getFirstChild();

        while (childNode != null) {
            if (childNode instanceof Element) {
                Element child = (Element) childNode;
                // DOM getAttribute returns an empty string when the attribute is absent, and that
                // string is then looked up as an element id.
                String ref = ((Element) childNode).getAttribute("reference");

                MapletElement mapletChild =
                    this.getMapletContext().getElement(ref);

                // A child whose reference resolves to anything but an MArgument leaves the data
                // unchanged.
                if (mapletChild instanceof MArgument) {
                    String source = mapletChild.getAttribute("source");

                    // With a source, the data is read live from that element; for example, source
                    // TB1 stores whatever TB1's value parameter holds at this moment.
                    if (source != null && !source.equals("")) {
                        data = this.getMapletContext().getParameter(source,
                            "value");
                        Debug.assert_(data != null);
                    } else {
                        NodeList nl = child.getChildNodes();
                        // Only the first child node is checked; if the list is empty or that node
                        // is not Text, item gives a non-Text result and the data keeps its
                        // previous value.
                        Node targetTextNode = nl.item(0);

                        if (targetTextNode instanceof Text) {
                            data = ((Text) targetTextNode).getData();
                        }
                    }

                }

            }

            childNode = childNode.getNextSibling();
        }

        Debug.assert_(data != null);

        this.getMapletContext().setParameter(id, activeElement, data);
    }

    /**
     * The command is exposed as SetOption, matching the Maple procedure below rather than the
     * class name.
     */
    public String getAbbreviatedName() {
        return "SetOption";
    }

    public Attribute[] getAttributes() {
        return new Attribute[]{
            new Attribute("option", null, null, 1,
                "Maplets:-Tools:-Attributes:-`option`", "value"),
            new Attribute("target", null, "IDREF",
                0, null, null),
            new Attribute("value", null, null, 1,
                "Maplets:-Tools:-Attributes:-SetOption:-value", null),

        };
    }

    /**
     * Only MArgument children are allowed, which is the same type execute looks for among the
     * children.
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return new String[]{"com.tallezo.maplets.elements.MArgument"};
            }
        };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-SetOption";
    }

    public String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-SetOption";
    }

    public String[] getPresentations() {
        return new String[]{"swing"};
    }
}
