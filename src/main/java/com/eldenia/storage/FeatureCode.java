/*
 * Describes a feature code: a named code with comment, group, layer, number, usage statistics and
 * a list of attribute definitions. setAttributes builds that list from text and getFieldString
 * renders it back, while clone makes a deep copy. The ListItem methods present the code in lists,
 * with the number serving as status and type and the usage count as size.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.attributes.AttrImport;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class FeatureCode implements ListItem, Serializable, Cloneable {
	
	private static final long serialVersionUID = 6L;
	
	boolean selected 					= false;
	public long dbid					= 0;
	public String name					= "";
	public String comment;
	public Date lastUsageDate 			= new Date();
	public int lastUsageCount 			= 0;
	public int number					= 0;
	public boolean isPolyline;
	public boolean isPolyline3D;
	public ArrayList<Feature> features	= new ArrayList<Feature>();
	public String group		= "";
	public String layer		= "";
	
	public FeatureCode () {
		name = "";
		lastUsageDate = new Date();
		lastUsageCount = 0;
		number = 0;
		features = new ArrayList<Feature>();
		group = "";
		layer = "";
		selected = false;
	}
	
	public FeatureCode (String s) {
		name = s;
		lastUsageDate = new Date();
		lastUsageCount = 0;
		number = 0;
		features = new ArrayList<Feature>();
		group = "";
		layer = "";
		selected = false;
	}

	@Override
	public String getName() {
		return name;
	}

	@AttrImport(name = "Name")
	public void setName(String name_) {
		name = name_;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@AttrImport(name = "Description")
	public void setComment(String comment_) {
		comment = comment_;
	}

	@AttrImport(name = "Group")
	public void setGroup(String group_) {
		group = group_;
	}

	@AttrImport(name = "Number")
	public void setNumber(double number_) {
		// Truncates toward zero, so 3.9 becomes 3.
		number = (int)number_;
	}
	
	@AttrImport(name = "Attributes")
	public void setAttributes(String attributes) {
		// Replaces the whole list; each comma-separated entry becomes one Feature whose name stays
		// empty, so even an empty string yields one feature.
		features = new ArrayList<Feature>();
		String[] attrArray = attributes.split("\\,");
		for (String attribute : attrArray) {
			Feature feature = new Feature();
			// Only text between the first [ and the next ] sets the type, otherwise the default
			// FeatureDomain stays; for "a[t],b" the first type comes from stringToDomain("t") and
			// the second is the default.
			int spos = attribute.indexOf("[");
			int epos = -1;
			if (spos != -1) {
				epos = attribute.indexOf("]", spos+1);
				if (epos != -1) {
					feature.type = FeatureDomain.stringToDomain(attribute.substring(spos+1, epos));
				}
			}
			features.add(feature);
		}
	}

	public String getFieldString() {
		String result = "";
		if ((features != null)) {
			for (Feature feature : features) {
				// Entries are separated by a comma and a space, and a feature with a null type is
				// written without brackets.
				if (result.length() > 0) {
					result = result + ", ";
				}
				result = result + feature.name + ((feature.type != null) ? "[" + feature.type.domainToString() + "]" : "");
			}
		}
		return result;
	}
    
	@Override
	public FeatureCode clone() {
		FeatureCode newItem = new FeatureCode();
		
		newItem.dbid = this.dbid;
		newItem.name = this.name!=null ? new String(this.name) : null;
		newItem.comment = this.comment!=null ? new String(this.comment) : null;
		newItem.number = this.number;
		newItem.lastUsageDate = this.lastUsageDate!=null ? (Date)lastUsageDate.clone() : null;
		newItem.lastUsageCount = this.lastUsageCount;
		newItem.selected = this.selected;
		newItem.group = this.group!=null ? new String(this.group) : null;
		newItem.isPolyline = this.isPolyline;
		newItem.isPolyline3D = this.isPolyline3D;
		newItem.layer = this.layer!=null ? new String(this.layer) : null;
		// With a null source list the copy keeps the empty list its constructor made; otherwise
		// every Feature is cloned so the copy shares no Feature objects.
		if (this.features!=null) {
			newItem.features = new ArrayList<Feature>();
			for (Feature feature: this.features) {
				Feature new_feature = feature.clone();
				newItem.features.add(new_feature);
			}
		}
		
		return newItem;
	}

	@Override
	public String getTime() {
		return lastUsageDate.toString();
	}

	@Override
	public String getStatus() {
		return "" + number;
	}
	
	@Override
	public long getSize() {
		return lastUsageCount;
	}
	
	@Override 
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void setSelected(boolean flag) {
		this.selected = flag;
	}

	@Override
	public String getCode() {
		return null;
	}

	@Override
	public long getDbId() {
		return dbid;
	}

	@Override
	public int getDbType() {
		// Returns the code number rather than a fixed type id.
		return number;
	}
	
    public void setCSID(CSGUID csid)
    {

    }
    
    @Override
	public Coordinate getCoordinateClone() {
		return null;
	}
}
