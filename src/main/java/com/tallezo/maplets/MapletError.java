package com.tallezo.maplets;

import com.tallezo.util.ResourceLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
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

/**
 * This is the Maplet Error class. It brings up a dialog box with a message or question
 * for the user.
 */
public class MapletError {

    /** Indicates that the length should be a fraction of the screen width */
    private static final float w_factor = 0.4f;

    /** Indicates that the height should be a fraction of the screen height */
    private static final float h_factor = 0.1f;

    /** Disposes all open dialog boxes. */
    public static void disposeAll() {
        // Dialogs are disposed newest first, the reverse of the order in which they were shown. On
        // an empty stack the loop does nothing.
        while (!unclosedWindows.isEmpty()) {
            Window w = (Window) unclosedWindows.pop();
            w.dispose();
        }
    }

    /**
     * Adds a window to the unclosedWindow list.
     * @param w the Window to add.
     */
    private static void addVisibleWindow(Window w) {
        unclosedWindows.push(w);
    }

    /**
     * Removes the given window from the unclosedWindow list.
     * @param w the Window to remove.
     */
    private static void removeVisibleWindow(Window w) {
        // The given window is removed wherever it is in the stack. If it is no longer there, for
        // example after disposeAll, nothing happens.
        unclosedWindows.remove(w);
    }

    /**
     * This method fills in an error message with the given arguments.
     * It handles the following % substitutions:
     * %-n -> nth element, ordinal form (ex: 1st, 2nd, 3rd, 4th, 5th, ..).
     * %n -> nth element, in its string form, of the array
     * %0 -> a comma separated list of all elements.
     * @param msg the message to format.
     * @param args the arguments.
     * @return the final formatted error message.
     */
    public static String createErrorMessage(String msg, ArrayList args) {
        if (msg == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String replacement = "";
        int argNum = 0;
        int current = 0;

        // Every path below moves current forward by at least one, so the loop always ends.
        // Example: "%1 and %-2" with args [x, 3] gives "x and 3rd".
        while (current > -1 && current < msg.length()) {
            replacement = "";
            char c = msg.charAt(current);
            switch (c) {
                case '%':
                    if (current + 1 >= msg.length()) {
                        // a trailing '%' is kept as is
                        sb.append('%');
                        current++;
                        break;
                    }
                    char d = msg.charAt(current + 1);
                    switch (d) {
                        case '-': // ordinal form of the nth argument
                            try {
                                // This reads one digit only, so arguments 10 and above cannot be
                                // addressed. A '%' followed by '-' at the end of the string throws
                                // StringIndexOutOfBoundsException, which this catch does not
                                // handle.
                                d = msg.charAt(current + 2);
                                argNum = Integer.parseInt(d + "");
                                if (argNum > 0) {
                                    replacement = doOrdinalFormat(args, argNum - 1);
                                } else {
                                    // "%-0" has no ordinal meaning and is copied through
                                    // unchanged.
                                    replacement = "%-0";
                                }
                            } catch (NumberFormatException ex1) {
                                // When a non-digit follows "%-", only the '%' is consumed. The '-'
                                // and the rest are then copied literally.
                                sb.append('%');
                                current++;
                                continue;
                            }
                            current += 3;
                            sb.append(replacement);
                            break;

                        default:
                            try {
                                // Any failure here, such as a non-digit or an index past the end
                                // of args, leaves the '%' literal and continues with the next
                                // character. A null args is also swallowed by this catch.
                                argNum = Integer.parseInt(d + "");
                                if (argNum == 0) {
                                    replacement = geArgList(args);
                                } else {
                                    replacement = Array.get(args.toArray(), argNum - 1).toString();
                                }
                            } catch (Exception ex2) {
                                sb.append('%');
                                current++;
                                continue;
                            }
                            current += 2;
                            sb.append(replacement);
                            break;
                    }
                    break;

                default:
                    sb.append(c);
                    current++;
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Formats the arguments into a list, separated with ", ".
     * @param args the list of arguments.
     * @return the formatted list.
     */
    private static String geArgList(ArrayList args) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.size(); i++) {
            // Calling toArray on each pass makes this quadratic in the argument count. A null
            // element throws NullPointerException.
            sb.append(Array.get(args.toArray(), i).toString());
            if (i < args.size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Formats an argument in ordinal format.
     * e.g. 1 -> 1st, 2 -> 2nd, ... 11 -> 11th, 12 -> 12th, .. 21 -> 21st, etc.
     * @param args the list of arguments.
     * @param place what position in the list to format.
     * @return the final string in ordinal format.
     */
    private static String doOrdinalFormat(ArrayList args, int place) {
        String finalMsg = "";
        int i = 0;
        try {
            // An index past the end throws ArrayIndexOutOfBoundsException, which is not caught
            // here. The caller's catch covers only NumberFormatException.
            String temp = Array.get(args.toArray(), place).toString().trim();
            i = Integer.parseInt(temp);
            // Only 11, 12 and 13 are special-cased, so 111 becomes "111st". A negative value gives
            // a negative remainder and falls through to "th".
            switch (i % 10) {
                case 1:
                    if (i != 11) {
                        finalMsg = i + "st";
                    } else {
                        finalMsg = "11th";
                    }
                    break;
                case 2:
                    if (i != 12) {
                        finalMsg = i + "nd";
                    } else {
                        finalMsg = "12th";
                    }
                    break;
                case 3:
                    if (i != 13) {
                        finalMsg = i + "rd";
                    } else {
                        finalMsg = "13th";
                    }
                    break;
                default:
                    finalMsg = i + "th";
                    break;
            }
            return finalMsg;
        } catch (NumberFormatException ex1) {
            // A non-numeric argument gives back the original placeholder, so the caller emits it
            // unchanged.
            return "%-" + (place + 1);
        }
    }

    /**
     * This method creates a scroll-able JPane with the specified message printed on it.
     * @param msg the message to print.
     * @param bg the background color to use.
     * @return a scroll-able JPane with the message printed on it.
     */
    private static Component createMessagePane(final String msg, Color bg) {
        final JTextArea ta = new JTextArea(msg);
        ta.setCaretPosition(0);
        // Focus is passed on at once, which keeps the text area from holding focus inside the
        // option pane.
        ta.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent evt) {
                    ta.transferFocus();
                }
            });
        ta.setFont(new Font("Default", Font.PLAIN, 13));
        if (bg != null) {
            ta.setBackground(bg);
        }
        ta.setAutoscrolls(true);
        ta.setEditable(true);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        JScrollPane sp = new JScrollPane(ta);
        //this sets the default preferred dimensions of the
        //scrollpane.
        int width = (int) (sp.getToolkit().getScreenSize().width * w_factor);
        int height = (int) (sp.getToolkit().getScreenSize().height * h_factor);
        sp.setPreferredSize(new Dimension(width, height));
        return sp;
    }
    
    /**
     * Like createMessagePane but contains a button for more details
     * @param msg the message to print.
     * @param bg the background color to use.
     * @param details the text shown when the button is pressed.
     * @param detailsButtonLabel the label of the details button.
     * @return a panel with the scroll-able message and the details button.
     */
    private static Component createMessagePaneWithDetails(final String msg, Color bg, final String details, final String detailsButtonLabel) {
        // Unlike createMessagePane, this text area is read-only, and its height follows its
        // content instead of the screen.
        final JTextArea ta = new JTextArea(msg);
		final JPanel p = new JPanel();
        ta.setCaretPosition(0);
        ta.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent evt) {
                    ta.transferFocus();
                }
            });
		final JButton b = new JButton(detailsButtonLabel);
		b.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
				// This opens a modal, unowned warning dialog showing the details text.
				MapletError.showWarning(details, "Details" , true, null);
			}

		});
		// Keeps the button from becoming the dialog's default button
		b.setDefaultCapable(false);
        ta.setFont(new Font("Default", Font.PLAIN, 13));
        if (bg != null) {
            ta.setBackground(bg);
        }
        ta.setAutoscrolls(true);
        ta.setEditable(false);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        JScrollPane sp = new JScrollPane(ta);
        //this sets the default preferred dimensions of the
        //scrollpane.
        int width = (int) (sp.getToolkit().getScreenSize().width * w_factor);
		// This is measured before the pane is laid out in the dialog, so wrapped lines may not be
		// counted. The extra 5 pixels are a margin.
		int height = ta.getPreferredSize().height + 5;
        sp.setPreferredSize(new Dimension(width, height));
        p.add(sp);
        p.add(b);
        
        return p;
    }

    /**
     * Shows a warning dialog box.
     * @param msg a warning message.
     * @param title a title for the dialog.
     */
    public static void showWarning(String msg, String title) {
        showWarning(msg, title, true, null);
    }

    /**
     * Shows a warning dialog box.
     * @param msg a warning message.
     * @param title a title for the dialog.
     * @param detailsMessage advanced details about the warning
     * @param detailsButtonLabel the label of the details button
     */
    public static void showWarningWithDetails(String msg, String title, String detailsMessage, String detailsButtonLabel) {
        showWarningWithDetails(msg, title, detailsMessage, detailsButtonLabel, true, null);
    }

    /**
     * Shows a question dialog box.
     * @param msg the main question.
     * @param title the window title.
     * @return true if yes, false otherwise.
     */
    public static boolean showQuestion(String msg, String title) {
        return showQuestion(msg, title, true, null);
    }

    /**
     * Shows a question dialog box.
     * @param msg the main question.
     * @param title the window title.
     * @param modal true if a modal dialog, false otherwise.
     * @param owner if not modal, the owner Frame.
     */
    public static boolean showQuestion(String msg, String title, boolean modal, Frame owner) {
        // The message passed here is replaced just below by a scrollable pane.
        JOptionPane options = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        options.setMessage(createMessagePane(msg, options.getBackground()));
        JDialog question = options.createDialog(owner, title);
        setMapleticon(question);
        // The dialog is pushed before show, so disposeAll can reach it while it is open.
        addVisibleWindow(question);
        question.setModal(modal);
        // A non-modal question still waits for its answer, while the other windows stay usable.
        final SecondaryLoop answered = question.getToolkit().getSystemEventQueue().createSecondaryLoop();
        question.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                answered.exit();
            }
        });
        question.show();
        if (!modal && question.isVisible()) {
            answered.enter();
        }
        // Popped once the dialog is closed.
        removeVisibleWindow(question);
        
        // the value is not an Integer if the dialog was closed without an answer
        Object value = options.getValue();
        // Cancel, No and closing the window all give false.
        if (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a warning dialog box.
     * @param msg a warning message.
     * @param title a title for the dialog.
     * @param modal true if a modal dialog, false otherwise.
     * @param owner if not modal, the owner Frame.
     */
    public static void showWarning(String msg, String title, boolean modal, Frame owner) {
        JOptionPane warning = new JOptionPane(msg, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
        warning.setMessage(createMessagePane(msg, warning.getBackground()));
        JDialog w = warning.createDialog(owner, title);
        addVisibleWindow(w);
        setMapleticon(w);
        Dimension r = w.getSize();
        // The dialog height is capped at 80% of the screen height. Example: 864 on a 1080-pixel
        // screen.
        double newHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight()*.8;
        if (r.getHeight() > newHeight) {
            w.setSize((int)r.getWidth(),(int)newHeight);
        }
        w.setModal(modal);
        w.show();
        removeVisibleWindow(w);
    }

    /**
     * Shows a warning dialog box.
     * @param msg a warning message.
     * @param title a title for the dialog.
     * @param detailsMessage advanced details about the warning
	 * @param detailsButtonLabel the label of the details button
	 * @param modal true if a modal dialog, false otherwise.
     * @param owner if not modal, the owner Frame.
     */
    public static void showWarningWithDetails(String msg, String title, String detailsMessage, String detailsButtonLabel, boolean modal, Frame owner) {
        JOptionPane warning = new JOptionPane(msg, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
        warning.setMessage(createMessagePaneWithDetails(msg, warning.getBackground(), detailsMessage, detailsButtonLabel));
        JDialog w = warning.createDialog(owner, title);  
		addVisibleWindow(w);
        setMapleticon(w);
        Dimension r = w.getSize();
        double newHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight()*.8;
        if (r.getHeight() > newHeight) {
            w.setSize((int)r.getWidth(),(int)newHeight);
        }
        w.setModal(modal);
        w.show();
        removeVisibleWindow(w);
    }

    /**
     * Shows an error dialog box.
     * @param msg an error message.
     * @param title a title for the dialog.
     */
    public static void showError(String msg, String title) {
        showError(msg, title, true, null);
    }

    /**
     * Shows an error dialog box.
     * @param msg an error message.
     * @param title a title for the dialog.
     * @param modal true if a modal dialog, false otherwise.
     * @param owner if not modal, the owner Frame.
     */
    public static void showError(String msg, String title, boolean modal, Frame owner) {
        JOptionPane options = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        options.setMessage(createMessagePane(msg, options.getBackground()));
        JDialog w = options.createDialog(owner, title);
        addVisibleWindow(w);
        setMapleticon(w);
        w.setModal(modal);
        w.show();
        removeVisibleWindow(w);
    }

    /** Protected Constructor.
     * Do not use this to instantiate a MapletError type.
     */
    protected MapletError() {
    }

    /**
     * The Maplet icon is set only on a Frame owner that has no icon yet. An existing icon is never
     * replaced.
     */
    public static void setMapleticon(JDialog dialog){
        Window parent = dialog.getOwner();
        // if the parent is a frame and it doesn't already have an icon assigned..
        if(parent instanceof Frame && ((Frame)parent).getIconImage() == null){
            Image img = ResourceLoader.getResourceAsImage("/com/tallezo/maplets/resources/mapletsicon.gif");
            if(img != null){
                ImageIcon icon = new ImageIcon(img);
                ((Frame)parent).setIconImage(icon.getImage());
            }
        }
        
    }    

    /**
     * This is a shared static stack and is not synchronized, so it relies on being used from a
     * single thread, such as the event thread.
     */
    private static Stack unclosedWindows = new Stack();
}
