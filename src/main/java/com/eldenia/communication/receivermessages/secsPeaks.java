/*
 * Groups two PeakInfo records with short identifier and level fields, and supports copying them so
 * that the copy does not share the PeakInfo objects.
 */
package com.eldenia.communication.receivermessages;

public class secsPeaks implements Cloneable {
    public short prn;
    public short system;
    public PeakInfo peak1 = new PeakInfo();
    public PeakInfo peak2 = new PeakInfo();
    public short nioselevel;
    public short trackedPeak;

    public Object clone(){
        secsPeaks newObj = new secsPeaks();

        newObj.system = this.system;
        newObj.prn = this.prn;
        // Each peak is cloned instead of having its reference copied, so changing the copy's peaks
        // leaves the original untouched; a null peak stays null.
        newObj.peak1 = (null != this.peak1) ? (PeakInfo)this.peak1.clone() : null;
        newObj.peak2 = (null != this.peak2) ? (PeakInfo)this.peak2.clone() : null;
        newObj.nioselevel = this.nioselevel;
        newObj.trackedPeak = this.trackedPeak;

        return newObj;
    }
}
