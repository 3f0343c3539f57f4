package com.eldenia.communication;

/**
 * Which measurements the receiver's RTK engine uses: C/A and P on L1, L1C, C/A (L2C) and P on L2,
 * L5/E5a.
 */
public class UseMeasurementsInRTK
{
	public boolean ca_l1 = false;
	public boolean p_l1 = false;
	public boolean l1c = false;
	public boolean ca_l2 = false;
	public boolean p_l2 = false;
	public boolean l5_e5a = false;
}
