package com.tallezo.worksheet.command.options;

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

/**
 * The "Numerics" panel.
 */
public class NumericsPanel extends OptionsDialogPanel {

	private static final boolean VERBOSE = false;
	private JPanel displayResultsPanel = this.registerPanel(new DisplayResultsPanel(this));
	private JPanel calculationPanel = this.registerPanel(new CalculationPanel(this));

	/**
	 * Create the "Numerics" panel.
	 * Defines the necessary components, adjusts their properties, and adds them
	 * to the panel..
	 */
	public NumericsPanel(OptionsDialog parent) {
		super(parent);
		GridBagConstraints gbc = new GridBagConstraints();

		// set properties for the displayResultsPanel inside this Numerics Panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		this.add(this.displayResultsPanel, gbc);

		// set properties for the calculationPanel inside this Numerics Panel
		gbc.gridy = 1;
		this.add(this.calculationPanel, gbc);

		/* glue */
		gbc.gridy = 2;
		// The glue in row 2 takes the spare vertical space, which keeps both sub-panels at the
		// top.
		gbc.weighty = 1.0;
		this.add(Box.createVerticalGlue(), gbc);

		this.validate();
		this.setVisible(true);
	}

	/**
	 * Inner class to represent the Display Results panel in the Numerics
	 * dialog, which manages the following options:
	 * <table>
	 * <tr><td><code>Set Display Precision</code></td><td>true or false</td></tr>
	 * <tr><td><code>Display Precision</code></td><td>whatever</td></tr>
	 * </table>
	 */
	static class DisplayResultsPanel extends JPanel implements OptionsPanel {
		/**
		 * These keys and SECTION_NAME name entries in the options file. Changing them stops
		 * existing saved values from loading.
		 */
		private static final String DECIMAL_PLACES_CHECKED = "Set Display Precision";
		private static final String HOW_MANY_DECIMAL_PLACES = "Display Precision";
		private static final String SECTION_NAME = "Numerics";
		private JCheckBox checkDecimalPlaces;
		private JTextField textDecimalPlaces;
		private JLabel roundingToLabel;
		private JLabel decimalPlacesLabel;
		//The NumericsPanel that owns us.
		final NumericsPanel numericsPanel;

		public DisplayResultsPanel(NumericsPanel numericsPanel) {
			this.numericsPanel = numericsPanel;
			this.checkDecimalPlaces = new JCheckBox();
			this.textDecimalPlaces = new JTextField(3);
			this.roundingToLabel = new JLabel("Rounding to ");
			this.decimalPlacesLabel = new JLabel(" decimal places");

			ItemListener itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updateDisplayResultsPanel();
				}
			};

			this.textDecimalPlaces.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					// Enter normalizes the field at once and moves focus to OK, so a second Enter
					// confirms the dialog.
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						validateInput();
						numericsPanel.parent.setFocusOnOK();
					}
				}
				public void keyReleased(KeyEvent e) {}
				public void keyTyped(KeyEvent e) {}
			});
			
			this.checkDecimalPlaces.addItemListener(itemListener);
			// Run once during construction so the enabled state matches the checkbox before any
			// options are loaded.
			this.updateDisplayResultsPanel();
			this.roundingToLabel.setForeground(Color.black);
			this.decimalPlacesLabel.setForeground(Color.black);

			OptionsDialogPanel.setBorderName("Display Results", this);

			GridBagLayout gbloutput = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();

			this.setLayout(gbloutput);
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0, 5, 2, 0);
			this.add(this.checkDecimalPlaces, gbc);
			gbc.gridx = 1;
			gbc.insets = new Insets(0, 0, 2, 0);
			this.add(this.roundingToLabel, gbc);
			gbc.gridx = 2;
			this.add(this.textDecimalPlaces, gbc);
			gbc.gridx = 3;
			gbc.weightx = 1.0;
			this.add(this.decimalPlacesLabel, gbc);
			
			this.validate();
		}

		/**
		 * Normalizes the entered number, falling back to 5 if it isn't an integer.
		 */
		final void validateInput() {
			try {
				// The text is parsed as a base-10 int, and anything that fails becomes "5".
				// Leading zeros are removed, so "007" becomes "7". Negative numbers and zero are
				// accepted unchanged, and an empty field also becomes "5".
				Integer tempInt = new Integer(this.textDecimalPlaces.getText());
				this.textDecimalPlaces.setText(tempInt.toString());
			}
			catch (NumberFormatException e) {
				this.textDecimalPlaces.setText("5");
			}
		}

		/**
		 * Loads the panel with values from the options file.
		 */
		public void loadPanel() {
			String temp = this.numericsPanel.getOption(this, DECIMAL_PLACES_CHECKED);
			// Only the exact string "true" turns the checkbox on. A missing option or any other
			// value leaves it off.
			this.checkDecimalPlaces.setSelected("true".equals(temp));
			
			temp = this.numericsPanel.getOption(this, HOW_MANY_DECIMAL_PLACES);
			this.textDecimalPlaces.setText((temp != null) ? temp : "");
			// setSelected may not fire an item event when the state is unchanged, so the enabled
			// state is refreshed here directly.
			this.updateDisplayResultsPanel();
		}

		/**
		 * Saves the values to the options file.
		 */
		public void savePanel() {
			// The input is normalized before saving, so the stored precision is always an integer
			// string, even when the checkbox is off.
			this.validateInput();
			this.numericsPanel.setOption(this, DECIMAL_PLACES_CHECKED, this.checkDecimalPlaces.isSelected() ? "true" : "false");
			// Precision is saved even when the checkbox is unselected, so the value stays for the
			// next time it is turned on.
			this.numericsPanel.setOption(this, HOW_MANY_DECIMAL_PLACES, (this.textDecimalPlaces.getText() != null) ? this.textDecimalPlaces.getText() : "");
		}

		/**
		 * Returns a human-readable section name for this panel.
		 * @return String
		 */
		public String getSectionName() {
			return SECTION_NAME;
		}

		/**
		 * Update the rounding panel based on the state of the checkbox.
		 */
		final void updateDisplayResultsPanel() {
			if (this.checkDecimalPlaces.isSelected()) {
				this.roundingToLabel.setEnabled(true);
				this.textDecimalPlaces.setEnabled(true);
				this.decimalPlacesLabel.setEnabled(true);
			}
			else {
				this.roundingToLabel.setEnabled(false);
				this.textDecimalPlaces.setEnabled(false);
				this.decimalPlacesLabel.setEnabled(false);
			}
		}
	}

	/**
	 * Inner class to represent the calculation panel in the Numerics
	 * dialog, which manages the following options:
	 * <table>
	 * <tr><td><code>Set Calculation Digits</code></td><td>true or false</td></tr>
	 * <tr><td><code>Calculation Digits</code></td><td>whatever</td></tr>
	 * </table>
	 */
	static class CalculationPanel extends JPanel implements OptionsPanel {
		private static final String SIGNIFICANT_DIGITS_CHECKED = "Set Calculation Digits";
		private static final String HOW_MANY_SIGNIFICANT_DIGITS = "Calculation Digits";
		/**
		 * Both Numerics sub-panels give the same section name, so their option keys must stay
		 * distinct.
		 */
		private static final String SECTION_NAME = "Numerics";
		private JCheckBox checkSignificantDigits;
		private JTextField textSignificantDigits;
		private JLabel roundingToLabel;
		private JLabel significantDigitsLabel;
		//The NumericsPanel that owns us.
		final NumericsPanel numericsPanel;

		public CalculationPanel(NumericsPanel numericsPanel) {
			this.numericsPanel = numericsPanel;
			this.checkSignificantDigits = new JCheckBox();
			this.textSignificantDigits = new JTextField(3);
			this.roundingToLabel = new JLabel("Rounding to ");
			this.significantDigitsLabel = new JLabel(" significant digits");

			ItemListener itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updateCalculationPanel();
				}
			};

			this.checkSignificantDigits.addItemListener(itemListener);

			this.textSignificantDigits.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						validateInput();
						numericsPanel.parent.setFocusOnOK();
					}
				}
				public void keyReleased(KeyEvent e) {}
				public void keyTyped(KeyEvent e) {}
			});
			
			this.updateCalculationPanel();
			this.roundingToLabel.setForeground(Color.black);
			this.significantDigitsLabel.setForeground(Color.black);

			OptionsDialogPanel.setBorderName("Calculation", this);

			GridBagLayout gblcalculation = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();

			this.setLayout(gblcalculation);
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 5, 2, 0);
			this.add(this.checkSignificantDigits, gbc);
			gbc.gridx = 1;
			gbc.insets = new Insets(0, 0, 2, 0);
			this.add(this.roundingToLabel, gbc);
			gbc.gridx = 2;
			this.add(this.textSignificantDigits, gbc);
			gbc.gridx = 3;
			gbc.weightx = 1.0;
			this.add(this.significantDigitsLabel, gbc);
			
			this.validate();
		}

		/**
		 * Normalizes the entered number, falling back to 5 if it isn't an integer.
		 */
		final void validateInput() {
			try {
				// Same rule as the display precision: anything that is not an integer, including
				// an empty field, is saved as "5".
				Integer tempInt = new Integer(this.textSignificantDigits.getText());
				this.textSignificantDigits.setText(tempInt.toString());
			}
			catch (NumberFormatException e) {
				this.textSignificantDigits.setText("5");
			}
		}

		/**
		 * Loads the panel with values from the options file.
		 */
		public void loadPanel() {
			String temp = this.numericsPanel.getOption(this, SIGNIFICANT_DIGITS_CHECKED);
			// Only the exact string "true" turns the checkbox on. A missing option or any other
			// value leaves it off.
			this.checkSignificantDigits.setSelected("true".equals(temp));
			
			temp = this.numericsPanel.getOption(this, HOW_MANY_SIGNIFICANT_DIGITS);
			this.textSignificantDigits.setText((temp != null) ? temp : "");

			// The enabled state is refreshed directly, because setSelected may not fire an event
			// when the state is unchanged.
			this.updateCalculationPanel();
		}

		/**
		 * Saves the values to the options file.
		 */
		public void savePanel() {
			// The digits value is normalized and saved whatever the checkbox state, so it is kept
			// while the checkbox is off.
			this.validateInput();
			this.numericsPanel.setOption(this, SIGNIFICANT_DIGITS_CHECKED, this.checkSignificantDigits.isSelected() ? "true" : "false");
			this.numericsPanel.setOption(this, HOW_MANY_SIGNIFICANT_DIGITS, (this.textSignificantDigits.getText() != null) ? this.textSignificantDigits.getText() : "");
		}

		/**
		 * Returns a human-readable section name for this panel.
		 * @return String
		 */
		public String getSectionName() {
			return SECTION_NAME;
		}

		/**
		 * Update the Calculation Digits panel based on the state of the checkbox.
		 */
		final void updateCalculationPanel() {
			if (this.checkSignificantDigits.isSelected()) {
				this.roundingToLabel.setEnabled(true);
				this.textSignificantDigits.setEnabled(true);
				this.significantDigitsLabel.setEnabled(true);
			}
			else {
				this.roundingToLabel.setEnabled(false);
				this.textSignificantDigits.setEnabled(false);
				this.significantDigitsLabel.setEnabled(false);
			}
		}
	}
}
