/*
 * Holds satellite correction channel settings as strings, each starting from a fixed default set
 * in the constructor.
 */
package com.eldenia.communication;

public class JPPPParameters {
	public String chan;
	public String src;
	public String cursrc;
	public String prefer;
	public String userCfnom;
	public String userDrnom;
	public String userScrv;

	public JPPPParameters() {
		chan = "off";
		src = "auto";
		cursrc = "beam";
		prefer = "beam";
		userCfnom = "1545927500";
		userDrnom = "1200";
		userScrv = "5C08";
	}
}
