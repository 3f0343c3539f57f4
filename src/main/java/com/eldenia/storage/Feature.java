/*
 * Defines one attribute of a feature code, a name with a FeatureDomain type; clone copies the name
 * and delegates the type copy to FeatureDomain.clone.
 */
package com.eldenia.storage;

import java.io.Serializable;

public class Feature implements Serializable, Cloneable {

	private static final long serialVersionUID = 2L;
	
    public long dbid = 0;
	public String name = "";
	public FeatureDomain type = new FeatureDomain();

	@Override
	public Feature clone() {
		Feature newItem = new Feature();
		newItem.dbid = this.dbid;
		newItem.name = this.name!=null ? new String(this.name) : null;
		newItem.type = this.type!=null ? this.type.clone() : null;
		return newItem;
	}
}
