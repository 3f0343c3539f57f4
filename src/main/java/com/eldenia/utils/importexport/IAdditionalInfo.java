/*
 * Declares a lookup that returns the correction source text for a survey point number.
 */
package com.eldenia.utils.importexport;

public interface IAdditionalInfo {

	public String getCorrectionSource(int surveypoint);
	
}
