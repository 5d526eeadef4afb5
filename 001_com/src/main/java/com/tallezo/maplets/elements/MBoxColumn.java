/*
 * Builds a vertical Swing panel for a column layout and fills it with the components of its child
 * cells. createJComponent creates the BoxLayout panel once and applies background, titled border,
 * enabled state, inset, visibility and spacing from the attributes. It then runs a LayoutTraversal
 * over its DOM element using the inner BoxColumnVisitor. The visitor skips elements that refer to
 * this column and passes every other visited element to addElement. addElement adds the referenced
 * component, wrapped in a scroll pane when the cell asks for one, with vertical struts placed
 * according to valign. spacing is read from the attributes before the traversal starts, because
 * addElement uses it.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.Visitor;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;

public class MBoxColumn extends AbstractJComponentGettableMElement implements SyntaxExportable, JComponentGettable {

    /**
     * Cached panel; it is null until the first createJComponent call assigns it.
     */
    JComponent theComponent = null;
    /**
     * NEVER is the default scroll policy in both directions. addElement compares each cell's
     * policies with these defaults to decide whether to wrap the cell in a scroll pane.
     */
    private static final int defaultCellHScroll = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
    private static final int defaultCellVScroll = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
    /**
     * These are overwritten for each cell in addElement and only hold meaning during that call.
     */
    private int cellHScroll, cellVScroll;
    
    /**
     * Height in pixels of the struts placed around cells. It stays 0 unless the spacing attribute
     * is non-empty.
     */
    int spacing = 0;

    private static final Category category = new Category("maplets.elements.MBoxColumn");

    /**
     * theComponent is assigned before any attribute is read. After a failure, a later call
     * therefore returns the panel built so far and does not rebuild it. Every exception is
     * rethrown as a ComponentAccessException carrying its message.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        TitledBorder border = null;
        Border inset = null;

        if (theComponent == null) {
            try {
                WMILogging.info(category, "MBoxColumn started JComponent creation.");
                theComponent = new JPanel();
                // Y_AXIS stacks children from top to bottom in the order addElement adds them.
                theComponent.setLayout(new BoxLayout(theComponent, BoxLayout.Y_AXIS));

                String backgroundAtt = getAttribute("background");
                if (ElementAttributes.isAttributeNonEmpty(backgroundAtt)) {
                    Color backgroundVal = ElementAttributes.stringToColor(backgroundAtt);
                    theComponent.setBackground(backgroundVal);
                }

                String borderAtt = getAttribute("border");
                if (ElementAttributes.isAttributeNonEmpty(borderAtt)) {
                    // A titled border is made only when border is true, and it uses the caption
                    // attribute as its title.
                    if (ElementAttributes.stringToBoolean(borderAtt)) {
                        String captionAtt = getAttribute("caption");
                        border = BorderFactory.createTitledBorder(captionAtt);
                    }
                }

                String enabledAtt = getAttribute("enabled");
                if (ElementAttributes.isAttributeNonEmpty(enabledAtt)) {
                    boolean enabledVal = ElementAttributes.stringToBoolean(enabledAtt);
                    theComponent.setEnabled(enabledVal);
                }
                
                String insetAtt = getAttribute("inset");
                if (ElementAttributes.isAttributeNonEmpty(insetAtt)) {
                    // A non-numeric inset throws NumberFormatException, which the outer catch
                    // wraps. For example "5" gives 5 pixels of empty space on every side.
                    int size = Integer.parseInt(insetAtt);
                    inset = BorderFactory.createEmptyBorder(size, size, size, size);
                }

                String visibleAtt = getAttribute("visible");
                if (ElementAttributes.isAttributeNonEmpty(visibleAtt)) {
                    boolean visibleVal = ElementAttributes.stringToBoolean(visibleAtt);
                    theComponent.setVisible(visibleVal);
                }
                
                String spacingAtt = this.getAttribute("spacing");
                if (ElementAttributes.isAttributeNonEmpty(spacingAtt)) {
                    // The spacing must be set here, before the traversal below, because addElement
                    // reads it for each strut.
                    spacing = Integer.parseInt(spacingAtt);                        
                }                
                
                // When both are present, the titled border is on the outside and the inset padding
                // is inside it. With only one present, that one is used alone.
                if (inset != null) {
                    if (border != null) {
                        theComponent.setBorder(BorderFactory.createCompoundBorder(border, inset));
                    } else {
                        theComponent.setBorder(inset);
                    }
                } else if (border != null) {
                    theComponent.setBorder(border);
                }

                WMILogging.info(category, "Started MBoxColumn traversal.");
                // The traversal fills the panel through BoxColumnVisitor.visitElementPre, which
                // calls addElement for each element it does not skip.
                new LayoutTraversal(new BoxColumnVisitor(this.getMapletContext())).traverse(getElement());
                WMILogging.info(category, "Finished MBoxColumn traversal.");

                WMILogging.info(category, "MBoxColumn finished JComponent creation.");
            } catch (Exception e) {
                throw new ComponentAccessException(e.getLocalizedMessage());
            }
        }
        return theComponent;
    }

    /**
     * Compares by identity. null, another MBoxColumn, or an element of any other type gives false.
     */
    private boolean isLocal(Object other) {
        if (other instanceof MBoxColumn) {
            return other == MBoxColumn.this;
        } else {
            return false;
        }
    }

    /**
     * Visitor for the layout traversal. It resolves each visited DOM element through its reference
     * attribute in the context given at construction.
     */
    private class BoxColumnVisitor extends Visitor {

        private MapletContext mapletContext;

        public BoxColumnVisitor(MapletContext mapletContext) {
            this.mapletContext = mapletContext;
        }

        /**
         * Every exception raised here, including the one for a null element, is rethrown as a
         * LayoutException carrying its message.
         */
        public void visitElementPre(Element element) throws LayoutException {
            try {
                WMILogging.info(category, "visitorElementPre processing " + element.getNodeName() + ".");
                if (element != null) {
                    /* Ensure we are not a local element. */
                    MapletElement localElement = mapletContext.getElement(element.getAttribute("reference"));
                    // An element whose reference resolves to this column is skipped, so the column
                    // is never added into its own panel.
                    if (isLocal(localElement)) {
                        return;
                    }
                    addElement(element);
                } else {
                    throw new LayoutException("Attempted to visit a null element.");
                }
                WMILogging.info(category, "visitorElementPre processing " + element.getNodeName() + " finished.");
            } catch (Exception e) {
                throw new LayoutException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * The component comes from the element named by the cell's reference attribute. The cell's own
     * hscroll, vscroll and valign attributes then decide how it is wrapped and where struts go.
     * Every failure is rethrown as a LayoutException.
     */
    private void addElement(Element element) throws LayoutException {
        // For now, default to CENTER if the VAlign attribute isn't defined.
        ElementAttributes.VAlign vAlign = ElementAttributes.VAlign.CENTER;

        try {
            MapletElement referencedNode = getMapletContext().getElement(element.getAttribute("reference"));
            Debug.assert_(referencedNode instanceof JComponentGettable);
            if (referencedNode instanceof JComponentGettable) {
                /* Get the component for the referenced node. */
            	JComponent comp = ((JComponentGettable) referencedNode).getJComponent();

            	// An empty attribute resets the policy to the default, so no value is carried over
            	// from the previous cell.
            	String hScrollAtt = element.getAttribute("hscroll");
                if (ElementAttributes.isAttributeNonEmpty(hScrollAtt)) {
                    cellHScroll = ElementAttributes.stringToHScroll(hScrollAtt, defaultCellHScroll);
                } else {
                	cellHScroll = defaultCellHScroll;
                }

                String vScrollAtt = element.getAttribute("vscroll");
                if (ElementAttributes.isAttributeNonEmpty(vScrollAtt)) {
                    cellVScroll = ElementAttributes.stringToVScroll(vScrollAtt, defaultCellVScroll);
                } else {
                	cellVScroll = defaultCellVScroll;
                }
                
                String vAlignAtt = element.getAttribute("valign");
                if (ElementAttributes.isAttributeNonEmpty(vAlignAtt)) {
                    vAlign = ElementAttributes.stringToVAlign(vAlignAtt);
                }
                
                // Bottom and center cells get a strut above them, and top and center cells get one
                // below. With spacing 5 and three center cells, each cell has 5 pixels above and
                // below, giving 10 pixels between neighbouring cells.
                if (vAlign == ElementAttributes.VAlign.BOTTOM || vAlign == ElementAttributes.VAlign.CENTER) {
                    /* Force cell to be pushed to the bottom or center by adding a glue/strut to expand. */
                    theComponent.add(Box.createVerticalStrut(spacing));
                }
                
                // A cell is wrapped only when either policy differs from NEVER. For example
                // vscroll "as_needed" alone gives a scroll pane. The JScrollPane constructor takes
                // the vertical policy before the horizontal one.
                if (cellVScroll != defaultCellVScroll || cellHScroll != defaultCellHScroll) {
                	JScrollPane sp = new JScrollPane(comp, cellVScroll, cellHScroll);
                	theComponent.add(sp);
                } else {
                	theComponent.add(comp);
                }

                if (vAlign == ElementAttributes.VAlign.TOP || vAlign == ElementAttributes.VAlign.CENTER) {
                    theComponent.add(Box.createVerticalStrut(spacing));
                }
            } else {
                // The referenced element cannot supply a component, so it cannot be placed in this
                // column.
                throw new LayoutException("Cannot add element " + element.getNodeName() + " to layout.");
            }
        } catch (Exception e) {
            throw new LayoutException(e.getLocalizedMessage());
        }
    }

    public String getAbbreviatedName() {
        return "BoxColumn";
    }

    /**
     * Descriptors for the attributes this column accepts. halign, hscroll, valign and vscroll are
     * listed here as well as being read from each cell's element in addElement.
     */
    public Attribute[] getAttributes() {
        return new Attribute[] {
                new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
                new Attribute("border", "truefalse", null, 1, null, "false"),
                new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("inset", "nonnegint", null, 1, null, "5"),
                new Attribute("halign", "{identical(left), identical(center), identical(right)}", null, 1, null, null),
                new Attribute("hscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never"),
                new Attribute("spacing", "nonnegint", null, 1, null, "5"),
                new Attribute("valign", "{identical(top), identical(center), identical(bottom)}", null, 1, null, null),                
                new Attribute("visible", "truefalse", null, 1, null, "true"),
                new Attribute("vscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never")
        };
    }

    /**
     * Only LayoutAddable elements may appear inside a column.
     */
    public Content getContent() {
        Content ret = new Content() {
            public String[] getContentList() {
                return new String[] { "com.tallezo.maplets.elements.LayoutAddable" };
            }
        };
        return ret;
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-BoxColumn";
    }

    /**
     * Returning null means no clean-up procedure is named for a box column.
     */
    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[] { "swing" };
    }
}
