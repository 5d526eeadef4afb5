/*
 * Checked exception holding an option name and its rejected value, which toString joins into one
 * message.
 */
package welmefen.wizard;

public class ParameterException extends Exception {
	private String name,value;
	public ParameterException (String name, String value) {
		this.name = name;
		this.value = value;
	}
	public String toString() {
		return value + " is an invalid value for " + name;
	}
}
