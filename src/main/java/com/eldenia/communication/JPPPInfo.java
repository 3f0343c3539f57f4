package com.eldenia.communication;

/**
 * Values are kept as received text with no parsing. Each field is null until something assigns it.
 */
public class JPPPInfo {
	public String	id;                    //serial number
	public String	cfact;                 //frequency
	public String	lock;                  //lock counter
	public String	pos;                   //position
	public String	ber;                   //error counter
	public String	error;                 //error checking method
	public String	snr;                   //most used snr class
	public String	version;               //firmware version
	public String	sol;                   //solution
	public String	sync;                  //synchronized
	public String  subscriptionExpiration;//subscription expiration.
	public String	sid;			       //satellite id
	public String	warn;			       //warning captions
	public String	cursrc;			       //currently used correction source
}
