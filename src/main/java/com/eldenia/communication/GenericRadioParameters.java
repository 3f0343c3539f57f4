package com.eldenia.communication;

/**
 * An external radio on a serial port of the receiver: the port's baud rate. 115200 unless set or
 * read otherwise, as in a correction source's settings; -1 stands for "do not set" or an answer of
 * the receiver that could not be read.
 */
public class GenericRadioParameters
{
	public int baudRate = 115200;
}
