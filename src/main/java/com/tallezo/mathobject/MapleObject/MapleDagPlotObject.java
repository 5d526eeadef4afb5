/*
 * Plot object holding a Dag and a two-dimensional flag, both set once in the constructor and only
 * read afterwards.
 */
package com.tallezo.mathobject.MapleObject;

import com.tallezo.client.dag.Dag;

public class MapleDagPlotObject extends MaplePlotObject {
    private Dag dag = null;
    private boolean is2d = true;

    public MapleDagPlotObject(Dag dag, boolean is2d) {
        this.dag = dag;
        this.is2d = is2d;
    }

    public Dag getDag() {
        return dag;
    }

    public boolean is2d() {
        return is2d;
    }
}
