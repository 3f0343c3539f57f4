/*
 * Bundles one sort button's text resource, image resource and signed sort value.
 */
package com.eldenia.maplist.list;

public class SortImageButtonItem {
	public int text_resource;
	public int resource;
	public int value;

	public SortImageButtonItem(int text_res, int res, int val) {
		text_resource = text_res;
		resource = res;
		value = val;
	}
}
