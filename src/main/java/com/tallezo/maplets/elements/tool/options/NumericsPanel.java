/*
 * Builds the Numerics options tab from two bordered rows, one for display decimal places and one
 * for calculation significant digits. Each row has a checkbox that enables a "Rounding to N" text
 * field. Both rows register with the inherited registry, so the dialog's loadPanel and savePanel
 * calls reach each of them in turn. Both rows read and write string options under the shared
 * section "Numerics" in the dialog's options map. The field initializers that create the rows run
 * after super(parent), so parent and the registry already exist when the rows call
 * parent.createLabel and registerPanel.
 */
package com.tallezo.maplets.elements.tool.options;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NumericsPanel extends OptionsDialogPanel {
	
	private final static boolean VERBOSE = false;
	
	/*
	 * INNER CLASS DECLARATIONS
	 */
	
	private class CalculationPanel extends JPanel implements OptionsPanel {
		
		/**
		 * These keys share the section "Numerics" with DisplayResultsPanel, so the two rows must
		 * keep distinct key names or one would overwrite the other.
		 */
		private static final String SIGNIFICANT_DIGITS_CHECKED = "Set Calculation Digits";
		private static final String HOW_MANY_SIGNIFICANT_DIGITS = "Calculation Digits";
		private static final String SECTION_NAME = "Numerics";
		
		private JCheckBox checkSignificantDigits = new JCheckBox();
		private JTextField textSignificantDigits = new JTextField(3);
		private JLabel roundingToLabel = null;
		private JLabel  significantDigitsLabel = null;
		
		
		/**
		 * Builds one grid row: checkbox, "Rounding to" label, digit field, "significant digits"
		 * label. The listeners are attached before the first updateCalculationPanel call.
		 */
		private CalculationPanel() {
			roundingToLabel = parent.createLabel("Rounding_to");
			significantDigitsLabel = parent.createLabel("significant_digits");
			
			ItemListener listener = new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {
					updateCalculationPanel();
				}
	
			};
			checkSignificantDigits.addItemListener(listener);
			textSignificantDigits.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent keyEvent) {
					// Enter normalises the typed value first, so focus only reaches the dialog's
					// session-apply button once the field holds an integer.
					if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
						validateInput();
						parent.setFocusOnOK();
					}
				}
	
				public void keyReleased(KeyEvent keyEvent) {}
	
				public void keyTyped(KeyEvent keyEvent) {}
			});
			// A new JCheckBox starts unselected, so the label, field and label start disabled
			// until loadPanel applies the stored flag.
			updateCalculationPanel();
			
			roundingToLabel.setForeground(Color.black);
			significantDigitsLabel.setForeground(Color.black);
			OptionsDialogPanel.setBorderName("Calculation", this);
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			setLayout(layout);
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 0;
			constraints.weighty = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0, 5, 2, 0);
			add(checkSignificantDigits, constraints);
			constraints.gridx = 1;
			constraints.insets = new Insets(0, 0, 2, 0);
			add(roundingToLabel, constraints);
			constraints.gridx = 2;
			add(textSignificantDigits, constraints);
			constraints.gridx = 3;
			// Only the last column takes extra width, which keeps the checkbox, label and field
			// packed against the left edge.
			constraints.weightx = 1;
			add(significantDigitsLabel, constraints);
			validate();
		}
	
		/**
		 * Sets the value of the text field to something valid.
		 * <p>
		 * This method checks that the value input to the text field
		 * is round-tripable into an integer value. If it is not, then 
		 * the text field value is reset to the preferred initial value.
		 *
		 */
		protected void validateInput() {
			try {
				// Parses and reprints the text, e.g. "007" becomes "7" and "-2" stays "-2". Blank
				// text or text with spaces, such as " 3", throws and becomes "5".
				Integer number = new Integer(textSignificantDigits.getText());
				textSignificantDigits.setText(number.toString());
			} catch (NumberFormatException nfe) {
				textSignificantDigits.setText("5");
			}
		}
	
		/**
		 * Load settings from the dialog's options
		 */
		public void loadPanel() {
			// getOption returns "" for a missing key, so an absent flag reads as unchecked rather
			// than failing on null.
			checkSignificantDigits.setSelected(getOption(this, SIGNIFICANT_DIGITS_CHECKED).equals("true"));
			String digits = getOption(this, HOW_MANY_SIGNIFICANT_DIGITS);
			textSignificantDigits.setText(digits != null ? digits : "");
			// Setting the checkbox programmatically also fires the item listener, and this call
			// keeps the enabled state in step either way.
			updateCalculationPanel();
		}
	
		/**
		 * Store settings in the dialog's options
		 */
		public void savePanel() {
			// Runs first, so the stored digit count is always integer text; an empty field is
			// saved as "5".
			validateInput();
			// The parent stores nothing unless the dialog already holds a "Numerics" section, and
			// only a "[Numerics]" header in the loaded file creates one.
			setOption(this, SIGNIFICANT_DIGITS_CHECKED, checkSignificantDigits.isSelected() ? "true":"false");
			setOption(this, HOW_MANY_SIGNIFICANT_DIGITS, textSignificantDigits.getText() != null ? textSignificantDigits.getText():"");
		}
		
		public String getSectionName() {
			return SECTION_NAME;
		}		
	
		/**
		 * The field and both labels are enabled exactly when the checkbox is ticked. Their values
		 * are kept either way and still saved.
		 */
		protected void updateCalculationPanel() {
			if (checkSignificantDigits.isSelected()) {
				roundingToLabel.setEnabled(true);
				textSignificantDigits.setEnabled(true);
				significantDigitsLabel.setEnabled(true);
			} else {
				roundingToLabel.setEnabled(false);
				textSignificantDigits.setEnabled(false);
				significantDigitsLabel.setEnabled(false);
			}
		}
	}
	
	/**
	 * Same structure and rules as CalculationPanel, but for the number of decimal places shown in
	 * results.
	 */
	private class DisplayResultsPanel extends JPanel implements OptionsPanel {
		
		private static final String DECIMAL_PLACES_CHECKED = "Set Display Precision";
		private static final String HOW_MANY_DECIMAL_PLACES = "Display Precision";
		private static final String SECTION_NAME = "Numerics";
	
		private JCheckBox checkDecimalPlaces = new JCheckBox();
		private JTextField textDecimalPlaces = new JTextField(3);
		private JLabel roundingToLabel = null;
		private JLabel  decimalPlacesLabel = null;
		
		private DisplayResultsPanel() {
			roundingToLabel = parent.createLabel("Rounding_to");
			decimalPlacesLabel = parent.createLabel("decimal_places");
			
			ItemListener listener = new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {
					updateDisplayResultsPanel();
				}
			};
			
			textDecimalPlaces.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent keyEvent) {
					if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
						validateInput();
						parent.setFocusOnOK();
					}
				}
	
				public void keyReleased(KeyEvent keyEvent) {}
	
				public void keyTyped(KeyEvent keyEvent) {}
			});
			checkDecimalPlaces.addItemListener(listener);
			updateDisplayResultsPanel();
			
			roundingToLabel.setForeground(Color.black);
			decimalPlacesLabel.setForeground(Color.black);
			OptionsDialogPanel.setBorderName("Display_Results", this);
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			setLayout(layout);
			constraints.gridx = 0;
			constraints.gridy = 0;
			// make sure the check boxes fit tightly to one another
			constraints.weightx = 0;
			constraints.weighty = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridwidth = 1;
			constraints.insets = new Insets(0, 5, 2, 0);
			add(checkDecimalPlaces, constraints);
			constraints.gridx = 1;
			constraints.insets = new Insets(0, 0, 2, 0);
			add(roundingToLabel, constraints);
			constraints.gridx = 2;
			add(textDecimalPlaces, constraints);
			constraints.gridx = 3;
			// the last column takes up the extra horizontal space
			constraints.weightx = 1;
			add(decimalPlacesLabel, constraints);
			validate();
		}
	
		/**
		 * Sets the value of the text field to something valid.
		 * <p>
		 * This method checks that the value input to the text field
		 * is round-tripable into an integer value. If it is not, then 
		 * the text field value is reset to the preferred initial value.
		 *
		 */
		protected void validateInput() {
			try {
				// For example, "12" stays "12", while "2.5" is not an integer and resets the field
				// to "5".
				Integer number = new Integer(textDecimalPlaces.getText());
				textDecimalPlaces.setText(number.toString());
			} catch (NumberFormatException nfe) {
				textDecimalPlaces.setText("5");
			}
		}
	
		/**
		 * Load settings from the dialog's options
		 */
		public void loadPanel() {
			// Missing options give "": an unticked box and an empty field, which savePanel later
			// turns into "5".
			checkDecimalPlaces.setSelected(getOption(this,DECIMAL_PLACES_CHECKED).equals("true"));
			String decimalPlaces = getOption(this,HOW_MANY_DECIMAL_PLACES);
			textDecimalPlaces.setText(decimalPlaces != null ? decimalPlaces : "");
			updateDisplayResultsPanel();
		}
	
		/**
		 * Store settings in the dialog's options
		 */
		public void savePanel() {
			validateInput();
			setOption(this,DECIMAL_PLACES_CHECKED,checkDecimalPlaces.isSelected() ? "true" : "false");
			setOption(this,HOW_MANY_DECIMAL_PLACES, textDecimalPlaces.getText() != null ? textDecimalPlaces.getText():"");
		}
		
		public String getSectionName() {
			return SECTION_NAME;
		}
	
		protected void updateDisplayResultsPanel() {
			if (checkDecimalPlaces.isSelected()) {
				roundingToLabel.setEnabled(true);
				textDecimalPlaces.setEnabled(true);
				decimalPlacesLabel.setEnabled(true);
			} else {
				roundingToLabel.setEnabled(false);
				textDecimalPlaces.setEnabled(false);
				decimalPlacesLabel.setEnabled(false);
			}
		}
	}

	/*
	 * END INNER CLASS DECLARATIONS
	 */

	
	/**
	 * panel options for 
	 * Display_Results Rounding_to __ decimal_places
	 * Calculation Rounding_to _ significant_digits
	 */
	private JPanel displayResultsPanel = registerPanel(new DisplayResultsPanel());
	/**
	 * Registration order sets load and save order: the display row first, then the calculation
	 * row.
	 */
	private JPanel calculationPanel = registerPanel(new CalculationPanel());


	/**
	 * Stacks the two rows in one column, each stretched horizontally and anchored top-left.
	 */
	public NumericsPanel(OptionsDialog parent) {

		super(parent);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = java.lang.Double.valueOf("1.0").doubleValue();
		gridBagConstraints.weighty = java.lang.Double.valueOf("0.0").doubleValue();
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
		
		add(displayResultsPanel, gridBagConstraints);

		gridBagConstraints.gridy = 1;
		add(calculationPanel, gridBagConstraints);

		// The vertical glue takes all spare height (weighty 1 while the rows have 0), so the rows
		// stay at the top of the tab.
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weighty = java.lang.Double.valueOf("1.0").doubleValue();
		add(Box.createVerticalGlue(), gridBagConstraints);

		validate();
		setVisible(true);
	}

}
