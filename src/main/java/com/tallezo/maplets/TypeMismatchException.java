package com.tallezo.maplets;

import com.tallezo.maplets.elements.MapletElement;
import com.tallezo.maplets.syntax.SyntaxExportable;

public class TypeMismatchException extends ExecutionException {

    /**
     * Create an TypeMismatchException without a message.
     */
    public TypeMismatchException() {
        super();
    }


    /**
     * Create an TypeMismatchException with a message.
     * @param s Message as String
     */
    public TypeMismatchException(String s) {
        super(s);
    }


    /**
     * Create a more verbose TypeMismatchException.
     * @param target The target that had a type mismatch
     * @param optionName The name of the option
     * @param expectedType The type expected
     */
    public TypeMismatchException(MapletElement target, String optionName, String expectedType) {
        // A SyntaxExportable target is named by the static abbreviated name, otherwise by its full
        // class name; e.g. "The foo option for X was of the incorrect type (expected bar)."
        super("The "+ optionName+ " option for "+ ((target instanceof SyntaxExportable) ? SyntaxExportable.getAbbreviatedName() : target.getClass().getName()) +" was of the incorrect type (expected "+ expectedType+ ").");
    }
}
