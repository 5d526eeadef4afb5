/*
 * Target subtype adding nothing beyond parameter name and label.
 */
package com.tallezo.maplets;

public class PlotTarget extends Target {
    public PlotTarget(String parameterName, String label) {
        super(parameterName, label);
    }
}
