package com.eldenia.csrepository;

import com.eldenia.cs.CS.CSType;
import com.eldenia.cs.CSGeographicArea;

/**
 * Chooses which coordinate systems CSRepository.enumerateCS lists.
 */
public interface CSEnumerationFilter {
	public boolean isTypeOK(CSType type, CSGeographicArea area);
}
