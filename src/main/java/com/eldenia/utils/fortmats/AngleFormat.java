package com.eldenia.utils.fortmats;

/**
 * How angles are shown and read. Stored as 1 DMS, 2 decimal degrees, 3 grads, 4 mils (the order
 * of the project settings spinner).
 */
public class AngleFormat {
	public enum Angle {DMS, DecimalDegrees, Grads, Mils}
	public Angle	angle;
	//--------------------------------------------------------------------------
	public AngleFormat() {
		angle = Angle.DMS;
	}
	//--------------------------------------------------------------------------
	public int getFormatAsInt() {
		switch(this.angle) {
			case DMS:				return 1;
			case DecimalDegrees:	return 2;
			case Grads:				return 3;
			case Mils:				return 4;
			default:				return 0;
		}
	}
	//--------------------------------------------------------------------------
	public void setFormatFromInt(int f) {
		// Any other code leaves the current format unchanged.
		switch(f) {
			case 1:	this.angle = Angle.DMS;				break;
			case 2:	this.angle = Angle.DecimalDegrees;	break;
			case 3:	this.angle = Angle.Grads;			break;
			case 4:	this.angle = Angle.Mils;			break;
			default:
		}
	}
}
