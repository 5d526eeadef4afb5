/*
 * Implements a toolbar or palette button as an AWT canvas that draws a scaled symbol image,
 * reports its command id and entity label to a ConfigCallback when released, and can own a popup
 * ConfigButtonPalette of child buttons. determineCommandID picks the command id from the label and
 * markup tag, and reports the symbol's metrics to the toolbar through adjustButtonAlignment.
 * makeImages later scales the image against the toolbar's maximum width, ascent and descent, then
 * centres it. Mouse handlers draw the bevelled border, toggle the palette and forward drags into
 * it. Open-menu state is shared with every other button through parentBar.menuOpenMode.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.constants.CommandIDDictionary;
import com.tallezo.welmefen.constants.EntityNames;
import com.tallezo.welmefen.constants.FontMapper;
import com.tallezo.welmefen.constants.OperatorDictionary;
import com.tallezo.welmefen.fonts.ExtendedChar;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class ConfigButton extends Canvas 
    implements CommandIDConstants, MouseListener, MouseMotionListener
{
    Frame mainFrame=null;
    ConfigCallback callBack=null;
    ConfigToolbar parentBar=null;
    ConfigButton parentButton=null;
    ConfigButtonPalette buttonPalette = null;
    String label="";
    ExtendedChar extendedChar = null;
    int commandID=-1;
    /**
     * Prompt text shown on hover; it can come from the rendered template image, from the label for
     * block 0 characters, or from setCue.
     */
    String cue=null;
    /**
     * Upper limit on the number of columns in this button's palette; ConfigButtonPalette.pack uses
     * the smaller of this and its button count.
     */
    int ncols=4;
    Image image=null;
    static int width=40;
    static int height=35;
    /**
     * Actual size of this button; the static width and height are only defaults, and
     * setHighlight's pressed bevel draws with those defaults.
     */
    int rtWidth=width;
    int rtHeight=height;
    float factor = 1.0f;
    int xoffset=0;
    int yoffset=0; 
    static int inset = 3;
    public static Color mycolor = new Color(156,156,156);
    static Color mycolordark = mycolor.darker();
    static Color mycolorlight = mycolor.brighter();
    Color paletteBackgroundColor = mycolordark;
    /**
     * Event time of the last press; mouseReleased compares against it to tell a click from a
     * press-drag-release.
     */
    long buttonPressedTime = 0;
    
    boolean isDown = false;
    boolean isHighlighted = false;
    
    public ConfigButton(ConfigCallback p, 
                        Frame mainFrame, 
                        ConfigToolbar bar, 
                        String s)
    {
	super();
	parentBar = bar;
	callBack = p;
	this.mainFrame = mainFrame;
	label=s;
	addMouseListener(this);
	addMouseMotionListener(this);
    }

    public ConfigButton(ConfigCallback p, 
                        Frame mainFrame, 
                        ConfigToolbar bar, 
                        ConfigButton parent, 
                        String s)
    {
	super();
	parentButton=parent;
	parentBar = bar;

	callBack = p;
	this.mainFrame = mainFrame;
	parentButton=parent;
	label=s;
	addMouseListener(this);
	addMouseMotionListener(this);
    }
		
    void makeImages() {
        this.setSize(rtWidth, rtHeight);


	// Make the button image as large as possible without overwriting the button border
	int availWidth = (rtWidth - 2 * inset);
	int availHeight = (rtHeight - 2 * inset);
	// Scale so the tallest and widest toolbar symbol fits inside the border; e.g. 40x35 with inset
	// 3 gives 34x29, and with a max width of 17 and ascent plus descent of 29 the factors are 2.0
	// and 1.0, so factor is 1.0.
	float widthFactor = (float) availWidth / (float)parentBar.getMaxWidth( );
	float heightFactor = (float) availHeight / (float)(parentBar.getMaxAscent() + parentBar.getMaxDescent());
	factor = widthFactor < heightFactor ? widthFactor : heightFactor;

	TemplateImage timg=TemplateImageFactory.doButtonImage(this);
	image=timg.image;
	if(timg.cue!=null){
	    cue=timg.cue;
	}

	// center the image
	int yspare = ( parentBar.getMaxAscent() + parentBar.getMaxDescent() ) * factor < rtHeight - 2 * inset ? 
	    (int) ((rtHeight - 2 * inset - (parentBar.getMaxAscent() + parentBar.getMaxDescent()) * factor)/2) : 0;
	// yspare is half the unused vertical room (e.g. 29 available, 20 used, gives 4); an image that
	// fills the whole inner height gets none.
	if( timg.height == rtHeight - 2 * inset ) yspare = 0;
	// Aligns baselines across buttons: the toolbar's scaled max ascent sets the baseline and the
	// image's own ascent is subtracted, e.g. 3+4+14-10 = 11.
	yoffset = inset + yspare + (int)(parentBar.getMaxAscent() * factor) - timg.ascent;
	xoffset = (rtWidth - timg.width) / 2;

	// Waits on the toolbar's tracker for this image's id so paint draws a fully loaded image; an
	// interruption just stops waiting.
	try{
	    int id=parentBar.getTrackerID();
	    parentBar.tracker.addImage(image,id);
	    parentBar.tracker.waitForID(id);
	}catch(InterruptedException e){}	
	// Buttons that open a palette send -1 as their command, so releasing them does not trigger an
	// editor action.
	if(buttonPalette!=null){
	    commandID = -1;
	}
    }
    
    public void determineCommandID(String tag){
	// A label found in the command dictionary is a built-in symbol; otherwise it is treated as a
	// character entity name.
	int id=CommandIDDictionary.getCommandID(label);

	if(id!=-1){
            // A non-text symbol button - a built-in command object, a template, or a globally defined token (such as 
            // alpha, beta, etc.)
	    commandID=id;
	    int imgID = TemplateImageFactory.imgID(id);
	    // For buttons wider than 40 the reported width is scaled back to a 40-pixel basis, e.g. an
	    // image width of 60 on an 80-wide button reports 30.
	    int reducedw = rtWidth > 40 ? TemplateImageFactory.widths[imgID] * 40 / rtWidth : TemplateImageFactory.widths[imgID];
            parentBar.adjustButtonAlignment(TemplateImageFactory.ascents[imgID], TemplateImageFactory.heights[imgID], reducedw);
	}else{
            // A text symbol (such as in the M group of buttons).
	    char c=EntityNames.get(label);	
	    // This marker char means the label is not a known entity; the button gets no command and
	    // extendedChar stays null.
	    if(c=='\ueffe') {
                commandID=-1;
                return;
            };
	    extendedChar = FontMapper.get(c);
	    if(extendedChar.getBlock() == 0) {
                // Block 0 characters use their entity name as the cue
                cue = label;
            }
            parentBar.adjustButtonAlignment(extendedChar);
	    // The tag match ignores case: mi gives 205, mn gives 206, mo gives 207. Untagged operators
	    // get 207, labels that parse as integers such as "12" get 206, and anything else gets 205.
	    if(tag.toUpperCase().equals("MI")){
		commandID=205;
	    } else if(tag.toUpperCase().equals("MN")){
		commandID=206;
	    } else if(tag.toUpperCase().equals("MO")){
		commandID=207;
	    } else if(OperatorDictionary.isOperator(""+c)){
		commandID=207;
	    }else{
		try{
		    Integer.parseInt(label);
		} catch(NumberFormatException e){
		    commandID=205;
		    return;
		}
		commandID=206;
	    }
	}
    }	

    /**
     * Creates the palette on first use, so any button becomes a palette owner as soon as a child
     * is added.
     */
    public ConfigButton addButton(String s) {
	if (buttonPalette==null) {
	    addPalette();
	}
	return(buttonPalette.addButton(s));
    }

    /**
     * Adds to the same container this button lives in: the parent button's palette, or the toolbar
     * itself for a top-level button.
     */
    public ConfigButton addSibling(String s){
	if(parentButton!=null){
	    return parentButton.addButton(s);
	}
	return parentBar.addButton(s);
    }

    public ConfigButtonPalette addPalette(){  
	String vendor = System.getProperty("java.vendor");
	String s = "not initialized";
        vendor = vendor.toLowerCase();  // allow mixed case or upper case to work
	if(vendor.indexOf("netscape") != -1 || vendor.indexOf("microsoft") != -1){
	}
	
	// The palette is its own window owned by mainFrame and shares this button's callback and
	// toolbar.
	buttonPalette = new ConfigButtonPalette(callBack, mainFrame, parentBar, this);
	buttonPalette.setBackground(paletteBackgroundColor);
	return buttonPalette;
    }

    public ConfigButtonPalette getPalette() {
	return(buttonPalette);	
    }

    public ConfigButton getParentButton() {
	return(parentButton);	
    }
	
    public ConfigToolbar getToolbar(){
	return parentBar;
    }
    
    public Dimension getPreferredSize() {
	return (new Dimension( rtWidth, rtHeight));
    }
	
    public Dimension getMinimumSize() {
	return(getPreferredSize());
    }

    public void paint( Graphics g )
    {
	// Nothing is drawn until makeImages has produced an image.
	if(image==null){
	    return;
	}
	g.setColor(mycolor);
	g.fillRect(0, 0, rtWidth, rtHeight );
 	g.drawImage(image, xoffset, yoffset, this);   
	// Redraws the border state on top of the freshly filled background.
	setHighlight();
    }

    public void pack() {
	if (buttonPalette!=null){
	    buttonPalette.pack();
	}
    }
	
    public void setHeight( int h )
    {
	rtHeight = h;
    }

    public void setWidth( int w )
    {
	rtWidth = w;
    }

	
    public void setCue(String str){
	cue=str;
    }
	
    public void setNumberColumns(int n){
	ncols=n;
    }
	
    public int getNumberColumns(){
	return ncols;
    }
	
	
    /**
     * Labels longer than one character are entity names and get wrapped, so "alpha" becomes
     * "&alpha;". Single characters pass through unchanged.
     */
    public String getEntityLabel(){
	if(label.length()>1){
	    return "&" + label + ";";
	}
	return label;
    }

    public ExtendedChar getExtendedChar() {
        return extendedChar;
    }

    public void setHighlight(){
	Graphics g = this.getGraphics();
	// Pressed gives a sunken bevel (dark top and left, light bottom and right); hover gives the
	// reverse raised bevel.
	if(isDown){
	    g.setColor(mycolordark);
	    g.drawLine(0, 0, width, 0);
	    g.drawLine(1, 1, width-1, 1);
	    g.drawLine(0, 0, 0, height);
	    g.drawLine(1, 1, 1, height-1);
	    g.setColor(mycolorlight);
	    g.drawLine(0, height, width, height);
	    g.drawLine(1, height-1, width-1, height-1);
	    g.drawLine(width, 0, width, height);
	    g.drawLine(width-1, 1, width-1, height-1);
	}else if(isHighlighted){
	    g.setColor(mycolorlight);
	    g.drawLine(0, 0, this.rtWidth, 0);
	    g.drawLine(0, 0, 0, this.rtHeight);
	    g.setColor(mycolordark);
	    g.drawLine(0, ConfigButton.this.rtHeight, this.rtWidth, this.rtHeight);
	    g.drawLine(1, this.rtHeight-1, this.rtWidth-1, this.rtHeight-1);
	    g.drawLine(this.rtWidth, 0, this.rtWidth, this.rtHeight);
	    g.drawLine(this.rtWidth-1, 1, this.rtWidth-1, this.rtHeight-1);
	}
	
	// popup menu indicator
	if(buttonPalette != null && buttonPalette.isVisible()){
            clearHighlight();
            g.setColor(Color.black);
            g.drawRect(0, 0, rtWidth-1, rtHeight-1);
            g.setColor(mycolorlight);
            g.drawLine(rtWidth/2,  rtHeight - 1, rtWidth-1,  rtHeight- 1);                
	}	
    }
	
    public void clearHighlight(){
	Graphics g = this.getGraphics();
	// getGraphics returns null while the canvas is not displayable, so there is nothing to erase.
	if(g==null){
	    return;
	}
	// Erases the two-pixel bevel by redrawing it in the background colour.
	g.setColor(mycolor);
	g.drawLine(0, 0, this.rtWidth, 0);
	g.drawLine(1, 1, this.rtWidth-1, 1);
	g.drawLine(0, 0, 0, this.rtHeight);
	g.drawLine(1, 1, 1, this.rtHeight-1);
	g.drawLine(0, ConfigButton.this.rtHeight, this.rtWidth, this.rtHeight);
	g.drawLine(1, this.rtHeight-1, this.rtWidth-1, this.rtHeight-1);
	g.drawLine(this.rtWidth, 0, this.rtWidth, this.rtHeight);
	g.drawLine(this.rtWidth-1, 1, this.rtWidth-1, this.rtHeight-1);
    }

    public void showSubMenu(){
	if(buttonPalette == null){
	    return;
	}

	// Position is updated before showing, so a toolbar that has moved still gets its palette below
	// the button.
	updateSubMenuLocation();
	    
	if(!buttonPalette.isVisible()){
	    setHighlight();
	    buttonPalette.setVisible(true);
	}
    }
	
    public void updateSubMenuLocation(){ 
	// getLocationOnScreen needs the button to be on screen, hence the visibility check.
	if(buttonPalette != null && isVisible()){
	    Point p = getLocationOnScreen();
	    getBounds();
	
	    // The palette's corner sits at the button's horizontal centre and bottom edge; this
	    // (width/2, height) offset is what mouseExited and the palette's drag code use to convert
	    // between button and palette coordinates.
	    buttonPalette.setLocation(p.x + rtWidth/2, p.y + rtHeight);
	}
    }

    public void hideSubMenu(){
	if(buttonPalette != null){
	    // Nested palettes close first, and drag forwarding is cleared so a later drag does not
	    // reach a hidden button.
	    buttonPalette.hideAllSubMenus();
	    buttonPalette.setVisible(false);
            buttonPalette.cancelDragEventForwarding();
            clearHighlight();
	}
    }

//    Checks the button and its palette, if it has one visible
    public boolean isInExtendedButtonArea(Point p){
        if(contains(p)) return true;
        if(buttonPalette != null && buttonPalette.isVisible()) {
            Point screenA = getLocationOnScreen();
            Point screenB = buttonPalette.getLocationOnScreen();
            // Converts p from this button's coordinates to the palette's, changing the caller's
            // Point; e.g. a button at screen (100,50) and a palette at (120,85) shift p by
            // (-20,-35).
            p.translate(screenA.x - screenB.x, screenA.y - screenB.y);
            return buttonPalette.isInExtendedButtonArea(p);
        }        
        return false;
    }

//    MouseListener methods
    public void mousePressed (MouseEvent event){

        // Pressed state is set before painting so the sunken bevel is drawn; other buttons'
        // highlights are cleared first.
        isDown = true;
 
        clearHighlight();
        parentBar.clearHighlights();
        paint(getGraphics());
                        	
        buttonPressedTime = event.getWhen();
    
        // Pressing a palette owner toggles its palette; turning menuOpenMode on lets hovering
        // other buttons open their palettes too.
        if(buttonPalette != null) {
            if(buttonPalette.isVisible()){
                parentBar.menuOpenMode = false;
                buttonPalette.setVisible(false);
            } else {
                parentBar.menuOpenMode = true;
                showSubMenu();
            }
        }
    }

    public void mouseReleased(MouseEvent event) {
        isDown = false;
        paint(getGraphics());
		
        // The command is sent on every release, including -1 from palette owners.
        callBack.processCommandID(commandID, getEntityLabel());
					
        Point location = new Point(event.getX(), event.getY());
        // A press held more than 300 ms counts as press-drag-release: if the pointer ended over
        // the button or its open palette, the palette picks the button under the pointer;
        // otherwise every menu closes.
        if(event.getWhen() - buttonPressedTime > 300){
            if((buttonPalette != null) && isInExtendedButtonArea(location)){
                buttonPalette.processDragRelease(event);
            }  else {
                parentBar.hideAllSubMenus();
                parentBar.menuOpenMode = false;
            }				    
            parentBar.menuOpenMode = false;
        } else {			
            // The BIGGER and SMALLER buttons leave the palettes open.
            if((buttonPalette == null) && !(label.equals("BIGGER") || label.equals("SMALLER"))) {
                // On a short click a leaf button ends menu mode and closes all palettes; a palette
                // owner leaves its palette as mousePressed toggled it.
                parentBar.menuOpenMode = false;
                parentBar.hideAllSubMenus();
            }
        }

        // Focus is renewed only when the callback is an EditController.
        if(callBack instanceof EditController)
            ((EditController) callBack).renewFocus();

        
    }

    public void mouseClicked(MouseEvent s){
    } 

    public void mouseEntered(MouseEvent s){
	
	// Entering closes palettes that belong to other buttons, keeping this button's own chain.
	parentBar.hideOtherSubMenus(this);
        isHighlighted = true;
        setHighlight();
	
	// The prompt is the cue if there is one; otherwise text symbols show their entity form, e.g.
	// "&alpha;".
	if(cue != null) {
	    // label a cue if we have one
	    callBack.setPromptString(cue);
        } else if (extendedChar != null) {
            callBack.setPromptString("&" + label + ";");
        }
	// In menu-open mode, hovering is enough to open this button's palette.
	if(parentBar.menuOpenMode){
	    showSubMenu();
	}
    }

    public void mouseExited(MouseEvent s){
	
        isHighlighted = false;
        setHighlight();

	// Shifts the exit point into the palette's coordinates using the same (width/2, height) offset
	// the palette is placed at.
	Point location = new Point(s.getX(), s.getY());
	location.translate(-getSize().width/2, -getSize().height);
        
	// Moving into this button's own palette keeps the highlight and menus; leaving elsewhere
	// clears them, and outside menu mode closes menus that are not on the parent button's chain.
	if((buttonPalette == null) || (!buttonPalette.contains(location))){
	    clearHighlight();
	    if(!parentBar.menuOpenMode){
		// hide any menus open from a different button than the current.
		parentBar.hideOtherSubMenus(parentButton);
	    }
	}
    }

    public void mouseDragged(MouseEvent s){
	// Drags from a press on this button go to its palette, which tracks hovering and nested
	// forwarding.
	if(buttonPalette != null){
	    buttonPalette.processDragEvent(s);			
	}		
    }

    public void mouseMoved(MouseEvent s){
    }

}
