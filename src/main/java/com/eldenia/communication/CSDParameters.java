/*
 * Holds connection settings: a data rate, a GSM hot-start flag, a phone number, a mode string and
 * SIM slot numbers, plus an Info block of identity strings. makeForBase and makeForRover set the
 * mode and copy the matching SIM slot into simCardCur.
 */
package com.eldenia.communication;

public class CSDParameters
{
	public int ACBSTDataRate;
	public boolean GSMHotStart;
	public String phone;
	/**
	 * Null until makeForBase or makeForRover sets it.
	 */
	public String mode;
	public int simCard;
	public int simCardCur;
	public int simCardBase;
	public int simCardRover;

	
	/**
	 * Inner, non-static class, so it is created through a CSDParameters instance; every field
	 * starts empty.
	 */
	public class Info
	{
		public String vendor;
		public String model;
		public String revision;
		public String sn;
		public String fccid;
		public String ic;
		
		public Info()
		{
			vendor = "";
			model = "";
			revision = "";
			sn = "";
			fccid = "";
			ic = "";
		}
	}

	public Info info;
	
	public CSDParameters ()
	{
		ACBSTDataRate = 71;
		simCard = 1;
		simCardBase = 1;
		simCardRover = 1;
		simCardCur = 1;
		GSMHotStart = false;
		phone = "";
		info = new Info ();
	}

	public void clearInfo()
	{
		info = new Info ();
	}

	public void makeForBase()
	{
		mode = "slave";
		simCardCur = simCardBase ;
	}
	
	public void makeForRover()
	{
		mode = "master";
		simCardCur = simCardRover ;
	}
};
