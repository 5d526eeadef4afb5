/*
 * Checked exception MathEngineManager throws when no registered engine matches the lookup.
 */
package com.tallezo.applicationmanager;

class MathEngineNotFoundException extends Exception {
}
