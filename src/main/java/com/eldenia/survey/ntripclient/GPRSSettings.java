package com.eldenia.survey.ntripclient;

/**
 * GPRS settings of a base's correction source, as ServerSettings keeps them in [RCVBASE_GPRS].
 */
public class GPRSSettings {
	public int simCard = 1;
	public String APN = "";
	public String dialupNumber = "";
	public String userName = "";
	public String password = "";
}
