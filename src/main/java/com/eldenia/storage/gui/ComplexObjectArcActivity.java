package com.eldenia.storage.gui;

import com.eldenia.storage.VSComplexObject;

/**
 * Editor for an arc complex object: the polygon editor with its three vertices drawn as an arc.
 */
public class ComplexObjectArcActivity extends ComplexObjectPolygonActivity {

	@Override
	public String complexObjectTypeToString(VSComplexObject.ComplexObjectType objectType) {
		if (objectType == VSComplexObject.ComplexObjectType.CO_ARC)
			return __("Arc");
		return super.complexObjectTypeToString(objectType);
	}

	@Override
	public boolean isViewAsArc() {
		return true;
	}
}
