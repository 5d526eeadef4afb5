/*
 * Empty checked exception type, usable only inside this package.
 */
package welmefen.wizard;

class ProcessingException extends Exception {
}
