/*
 * Pairs an answer string with an error flag; command stays null.
 */
package com.eldenia.communication;

public class CommandAnswer
{
	public String command;
	public String answer;
	public boolean isError;
	
	public CommandAnswer (String ans, boolean error)
	{
		answer = ans;
		isError = error;
	}
};
