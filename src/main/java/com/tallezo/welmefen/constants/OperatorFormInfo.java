package com.tallezo.welmefen.constants;

/**
 * A utility class for storing information about the form of
 * an operator (either INFIX, PREFIX, or POSTFIX).
 *
 */

public class OperatorFormInfo {

    /**
     * nforms counts the forms an operator has; the one-argument constructor records only that
     * count and leaves op null and form 0.
     */
    public int nforms;
    public int form;
    public OperatorProperty op;

    public OperatorFormInfo (int form, OperatorProperty op) {
        this.form = form;
        this.op = op;
        this.nforms = 1;
    }

    public OperatorFormInfo(int nforms) {
        this.nforms = nforms;
    }

}
