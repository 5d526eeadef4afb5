package com.tallezo.welmefen.wizard;

/**
 * <p>Exception that is thrown when a problem occurs during the parsing and translation of an
 * expression.</p>
 */
class ProcessingException extends Exception {
}
