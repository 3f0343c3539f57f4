package com.eldenia.jmate.communication;

/**
 * State of the instrument: temperature (degrees Celsius) and battery charge (percent).
 */
public class JMateSystemState
{
	public double temperature;
	public double voltagepercent;
}
