/*
 * Builds and immediately shows a fixed-size window with four lines of text saying the license key
 * is invalid or expired; closing the window ends the whole program.
 */
package com.tallezo.welmefen;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExpiredFrame extends Frame {

	public ExpiredFrame() {
                setFont(new Font("Courier", Font.BOLD, 10));
                Label invalid = new Label("Your WebEQ license key is Invalid or Expired.");
                // Labels with no font of their own use the frame's font, so this second call, not
                // the bold one above, decides how all four render.
                setFont(new Font("Courier", Font.PLAIN, 10));
                Label msg1 = new Label("Visit http://www.vendor.example to");
                Label msg2 = new Label("obtain a full, non-expiring Edition, or write");
                Label msg3 = new Label("to support@vendor.example for further assistance.");
                setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
                add(invalid);
                add(msg1);
                add(msg2);
                add(msg3);
                setTitle("Invalid or Expired");
                setSize(450, 160);
                addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent e) {
                                // Ends the JVM, not just this window.
                                System.exit(0);
                        }
                });
                setVisible(true);
	}
}
