package com.tallezo.welmefen;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Modal dialog that collects a license key for a Key: the text field's contents are tracked on
 * every change and handed to Key.setKeyString when the button is pressed, which also hides the
 * dialog and so releases the caller blocked in show().
 */
public class KeyFrame extends Dialog
{
	Label entertext = new Label("Please enter your WebEQ license key:");
	TextField keytext = new TextField(26);
	Button setme = new Button("Enter");
	Key key=null;	
	/**
	 * Stays "invalid" if the button is pressed before any text is typed.
	 */
	String ktext = "invalid";

	public KeyFrame(Frame f, Key k)
	{
		super(f, true);
		key = k;
		setme.addActionListener(new ButtonAdaptor());
		keytext.addTextListener(new KeyTextAdaptor());
		this.setTitle("Enter your key");
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		this.setFont(new Font("Courier", Font.BOLD, 10));
		this.add("entertext",entertext);
		this.add("keytext", keytext);
		this.add("setme", setme);
		this.setSize(400,110);
	}
	
	class ButtonAdaptor implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
		key.setKeyString(ktext);
		KeyFrame.this.setVisible(false);
		}
	}

	class KeyTextAdaptor implements TextListener
	{
		public void textValueChanged(TextEvent e) 
		{
			ktext = keytext.getText();
		}
	}

}
