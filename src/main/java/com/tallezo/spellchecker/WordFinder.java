package com.tallezo.spellchecker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

// The WordFinder guesses words that are similar to a misspelled word.

public class WordFinder {

	private WordDictionary dictionary;

	// The maximum number of candidates to show
	
	private int maxWords;
	
	// The threshold passed to the dictionary to limit how far a
	// candidate may be from the misspelled word.
	
	private int threshold;

	private JTextField	wordField;
	private JTextArea	candidatesField;

	public WordFinder() {
		// Load may yield null; the button handler then only prints a failure message instead of
		// looking up.
		dictionary = WordDictionary.Load("amewords.dict");
		maxWords   = 10;
		threshold  = 6;
	}

	public Component createComponents() {
		 
		// Create all components and set them up.

		wordField = new JTextField(30);
	
		// Row count matches maxWords so all candidates fit.
		candidatesField = new JTextArea(maxWords, 30);

		final JButton button = new JButton("Lookup");
		// Mnemonic key is I, although the label is "Lookup".
		button.setMnemonic(KeyEvent.VK_I);

		// create action listener
		
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dictionary != null) {
					// Look up the closest dictionary words
					
					String	misspelling = wordField.getText();
					
					// Returns at most maxWords entries limited by threshold; each element is cast
					// to String below.
					Vector candidates = dictionary.findNearest(misspelling, maxWords, threshold);
					
					candidatesField.setText("");
					
					for (int i=0; i<candidates.size(); ++i)
						candidatesField.append((String) candidates.elementAt(i) + "\n");
					
				} else {
					System.out.println("Failed to load dictionary");
				}
			}
		});

		// create the actual panel -- use an empty border and a BoxLayout
		// for simplicity
		
		JPanel panel = new JPanel();
		
		panel.setBorder(BorderFactory.createEmptyBorder(30, 30, 10, 30));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(wordField);
		panel.add(button);
		panel.add(candidatesField);
		
		return panel;
	}

	public static void main(String[] args) {

		// Falling back to the default look and feel is acceptable, so failures are ignored.
		try {
		  // Set Cross-Platform Java L&F (also called Metal)
		  UIManager.setLookAndFeel
		      (UIManager.getCrossPlatformLookAndFeelClassName());
		  
		} catch (Exception exc) {
			// ignore errors
		}
		
		JFrame frame = new JFrame("WordFinder");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// do the components and add them to the frame.

		Component contents = new WordFinder().createComponents();
		
		frame.getContentPane().add(contents, BorderLayout.CENTER);

		// create the window with its components on the screen.
		
		frame.pack();
		frame.setVisible(true);
    }
}
