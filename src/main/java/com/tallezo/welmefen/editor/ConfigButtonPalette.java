/*
 * Shows a popup window of child ConfigButtons below its parent button and lays them out in a fixed
 * grid of equal cells. Images are rendered on the first showing. hideOtherSubMenus closes nested
 * palettes recursively while keeping the branch that leads to a given button. For
 * press-drag-release gestures, drag events arrive in parent-button coordinates, are shifted by the
 * parent's (width/2, height) offset into palette coordinates, and are hit-tested against the
 * buttons. When the hovered button has its own palette, dragEventDestination forwards the events
 * further down.
 */
package com.tallezo.welmefen.editor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

public class ConfigButtonPalette extends Window implements MouseListener {
    ConfigCallback callBack=null;
    Frame mainFrame=null;
    ConfigToolbar parentBar=null;
    ConfigButton parentButton=null;
    Vector buttons;
    int numButtons = 0;
    /**
     * Index of the button under the pointer on the current and previous drag event, or -1 for
     * none; their difference drives enter and exit calls.
     */
    int now_in;
    int last_in=-1;
    boolean firstTime=true;

    /**
     * Child button whose palette receives forwarded drags and releases; null while the pointer is
     * over no button, or over a leaf button.
     */
    ConfigButton dragEventDestination = null;
    
    public ConfigButtonPalette(
                               ConfigCallback cbp,
                               Frame mainFrame,
                               ConfigToolbar bar,
                               ConfigButton parent)
    {
        super(mainFrame);
        this.mainFrame=mainFrame;
        callBack=cbp;
        parentBar=bar;
        parentButton=parent;
        buttons = new Vector();
        addMouseListener(this);
    }

    public void setVisible(boolean b) {
        // Only the first showing renders the buttons' images and grows the window by the bottom
        // inset; later calls just show or hide it.
        if(b && firstTime) {
            makeImages();
            super.setVisible(b);
            Dimension d = getSize();
            setSize(d.width, d.height+getInsets().bottom); // account for the bottom inset
            firstTime = false;
        }
        super.setVisible(b);

    }

    public void paint(Graphics graf)
    {
	// Draws a raised bevel around the window edge, with the light edges at top and left.
	int w = this.size().width;
	int h = this.size().height;
	graf.setColor(ConfigButton.mycolorlight);
	graf.drawLine(0, 0, w, 0);
	graf.drawLine(1, 1, w-1, 1);
	graf.drawLine(0, 0, 0, h);
	graf.drawLine(1, 1, 1, h-1);
	graf.setColor(ConfigButton.mycolordark);
	graf.drawLine(0, h, w, h);
	graf.drawLine(1, h-1, w-1, h-1);
	graf.drawLine(w, 0, w, h);
	graf.drawLine(w-1, 1, w-1, h-1);
    }

  
    public void pack(){
	// Columns are the smaller of the button count and the parent's limit; e.g. 10 buttons with 4
	// columns give 3 rows and a 162x107 window for 40x35 cells.
	int ncols= (numButtons<parentButton.getNumberColumns()?
		    numButtons:parentButton.getNumberColumns());
	setLayout(new MyGridLayout(this,ncols));
	// Cell size comes from the first button, so every button is taken to be the same size; pack
	// needs at least one button.
	ConfigButton button=(ConfigButton)buttons.elementAt(0);
	int nrows=numButtons/ncols;
	if((numButtons % ncols)!=0){
	    nrows++;
	}
	setSize(1+ncols*button.rtWidth+1, 
		1+nrows*button.rtHeight+1);
		
	for(int i=0; i<numButtons; i++){
	    button=(ConfigButton)buttons.elementAt(i);
	    button.pack();
	}
    }

    public void makeImages(){
	for(int i=0; i<numButtons; i++){
	    ConfigButton button=(ConfigButton)buttons.elementAt(i);
	    button.makeImages();
	}
    }
	
    public ConfigButton addButton(String s){
	numButtons++;
	// Children get this palette's parentButton as their parent, so addSibling on a child adds to
	// this same palette.
	ConfigButton button=new ConfigButton(callBack,
                                             mainFrame,
                                             parentBar, 
                                             parentButton, 
                                             s);
	buttons.addElement(button);
	add(button);
	return button;
    }

    public ConfigButton getParentButton(){
	return parentButton;
    }

    public void hideAllSubMenus(){
        // Passing null matches no button, so every nested palette is closed.
        hideOtherSubMenus(null);
    }

    // returns true if a parent of b found.
    public boolean hideOtherSubMenus(ConfigButton b){
	// Recursively closes palettes of buttons other than b unless b lies somewhere inside them; b's
	// own palette stays open with its nested palettes closed. The return value tells ancestors
	// whether b lies in this branch, so they keep it open.
	boolean parentOfB = false;
	ConfigButton button;
	int j=0;
	for(int i=0; i<numButtons; i++){
	    button = (ConfigButton)buttons.elementAt(i);		
	    if(button!=b){ 
		if(button.buttonPalette != null){
		    boolean result = button.getPalette().hideOtherSubMenus(b);
                    parentOfB = parentOfB || result;
                    if(!result) button.hideSubMenu();
	        }
	    }else{
	        parentOfB = true;
		if(button.buttonPalette != null){
	            button.buttonPalette.hideAllSubMenus();
		}
	    }
	}
	return parentOfB;
    }

//    Checks this button and its palettes, if visible
    public boolean isInExtendedButtonArea(Point p){
        
        // The area is this window plus, recursively, the forwarded button and its open palette.
        if(contains(p)) return true;
        
        if(dragEventDestination != null){
//            We have to do the translation from source button coordinates to destination button coordinates
            Point screenA = getLocationOnScreen();
            Point screenB = dragEventDestination.getLocationOnScreen();
            // Rebases p from this window's coordinates to the destination button's, changing the
            // caller's Point.
            p.translate(screenA.x - screenB.x, screenA.y - screenB.y);
            return dragEventDestination.isInExtendedButtonArea(p);
        }
        return false;
    }

    public void setDragEventForwarding(ConfigButton forwardTo){
        dragEventDestination = forwardTo;
    }
    
    public void cancelDragEventForwarding(){
        dragEventDestination = null;
    }

    public void processDragRelease(MouseEvent event){
        
        // A hovered button with its own palette gets the release, rebased to its coordinates, so
        // the deepest palette decides.
        if(dragEventDestination != null && dragEventDestination.buttonPalette != null){
//            We have to do the translation from source button coordinates to destination button coordinates
            Point screenA = parentButton.getLocationOnScreen();
            Point screenB = dragEventDestination.getLocationOnScreen();
            int xTrans = screenA.x - screenB.x;
            int yTrans = screenA.y - screenB.y;
            MouseEvent release = new MouseEvent(event.getComponent(), 
            event.getID(), event.getWhen(), event.getModifiers(), 
            event.getX() + xTrans, event.getY() + yTrans, 
            event.getClickCount(), event.isPopupTrigger());
            dragEventDestination.getPalette().processDragRelease(release);
        } else {
            
            Point mousePosition = new Point(event.getX(), event.getY());
    
            // Shifts from parent-button coordinates to palette coordinates, e.g. a release at
            // (30,60) under a 40x35 parent becomes (10,25), inside the first cell.
            mousePosition.translate(- parentButton.getSize().width/2, - parentButton.getSize().height);
                      
            ConfigButton button;
            Enumeration        e = buttons.elements();
            while (e.hasMoreElements()){         
                button = (ConfigButton) e.nextElement();
                Rectangle r =  button.getBounds();
        
                if (button.contains(mousePosition.x - r.x, mousePosition.y - r.y)){
                    callBack.processCommandID(button.commandID, button.getEntityLabel());
                    parentBar.menuOpenMode = false;
                }
            } 
       
            // All menus close after a release here, whether or not a button was hit.
            parentBar.hideAllSubMenus();
        }
    }
    
    public void processDragEvent(MouseEvent event)
    {
//      Given in destination palette coordinates
        Point mousePosition = new Point(event.getX(), event.getY());
//      Given in source button coordinates
        Point p = new Point(event.getX() - parentButton.getSize().width/2, 
        event.getY() - parentButton.getSize().height);
                
//      Allows dragging onto submenus' buttons. Uses the button's shadow-inclusive isInExtendedButtonArea().
        if(parentButton.parentButton != null && ! parentButton.isInExtendedButtonArea(mousePosition)){
//          Move to the parent button, and stop forwarding from the grandparent's palette
            parentButton.parentButton.getPalette().cancelDragEventForwarding();
            parentBar.hideOtherSubMenus(parentButton.parentButton);
            return;
        }
            
//        If the destination has a palette, forwards to it for more appropriate processing there
        if(dragEventDestination != null && dragEventDestination.buttonPalette != null) {
//            We have to do the translation from screen button coordinates to palette button coordinates
            Point screenA = parentButton.getLocationOnScreen();
            Point screenB = dragEventDestination.getLocationOnScreen();
            int xTrans = screenA.x - screenB.x;
            int yTrans = screenA.y - screenB.y;
            MouseEvent drag = new MouseEvent(event.getComponent(), 
            event.getID(), event.getWhen(), event.getModifiers(), 
            event.getX() + xTrans, event.getY() + yTrans, 
            event.getClickCount(), event.isPopupTrigger());
            dragEventDestination.mouseDragged(drag);
        } else {

            // If cells overlapped, the last matching button would win; -1 means the pointer is
            // over no button.
            now_in = -1;
            ConfigButton button;
            for(int i = 0; i < numButtons; i++){
                button = (ConfigButton) buttons.elementAt(i);
                Rectangle r =  button.getBounds();
        
                if (button.contains(p.x - r.x, p.y - r.y)){
                    now_in = i;				        
                }
            } 

            // Only a change of button fires events: the new button is entered, which highlights it
            // and sets the prompt, and it becomes the forwarding target. The old one is exited and
            // loses forwarding.
            if(now_in != last_in){
                for(int i = 0; i < numButtons; i++){
                    button = (ConfigButton) buttons.elementAt(i);
                    if(now_in == i) {
                        button.mouseEntered(event);
                        setDragEventForwarding(button);
                    }
                    if(last_in == i){
                        button.mouseExited(event);
                        if(dragEventDestination == button) cancelDragEventForwarding();
                    }
                }  
                last_in = now_in;
            }
        }  
    }	
	
    public void mousePressed(MouseEvent s){}
    public void mouseReleased(MouseEvent s){}
    public void mouseClicked(MouseEvent s){}
    public void mouseEntered(MouseEvent s){
        // Entering the palette closes menus from other branches while keeping the parent button's
        // chain open.
        parentBar.hideOtherSubMenus(parentButton);
    }
    public void mouseExited(MouseEvent s){

        Point loc = new Point(s.getX(), s.getY());
        // Leaving toward the parent button is checked by shifting back by (width/2, height) into
        // its coordinates; in both cases the palette stays open.
        if (contains(loc)) return;
        
        loc.translate(parentButton.getSize().width/2, parentButton.getSize().height);
        if (parentButton.contains(loc)) return;
        
        // Outside menu mode, leaving closes this palette and everything below the grandparent's
        // path.
        if(!parentBar.menuOpenMode){
            if(parentButton == null){
                parentBar.hideOtherSubMenus(null);
            } else {
                parentButton.clearHighlight();
                parentBar.hideOtherSubMenus(parentButton.parentButton);
            }
        }
    }

    static class MyGridLayout extends GridLayout {
        private final ConfigButtonPalette owner;
        private int ncols;

        public MyGridLayout(ConfigButtonPalette owner,int ncols) {
            super(0,ncols);
            this.owner=owner;
            this.ncols=ncols;
        }

        /**
         * Ignores GridLayout's own sizing and places button i at row i/ncols, column i%ncols,
         * offset by 1 for the border; e.g. i=5 with 4 columns and 40x35 cells lands at (41,36).
         */
        public void layoutContainer(Container parent){
            int y=0;
            int nrows=0;
            for(int i=0; i<owner.numButtons;i++){
                ConfigButton button=(ConfigButton)owner.buttons.elementAt(i);
                int col=i;
                int row=i/ncols;
                y=row*button.rtHeight;
                col-=row*ncols;
                int x=col*button.rtWidth;
                button.setLocation(x+1,y+1);
            }
            nrows=y/ncols;
        }

        public Dimension minimumLayoutSize(Container parent){
            ConfigButton basebutton=(ConfigButton)owner.buttons.elementAt(0);
            // Width is the cells plus a one-pixel border on each side; the height uses the integer
            // quotient of buttons over columns.
            int w=ncols*basebutton.rtWidth+2; // 2 is border
            int h=(owner.numButtons/ncols)*basebutton.rtHeight+2;
            return new Dimension(w,h);
        }

        public Dimension preferredLayoutSize(Container parent){
            return(minimumLayoutSize(parent));
        }

    }

    public void clear(){
        // Just clear the buttons
        Enumeration elements = buttons.elements();

        // Removes the buttons from the window as well as from the list, and resets the count that
        // pack and layout depend on.
        while(elements.hasMoreElements()){
            ConfigButton button = (ConfigButton) elements.nextElement();
            remove(button);
        }
        buttons.removeAllElements();
        numButtons = 0;
    }
}
