package com.tallezo.maplets.elements;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Provides non-null implementations of glue for use by the Maplets
 * system when creating the application window.
 */
class Glue extends JComponent
{

    // Internal glue types.
    private static final int HOR = 0;

    private static final int VER = 1;

    private static final int GLU = 2;

    private static final int MIN_GLUE_DIM = 0;


    // Private constructor
    private Glue( int type )
    {
        // Zero minimum and preferred size, with Short.MAX_VALUE as the maximum in the stretchable
        // direction, lets a box layout give this glue any spare space without it claiming room of
        // its own.
        setMinimumSize( new Dimension( MIN_GLUE_DIM, MIN_GLUE_DIM ) );
        setPreferredSize( new Dimension( MIN_GLUE_DIM, MIN_GLUE_DIM ) );
        // A type outside HOR, VER and GLU leaves the component's default maximum size.
        switch ( type ) {
            case ( HOR ) : {
                setMaximumSize( new Dimension( Short.MAX_VALUE, MIN_GLUE_DIM ) );
                break;
            }
            case ( VER ) : {
                setMaximumSize( new Dimension( MIN_GLUE_DIM, Short.MAX_VALUE ) );
                break;
            }
            case ( GLU ) : {
                setMaximumSize( new Dimension( Short.MAX_VALUE, Short.MAX_VALUE ) );
                break;
            }
        }
    }


    /**
     * This factory method creates flexible glue instances.
     * The minimum and preferred sizes are zero, and the maximum
     * size in both dimensions is the maximum short value.
     *
     * @return A glue instance.
     */
    public static Glue createGlue()
    {
        return new Glue( GLU );
    }

    /**
     * Flexible vertical glue
     *
     * @return vertical glue
     */
    public static Glue createVerticalGlue()
    {
        return new Glue( VER );
    }

    /**
     * Flexible horizontal glue
     *
     * @return horizontal glue
     */
    public static Glue createHorizontalGlue()
    {
        return new Glue( HOR );
    }

    /**
     * Shared instances. A Swing component has only one parent, so adding one of these to a second
     * container removes it from the first.
     */
    public static final Glue HGLUE = createHorizontalGlue();

    public static final Glue VGLUE = createVerticalGlue();

    public static final Glue GLUE = createGlue();


    /**
     * Fills the current clip bounds with pink whenever the glue is painted.
     */
    public void paint( Graphics g )
    {
        g.setColor( Color.pink );
        g.fillRect( 0, 0, (int) g.getClipBounds().getWidth(), (int) g.getClipBounds().getHeight() );
    }

    /*
     * Set this to false to completely disable the glues in the Maplets system.
     */
    final static boolean useGlue = true;
}
