package com.tallezo.welmefen.dom;

/**
 * The math element: its children are its arguments, counted from 1.
 */
public interface MathMLMathElement extends MathMLElement {

    /**
     * The first child is argument 1, not 0.
     */
    public MathMLElement getArgument(long index);

    public MathMLElement setArgument(MathMLElement newArgument, long index);

    public MathMLElement insertArgument(MathMLElement newArgument, long index);

    public MathMLElement removeArgument(long index);
}
