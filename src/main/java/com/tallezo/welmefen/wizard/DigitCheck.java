package com.tallezo.welmefen.wizard;

/**
 * <p>Checks that a string consists only of digits with at most one decimal point, and
 * throws an exception otherwise.</p>
 */
public class DigitCheck {
    
    // Simple string of acceptable digits.
    static String digits = "1234567890";

    
    /**
     * <p>Checks the supplied string for digits.</p>
     * @param str
     *      A string to check.
     * @exception NumberFormatException
     *      If the supplied string is <code>null</code>, contains a character that is 
     *      neither a digit nor a decimal point, or contains more than one decimal point.
     */
    public static void check(String str) throws NumberFormatException {
        boolean decimal = false;

        // Check if a null string has been supplied.
        if (str == null)
            throw new NumberFormatException();

        // Go through the string character by character, and check for digits or decimals.
        for (int i = 0; i < str.length(); ++i) {
            char token = str.charAt(i);

            // Only ASCII 0-9 count as digits; any sign, exponent or whitespace character throws.
            if (digits.indexOf(token) == -1) {
                // Only a single decimal point is allowed besides digits.
                if (token != '.' || decimal)
                    throw new NumberFormatException();
                decimal = true;
            }
        }
    }
}
