package com.eldenia.jmate.communication.json;

/**
 * The distance meter's part of a measurement report: the distance in millimetres and its spread.
 */
public class EdmReportData implements Cloneable {

    public double distMM = 0;
    public double distDelta = 0;

    @Override
    public EdmReportData clone() {
        try {
            return (EdmReportData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
            }
        }
    }
