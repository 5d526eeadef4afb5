package com.tallezo.maplets;

import com.tallezo.mathobject.MathObject;

/**
 * Evaluates expressions in the Math Engine and sends results to targets.
 */
public interface MathObjectEvaluator {

    /**
     * This method takes a MapleTs MathObject, evaluates it in the currently selected session
     * of the Math Engine (Maple), and routes the result to the targets.
     *
     * @param expression        a MathObject of the result to get.
     * @param targets           the targets to route the result to.
     *
     */

    public void evaluate(MathObject expression, Target[] targets);

    /**
     * This method takes a MapleTs MathObject, evaluates it in the currently selected session
     * of the Math Engine (Maple), and routes the result to the targets.
     *
     * @param expression        a MathObject of the result to get.
     * @param target            the target to route the result to.
     *
     */
    public void evaluate(MathObject expression, Target target);

    /**
     * This method takes component value literals, evaluates it in the currently selected session
     * of the Math Engine (Maple), and routes the result to the targets.
     *
     * @param expression        an expression to get result from.
     * @param targets           the target we use to route the results to.
     *
     */
    public void evaluate(String expression, Target[] targets);

    /**
     * This method takes component value literals, evaluates this expression in the currently under
     * evaluation in the Math Engine (Maple), and routes the result to the target.
     *
     * @param expression        an expression to get result from.
     * @param target            the target we use to route the results to.
     *
     */
    public void evaluate(String expression, Target target);

    /**
     * This function wraps expression so that it forces expression to be evaluated in Mathematical context.
     * @param expression the expression to wrap
     * @return the wrapped expression
     */
    public MathObject wrapExpression(String expression);
}
