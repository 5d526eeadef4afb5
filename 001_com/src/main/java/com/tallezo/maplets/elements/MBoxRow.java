/*
 * Builds a Swing panel that lays child components out left to right with a BoxLayout, and
 * describes the row's syntax for export. createJComponent builds the panel once and caches it,
 * applying the row's own attributes. It then runs a LayoutTraversal from the row's element with
 * BoxRowVisitor, which skips the row itself and hands every other visited element to addElement.
 * addElement appends that child's component, in a scroll pane when its scroll hints differ from
 * the defaults, with struts around it. addElement relies on theComponent and spacing, so the panel
 * and spacing are set before the traversal starts.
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;

/**
 * The MBoxRow is a JPanel with a BoxLayout layout manager.
 *
 */
public class MBoxRow extends AbstractJComponentGettableMElement implements SyntaxExportable, JComponentGettable {


    /**
     * Null until the first createJComponent call; addElement adds children straight into it, so it
     * must exist before the traversal runs.
     */
    JComponent theComponent = null; // cached component
    /**
     * A child is wrapped in a JScrollPane only when one of its hints differs from these "never"
     * policies.
     */
    private static final int defaultCellHScroll=JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
    private static final int defaultCellVScroll=JScrollPane.VERTICAL_SCROLLBAR_NEVER;
    /**
     * Per-child scroll policies, overwritten by every addElement call, so they only hold
     * meaningful values during that call.
     */
    private int cellHScroll;
    private int cellVScroll;
    /**
     * Width in pixels of the struts placed beside each child; it stays 0 when the "spacing"
     * attribute is absent, which gives zero-width struts.
     */
    int spacing = 0;

    private final static Category category = new Category("maplets.elements.MBoxRow");

    /**
     * Checks whether the given object is this row.
     *
     * @param o The object to compare
     * @return True if the object is this row.
     */
    private boolean isLocal(Object o) {
        // An identity check, so the visitor can recognise the row's own element among the elements
        // it visits.
        if (o instanceof MBoxRow) {
            return (o == this);
        }
        return false;
    }

    /**
     * This method begins a tree traversal to place all the MElements which
     * are children into the layout manager.
     *
     * @return The layout, with all children in it.
     * @throws ComponentAccessException if there is any problems getting
     *         the required components from the children elements
     */
    public JComponent createJComponent() throws ComponentAccessException {
        Border etchBorder = null;
        TitledBorder titledBorder = null;

        // Only the first call builds the panel; later calls return the cached one without
        // re-reading any attribute.
        if (theComponent == null) {

            try {

                WMILogging.info(category, "MBoxRow started JComponent creation." );                
                
                theComponent = new JPanel();
                // X_AXIS places children left to right in the order the traversal visits them.
                theComponent.setLayout(new BoxLayout(theComponent, BoxLayout.X_AXIS)); // X_AXIS default

                String background = getAttribute("background");
                if (ElementAttributes.isAttributeNonEmpty(background)) {
                    theComponent.setBackground(ElementAttributes.stringToColor(background));
                }

                // A titled border is made only when "border" parses as true, and its text comes
                // from "caption".
                String border = getAttribute("border");
                if (ElementAttributes.isAttributeNonEmpty(border)) {
                    if (ElementAttributes.stringToBoolean(border)) {
                        titledBorder = BorderFactory.createTitledBorder(getAttribute("caption"));
                    }
                }

                String enabled = getAttribute("enabled");
                if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                    theComponent.setEnabled(ElementAttributes.stringToBoolean(enabled));
                }
                
                // The inset becomes an empty border of equal width on every side; for example "5"
                // gives 5 pixels. A non-numeric value makes parseInt throw, which the catch below
                // turns into a ComponentAccessException.
                String insetString = getAttribute("inset");
                if ( ElementAttributes.isAttributeNonEmpty(insetString) )
                {
                    int inset = Integer.parseInt(insetString);                    
                    etchBorder = BorderFactory.createEmptyBorder(inset,inset,inset,inset);
                }
                
                String visible = getAttribute("visible");
                if ( ElementAttributes.isAttributeNonEmpty(visible) )
                {
                       theComponent.setVisible(ElementAttributes.stringToBoolean(visible));
                }
                
                // Read before the traversal so that the struts added by addElement use this width.
                String spaceStr = getAttribute("spacing");
                if (ElementAttributes.isAttributeNonEmpty(spaceStr)) {
                    spacing = Integer.parseInt(spaceStr);
                }
                                
                // With both borders set, the titled border goes outside and the empty inset
                // inside; for example, border=true with inset=5 draws the titled frame with 5
                // pixels of padding inside it.
                if (etchBorder != null) {
                    if (titledBorder != null) {
                        theComponent.setBorder(BorderFactory.createCompoundBorder(titledBorder, etchBorder));
                    } else {
                        theComponent.setBorder(etchBorder);
                    }
                } else if (titledBorder != null) {
                    theComponent.setBorder(titledBorder);
                }         

                WMILogging.info(category, "Started MBoxRow traversal." );
                // The traversal starts at this row's own element, which is why the visitor must
                // skip it.
                LayoutTraversal layoutTraversal = new LayoutTraversal(new BoxRowVisitor(getMapletContext()));
                layoutTraversal.traverse(getElement());
                WMILogging.info(category, "Finished MBoxRow traversal." );
                WMILogging.info(category, "MBoxRow finished JComponent creation." );
            } catch (Exception ex) {
                // Only the message is kept. theComponent was assigned before the attributes were
                // read, so it stays set after a failure and a later call returns the panel as
                // built so far.
                throw new ComponentAccessException(ex.getLocalizedMessage());
            }
        }

        return theComponent;
    }

     /**
     * This class handles the visitation process for
     * the MBoxRow.
     *
     */
    private class BoxRowVisitor extends Visitor {

        private MapletContext mapletContext;

        public BoxRowVisitor(MapletContext mapletContext) {
            this.mapletContext = mapletContext;
        }

        /**
         * Adds every visited element other than this row itself
         * to the row.
         *
         * @param element The element as input
         * @throws LayoutException If the element cannot be added
         */
        public void visitElementPre(Element element) throws LayoutException {
            try {
                WMILogging.info(category, "visitorElementPre processing " + element.getNodeName() + ".");
                if (element != null) {
                    MapletElement theElement = mapletContext.getElement(element.getAttribute("reference"));
                    // The root of the traversal is the row itself; it is skipped here rather than
                    // added as one of its own children.
                    if (isLocal(theElement)) { // if this is local, don't visit
                        return;
                    }
                    addElement(element);
                    WMILogging.info(category, "visitorElementPre processing " + element.getNodeName() + " finished." );                    
                } else {
                    throw new LayoutException("Attempted to visit a null element.");
                }
            } catch (Exception ex) {
                // Any failure, including one from addElement or a child's getJComponent, is
                // rethrown as a LayoutException carrying only the original message.
                throw new LayoutException(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Sets the various layout manager hints and adds the component to the layout
     *
     * @param element The element which we are laying out
     * @exception LayoutException Thrown when the operation fails.
     */
    private void addElement(Element element) throws LayoutException {
        // Without an "halign" attribute the child counts as centered and gets a strut on both
        // sides.
        ElementAttributes.HAlign hAlign = ElementAttributes.HAlign.CENTER;
        try {
            MapletElement theElement = getMapletContext().getElement(element.getAttribute("reference"));
            // The assertion only reports the problem; the if below still throws a LayoutException
            // for an element that is not JComponentGettable.
            Debug.assert_(theElement instanceof JComponentGettable);

            if (theElement instanceof JComponentGettable) {
                JComponent component = ((JComponentGettable) theElement).getJComponent();
                
                // The policies are reset to the defaults when the attribute is missing, so one
                // child's scroll setting never carries over to the next child.
                String HScroll = element.getAttribute("hscroll");
                if (ElementAttributes.isAttributeNonEmpty(HScroll)) {
                    cellHScroll = ElementAttributes.stringToHScroll(HScroll,defaultCellHScroll);
                } else {
                    cellHScroll = defaultCellHScroll;
                }

                String VScroll = element.getAttribute("vscroll");
                if (ElementAttributes.isAttributeNonEmpty(VScroll)) {
                    cellVScroll = ElementAttributes.stringToVScroll(VScroll,defaultCellVScroll);
                } else {
                    cellVScroll = defaultCellVScroll;
                }
                
                String hAlignString = element.getAttribute("halign");
                if ( ElementAttributes.isAttributeNonEmpty( hAlignString ) ) {
                    hAlign = ElementAttributes.stringToHAlign(hAlignString);
                }

                // Worked case with spacing 5: right gives a 5-pixel gap before the child only,
                // left gives one after it only, and center gives both. Two centered neighbours
                // therefore end up 10 pixels apart.
                if (hAlign == ElementAttributes.HAlign.RIGHT || hAlign == ElementAttributes.HAlign.CENTER) {
                     theComponent.add(Box.createHorizontalStrut(spacing));
                 }
                
                // JScrollPane takes the vertical policy first and the horizontal one second.
                // Setting either hint to a non-default value wraps the child.
                if (cellHScroll != defaultCellHScroll || cellVScroll != defaultCellVScroll) {
                    JScrollPane jsp = new JScrollPane(component, cellVScroll, cellHScroll);
                    theComponent.add(jsp);
                } else {
                    theComponent.add(component);
                }
                
                if (hAlign == ElementAttributes.HAlign.LEFT || hAlign == ElementAttributes.HAlign.CENTER) {
                     theComponent.add(Box.createHorizontalStrut(spacing));
                 }                
            }else {
                throw new LayoutException("Cannot add element " + element.getNodeName() + " to layout.");
            }
        } catch (Exception ex) {
            throw new LayoutException(ex.getLocalizedMessage());
        }
    }


        public String getAbbreviatedName() {
            return "BoxRow";
        }

    /**
     * Declares the attributes exported for this element's syntax. The halign, hscroll and vscroll
     * names match the ones addElement reads from each child element.
     */
    public Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
            new Attribute("border", "truefalse", null, 1, null, "false"),
            new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("halign", "{identical(left), identical(center), identical(right)}", null, 1, null, null),
            new Attribute("hscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never"),
            new Attribute("inset", "nonnegint", null, 1, null, "5"),
            new Attribute("spacing", "nonnegint", null, 1, null, "5"),
            new Attribute("valign", "{identical(top), identical(center), identical(bottom)}", null, 1, null, null),
            new Attribute("visible", "truefalse", null, 1, null, "true"),
            new Attribute("vscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never")
        };
    }

    /**
     * Names the single interface type listed as this row's allowed content.
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return new String[] { "com.tallezo.maplets.elements.LayoutAddable" };
            }
        };
    }

      /**
       * The Maple procedure name exported for this element.
       */
      public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-BoxRow";
    }

  
    /**
     * Returning null means no clean-up procedure is exported.
     */
    public String getMapleCleanUpProcedure() {
        return null; // don't need a clean up procedure
    }

    /**
     * Swing is the only presentation listed.
     */
    public String[] getPresentations() {
        return new String[] {"swing"};
    }

}
