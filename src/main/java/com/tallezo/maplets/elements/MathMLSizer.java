package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.welmefen.app.DEquationFactory;
import com.tallezo.welmefen.app.EquationOptions;
import com.tallezo.welmefen.app.EquationProvider;
import com.tallezo.welmefen.constants.AttributeConstants;

import java.awt.Frame;

/**
* Computes the display size of a MathML equation.
*/
public class MathMLSizer extends AbstractMCommand
    implements ParameterGettable, AttributeConstants
{
    // debugging stuff
    private static final Category category = new Category("maplets.elements.MathMLSizer");

    // display panel parameters
    int height,width;
    int padding;
    String align, valign, eq;
    int pointsize;
    boolean linebreak;
	EquationOptions opts;
	EquationProvider equation;

    public MathMLSizer() //constructor
    {
        padding = 0;
		opts = new EquationOptions();
    }


    // This is where the parameters of the element are set
    public void execute() {
		
        WMILogging.debug(category,"called execute()");
        // temporary frame used to align equation
        Frame temp = new Frame();
        // The frame is only a host for the equation provider; it is sized 0x0 and disposed once
        // the size has been read.
        temp.setSize(0,0);
        temp.setVisible(true);

        // scale factor from 68 dpi to the screen resolution
        float screen = temp.getToolkit().getScreenResolution();
        // Dividing by 68 gives the factor that maps the equation's measured size to screen pixels,
        // e.g. a 96 dpi screen gives 96/68, about 1.41.
        screen /= 68;

        // read in attributes
        width = Integer.valueOf(getAttribute("width")).intValue();
        height = Integer.valueOf(getAttribute("height")).intValue();
        padding = Integer.valueOf(getAttribute("padding")).intValue();
        align = getAttribute("align");
        valign = getAttribute("valign");
        pointsize = Integer.valueOf(getAttribute("pointsize")).intValue();
        linebreak = ElementAttributes.stringToBoolean(getAttribute("linebreak"),false);
        eq = getAttribute("mathml");

        // set up equation
		opts.setAlign(align);
		opts.setVAlign(valign);
		opts.setPadding(padding);
		opts.setPointsize(pointsize);
		opts.setFullSize(true);
        try {
            equation = DEquationFactory.instantiateEquationProvider(eq, opts, temp);
			// Only an equation wider than the requested width is re-laid out; a narrower one keeps
			// its full natural size.
			if((int)(equation.getEquationSize().getWidth()) > width) {
				// too wide: break lines at the requested width
				opts.setFullSize(false);
				// Full size is turned off and the height reset so that the break width alone
				// decides the new layout.
				opts.setHeight(0);
				opts.setBreakWidth(width);
				equation.updateProperties(opts);
			}
        } catch(Exception e) {
            WMILogging.debug(category,"could not create equation: "+e);
            temp.dispose();
            return;
        }

        // get height and width
        width = (int)(screen*equation.getEquationSize().getWidth());
        height = (int)(screen*equation.getEquationSize().getHeight());
        // The temporary frame is not disposed if any earlier line throws.
        temp.dispose();
	}

    // Get specific parameters
    public String getParameter( String param) 
    {
        String result = null;
        // Names are matched case-insensitively; an unknown name returns a message string, not
        // null.
        if (param.toLowerCase().equals("height")) { result = Integer.toString(height); }
        else if (param.toLowerCase().equals("width")) { result = Integer.toString(width); }
        else { result = "parameter '"+param+"' does not exist"; }
    
        return result;
    }


    // return the type of the element
    public static String getAbbreviatedName() {
        return "MathMLSizer";
    }

    // parameters this element uses (status 1: implied)
    public static Attribute[] getAttributes() {
        // Status 1 marks every attribute as implied, so none of them is required.
        return new Attribute[] {
            new Attribute("align","string",null,1,null,null),
            new Attribute("height","posint",null,1,null,null),
            new Attribute("linebreak","truefalse",null,1,null,null),
            new Attribute("mathml","string",null,1,null,null),
            new Attribute("padding","integer",null,1,null,null),
            new Attribute("pointsize","posint",null,1,null,null),
            new Attribute("reference",null,"ID",1,null,null),
            new Attribute("valign","string",null,1,null,null),
            new Attribute("width","posint",null,1,null,null),
        };
    }

    // elements that it can include
    public static Content getContent() {
        return new Content() {
            // array of class types that can be held as children of
            //   this object.
            public String[] getContentList() {
                // A null list means this element holds no child elements.
                return null;
            }
        };
    }
    public static String getMapleProcedure() { return null; }
    public static String getMapleCleanUpProcedure() { return null; }
    public static String[] getPresentations() { return new String[] { "swing" }; }
}
