package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.Visitor;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.Component;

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
 * MBoxLayout is a JPanel with a BoxLayout layout manager.
 *
 */
public class MBoxLayout extends AbstractMLayout implements ParameterGettable,
                                                   ParameterSettable, SyntaxExportable {

    private static final Category category = new Category("maplets.elements.MBoxLayout");
    private JPanel thePanel = null;
    private boolean isVert = false;
    int spacing = 0;
    
    private static final int defaultCellHScroll=JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
    private static final int defaultCellVScroll=JScrollPane.VERTICAL_SCROLLBAR_NEVER;
    private int cellHScroll;
    private int cellVScroll;

    /**
     * Checks whether the given object is this layout.
     *
     * @param o The object to compare
     * @return True if the object is this layout.
     */
    private boolean isLocal(Object o) {
        if (o instanceof MBoxLayout) {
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

        // The panel is built once and cached. Later calls return the same panel without reading
        // the attributes again or re-adding children.
        if (thePanel == null) {

            WMILogging.info(category, "Layout started JComponent creation." );
            try {

                thePanel = new JPanel();
                // X_AXIS is installed first so that a missing or false "vertical" attribute still
                // leaves a horizontal box.
                thePanel.setLayout(new BoxLayout(thePanel, BoxLayout.X_AXIS)); // X_AXIS default
                
                // For all the attributes that need parsing, but are global,
                // do them here

                String isVertical = getAttribute("vertical");
                if (ElementAttributes.isAttributeNonEmpty(isVertical)) {
                    isVert = ElementAttributes.stringToBoolean(isVertical, false);
                    if (isVert) {
                        thePanel.setLayout(new BoxLayout(thePanel, BoxLayout.Y_AXIS));
                    }           
                }
                
                // inset is read twice: here it is only parsed, below it builds the border
                String inset = getAttribute("inset");
                if ( ElementAttributes.isAttributeNonEmpty(inset) )
                {
                    // The parse result is discarded, so this only makes a non-numeric inset fail
                    // early with a NumberFormatException, which the catch below turns into a
                    // ComponentAccessException.
                    int insetValue = Integer.parseInt(inset);
                }

               String background = getAttribute("background");
                if (ElementAttributes.isAttributeNonEmpty(background)) {
                    thePanel.setBackground(ElementAttributes.stringToColor(background));
                }

                String border = getAttribute("border");
                if (ElementAttributes.isAttributeNonEmpty(border)) {
                    if (ElementAttributes.stringToBoolean(border)) {
                        titledBorder = BorderFactory.createTitledBorder(getAttribute("caption"));
                    }
                }

                String enabled = getAttribute("enabled");
                if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                    thePanel.setEnabled(ElementAttributes.stringToBoolean(enabled));
                }

                // Only this second read of "inset" builds the empty border; an absent inset leaves
                // no padding.
                String inset2 = getAttribute("inset");
                if (ElementAttributes.isAttributeNonEmpty(inset2)) {
                    int insetValue = Integer.parseInt(inset2);
                    etchBorder = BorderFactory.createEmptyBorder(insetValue, insetValue, insetValue, insetValue);
                }
                                
                String spaceStr = getAttribute("spacing");
                if (ElementAttributes.isAttributeNonEmpty(spaceStr)) {
                    // spacing must be set before the traversal below, because addElement reads it
                    // for every strut. It defaults to 0, so with no "spacing" attribute the struts
                    // take no space.
                    spacing = Integer.parseInt(spaceStr);
                }
                   
                String visible = getAttribute("visible");
                if ( ElementAttributes.isAttributeNonEmpty(visible) )
                {
                       thePanel.setVisible(ElementAttributes.stringToBoolean(visible));
                }

                // When both borders exist, the titled border is outside and the empty inset border
                // is inside, so the inset is padding between the caption frame and the children.
                if (etchBorder != null) {
                    if (titledBorder != null) {
                        thePanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, etchBorder));
                    } else {
                        thePanel.setBorder(etchBorder);
                    }
                } else if (titledBorder != null) {
                    thePanel.setBorder(titledBorder);
                }

                WMILogging.info(category, "Layout started layout traversal." );
                // The traversal visits this layout's element and its descendants. LayoutVisitor
                // skips the layout node itself and adds every other visual element to thePanel.
                LayoutTraversal layoutTraversal = new LayoutTraversal(new LayoutVisitor(getMapletContext()));
                layoutTraversal.traverse(getElement());
                WMILogging.info(category, "Layout finished layout traversal." );
                WMILogging.info(category, "Layout finished JComponent creation." );
            } catch (Exception ex) {
                WMILogging.info(category, ex.toString());
                throw new ComponentAccessException(ex.getLocalizedMessage());
            }
        }
        return thePanel;
    }

    /** 
     * Sets the various layout manager hints and adds the component to the layout
     *
     * @param element The element which we are laying out
     * @exception LayoutException Thrown when the operation fails.
     */
    private void addElement(Element element) throws LayoutException {
        try {
            ElementAttributes.VAlign vAlign = ElementAttributes.VAlign.CENTER;
            ElementAttributes.HAlign hAlign = ElementAttributes.HAlign.CENTER;

            // The DOM element only carries a "reference" id. The actual MapletElement, and through
            // it the Swing component, is looked up in the maplet context.
            MapletElement theElement = getMapletContext().getElement(element.getAttribute("reference"));

            String hAlignment = element.getAttribute("halign");
            if (ElementAttributes.isAttributeNonEmpty(hAlignment)) {
                hAlign = ElementAttributes.stringToHAlign(hAlignment);
            }
            
            // cellHScroll and cellVScroll are fields, but they are reset for every child, so one
            // child's policy never carries over to the next.
            String HScroll = element.getAttribute("hscroll");
            if (ElementAttributes.isAttributeNonEmpty(HScroll)) {
                cellHScroll = ElementAttributes.stringToHScroll(HScroll,defaultCellHScroll);
            } else {
                cellHScroll = defaultCellHScroll;
            }

            String vAlignment = element.getAttribute("valign");
            if (ElementAttributes.isAttributeNonEmpty(vAlignment)) {
                vAlign = ElementAttributes.stringToVAlign(vAlignment);
            }


            String VScroll = element.getAttribute("vscroll");
            if (ElementAttributes.isAttributeNonEmpty(VScroll)) {
                cellVScroll = ElementAttributes.stringToVScroll(VScroll,defaultCellVScroll);
            } else {
                cellVScroll = defaultCellVScroll;
            }            
            
            // The assertion and the instanceof test duplicate each other. Without assertions
            // enabled, a non-visual element still ends in a LayoutException.
            Debug.assert_(theElement instanceof JComponentGettable);

            if (theElement instanceof JComponentGettable) {
                JComponent component = ((JComponentGettable) theElement).getJComponent();
                Debug.assert_(component instanceof Component);

                // In a vertical box a strut goes before the component for bottom or center
                // alignment. Otherwise halign decides, even in a vertical box, and then a
                // horizontal strut is added. With center alignment both sides get a strut, so
                // spacing 5 puts 10 pixels between neighbouring centred children.
                if (isVert && (vAlign == ElementAttributes.VAlign.BOTTOM || vAlign == ElementAttributes.VAlign.CENTER)) {
                    thePanel.add(Box.createVerticalStrut(spacing));
                } else if (hAlign == ElementAttributes.HAlign.RIGHT || hAlign == ElementAttributes.HAlign.CENTER) {
                    thePanel.add(Box.createHorizontalStrut(spacing));
                }
                
                // A child is wrapped in a scroll pane only when either scroll policy differs from
                // "never". Note that JScrollPane takes the vertical policy first.
                if (cellHScroll != defaultCellHScroll || cellVScroll != defaultCellVScroll) {
                    JScrollPane jsp = new JScrollPane(component, cellVScroll, cellHScroll);
                    thePanel.add(jsp);                    
                } else {
                thePanel.add(component);
                }

                // This mirrors the leading strut: top or center alignment in a vertical box adds a
                // trailing vertical strut, otherwise left or center alignment adds a horizontal
                // one.
                if (isVert && (vAlign == ElementAttributes.VAlign.TOP || vAlign == ElementAttributes.VAlign.CENTER)) {
                    thePanel.add(Box.createVerticalStrut(spacing));
                } else if (hAlign == ElementAttributes.HAlign.LEFT || hAlign == ElementAttributes.HAlign.CENTER) {
                    thePanel.add(Box.createHorizontalStrut(spacing));
                }

            } else {
                throw new LayoutException("Cannot add element " + element.getNodeName() + " to BoxLayout.");
            }
        } catch (Exception ex) {
            throw new LayoutException(ex.getLocalizedMessage());
        }
    }

    /**
     * This layout has no parameters, so an empty string is always returned.
     *
     * @param parameterName The parameter name.
     * @return An empty string.
     */
    public String getParameter(String parameterName) {
        // The empty string is returned for every name, including names that were never set.
        return "";
    }

    /**
     * This layout has no parameters, so this does nothing.
     *
     * @param theParameter The parameter name.
     * @param value The parameter value.
     */
    public void setParameter(String theParameter, String value) {

    }

    /**
     * This class is a visitor class to add elements to the BoxLayout
     * layout.
     *
     * @see Visitor
     */
    private class LayoutVisitor extends Visitor {

        private MapletContext mapletContext;

        public LayoutVisitor(MapletContext mapletContext) {
            this.mapletContext = mapletContext;
        }

        /**
         * This method is for layout elements only, so responds to
         * elements which are JComponentGettable.  This should be the
         * case for all children since they must have passed through
         * a containment test to get here.
         *
         * @param element The element as input
         * @throws LayoutException If this element is not a subclass of
         * the JComponentGettable interface
         * @throws ElementNotFoundException Thrown when the element does
         * not have a corresponding MapletElement associated with it.
         */
        public void visitElementPre(Element element) throws LayoutException, ElementNotFoundException {
            if (element != null) {
                String nodeName = element.getNodeName();
                MapletElement theElement = MBoxLayout.this.getMapletContext().getElement(element.getAttribute("reference"));
                try {
                    // The layout's own node is matched by name, either fully qualified or short,
                    // and is only logged. Every other element must supply a component or the
                    // traversal fails.
                    if (nodeName.equals("com.tallezo.maplets.elements.MBoxLayout") || nodeName.equals("MBoxLayout")) {
                        WMILogging.info(category, "PreTraversing MBoxLayout.");
                    } else if (theElement instanceof JComponentGettable) {
                        WMILogging.info(category, "PreTraversing " + nodeName + ".");
                        MBoxLayout.this.addElement(element);
                    } else {
                        throw new LayoutException("Cannot add non-visual element " + nodeName + " in layout.");
                    }
                } catch (Exception ex) {
                    throw new LayoutException(ex.getLocalizedMessage());
                }
            } else {
                throw new LayoutException("Attempted to visit a null element.");
            }
        }
    }


    public String getAbbreviatedName() {
        return "BoxLayout";
    }


    public Attribute[] getAttributes() {
        // This attribute list does not include "spacing", "enabled", "halign" or "valign",
        // although createJComponent and addElement read them.
        return new Attribute[] {
            new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
            new Attribute("border", "truefalse", null, 1, null, "false"),
            new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("inset", "nonnegint", null, 1, null, "5"),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("vertical", "truefalse", null, 1, null, "false"),
            new Attribute("visible", "truefalse", null, 1, null, "true")
        };
    }



    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // Only elements that provide a Swing component may appear as children.
                return new String[] {"com.tallezo.maplets.elements.JComponentGettable"};
            }
        };
    }


    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-BoxLayout";
    }

    public String getMapleCleanUpProcedure() {
        return null; // no clean up procedure
    }

    public String[] getPresentations() {
        return new String[] {"swing"};
    }



}
