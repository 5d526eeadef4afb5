/*
 * Shows one dark gray Courier label across a colored strip, starting with the text "WebEQ" and
 * replaced through setText; the panel keeps a fixed height of 20 pixels and asks for its parent's
 * full width.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

public class PromptLine extends Panel {
    Label prompt;

    public PromptLine (Color mycolor) {
        this.setBackground (mycolor);
        prompt = new Label("WebEQ");
        prompt.setFont(new Font("Courier", Font.PLAIN, 12));
        prompt.setForeground(Color.darkGray);
		setLayout (new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0, 4, 0, 2);
		add(prompt, c);
		setSize(584, 20);
    }

    public Dimension getPreferredSize() {
		// Reads the parent's width, so it must be called only after the panel is added to a
		// container; with no parent, getParent returns null and this line throws.
		int width = this.getParent().getSize().width;
		return new Dimension(width, 20);
    }

    public void setText(String msg) {
        prompt.setText(msg);
    }

}
