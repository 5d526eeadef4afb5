package com.tallezo.maplets.elements;

import com.tallezo.maplets.ADMLInterpreter.ADMLTraversal;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.elements.util.ComponentDisposal;
import com.tallezo.maplets.xml.MapletXmlElement;

import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * AbstractMLayout is a partial implementation of the interface: {@link MapletElement}.
 * 
 * This provides a template on which layout {@link MapletElement} objects may be built.
 * A method to create the actual Swing component, a method to process the children, and 
 * a method to dispose the component are all provided.  <b>initPanel</b> must
 * be correctly defined. Also, <b>getLocalReference</b>
 * must return the correct reference type.
 */
public abstract class AbstractMLayout
extends AbstractJComponentGettableMElement
{
    /** {@link JPanel} object. */
    protected JPanel thePanel;
    /** {@link LayoutManager} object. */
    protected LayoutManager layout;
    /**
     * Creates an AbstractMLayout object.
     */
    protected
    AbstractMLayout()
    {}
    /**
     * Implementation of the {@link AbstractJComponentGettableMElement#createJComponent()} method.
     * 
     * This method does *not* cache the results.
     * 
     * @return the {@link JComponent}
     * @throws ComponentAccessException this exception is thrown when the {@link JComponent} could not be created.
     */
    public
    JComponent createJComponent()
        throws ComponentAccessException
    {
        // The order matters. initPanel must assign thePanel before any attribute is applied, and
        // children are added last so they land in the configured panel.
        try
        {
            // First instantiate the panel
            this.initPanel();

            // Implement other parts of the swing API
            Border border = null;
            TitledBorder titledBorder = null;
            Font font = null;
            
            String attribute = this.getAttribute( "background" );
            if ( ElementAttributes.isAttributeNonEmpty(attribute) )
            {
                this.thePanel.setBackground ( ElementAttributes.stringToColor( attribute ));
            }
            attribute = this.getAttribute( "border" );
            if ( ElementAttributes.isAttributeNonEmpty(attribute) )
            {
                if ( ElementAttributes.stringToBoolean( attribute ))
                {
                    // The caption is read without a non-empty check; an absent caption still
                    // produces a titled border.
                    attribute = this.getAttribute( "caption" );
                    titledBorder = BorderFactory.createTitledBorder( attribute );
                    
                    attribute = this.getAttribute( "font" );
                    if ( ElementAttributes.isAttributeNonEmpty(attribute) )
                    {
                        font = ElementAttributes.elementToFont ( this.getMapletContext(), attribute );
                        titledBorder.setTitleFont ( font );
                    }
                }
            }
            
            attribute = this.getAttribute( "enabled" );
            if ( ElementAttributes.isAttributeNonEmpty(attribute) )
            {
                this.thePanel.setEnabled ( ElementAttributes.stringToBoolean( attribute ));
            }
            // A non-numeric inset throws NumberFormatException, which is wrapped below. For
            // example, "5" gives a 5-pixel empty border on every side.
            attribute = this.getAttribute( "inset" );
            if ( ElementAttributes.isAttributeNonEmpty(attribute) )
            {
                int inset = Integer.parseInt( attribute );
                border = BorderFactory.createEmptyBorder( inset, inset, inset, inset );
            }
            attribute = this.getAttribute( "visible" );
            if ( ElementAttributes.isAttributeNonEmpty(attribute) )
            {
                this.thePanel.setVisible ( ElementAttributes.stringToBoolean( attribute ));
            }
            
            // With both borders, the titled border is outside and the inset is inside: the title
            // frames the padded content.
            if ( border != null )
            {
                if ( titledBorder != null )
                {
                    this.thePanel.setBorder ( BorderFactory.createCompoundBorder( titledBorder, border ));
                }
                else
                {
                    this.thePanel.setBorder ( border );
                }
            }
            else
            {
                if ( titledBorder != null )
                {
                    this.thePanel.setBorder ( titledBorder );
                }
            }
            
            // The tree lock is held while the child visitor adds components, so the AWT hierarchy
            // is not laid out part-way through.
            synchronized ( this.thePanel.getTreeLock() )
            {
                this.processChildren();
            }
        }
        catch ( Exception x )
        {
            x.printStackTrace();
            throw new ComponentAccessException(x.getLocalizedMessage());
        }
        
        // Each call reinitialises and returns thePanel. Caching is done only by getJComponent().
        return this.thePanel;
    }
    /**
     * Initializes the main panel.
     */
    protected
    abstract void initPanel();
    /**
     * Returns a reference to this.
     * 
     * @return Return a reference to this.
     */
    protected
    abstract
    AbstractMLayout
    getLocalReference();
    /**
     * This method is called before any of the children are visited.
     * 
     * @param element the {@link MapletXmlElement} of the parent.
     */
    public
    abstract
    void
    preVisit( MapletXmlElement element )
        throws LayoutException;
    /**
     * This method is called after all the children have been visited.
     * 
     * @param element the {@link MapletXmlElement} of the parent.
     */
    public
    abstract
    void
    postVisit( MapletXmlElement element )
        throws LayoutException;
    /**
     * Processes all the children.
     */
    protected
    void processChildren()
        throws LayoutException
    {
        try
        {
            // The layout visitor receives getLocalReference(), so children are added to this
            // concrete layout.
            ADMLTraversal traversal = new ADMLTraversal ( new LayoutVisitor( this.getMapletContext(), this.getLocalReference() ));
    
            traversal.traverse( this.getElement() );
        }
        catch ( ElementCreationException x )
        {
            x.printStackTrace();
            throw new LayoutException(x.getLocalizedMessage());
        }
    }
    /**
     * Calls the super class and disposes this object.
     */
    public void dispose()
    {
        // The panel is disposed here, and the base class then disposes its cached reference to the
        // same panel.
        if ( this.thePanel != null )
        {
            ComponentDisposal.dispose( this.thePanel );
            this.thePanel = null;
        }
        this.layout = null;
    
        super.dispose();
    }
}
