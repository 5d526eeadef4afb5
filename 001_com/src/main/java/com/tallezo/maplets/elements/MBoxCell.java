/*
 * Supplies the component for a single layout cell. createJComponent looks up the element named by
 * the value attribute in the maplet context and reuses that element's JComponent. When value is
 * empty, it uses a transparent, empty JPanel instead. The result is built once and cached in
 * theComponent. The other methods describe the element for syntax export.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MBoxCell extends AbstractJComponentGettableMElement implements SyntaxExportable, JComponentGettable {

    /**
     * A null value means no component has been built yet. After the first successful call, the
     * same component is returned every time.
     */
    JComponent theComponent = null;

    private static final Category category = new Category("maplets.elements.MBoxCell");

    /**
     * Every exception raised here, including LayoutException, is rethrown as a
     * ComponentAccessException carrying its message. theComponent stays null after such a failure,
     * so the next call tries again.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        if (theComponent == null) {
            try {
                String valueAtt = getAttribute("value");
                if (ElementAttributes.isAttributeNonEmpty(valueAtt)) {
                    MapletContext context = getMapletContext();
                    MapletElement node = context.getElement(valueAtt);
                    // The element being wrapped must be JComponentGettable. A missing element also
                    // fails this test and produces the LayoutException below.
                    if (node instanceof JComponentGettable) {
                        JComponentGettable component = (JComponentGettable) node;
                        theComponent = component.getJComponent();
                    } else {
                        throw new LayoutException("BoxCell contains an element (" + valueAtt +
                                ") that cannot be placed in a layout.\n" +
                                "Please correct Maplet definition.");
                    }
                } else {
                    // The transparent placeholder keeps the cell's slot in the layout and lets the
                    // parent's background show through.
                    theComponent = new JPanel();
                    theComponent.setOpaque(false);
                }
            } catch (Exception e) {
                throw new ComponentAccessException(e.getLocalizedMessage());
            }
        }
        return theComponent;
    }

    public String getAbbreviatedName() {
        return "BoxCell";
    }

    /**
     * hscroll, vscroll and valign are not read in this class; MBoxColumn.addElement reads them
     * from the cell's DOM element.
     */
    public Attribute[] getAttributes() {
        return new Attribute[] {
                new Attribute("halign", "{identical(left), identical(center), identical(right)}", null, 1, null, null),
                new Attribute("hscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never"),
                new Attribute("valign", "{identical(top), identical(center), identical(bottom)}", null, 1, null, null),
                new Attribute("value", null, "IDREF", 1, null, null),
                new Attribute("vscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never")
        };
    }

    public Content getContent() {
        Content ret = new Content() {
            public String[] getContentList() {
                // Only JComponentGettable elements are allowed inside a cell.
                return new String[] { "JComponentGettable" };
            }
        };
        return ret;
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-BoxCell";
    }

    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[] { "swing" };
    }
}
