/*
 * Converts a whole dBm power level to watts by a fixed table of rounded values for 13 to 45 dBm;
 * for example 30 dBm gives 1.0 W and 40 dBm gives 10.0 W.
 */
package com.eldenia.utils;

public abstract class Dbm2W
{
    /** convert dBm value to Watt
     * @param dbm 13..45 dBm
     * @return watt 0.02 .. 35 W
     * */
    public static double dbm2w(int dbm)
    {
        // Nothing is computed here, so every supported level needs its own case.
        switch (dbm)
        {
            case 13: return 0.02;
            case 14: return 0.025;
            case 15: return 0.03;
            case 16: return 0.04;
            case 17: return 0.05;
            case 18: return 0.06;
            case 19: return 0.08;
            case 20: return 0.1;
            case 21: return 0.12;
            case 22: return 0.16;
            case 23: return 0.2;
            case 24: return 0.25;
            case 25: return 0.32;
            case 26: return 0.4;
            case 27: return 0.5;
            case 28: return 0.63;
            case 29: return 0.8;
            case 30: return 1.0;
            case 31: return 1.3;
            case 32: return 1.6;
            case 33: return 2.0;
            case 34: return 2.5;
            case 35: return 3.2;
            case 36: return 4.0;
            case 37: return 5.0;
            case 38: return 6.3;
            case 39: return 8.0;
            case 40: return 10.0;
            case 41: return 14.0;
            case 42: return 15.0;
            case 43: return 20.0;
            case 44: return 25.0;
            case 45: return 35.0;
            // Any level below 13 or above 45 returns 0, a value the table never yields, so callers
            // can test for it.
            default:
                return 0;
        }
    }
}
