/*
 * Builds and shows the warning, error and question dialogs for maplets, and formats messages that
 * take numbered arguments. Each show method makes a JOptionPane and swaps its message for a
 * read-only, word-wrapped text pane sized from the screen width. It then makes a JDialog with
 * createDialog and pushes it on the shared unclosedWindows stack. It shows the dialog and removes
 * it from the stack once show returns. disposeAll disposes whatever dialogs are still on the
 * stack, and createErrorMessage builds message text by filling %n and %-n placeholders from a
 * list.
 */
package com.tallezo.maplets;

import com.tallezo.debug.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MapletError { 

    /* Top level Windows that contain modal dialogs; they are disposed
     * together by disposeAll().
     */
	private static Stack unclosedWindows = new Stack();
    /**
     * Share of the screen width used as the preferred width of every message pane; on a
     * 1920-pixel-wide screen the pane asks for 960 pixels.
     */
    private static final float w_factor = 0.5F;
    private static final float h_factor = 0.1F;

    protected MapletError () {}

    public static void disposeAll() {
		while(!unclosedWindows.isEmpty()) {
    		((Window) unclosedWindows.pop()).dispose();
		}
    }

    private static void addVisibleWindow(Window w) {
		unclosedWindows.push(w);
    }

    /**
     * Removes the given window wherever it is in the stack; after disposeAll it is no longer there
     * and nothing happens.
     */
    private static void removeVisibleWindow(Window w) {
		unclosedWindows.remove(w);
    }

    /**
     * Replaces placeholders in order, one per list entry: %n takes entry n as text, and %-n takes
     * entry n as an ordinal number. For example "Value %1 in row %-2" with ["x", 3] gives "Value
     * x  in row  3rd ". The loop ends early when messKey holds no more '%', and whatever is left
     * of messKey is appended at the end. A null list returns messKey unchanged.
     */
    public static String createErrorMessage (String messKey, ArrayList a) {
        String ret = "";
        int oc = 0;
        int lc = 0;
        int m = 0;
        try {
            if (a != null) {
                for (int i = 0; i < a.size(); i++) {
                    // Only the first remaining '%' decides whether the placeholder for entry i+1
                    // is looked up as "%-n" or "%n", so placeholders must appear in list order.
                    int t = messKey.indexOf("%");
                    if (t < 0) {
                        break;
                    }
                    String toFind;
                    String value;
                    String aa = "";
                    boolean isLast = false;
                    if (messKey.charAt(t+1) == '-') {
                        isLast = true;
                        toFind = "%-" + (i+1);
                    } else {
                        toFind = "%" + (i+1);
                    }
                    // If the expected placeholder is missing, m1 is -1 and substring throws
                    // StringIndexOutOfBoundsException. A '%' at the very end does the same through
                    // charAt, and both cases go to the first catch.
                    int m1 = messKey.indexOf(toFind);
                    ret += messKey.substring(0, m1);
                    if (isLast) {
                        m = (new Integer(Array.get(a.toArray(),i).toString())).intValue();
                        // The suffix depends on the last digit, with 11, 12 and 13 as exact
                        // exceptions: 1 gives "1st", 22 gives "22nd", 13 gives "13th" and 5 gives
                        // "5th".
                        if ((m%10) == 1) {
                            if (m == 11) {
                                value = m + "th";
                            } else {
                                value = m + "st";
                            }
                        } else if ((m%10) == 2) {
                            if (m == 12) {
                                value = m + "th";
                            } else {
                                value = m + "nd";
                            }
                        } else if ((m%10) == 3) {
                            if (m == 13) {
                                value = m + "th";
                            } else {
                                value = m + "rd";
                            }
                        } else {
                            value = m + "th";
                        }
                    } else {
                        value = Array.get(a.toArray(),i).toString();
                    }
                    aa += " " + value + " ";
                    // Keeps a running line length in oc: when adding this padded value would pass
                    // 50 characters, a newline is inserted first and the count restarts at zero.
                    if (oc + aa.length() > 50) {
                        // Insert line return
                        ret += '\n';
                        oc=0;
                    }
                    oc += aa.length();
                    ret += aa;
                    // Drops the consumed text and placeholder, so the next pass searches only what
                    // follows.
                    messKey = messKey.substring(m1+toFind.length());
                }
            }
        } catch (StringIndexOutOfBoundsException ex){
            for(int z = 0; z < a.size(); z++) {
                messKey += ", " + Array.get(a.toArray(),z).toString();
            }
        } catch (Throwable ex) {
        	
            // Any other failure, such as a non-numeric entry for a %- placeholder, replaces the
            // remaining template with the exception message, which is appended after the text
            // built so far.
            messKey = ex.getMessage();
        }
        ret += messKey;
        return ret;
    }

    private static Component createMessagePane(String message, Color bg) {
        final JTextArea msgText = new JTextArea(message);
        msgText.setCaretPosition(0);
        // Whenever the text area gains focus it passes focus on to the next component, so the text
        // area never keeps keyboard focus.
        msgText.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e) {
                msgText.transferFocus();
            }
        });
        msgText.setFont(new Font("Default", Font.PLAIN, 13));
        if(null != bg)
            msgText.setBackground(bg);
        msgText.setAutoscrolls(true);
        msgText.setEditable(false);
        msgText.setLineWrap(true);
        msgText.setWrapStyleWord(true);
        JScrollPane sp = new JScrollPane(msgText);
        // Width is half the screen width, and height is the wrapped text's preferred height plus 5
        // pixels; the scroll pane handles anything that does not fit.
        sp.setPreferredSize(new Dimension((int) (sp.getToolkit().getScreenSize().width*w_factor),
                                          (int) (msgText.getPreferredSize().height + 5)));
        
        return sp;
    }
    private static Component createMessagePaneWithDetails(String message, Color bg,
                    final String details, String buttonLabel) {
        final JTextArea msgText = new JTextArea(message);
        final Container pane = new JPanel();
        
        msgText.setCaretPosition(0);
        msgText.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e) {
                msgText.transferFocus();
            }
        });
        JButton b = new JButton(buttonLabel);
        // The button opens a second, modal warning titled "Details" that shows the details text on
        // top of this dialog.
        b.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                MapletError.showWarning(details, "Details", true, null);
                
            }
        });
        // Keeps the details button from becoming the dialog's default button.
        b.setDefaultCapable(false);
        msgText.setFont(new Font("Default", Font.PLAIN, 13));
        if(null != bg)
            msgText.setBackground(bg);
        msgText.setAutoscrolls(true);
        msgText.setEditable(false);
        msgText.setLineWrap(true);
        msgText.setWrapStyleWord(true);
        JScrollPane sp = new JScrollPane(msgText);
        sp.setPreferredSize(new Dimension((int) (sp.getToolkit().getScreenSize().width*w_factor),
                                          (int) (msgText.getPreferredSize().height + 5)));
        pane.add(sp);
        pane.add(b);
        return pane;
    }

    private static Component createMessagePane(String message) {
    	return createMessagePane(message, null);
    }

    public static void showWarning(String warning,String title) {
        showWarning(warning,title, true, null);
    }

    public static void showWarningWithDetails(String warning,String title, String details,
            String buttonLabel) {
        showWarningWithDetails(warning, title, details, buttonLabel, true, null);
    }

    public static boolean showQuestion(String message, String title) {
        return showQuestion(message, title, true, null);
    }

    public static boolean showQuestion(String message, String title, boolean modal,
            Frame parent) {
        JOptionPane warningPane = new JOptionPane(message,
                                                  JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_CANCEL_OPTION);
        // Uses the option pane's background so the text area blends into the dialog instead of
        // showing as a separate white box.
        warningPane.setMessage(createMessagePane(message, warningPane.getBackground()));
        JDialog dialog = warningPane.createDialog(parent, title);
        setMapleticon(dialog);
        
    	// Pushed before show() and popped once the dialog is closed.
    	addVisibleWindow(dialog);
        
        dialog.setModal(modal);
        // A non-modal question still waits for its answer, while the other windows stay usable.
        final SecondaryLoop answered = dialog.getToolkit().getSystemEventQueue().createSecondaryLoop();
        dialog.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                answered.exit();
            }
        });
        dialog.show();
        // The loop is entered only if the dialog is still showing, so a dialog that has already
        // been hidden does not leave the call waiting.
        if (!modal && dialog.isVisible()) {
            answered.enter();
        }
        
   		removeVisibleWindow(dialog);
   		
        Object value = warningPane.getValue();
        // Only YES returns true; NO, CANCEL and closing the window (a null or non-Integer value,
        // or another option) all return false.
        if(value instanceof Integer && ((Integer) value).intValue() == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }
        
    public static void showWarning(String warning, String title, boolean modal,
                                   Frame parent) {
        JOptionPane warningPane = new JOptionPane(warning,
                                                  JOptionPane.WARNING_MESSAGE,JOptionPane.DEFAULT_OPTION);
        warningPane.setMessage(createMessagePane(warning, warningPane.getBackground()));
        JDialog dialog = warningPane.createDialog(parent, title);
        addVisibleWindow(dialog);
        setMapleticon(dialog);
        Dimension d = dialog.getSize();
        // Caps the dialog at 80% of the screen height, for example 864 pixels on a 1080-pixel-high
        // screen, and keeps its width.
        double maxHeight = 0.8 * Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        if (d.getHeight() > maxHeight) {
            dialog.setSize((int) d.getWidth(), (int) maxHeight);
        }
        dialog.setModal(modal);
        // A modal show returns only after the dialog closes, but a non-modal show returns at once.
        // In that case the dialog leaves the stack while it is still visible, and disposeAll will
        // not reach it.
        dialog.show();
        removeVisibleWindow(dialog);
        
    }
    public static void showWarningWithDetails(String warning, String title, String details,
            String buttonLabel, boolean modal, Frame parent) {
        JOptionPane warningPane = new JOptionPane(warning,
                JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
        
        warningPane.setMessage(createMessagePaneWithDetails(warning, warningPane.getBackground(), details, buttonLabel));
        JDialog dialog = warningPane.createDialog(parent, title);
        addVisibleWindow(dialog);
        setMapleticon(dialog);
        Dimension d = dialog.getSize();
        double maxHeight = 0.8 * Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        if (d.getHeight() > maxHeight) {
            dialog.setSize((int) d.getWidth(), (int) maxHeight);
        }
        dialog.setModal(modal);
        dialog.show();
        removeVisibleWindow(dialog);
    }
    
    public static void showError(String warning,String title) {
        showError(warning,title, true, null);
    }
    
    public static void showError(String warning,String title, boolean modal,
                                   Frame parent) {
        JOptionPane warningPane = new JOptionPane(warning, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        warningPane.setMessage(createMessagePane(warning, warningPane.getBackground()));
        JDialog dialog = warningPane.createDialog(parent, title);
        addVisibleWindow(dialog);
        setMapleticon(dialog);
        dialog.setModal(modal);
        dialog.show();
        removeVisibleWindow(dialog);
        
    }
    
    /**
     * Sets the owner frame's icon from mapletsicon.gif in the folder named by the maple.java.path
     * system property; nothing changes when the owner is not a Frame.
     */
    public static void setMapleticon (JDialog dialog) {
        Window appFrame = dialog.getOwner();
        if (appFrame instanceof Frame) {
            String maplePath = System.getProperty("maple.java.path");
            String filename = maplePath + System.getProperty("file.separator") + "mapletsicon.gif";
            ImageIcon ic = new ImageIcon(filename);
            ((Frame) appFrame).setIconImage(ic.getImage());
        }
    }
    
}
