/*
 * Builds a Swing text box for a maplet element and lets the maplet read and change it while it
 * runs. createJComponent applies the element's attributes to a JTextArea, wires the onchange,
 * onkeystroke and popup-menu behaviour, and returns the area wrapped in a JScrollPane.
 * getParameter and setParameter then read and write the same JTextArea and scroll pane by
 * parameter name, and setMathObject routes a math expression through setParameter. valueLastSynced
 * is the shared baseline for change detection: program-driven text updates and focus gain refresh
 * it, and focus loss compares against it to decide whether onchange fires.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.elements.util.ComponentDisposal;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MTextBox
    extends AbstractJComponentGettableMElement
    implements ParameterGettable, ParameterSettable, MathObjectSettable, MouseListener, ActionListener 
{
    /**
     * Set only by createJComponent; every get/set branch below dereferences it, so the component
     * must be created before they are used.
     */
    private JTextArea theTextArea;
    /**
     * Popup shown on right click; null means right clicks do nothing.
     */
    private JPopupMenu defPopup;
    private JScrollPane scrollPane;
    /**
     * Text as of the last sync; starts empty, so with no value attribute an empty box counts as
     * unchanged.
     */
    private String valueLastSynced = "";

    /* Return true if the textarea's value has changed since it was last synced. */
    protected boolean isValueChanged() 
    {
        // Compares whole strings, so an edit that is later undone counts as no change: synced
        // "abc", user types "d" then deletes it, text is "abc" again and onchange does not fire.
        assert theTextArea != null;
        return !valueLastSynced.equals(theTextArea.getText());
    }
    
    /* Set valueLastSynced to match the textbox's current value. */
    protected void syncUnchangedValue() 
    {
        assert theTextArea != null;
        // Called on focus gain and after every program-driven text change (initial value, value,
        // append, appendline), so only edits the user makes while the box has focus can trigger
        // onchange.
        valueLastSynced = theTextArea.getText();
    }
 
    /**
     * Each optional attribute is applied only when isAttributeNonEmpty accepts it, leaving the
     * JTextArea default otherwise; an ExecutionException from any step is rethrown as a
     * ComponentAccessException carrying its message.
     */
    public JComponent createJComponent() throws ComponentAccessException 
    {
        try 
        {
            theTextArea = new JTextArea();

            String background = this.getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(background))
                theTextArea.setBackground(ElementAttributes.stringToColor(background));

            String initialEditable = this.getAttribute("editable");
            if (ElementAttributes.isAttributeNonEmpty(initialEditable))
                theTextArea.setEditable(ElementAttributes.stringToBoolean(initialEditable));
            
            String enabled = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(enabled))
                theTextArea.setEnabled(ElementAttributes.stringToBoolean(enabled));

            String font = this.getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(font))
                theTextArea.setFont(ElementAttributes.elementToFont(getMapletContext(), font));

            String foreground = this.getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(foreground))
                theTextArea.setForeground(ElementAttributes.stringToColor(foreground));

            String height = this.getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(height))
                theTextArea.setRows(Integer.valueOf(height).intValue());

            String toolTip = this.getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(toolTip))
            {
                // Only when the marker was present is the text wrapped in html so Swing renders
                // the line breaks: "a__newline__b" becomes "<html>a<br>b</html>", while "plain"
                // stays plain text.
                String transformed = ElementAttributes.replace(toolTip, "__newline__", "<br>");
                if (!transformed.equals(toolTip)) 
                    toolTip = "<html>"+transformed+"</html>";
                    
                theTextArea.setToolTipText(toolTip);
            }

            String width = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(width))
                theTextArea.setColumns(Integer.valueOf(width).intValue());

            String wrap = this.getAttribute("wrapped");
            if (ElementAttributes.isAttributeNonEmpty(wrap))
            {
                boolean w = ElementAttributes.stringToBoolean(wrap);
                theTextArea.setLineWrap(w);
                // Word-boundary wrapping is switched on together with line wrap; a false value
                // turns line wrap off and leaves the word-style flag untouched.
                if (w)
                    theTextArea.setWrapStyleWord(true);
            }

            String value = this.getAttribute("value");
            // Tested against null rather than isAttributeNonEmpty, so an empty value still sets
            // the text and syncs the baseline; syncing here keeps the initial text from counting
            // as a user change.
            if (value != null) 
            {
                String transformedValue = ElementAttributes.replace(value, "__newline__", "\n");
                theTextArea.setText(transformedValue);
                syncUnchangedValue();
            }

            // Applied after the value so the clamp uses the final text, because setCaretPosition
            // rejects positions outside the document: with "hello" (length 5), 9 becomes 5 and -3
            // becomes 0.
            String cursor = this.getAttribute("cursor");
            if (ElementAttributes.isAttributeNonEmpty(cursor)) 
            {
                int c = Integer.valueOf(cursor).intValue();
                
                String value1 = theTextArea.getText();
                if (c > value1.length()) 
                    c = value1.length();
                if (c < 0)
                    c = 0;
                
                theTextArea.setCaretPosition(c);
            }
			
            String onchange = this.getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(onchange)) 
            {
                MapletElement action = getMapletContext().getElement(onchange);
                // The referenced element must be an MAction; any other element type ends creation
                // with a TypeMismatchException naming the onchange attribute.
                if (!(action instanceof MAction))
                {
                    throw new TypeMismatchException(this, "onchange", "Action element");
                }
                assert action != null;
                assert action instanceof MAction;
			
                final MAction action1 = (MAction) action;

                // Gaining focus records a fresh baseline and losing focus runs the action only if
                // the text differs from it, so the action runs at most once per focus visit rather
                // than on every keystroke.
                theTextArea.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        syncUnchangedValue();
                    }
                    public void focusLost(FocusEvent e) {
                        if (isValueChanged())
                            action1.execute(); }});
            }

            String onkeystroke = this.getAttribute("onkeystroke");
            if (ElementAttributes.isAttributeNonEmpty(onkeystroke)) 
            {
                MapletElement action = getMapletContext().getElement(onkeystroke);
                // Only an assert checks the type here; when assertions are off, a non-MAction
                // element makes the cast throw ClassCastException.
                assert action instanceof MAction;
                final MAction action1 = (MAction) action;

                theTextArea.addKeyListener(
                    new KeyAdapter(){
                        public void keyTyped(KeyEvent evt) {
                            // The action therefore sees the text with the typed character already
                            // included, and it runs for each typed character.
                            SwingUtilities.invokeLater(new Runnable() { // after the character is in the text
                                public void run() {
                                    action1.execute();
                                }
                            });
                        }
                    });
            }

            String popupmenu = this.getAttribute("popupmenu");
            if (ElementAttributes.isAttributeNonEmpty(popupmenu)) 
            {
                MapletElement element = getMapletContext().getElement(popupmenu);
                // A name that refers to anything other than an MPopupMenu produces a warning
                // dialog, and the box is then built with no popup.
                if (element instanceof MPopupMenu) 
                {
                    makePopupMenu((JPopupMenu)((JComponentGettable)element).getJComponent(), theTextArea.isEditable());
                } 
                else 
                {
                    MapletError.showWarning("'" + popupmenu + "'" + " is not a PopupMenu element.",
                                            "Error encountered while creating Popup menu");
                    makePopupMenu(null, theTextArea.isEditable());
                }
            } 
            else 
            {
                makePopupMenu(null, theTextArea.isEditable());
            }

            // mouseClicked and mousePressed below use this listener to show defPopup.
            theTextArea.addMouseListener(this);
            scrollPane = new JScrollPane(theTextArea);
            // The minimum size is pinned to the preferred size that rows and columns produce, so
            // layouts cannot shrink the box below its configured size.
            Dimension d = scrollPane.getPreferredSize();
            scrollPane.setMinimumSize(d);
            
            String visible = this.getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(visible))
                scrollPane.setVisible(ElementAttributes.stringToBoolean(visible));
        }
        catch (ExecutionException ee) {
            throw new ComponentAccessException(ee.getLocalizedMessage());
        }
        // Callers receive the scroll pane, not the text area, which is why visibility is read and
        // set on scrollPane.
        return scrollPane;
    }
    
    public void actionPerformed(ActionEvent e) {
    }
    
    public void mouseClicked(MouseEvent e) {
        // The modifier test uses equality, so the popup opens only for a right button press or
        // click with no modifier keys held.
        if (defPopup != null && e.getModifiers() == MouseEvent.BUTTON3_MASK) 
            defPopup.show(e.getComponent(), e.getX(), e.getY());
    }
    
    public void mousePressed(MouseEvent e) {
        // Also handling presses makes the popup appear when the button goes down as well as on a
        // full click.
        mouseClicked(e);
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    private void makePopupMenu(JPopupMenu defaultPopup, boolean isEditable) 
    {
        // The editable flag is accepted but not stored; only the menu reference is kept for
        // mouseClicked.
        defPopup = defaultPopup;
    }
    
    public String getParameter(String parameter) 
    throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException 
    {
        // Names match case-insensitively; each branch turns live component state into a string,
        // and any unknown name raises ParameterNotFoundException before the null check.
        Object value = null;

        assert parameter != null;

        // The returned component is discarded; the branches below read theTextArea and scrollPane
        // directly.
        this.getJComponent();
        if (parameter.equalsIgnoreCase("background"))
            value = ElementAttributes.colorToString(theTextArea.getBackground());
        else if (parameter.equalsIgnoreCase("enabled"))
            value = String.valueOf(theTextArea.isEnabled());
        else if (parameter.equalsIgnoreCase("editable"))
            value = String.valueOf(theTextArea.isEditable());
        else if (parameter.equalsIgnoreCase("font"))
            value = theTextArea.getFont().toString();
        else if (parameter.equalsIgnoreCase("foreground"))
            value = ElementAttributes.colorToString(theTextArea.getForeground());
        else if (parameter.equalsIgnoreCase("height"))
            value = Integer.toString(theTextArea.getRows());
        else if (parameter.equalsIgnoreCase("tooltip")) 
        {
            // A box with no tooltip reports "" rather than null.
            value = (theTextArea.getToolTipText() == null ? "" : theTextArea.getToolTipText());
        } 
        else if (parameter.equalsIgnoreCase("visible"))
            value = String.valueOf(scrollPane.isVisible());
        else if (parameter.equalsIgnoreCase("value"))
            value = theTextArea.getText();
        else if (parameter.equalsIgnoreCase("width")) 
            value = Integer.toString(theTextArea.getColumns());
        else if (parameter.equalsIgnoreCase("wrapped")) 
            value = String.valueOf(theTextArea.getLineWrap());
        else if (parameter.equalsIgnoreCase("cursor")) 
            value = Integer.toString(theTextArea.getCaretPosition());
        else if (parameter.equalsIgnoreCase("reference")) 
            value = this.getAttribute("reference");
        else if (parameter.equalsIgnoreCase("name")) 
        {
            // Falls back from name to reference to the literal "unknown"; for example, with no
            // name and reference "tb1" the result is "tb1".
            value = this.getAttribute("name");
            if (value == null || "".equals(value)) 
            {
                value = this.getAttribute("reference");
                if (value == null || "".equals(value)) 
                    value = "unknown";
            }
        } 
        else 
            throw new ParameterNotFoundException(this, parameter);

        assert value != null;
        // The reference branch is the one that can reach here with null, since getAttribute's
        // result is passed through unchecked; callers then get a ParameterAccessException.
        if (value == null)
            throw new ParameterAccessException(this, parameter);

        // Every returned value, including the raw text, is passed through makeStringXMLClean
        // before it leaves the element.
        return MapletContext.makeStringXMLClean((String) value);
    }

    /**
     * Unknown names raise ParameterNotFoundException, and an ElementNotFoundException thrown
     * inside a branch is reported as an IllegalValueException.
     */
    public void setParameter(String parameter, String value) 
    throws ComponentAccessException, ParameterNotFoundException, IllegalValueException 
    {
        assert parameter != null;
        assert value != null;
		
        try 
        {
            this.getJComponent();
            if (parameter.equalsIgnoreCase("append")) {
                theTextArea.append(value);
                theTextArea.setCaretPosition(theTextArea.getText().length()); // go to end of added text
                // Syncing after the append means text written by the program never triggers
                // onchange when the box later loses focus.
                syncUnchangedValue();
            } else if (parameter.equalsIgnoreCase("appendline")) {
                // Same as append except that a newline follows the value, so successive calls
                // produce one line each.
                theTextArea.append(value + "\n");
                theTextArea.setCaretPosition(theTextArea.getText().length()); // go to end of added text
                syncUnchangedValue();
            } else if (parameter.equalsIgnoreCase("background")) {
                theTextArea.setBackground(ElementAttributes.stringToColor(value));
            } else if (parameter.equalsIgnoreCase("enabled")) {
                theTextArea.setEnabled(ElementAttributes.stringToBoolean(value));
            } else if (parameter.equalsIgnoreCase("editable")) {
                theTextArea.setEditable(ElementAttributes.stringToBoolean(value));
            } else if (parameter.equalsIgnoreCase("font")) {
                theTextArea.setFont(ElementAttributes.elementToFont(getMapletContext(), value));
            } else if (parameter.equalsIgnoreCase("foreground")) {
                theTextArea.setForeground(ElementAttributes.stringToColor(value));
            } else if (parameter.equalsIgnoreCase("height")) {
                theTextArea.setRows(Integer.valueOf(value).intValue());
            } else if (parameter.equalsIgnoreCase("tooltip")) {
                // An empty string clears the tooltip; unlike at creation, no __newline__ marker
                // handling or html wrapping is applied.
                theTextArea.setToolTipText(value.equals("") ? null : value);
            } else if (parameter.equalsIgnoreCase("value")) {
                // The text is used verbatim here, so __newline__ markers are not translated as
                // they are for the creation-time value attribute.
                theTextArea.setText(value);
                syncUnchangedValue();
            } else if (parameter.equalsIgnoreCase("visible")) {
                boolean v = ElementAttributes.stringToBoolean(value);
                scrollPane.setVisible(v);
                // Only when showing, and only once the pane is inside a top-level window, is that
                // window revalidated so its layout makes room for the box again.
                if (v && scrollPane.getTopLevelAncestor() != null) 
                {
                    scrollPane.getTopLevelAncestor().validate();
                }
            } else if (parameter.equalsIgnoreCase("width")) {
                theTextArea.setColumns(Integer.valueOf(value).intValue());
            } else if (parameter.equalsIgnoreCase("wrapped")) {
                boolean w = ElementAttributes.stringToBoolean(value);
                theTextArea.setLineWrap(w);
                if (w)
                    theTextArea.setWrapStyleWord(true);
            } else if (parameter.equalsIgnoreCase("focus")) {
				
                // Only "true" (any case) requests focus; any other value does nothing, and focus
                // cannot be removed this way.
                if (value.equalsIgnoreCase("true"))
                    theTextArea.requestFocus();
            } else if (parameter.equalsIgnoreCase("cursor")) {
				
                // Clamped exactly as at creation: with text "hi", 10 becomes 2 and -1 becomes 0.
                int v = Integer.valueOf(value).intValue();
                String text = theTextArea.getText();
                if (v > text.length()) 
                    v = text.length();
                if (v < 0)
                    v = 0;
				
                theTextArea.setCaretPosition(v);
            } else
                throw new ParameterNotFoundException(this, parameter);
        } 
        catch (ElementNotFoundException enfe) {
            throw new IllegalValueException(enfe.getLocalizedMessage());
        }
    }
    
    public void setMathObject(String parameter, MathObject value) 
    {
        assert parameter != null;
        assert value != null;
        String expriString = null;
        // Only MapleObject values yield an expression string; that string is then handled as if it
        // had been passed as a plain string parameter, so "value" shows the expression text in the
        // box.
        if (value instanceof MapleObject)
            expriString = ((MapleObject) value).getExpression();
        else
            assert false;
		
        assert expriString != null;

        try 
        {
            // Each checked exception is caught and met only by assert false, so with assertions
            // disabled a failing parameter is silently ignored.
            setParameter(parameter, expriString);
        }
        catch(ComponentAccessException ce) 
        { 
            assert false; 
        }
        catch(ParameterNotFoundException pe) 
        { 
            assert false; 
        }
        catch(IllegalValueException ie) 
        { 
            assert false; 
        }
    }
    
    public static String getAbbreviatedName() 
    {
        return "TextBox";
    }
    
    public static Attribute[] getAttributes() 
    {
        // Lists the attribute names this element accepts; append, appendline and focus can only be
        // set, name and reference can only be read through getParameter, and onchange, onkeystroke
        // and popupmenu take effect only at creation.
        Attribute[] attributes = {
			 new Attribute("append", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			 new Attribute("appendline", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			 new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
			 new Attribute("cursor", "nonnegint", null, 1, null, null),
			 new Attribute("editable", "truefalse", null, 1, null, "true"),
           new Attribute("enabled", "truefalse", null, 1, null, "true"),
			 new Attribute("focus", "truefalse", null, 1, null, "false"),
			 new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
			 new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
           new Attribute("height", "posint", null, 1, null, "1"),
			 new Attribute("name", null, null, 1, null, null),
           new Attribute("onchange", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
			 new Attribute("onkeystroke", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
           new Attribute("popupmenu", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-popupmenu", null),
			 new Attribute("reference", null, "ID", 1, null, null),
           new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			 new Attribute("value", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
           new Attribute("visible", "truefalse", null, 1, null, "true"),
			 new Attribute("width", "posint", null, 1, null, "20"),
           new Attribute("wrapped", "truefalse", null, 1, null, "true")
        };
        return attributes;
    }
    
    public static String getMapleProcedure() 
    {
        return "Maplets:-Tools:-Elements:-TextBox";
    }

    public void dispose()
    {
        // After this call theTextArea is null, so getParameter, setParameter and the focus
        // listener must not be used on this element again.
        defPopup = null;
        ComponentDisposal.dispose(theTextArea);
        theTextArea = null;
        valueLastSynced = null;
        super.dispose();
    }
    
}
