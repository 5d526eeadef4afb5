package com.tallezo.welmefen.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A window that routes text to exactly one sink, chosen in the constructor by three flags. The
 * sinks are a file, standard output, a TextArea in this frame, or a caller's StringBuffer. Every
 * print and println overload reduces to print(String), which checks the flags on each call. The
 * window and buffer modes also collect text in sb for getString. reset clears sb, and close ends
 * file or console output.
 */
public class OutputHandler extends Frame {

    TextArea outtext;
    Panel p;
    Button b;
    PrintWriter outstrm;

    /**
     * print tests fileout and comline first. Both can be true when a file is given with no parent,
     * and output then goes to the file stream.
     */
    public boolean fileout;
    public boolean comline;
    boolean stringout = false;
    StringBuffer sb = new StringBuffer();

    final String newline = System.getProperty("line.separator");
    final String javaNewline = "\n";

    /**
     * Default constructor, multiple options:
     *   * filename specified, output print out to specified file location
     *   * Frame (parent) specified, output format: AWT popup window
     *   * neither specified, output to the command line
     * Default: popup Window with 20 lines, at 80 chars/line
     * @param   fileout file path of file to write to
     */
    public OutputHandler(String fileout, Frame parent) {
        // A non-null name requests file output; whether the file can be opened is checked below.
        if (fileout == null)
            this.fileout = false;
        else
            this.fileout = true;
        if (parent == null)
            this.comline = true;
        else
            this.comline = false;

        if (this.fileout) {
            try {
                outstrm = new PrintWriter(new FileWriter(fileout));
            }
            catch (IOException ioe) {
                // If the file can't be opened, output falls back to the window when a parent
                // exists, or to standard output otherwise.
                this.fileout = false;
            }
        }

        if (!this.fileout) {
            if (this.comline) {
                outstrm = new PrintWriter(System.out);
            }
            else {
                setResizable(true);
                setFont(new Font("Courier", Font.PLAIN, 12));
                // parent is non-null here, because comline is false only when a parent was passed.
                setBackground(parent.getBackground());
                outtext = new TextArea(20,80);
                outtext.setEditable(false);
                p = new Panel();
                b = new Button("Close");
                p.add(b);
                add("South", p);
                add("Center", outtext);
                pack();
            }
        }

        // Runs only when the requested file couldn't be opened. The notice goes to whichever
        // fallback sink was chosen above.
        if (!this.fileout && fileout != null) {
            println("Couldn't open file " + fileout + " for output.");
            println("Using the screen instead.");
            println("");
        }
    }

    /** Creates a window of a specified color */
    public OutputHandler(Color c, String title) {
        fileout = false;
        comline = false;
        setResizable(true);
        setFont(new Font("Courier", Font.PLAIN, 12));
        setBackground(c);
        setTitle(title);
        outtext = new TextArea(20,80);
        outtext.setEditable(false);
        p = new Panel();
        b = new Button("Close");
        p.add(b);
        add("South", p);
        add("Center", outtext);
        pack();
    }

    public OutputHandler(String fileout) {
        this(fileout, (Frame) null);
    }

    public OutputHandler(Frame parent) {
        this((String) null, parent);
    }

    /**
     * Creates the default PrintWriter that prints to stdout
     * unless overriding options specified.
     */
    public OutputHandler() {
        this((String) null, (Frame) null);
    }

    /**
     * In buffer mode no window or stream is created, so outtext and outstrm stay null. Text is
     * appended to the caller's buffer until reset swaps in a new one, after which only getString
     * shows later text.
     */
    public OutputHandler(StringBuffer sb) {
        this.sb = sb;
        stringout = true;
        fileout = false;
        comline = false;
    }

    public String getString() {
        return sb.toString();
    }

    /**
     * In window mode the visible text is cleared too; the other modes clear only sb.
     */
    public void reset() {
        sb = new StringBuffer();

        if (stringout || fileout || comline) return;

        outtext.setText("");
    }

    public void print(String s) {

        // File and console output skip sb, so getString sees nothing printed in those modes.
        if (this.fileout || this.comline) {
            this.outstrm.print(s);
        }
        else {
            sb.append(s);
            if (!stringout)
                outtext.appendText(s);
        }
    }

    public void print() { this.print(""); }
    /**
     * x must be non-null, since its toString is called.
     */
    public void print(Object x) { this.print(x.toString()); }
    public void print(char s[]) { this.print(String.valueOf(s)); }
    public void print(char x) { this.print(String.valueOf(x)); }
    public void print(int x) { this.print(String.valueOf(x)); }
    public void print(long x) { this.print(String.valueOf(x)); }
    public void print(float x) { this.print(String.valueOf(x)); }
    public void print(double x) { this.print(String.valueOf(x)); }
    public void print(boolean x) { this.print(String.valueOf(x)); }

    /**
     * Ends each line with the platform separator, for example "\r\n" on Windows, rather than "\n".
     */
    public void println(String x) { this.print(x + this.newline); }
    public void println() { this.println(""); }
    public void println(Object x) { this.println(x.toString()); }
    public void println(char x[]) { this.println(String.valueOf(x)); }
    public void println(char x) { this.println(String.valueOf(x)); }
    public void println(int x) { this.println(String.valueOf(x)); }
    public void println(long x) { this.println(String.valueOf(x)); }
    public void println(float x) { this.println(String.valueOf(x)); }
    public void println(double x) { this.println(String.valueOf(x)); }
    public void println(boolean x) { this.println(String.valueOf(x)); }

    /**
     * Closes the file if output goes to a file, flushes if it goes to
     * the command line; a window is left open.
     */
    public void close() {
        if (this.fileout)
            this.outstrm.close();
        else if (this.comline)
            this.outstrm.flush();
    }

    /**
     * Both the Close button and closing the window hide and dispose the frame; other events are
     * left unhandled.
     */
    public boolean handleEvent(Event event) {
        switch (event.id) {
            case Event.ACTION_EVENT :
                if (event.target == b) {
                    hide();
                    this.dispose();
                    return true;
                }
                else
                    return false;

            case Event.WINDOW_DESTROY :
                hide();
                this.dispose();
                return true;

            default : return false;
        }
    }

    /**
     * Only valid in window mode, where outtext exists.
     */
    public void setColor(Color color) {
        this.outtext.setBackground(color);
    }
}
