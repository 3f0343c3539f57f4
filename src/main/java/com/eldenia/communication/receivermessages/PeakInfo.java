/*
 * Holds four short values of one peak, and clone copies each into a new instance.
 */
package com.eldenia.communication.receivermessages;

public class PeakInfo implements Cloneable{

    public short range, doppler, snr, count;

    @Override
    public Object clone() {
        PeakInfo p = new PeakInfo();
        p.range = this.range;
        p.doppler = this.doppler;
        p.snr = this.snr;
        p.count = this.count;
        return p;
    }
}
