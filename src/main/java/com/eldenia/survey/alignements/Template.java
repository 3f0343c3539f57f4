/*
 * Keeps the cross-section template as two ordered item lists, one for each side, filled through
 * addTemplateItem.
 */
package com.eldenia.survey.alignements;

import java.util.ArrayList;

public class Template
{
	public ArrayList _left = new ArrayList();
	public ArrayList _right = new ArrayList();
	
	public void addTemplateItem(TemplateItem item, boolean left){
		if (left) _left.add(item);
		else _right.add(item);
	}
	public void clear(){
		_left.clear();
		_right.clear();
	}
}
