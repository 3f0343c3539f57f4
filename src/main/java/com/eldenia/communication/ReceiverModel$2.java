/*
 * Holds two lookup tables that turn an enum constant's ordinal into a small case number. UHFRADIO,
 * FHRADIO, GSM and GPRS of CorrectionSourceData.CorrectionSource get 1 to 4. WGS84 and RTCM3 of
 * ReceiverWorkThread.CSFromVRS get 1 and 2. Each entry is set in its own try block: if a constant
 * is absent at run time, the NoSuchFieldError is caught and only that slot stays 0, as do all
 * unlisted ordinals.
 */
package com.eldenia.communication;

public abstract class ReceiverModel$2 {
    /**
     * Sized to the enum's constant count, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$javad$communication$CorrectionSourceData$CorrectionSource = new int[CorrectionSourceData.CorrectionSource.values().length];
    public static final int[] $SwitchMap$com$javad$communication$ReceiverWorkThread$CSFromVRS;

    static {
        try {
            $SwitchMap$com$javad$communication$CorrectionSourceData$CorrectionSource[CorrectionSourceData.CorrectionSource.UHFRADIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$javad$communication$CorrectionSourceData$CorrectionSource[CorrectionSourceData.CorrectionSource.FHRADIO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$javad$communication$CorrectionSourceData$CorrectionSource[CorrectionSourceData.CorrectionSource.GSM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$javad$communication$CorrectionSourceData$CorrectionSource[CorrectionSourceData.CorrectionSource.GPRS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$javad$communication$ReceiverWorkThread$CSFromVRS = new int[ReceiverWorkThread.CSFromVRS.values().length];
        try {
            $SwitchMap$com$javad$communication$ReceiverWorkThread$CSFromVRS[ReceiverWorkThread.CSFromVRS.WGS84.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$javad$communication$ReceiverWorkThread$CSFromVRS[ReceiverWorkThread.CSFromVRS.RTCM3.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
