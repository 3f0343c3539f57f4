/*
 * Holds a latitude/longitude display setting: an angle unit, a layout and a decimal count. The
 * layout can be turned into a small integer code and read back from one.
 */
package com.eldenia.utils.fortmats;

public class LatLonFormat {
	public enum Angle {DMS, DecimalDegrees, Grads, Mils}
	public enum LLFormat {DD_MM_SS_SSSS, DD_DDDDD, DDMM_MMMMMM}
	public Angle	angle;
	public LLFormat format;
	public int decimal_signs;
	//--------------------------------------------------------------------------
	public LatLonFormat() {
		angle			= Angle.DMS;
		format			= LLFormat.DD_MM_SS_SSSS;	// DDºMM'SS.SSSSS"
		decimal_signs	= 5;
	}
	//--------------------------------------------------------------------------
	public int getFormatAsInt() {
		switch(this.format) {
			// Codes 1 to 3 follow the declaration order; setFormatFromInt reverses this mapping.
			case DD_MM_SS_SSSS:	return 1;
			case DD_DDDDD:		return 2;
			case DDMM_MMMMMM:	return 3;
			default:			return 0;
		}
	}
	//--------------------------------------------------------------------------
	public void setFormatFromInt(int f) {
		switch(f) {
			case 1:	this.format = LLFormat.DD_MM_SS_SSSS;	break;
			case 2:	this.format = LLFormat.DD_DDDDD;		break;
			case 3:	this.format = LLFormat.DDMM_MMMMMM;		break;
			// Any other code leaves the current format unchanged.
			default:
		}
	}
}
