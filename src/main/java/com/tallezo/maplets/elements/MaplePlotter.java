package com.tallezo.maplets.elements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Renders a text graphics script of '|'- or newline-separated tokens (START, FRAME, LINE, POLYGON,
 * POINT, TEXT, END) and, when the script holds more than one frame, animates the frames with a
 * background thread.
 */
class MaplePlotter extends JComponent {
    
    // Plotter fields
    private String graphicsScript;
    private String[] gscripts;
    private Hashtable colorCache = new Hashtable(10);
    private Hashtable strokeCache = new Hashtable(10);
    private final BasicStroke hairLine = new BasicStroke(0.5f);
    private final BasicStroke pointSize = new BasicStroke(4.0f);;
    private final BasicStroke narrowLine = new BasicStroke(2.0f);;
    private int viewWidth; 
    private int viewHeight;
    private boolean highQuality = true;

    private static final String category = "maplets.elements.MPlotter";
    
    private static final int MPA_SYMBOL_CROSS = 1;
    private static final int MPA_SYMBOL_DIAMOND = 2;
    private static final int MPA_SYMBOL_BOX = 3;
    private static final int MPA_SYMBOL_CIRCLE = 4;
    private static final int MPA_SYMBOL_POINT = 5;

    private static final int MPA_LINESTYLE_SOLID = 1;
    private static final int MPA_LINESTYLE_DOTTED = 2;
    private static final int MPA_LINESTYLE_DASHED = 3;
    private static final int MPA_LINESTYLE_DASH_DOT = 4;

    private static final int ALIGN_TO_LEFT = 0x01;
    private static final int ALIGN_TO_RIGHT = 0x02;
    private static final int ALIGN_BELOW = 0x04;
    private static final int ALIGN_ABOVE = 0x08;

    private static final int minFontSize = 36;					// default font size of plots
        
    private Color bgcolor = Color.white; 
      
    private   Graphics2D g2d;
    private   Rectangle viewArea;

    // Animation fields
    protected int totalframes      = 1;                     // Number of frames stored.
    protected int displayedframe   = 1;                     // The current frame being displayed
    protected boolean restart      = false;                 // True if the next play starts again from the first frame
    protected boolean animation    = false;                 // True for animation viewing (instead of a single frame).                      
    protected boolean cyclic       = false;                 // True to wrap around at the ends instead of reversing.
    protected boolean continuous   = true;                  // Continuous movie mode. 
    protected long  animationdelay = 100;                   // Delay between frames in milliseconds.
    protected int   direction      = 1;                     // Direction that the frames are incrementing - Forward or Backwards
    private   TimerThread timerThread = null;           // The thread begins the animation cycle
    protected boolean paintInProgress = false;

    protected int clickedX = 0;                 // Last clicked X coordinate
    protected int clickedY = 0;                 // Last clicked Y coordinate

    protected MAction mouseaction;
    
    
    MaplePlotter() {
        graphicsScript = "";
    }

    MaplePlotter(String graphicsScript) {
        this.graphicsScript = graphicsScript;
        prepareScript();
    }
    
    public void setScript(String script) {
        this.setStop(true);                                 // stop the animation timer
        while (paintInProgress);
        graphicsScript = new String(script);
        prepareScript();                                    
        this.repaint();
        this.setPlay(true);                                 // resume the animation

    }
  
    public void setPlotBackground(Color bgcolor) {
        this.bgcolor = bgcolor;
        this.repaint();
    }

    public Color getPlotBackground() {
        return bgcolor;
    }

    public String getScript() {
        return graphicsScript;
    }

    /**
     * Clamps the delay to 100..5000 ms, so setDelay(20) gives 100 and setDelay(9000) gives 5000.
     */
    public void setDelay(int delay) {
        animationdelay = delay;
        if (animationdelay < 100) {
            animationdelay = 100;
        }
        if (animationdelay > 5000) {
            animationdelay = 5000;
        }
    }
   
    public int getDelay() {
        return (int) animationdelay;
    }

    public void setReverse(boolean reverse) {
        if (reverse) {
            direction = -1;
        }
        else {
            direction = 1;
        }
    }           

    public boolean isReverse() {
        if (direction == 1) return false;
        return true;
    }           
    
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }           
    
    public boolean isContinuous() {
        return continuous;
    }   

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }           
    
    public boolean isCyclic() {
        return cyclic;
    }   
    
    
    public void setPlay(boolean play)
    {
    	// Does nothing for a single-frame plot. A stop sets restart, so the next play begins again
    	// at frame 1, while a pause leaves restart false and play resumes at the current frame.
    	if (play && animation) {
    		if (restart) {
    			displayedframe = 1; 
    		}
    		restart = false;	
        	if (timerThread == null) {
        		timerThread = new TimerThread();
        		timerThread.start();
        	}
        	// A finished thread cannot be started again, so a new thread replaces one that has
        	// ended.
        	if (!timerThread.isAlive()) {
        		timerThread = new TimerThread();
        		timerThread.start();
        	}
    	}
    }


    public void setStop(boolean stop)
    {
        if (stop && animation) {
    		if (timerThread != null) {
    			timerThread.interrupt();
    		}
    		restart = true;
    	}
    }


    /**
     * Unlike the other controls, this dereferences timerThread without a null check.
     */
    public void setPause(boolean pause)
    {
        if (pause && animation) {
    		timerThread.interrupt(); 
    		restart = false;
    	}

    }
    
	
    public void setToStart(boolean enable)
    {
        if (enable && animation) {
    		if (timerThread != null) {
    			timerThread.interrupt();
    		}
        	displayedframe = 1;
        	repaint();
    	}
    }
    
    
    public void setToEnd(boolean enable)
    {
        if (enable && animation) {
    		if (timerThread != null) {
    			timerThread.interrupt();
    		}
        	displayedframe = totalframes;
        	repaint();
    	}	
    }
    

    public void setFrameForward(boolean enable)
    {
        if (enable && animation) {
    		if (timerThread != null) {
    			timerThread.interrupt();
    		}	
        	int nextframe = displayedframe + 1;
        	if (nextframe > totalframes) {
        		nextframe = totalframes;
        	}
        	displayedframe = nextframe;
        	repaint();
    	}		
    }
    

    public void setFrameBackwards(boolean enable)
    {
        if (enable && animation) {
    		if (timerThread != null) {
    			timerThread.interrupt();
    		}	
        	
        	int nextframe = displayedframe - 1;
        	if (nextframe < 1) {
        		nextframe = 1;
        	}
        	displayedframe = nextframe;
        	repaint();
    	}		
    }

    public void setHighQuality(boolean highQuality) {
    	if (highQuality != this.highQuality) {
    		this.highQuality = highQuality;
    		if (g2d != null) {
	    		if (highQuality) {
	    			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    		} else {
	    			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	    		}
    		}
    		repaint();
    	}
    }

    public boolean getHighQuality() {
    	return highQuality;
    }

    /*
     * This method sets the default size for the fonts used by the plotter
     */
    private void setdefaultFontSize(Graphics2D g) {
    	Font font = g.getFont();
    	String family = font.getName();
    	int style = font.getStyle();
    	g.setFont(new Font(family, style, minFontSize));
    }

    /** getCoordinateString
	 *
	 * Function to return coordinate information in the form of [x,y]
	 * The x and y coordinates are scaled to between 0.0 and 1.0.
	 */
    public String getCoordinateString() {
    	// Without a painted view the raw click coordinates are returned unscaled.
    	double x = clickedX, y = clickedY;
    	if (g2d != null && viewArea != null) {
	    	Point2D src = new Point2D.Double(x, y);
	    	Point2D dst = new Point2D.Double(0.0, 0.0);
	    	try {
				// Undoes the centering, scaling and translation set up in paintComponent to get
				// back to script coordinates.
				g2d.getTransform().inverseTransform(src, dst);
		    	x = dst.getX();
		    	y = dst.getY();
		    	// Invert the y axis orientation
		    	y = viewArea.getHeight() - y;
		    	// Scale to 1.0 maximum
		    	x = x / viewArea.getWidth();
		    	// For a view 400 wide and 400 high, an unflipped point (200, 100) becomes
		    	// [0.5,0.75].
		    	y = y / viewArea.getHeight();
			} catch (NoninvertibleTransformException e) {
				assert false : "Transform is supposed to be invertible";
			}
    	}
    	return "[" + x + "," + y + "]";
    }

    /*
     * Extract the scripts for each frame from the script that includes all frames.
     * These are later painted one at a time for animation support 
     */
     private void prepareScript() {

     	totalframes = 1;                     // Number of frames stored.
        displayedframe = 1;                  // The current frame being displayed
        animation = false;                   // True for animation viewing (instead of a single frame).                      
        viewArea = null;
        // Clearing g2d and viewArea makes getCoordinateString return raw clicks until the next
        // paint.
        g2d = null;
        
        if (timerThread != null && timerThread.isAlive()) {
        	timerThread.interrupt();
        }    
       

     	if (graphicsScript.equals("")) {             
     		return;
     		}
     	
     	// Determine the number of frames in the graphics script:

     	String script = graphicsScript;

     	StringTokenizer st = new StringTokenizer(script, "\n|");  // first break into tokens
     	
     	try {
     		String value;

     		while(st.hasMoreTokens()) {
     			value = st.nextToken();

     			if (value.equalsIgnoreCase("START")) {
     				// START is followed by width, height and one further argument, then the frame
     				// count; a truncated START throws NoSuchElementException, which is not caught.
     				value = st.nextToken();                     // Skip the first three arguments
     				value = st.nextToken();
     				value = st.nextToken();
     				value = st.nextToken();                     // Get the number of frames
     				// The frame count sizes gscripts, so a FRAME number above it, or below 1,
     				// throws ArrayIndexOutOfBoundsException further down.
     				totalframes = Integer.parseInt(value);	

     			}
     		}

    	// Second pass - create the array of graphical script frames  

     		gscripts = new String[totalframes];

     		StringBuffer frame = null;

     		int frameNumber = -1;
     		st = new StringTokenizer(script, "\n|");
                StringBuffer header = new StringBuffer();
     		while(st.hasMoreTokens()) {
     			value = st.nextToken();
     			
     			if (value.equalsIgnoreCase("FRAME")) {
     				// Stores the previous frame when the next FRAME begins; the last frame is
     				// stored after the loop.
     				if (frameNumber != -1) {
     					gscripts[frameNumber - 1] = frame.toString();
     				}	
     				String frameToken = value;
     				value = st.nextToken();
     				frameNumber = Integer.parseInt(value);
     				frame = new StringBuffer();
				frame.append(header);
     				frame.append(frameToken + "\n" + value + "\n");
     			} else {
     				if (frameNumber != -1) {
     					frame.append(value + "\n");
     				} else {
     					header.append(value + "\n");
     				}	
     			}
     		}
     		if (frameNumber != -1) {
     			gscripts[frameNumber - 1] = frame.toString();
     		}	
	
     	} catch (NumberFormatException n) {
     		// On a bad number, the frames parsed so far are kept and the rest stay null, which
     		// paintComponent skips.
     		System.out.println("Bad number format.");
     	}
     	
     	
     	// Start the timer thread if this is animation
     	if (totalframes > 1) {
     		animation = true;
     		
     		// A new thread replaces the one interrupted above, which may not have ended yet.
     		timerThread = new TimerThread();
     		timerThread.start();
          	     		
     	}
            
        
    }


    /** 
     * This method renders the current plot using the passed Graphics object.  
     */
    public void paintComponent(Graphics g) {
        // Drawing state is reset on every paint because the transform is rebuilt from the START
        // token of the frame.
        super.paintComponent(g);
    	g2d = null;
        viewArea = null;
      
        if (graphicsScript.equals("")) return;            // the graphics description is empty
        if (gscripts == null) return;
        
        // Tells setScript and the timer thread that a frame is being drawn; every return after
        // this point must clear the flag again.
        paintInProgress = true;

        // Try to get a graphics2D context
        if (g2d == null) {
        		// The component's own Graphics is kept, so its transform is read later by
        		// getCoordinateString and changed by setHighQuality.
        		g2d = (Graphics2D)g;
        		
        		// Set default font size.
        		setdefaultFontSize(g2d);
        		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, highQuality ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        }

     	StringTokenizer st;
     	

     	int frame = displayedframe;
     	// A single-frame script is always drawn from gscripts[0], whatever displayedframe holds.
     	if (totalframes == 1) {                          // single frame
     		if (gscripts[0] == null) {
     			paintInProgress = false;
     			return;
     		}
     		st = new StringTokenizer(gscripts[0], "\n|");
     	} else {                                         // selected frame for animation
     		if (gscripts[frame - 1] == null) {
     			paintInProgress = false;
     			return;
     		}
     		st = new StringTokenizer(gscripts[frame - 1], "\n|");
     	}

        // transform the graphics script into drawing commands.
     	
        try {
     		String value;

     		while(st.hasMoreTokens()) {
     			value = st.nextToken();
     			
     			if (value.equalsIgnoreCase("FRAME")) {  
     				// Skips the frame number that follows FRAME.
     				value = st.nextToken(); // only painting one frame, so ignore this.
     			}
     			else {
     				if (value.equalsIgnoreCase("END"))
     					break;
     				else
     					if (value.equalsIgnoreCase("START")) {             
     						// Only the first START sets up the transform; any later START only
     						// skips its arguments and clears the background again.
     						if (viewArea == null) {
     							value = st.nextToken();
     							viewWidth = Integer.parseInt(value);

     							value = st.nextToken(); 
     							viewHeight = Integer.parseInt(value);

                                // Store the clipping region
     							viewArea = new Rectangle(-45, 20, viewWidth, viewHeight);

                                // Transform the drawing surface to match the plot area
                                Rectangle currentArea = this.getBounds();
                                // Integer width divided by a double gives a fractional scale; for
                                // a 600-pixel-wide panel and a view 400 wide, scalex is 1.5.
                                double scalex = currentArea.width / viewArea.getWidth();
                                double scaley = currentArea.height / viewArea.getHeight();
                                
                                // Center the plot horizontally and vertically
                                g2d.transform(AffineTransform.getTranslateInstance((currentArea.width - (viewArea.getWidth() * scalex)) / 2, (currentArea.height - (viewArea.getHeight() * scaley)) / 2));
                                
                                // Stretch to the plot to the edges of this panel (no aspect ratio preserved).
                                g2d.transform(AffineTransform.getScaleInstance(scalex, scaley));
                                
                                // Translate the plot so that the top-left corner matches the panel's origin.
                                g2d.transform(AffineTransform.getTranslateInstance(-viewArea.getX(), -viewArea.getY()));
                                

     						} else {
     							value = st.nextToken();
     							value = st.nextToken(); 
     							value = st.nextToken(); 
     						}

                            // Clear the drawing surface
     						g2d.setColor(bgcolor);
     						g2d.fill(viewArea);
     						// Consumes the remaining START argument, which is the frame count
     						// already read by prepareScript.
     						value = st.nextToken();                      	
     					}
     					else
     						if (value.equalsIgnoreCase("LINE")) {
     							int x0 = 0, y0 = 0, x1 = 0, y1 = 0;               
     							value = st.nextToken();
     							x0 = Integer.parseInt(value);

     							value = st.nextToken(); 
     							// Flips the y axis: script y counts up from the bottom of the
     							// view.
     							y0 = viewHeight - Integer.parseInt(value);

     							value = st.nextToken();
     							x1 = Integer.parseInt(value);

     							value = st.nextToken(); 
     							y1 = viewHeight - Integer.parseInt(value);

                                // Draw the line
     							value = st.nextToken();
     							g2d.setColor(decodeColor(value));

     							value = st.nextToken(); 
     							// The stroke token is "width,style"; see decodeStroke.
     							g2d.setStroke(decodeStroke(value));
                                
     							g2d.drawLine(x0, y0, x1, y1);
     							
     						
     						}
     						else
     							if (value.equalsIgnoreCase("POLYGON")) {

     								Polygon p = new Polygon();

     								value = st.nextToken();
     								int pointcount = Integer.parseInt(value);

     								for (int i = 0; i < pointcount; i++) {
     									int x = 0;
     									int y = 0;
     									
     									value = st.nextToken();
     									x = Integer.parseInt(value);

     									value = st.nextToken(); 
     									y = viewHeight - Integer.parseInt(value);

     									p.addPoint(x, y);
     								}
     								
                                    // Fill and draw the polygon
     								value = st.nextToken();
     								g2d.setColor(decodeColor(value));

     								// Polygons always use the fixed 2-pixel outline, drawn over
     								// the fill in the same color.
     								g2d.setStroke(narrowLine);
     								
     								g2d.fillPolygon(p);                                        
     								g2d.drawPolygon(p);

     							}
     							else
     								if (value.equalsIgnoreCase("POINT")) {
     									int x = 0, y = 0, size = 20;
     									int symbol = MPA_SYMBOL_POINT;

     									value = st.nextToken();
     									x = Integer.parseInt(value);

     									value = st.nextToken(); 
     									y = viewHeight - Integer.parseInt(value);

     									value = st.nextToken();
                                        g2d.setColor(decodeColor(value));
     									
     									g2d.setStroke(pointSize);

     									value = st.nextToken();
     									symbol = Integer.parseInt(value);

     									value = st.nextToken();
     									size = Integer.parseInt(value);

     									// A size of 20 gives a half-extent of 4 pixels, and a
     									// circle of diameter 4 with radius 2.
     									int scale = size * 2 / 10;              // Change the scale to smaller symbols
     									int s = scale / 2;

     									switch (symbol) {
     									case MPA_SYMBOL_CROSS:
     										g2d.drawLine(x, y+scale, x, y-scale);
     										g2d.drawLine(x-scale, y, x+scale, y);
     										break;
     									case MPA_SYMBOL_DIAMOND:
     										g2d.drawLine(x, y+scale, x-scale, y);
     										g2d.drawLine(x-scale, y, x, y-scale);
     										g2d.drawLine(x, y-scale, x+scale, y);
     										g2d.drawLine(x+scale, y, x, y+scale);
     										break;
     									case MPA_SYMBOL_BOX:
     										g2d.drawLine(x-scale, y-scale, x+scale, y-scale);
     										g2d.drawLine(x+scale, y-scale, x+scale, y+scale);
     										g2d.drawLine(x+scale, y+scale, x-scale, y+scale);
     										g2d.drawLine(x-scale, y+scale, x-scale, y-scale);
     										break;
     									case MPA_SYMBOL_CIRCLE:
     										g2d.drawOval(x-s, y-s, scale, scale);
     										break;
     									case MPA_SYMBOL_POINT:
     									// Unknown symbol codes are drawn as a single dot.
     									default:
     										g2d.drawLine(x, y, x, y);
     										break;
     									}
     								}
     								else if (value.equalsIgnoreCase("TEXT")) {  
     									int x = 0, y = 0, align = 0;
     									int fontstyle = Font.PLAIN;
     									int fontsize = 10;
     									Font font = null;

     									value = st.nextToken();
     									x = Integer.parseInt(value);

     									value = st.nextToken(); 
     									y = viewHeight - Integer.parseInt(value);

     									value = st.nextToken(); 
     									align = Integer.parseInt(value);

     									value = st.nextToken();  
     									g2d.setColor(decodeColor(value));

     									value = st.nextToken(); 
                    					String tempvalue = value;
     									
     									value = st.nextToken(); 
     									String fontfamily = value;

     									value = st.nextToken();  
                    					String fontweight = value;

                    					value = st.nextToken();
     									int fontscale = Integer.parseInt(value);
     									// The script size is multiplied by 3, so a size of 12
     									// gives a 36-point font.
     									fontsize =  fontscale * 3;

     									fontfamily = MFont.mapFontFamilyName(fontfamily);
     									// Families that are not recognized fall back to Serif.
     									if (!MFont.isMapleFontClone(fontfamily))
     										fontfamily = "Serif";


     									if (fontweight.equalsIgnoreCase("BOLD"))
     										fontstyle = Font.BOLD;
     									else if (fontweight.equalsIgnoreCase("ITALIC"))
     										fontstyle = Font.ITALIC;
     									else if (fontweight.equalsIgnoreCase("BOLDITALIC")) 
     										fontstyle = Font.BOLD + Font.ITALIC;
     									else if (fontweight.equalsIgnoreCase("OBLIQUE")) {
     										fontstyle = Font.ITALIC;
     									} else if (fontweight.equalsIgnoreCase("BOLDOBLIQUE")) {
     			     			         // Any other weight token leaves the style plain.
     			     			         fontstyle = Font.BOLD + Font.ITALIC;
     			     			       }

     								
     									font = new Font(fontfamily, fontstyle, fontsize);
     							
     								    // The font must be set before getTextExtents, which
     								    // measures with g2d's current font metrics.
     								    g2d.setFont(font);                           // set the font we just made
     								    
     									AttributedString attributedString = new AttributedString(tempvalue);
     									attributedString.addAttribute(TextAttribute.FONT, font);
    								
     									// Set the stroke for the text
     									g2d.setStroke(hairLine);
     									
     									
     									Rectangle textRect = getTextExtents(g2d, x, y, align, tempvalue);
     									g2d.drawString(attributedString.getIterator(), (float) textRect.x, (float) textRect.y);
     								}

     			}
     		}
     	} catch (NumberFormatException n) {
     		System.out.println("Bad number format.");
     	} finally {
     		paintInProgress = false;
     	}
    }

    /**
     * Parses an "r,g,b" token into a Color and caches it by its exact string, such as "255,0,0". A
     * bad number gives black and is not cached. Fewer than three parts throws
     * NoSuchElementException, and values outside 0..255 throw IllegalArgumentException.
     */
    private Color decodeColor(String value) {
    	// Find the color
        int r = 0, g = 0, b = 0;
        Color newColor = null;
                                
    	// Check if we have a cached color
    	newColor = (Color) colorCache.get(value);
    	if (newColor == null) {
    		// Need to decode the color
	    	StringTokenizer stc = new StringTokenizer(value, ",");
	    	try {
	    		String token;
	        	token = stc.nextToken();
	        	r = Integer.parseInt(token);
	        	token = stc.nextToken();
	        	g = Integer.parseInt(token);
	        	token = stc.nextToken();  
	        	b = Integer.parseInt(token);
		                                
		        newColor = new Color(r,g,b);

	                                    
	        	// Add the color to the cache
				colorCache.put(value, newColor);
	    	} catch (NumberFormatException n) {
	    		newColor = Color.black;
	    	}
        }
        // Return the new color or the one from the cache
        return newColor;
    }
    
    // Construct a BasicStroke that implements a dash pattern from a decimal number
    private BasicStroke decodeStroke(String value) {
    	// Find the stroke
        BasicStroke bs = null;
                                
    	// Check if we have a cached basic stroke
    	bs = (BasicStroke) strokeCache.get(value);
    	if (bs == null) {
    		// Need to decode the basic stroke
	    	StringTokenizer stc = new StringTokenizer(value, ",");
	    	try {
                // Parses "width,style" and caches the stroke by its token string. The drawn width
                // is always one more than the given width, and a bad number yields the default
                // stroke without caching it.
                int width = 1;
                int style = 0;
                float[] dash = null;
                String token;
                
	        	token = stc.nextToken();
	        	width = Integer.parseInt(token);
	        	token = stc.nextToken();
	        	style = Integer.parseInt(token);
                
                switch (style) {
                    case MPA_LINESTYLE_DOTTED:
                        dash = new float[2];
                        dash[0] = 0.5F;
                        dash[1] = 8.0F;
                        break;
                    case MPA_LINESTYLE_DASHED:
                        dash = new float[2];
                        dash[0] = 10F;
                        dash[1] = 5F;
                        break;
                    case MPA_LINESTYLE_DASH_DOT:
                        dash = new float[4];
                        dash[0] = 10F;
                        dash[1] = 10F;
                        dash[2] = 2F;
                        dash[3] = 10F;
                        break;
                    case MPA_LINESTYLE_SOLID:
                    default:
                        break;
                }
		                                
                // Patterned lines use square caps and miter joins with a dash phase of 0.
                if (dash != null) {
                    bs = new BasicStroke(width + 1F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10F, dash, 0F);
                }
                else {
                    bs = new BasicStroke(width + 1F);                
                }
	                                    
	        	// Add basic stroke to the cache
				strokeCache.put(value, bs);
	    	} catch (NumberFormatException n) {
	    		bs = new BasicStroke();
	    	}
        }
        // Return the new basic stroke or the one from the cache
        return bs;
    } 
    /*
	 * Return the rectangle of the rendered text, positioned according to the alignment flags.
	 */
	private Rectangle getTextExtents(Graphics2D g2d, int x, int y, int align, String tempvalue) {
		 int x1= 0, y1=0;
 			
		if (g2d == null) {
			// A panel that is not displayed may return null from getGraphics.
			g2d = (Graphics2D)(new JPanel()).getGraphics();
		}
		
        // Set the stroke for the text
		g2d.setStroke(hairLine);
		
		FontMetrics fm = g2d.getFontMetrics();
		int textWidth = fm.stringWidth(tempvalue);
		// Ascent minus descent is used as the height; for ascent 30 and descent 8 it is 22, and
		// centered text moves down by 11.
		int textHeight = fm.getAscent() - fm.getDescent();
		
		// Check desired horizontal alignment
		if ((align & ALIGN_TO_LEFT) != 0) {
			x1 = -textWidth;
		} else if ((align & ALIGN_TO_RIGHT) != 0) {
			x1 = 0;
		} else {
			x1 = -textWidth / 2;
		}
		// Check desired vertical alignment
		if ((align & ALIGN_ABOVE) != 0) {
			y1 = 0;
		} else if ((align & ALIGN_BELOW) != 0) {
			y1 = textHeight;
		}  else {
			y1 = textHeight / 2;
		}
		// Get the area for the text
		Rectangle rectText = new Rectangle(x, y, textWidth, textHeight);
		rectText.translate(x1, y1);
		return rectText;
	}


	/****************************************************
     * Internal class TimerThread
     *
     * This is the thread that controls the animation.
     ****************************************************/
    class TimerThread extends Thread {

        public void run() 
        {
            try {
                while (true) {      

                    // Loop forever, sleeping between frames.
                    // The thread is interrupted to stop animation.
                    int frame = displayedframe;

                    // Checks the local copy taken from displayedframe before it is corrected here,
                    // so the current pass still uses that copy.
                    if (frame > totalframes) displayedframe = 1;       // just in case the user sets the number of frames low.
                    if (frame == 0) displayedframe = 1;                // just in case the user sets the number of frames low.
                    sleep(animationdelay);

                    // Keeps the frame from advancing while a paint is in progress.
                    while (paintInProgress) { sleep(animationdelay); } // allow the current frame to finish drawing if necessary.

                    // When not continuous, playback stops after reaching the last frame and the
                    // next play restarts from frame 1.
                    if (continuous == false && frame == totalframes) { // only loop once employing a 'single stop' method.
                       restart = true;
                       break;
                    }

                    // Get the next frame, and allow cycling.
                    int nextframe = frame + direction;

                    if (nextframe > totalframes) {                     // get the next frame, allow cycling
                        if (cyclic) {
                          nextframe = 1;
                        }
                        else {
                          // Without cycling, playback bounces: the direction reverses at either
                          // end. This also changes the state reported by isReverse.
                          direction = -1;
                          nextframe = totalframes;
                        }
                    }
                    if (nextframe == 0) {                               // get the next frame, allow cycling
                       if (cyclic) {
                          nextframe = totalframes;
                        }
                        else {
                          direction = 1;
                          nextframe = 1;
                        }
                    }
                    displayedframe = nextframe;                         // this is the frame we display next
                    repaint();                                          // Update the display

                }
            }
            catch (InterruptedException e) {
            }
        }
    }


}
