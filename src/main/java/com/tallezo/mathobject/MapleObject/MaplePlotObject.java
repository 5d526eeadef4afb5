/*
 * Base for plot objects that carry no expression text, so getExpression returns an empty string,
 * isValid returns true unconditionally, and dump prefixes toString with indent.
 */
package com.tallezo.mathobject.MapleObject;

import com.tallezo.mathobject.MathObject;

public class MaplePlotObject implements MathObject {
    /* (non-Javadoc)
     * @see com.tallezo.mathobject.MathObject#getExpression()
     */
    public String getExpression() {
        return "";
    }
    
    protected MaplePlotObject(){ }
    

    public boolean isValid() {
        return true;
    }

    public String dump(String indent) {
        return( indent + this.toString() );
    }
}
