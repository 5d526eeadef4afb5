/*
 * Shows a one-line status message in a 20-pixel-high strip that stretches to its container's
 * width, starting with "WebEQ" until setText replaces it.
 */
package com.tallezo.welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
 * A panel that shows a one-line prompt text.
 */
public class PromptLine extends Panel
{
	Label prompt;

	public PromptLine(Color bgColor)
	{
		setBackground(bgColor);
		prompt = new Label("WebEQ");
		prompt.setFont(new Font("Courier", Font.PLAIN, 12));
		prompt.setForeground(Color.darkGray);
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = c.WEST;
		c.fill = c.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0, 4, 0, 2);
		add(prompt, c);
		// This 584 by 20 size holds only until a layout manager asks getPreferredSize.
		setSize(584, 20);
	}

	public Dimension getPreferredSize()
	{
		// The width is read from the parent on each layout pass, so the panel must already be in a
		// container; without one, getParent() is null and this line throws.
		int w = getParent().getSize().width;

		return new Dimension(w, 20);
	}

	public void setText(String msg)
	{
		prompt.setText(msg);
	}
}
