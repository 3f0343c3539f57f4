/*
 * A template step of a given width and slope in percent, carrying a string identifier unchanged.
 */
package com.eldenia.survey.alignements;

public class TemplateItemMoveSL extends TemplateItem
{
	public double distance;
	public double slopepercent;
	public String identifier;
	
	public TemplateItemMoveSL(double dist, double dslope, String ts_id){
		distance = dist;
		slopepercent = dslope;
		identifier = ts_id;
	}
}
