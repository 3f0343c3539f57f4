/*
 * Holds the settings for starting daisy mode: receiver port path, baud rate, three link flags and
 * the device kind. The constructor sets the defaults. Each static factory starts from those
 * defaults and changes only receiverPort, assigning the other fields the values they already had,
 * so device remains VS.
 */
package com.eldenia.communication;

public class DaisyModeStartData
{
	public enum DaisyModeDevice {
		RADIO,
		VS
	}
	
	public String receiverPort;
	public int baudRate;
	public boolean isFullControl;
	public boolean isWrapped;
	public boolean isRTSCTS;
	public DaisyModeDevice device;
	
	public DaisyModeStartData()
	{
		receiverPort = "dev/ser/c";
		baudRate = 115200;
		isFullControl = true;
		isWrapped = false;
		isRTSCTS = false;
		device = DaisyModeDevice.VS;
	}
	
	/**
	 * Each factory differs only in the receiverPort path it assigns; baud rate and flags match the
	 * constructor's defaults.
	 */
	public static DaisyModeStartData initForInternalModemOmega()
	{
		DaisyModeStartData data = new DaisyModeStartData();
		data.receiverPort = "dev/mdm/a";
		data.baudRate = 115200;
		data.isWrapped = false;
		data.isFullControl = true;
		data.isRTSCTS = false;
		return data;
	}
	
	public static DaisyModeStartData initForInternalModemSigma()
	{
		DaisyModeStartData data = new DaisyModeStartData();
		data.receiverPort = "dev/ser/b";
		data.baudRate = 115200;
		data.isWrapped = false;
		data.isFullControl = true;
		data.isRTSCTS = false;
		return data;
	}
	
	public static DaisyModeStartData initForInternalModemTriumph()
	{
		DaisyModeStartData data = new DaisyModeStartData();
		data.receiverPort = "dev/ser/d";
		data.baudRate = 115200;
		data.isWrapped = false;
		data.isFullControl = true;
		data.isRTSCTS = false;
		return data;
	}
	
	public static DaisyModeStartData initForBluetoothModem()
	{
		DaisyModeStartData data = new DaisyModeStartData();
		data.receiverPort = "dev/blt/b";
		data.baudRate = 115200;
		data.isWrapped = false;
		data.isFullControl = true;
		data.isRTSCTS = false;
		return data;
	}
}
