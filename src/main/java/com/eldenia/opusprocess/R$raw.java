/*
 * Maps sixteen names to distinct int constants so other code can refer to each entry by name
 * rather than by number.
 */
package com.eldenia.opusprocess;

/**
 * Abstract with no abstract members, so it only holds constants and cannot be instantiated
 * directly.
 */
public abstract class R$raw {
    /**
     * Each value is a compile-time constant that callers inline, so changing one requires
     * recompiling them.
     */
    public static final int fail = 2131689477;
    public static final int redbullet = 2131689484;
    public static final int spacer = 2131689489;
    public static final int success = 2131689491;
    public static final int adinit = 2131689473;
    public static final int antennas = 2131689474;
    public static final int arialuni = 2131689475;
    public static final int epoch_collected = 2131689476;
    public static final int karta = 2131689479;
    public static final int reject_solutiontype = 2131689485;
    public static final int result_ok = 2131689486;
    public static final int sample_geojson = 2131689487;
    public static final int south_london_square_geojson = 2131689488;
    public static final int style_map = 2131689490;
    public static final int txt = 2131689492;
    public static final int zxing_beep = 2131689494;
}
