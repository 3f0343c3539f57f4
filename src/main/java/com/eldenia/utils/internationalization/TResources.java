/*
 * Resources subclass whose single-argument getText first asks T's file-based tables for app string
 * resources, then falls back to the normal text. The lookup key is the raw entry name, not a toId
 * form. translateFromUserFiles answers null when no file tables are loaded, which falls through to
 * super. getQuantityText and the two-argument getText only delegate, so plural and default-valued
 * texts are not routed through the tables here.
 */
package com.eldenia.utils.internationalization;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class TResources extends Resources {

	/**
	 * Set by the constructor; while null, getText skips translation entirely.
	 */
	public T _internationalization = null;

	public TResources (  T internationalization, AssetManager assetmanager,  DisplayMetrics displaymetrics,  Configuration configuration) {
		super (assetmanager, displaymetrics, configuration);
		this._internationalization = internationalization;
	}
	  @Override
	  public CharSequence getQuantityText (int id, int quantity) {
		CharSequence result = super.getQuantityText (id, quantity);
		return result;
	  }
				
  
	@Override
	public CharSequence getText (int id) {
		// Names look like "pkg:type/entry", so "com.eldenia.survey:string/save" passes "save" and
		// "com.eldenia.survey" to the lookup. Framework "android" strings and non-string types go
		// straight to super.
		if (this._internationalization != null) {
			String name = this.getResourceName(id);
			if ((name != null) && (name.length() > 0)) {
				int idx1 = name.indexOf (":");
				if (idx1 > 0) {
					String packageName = name.substring (0, idx1);
					if (packageName.equals("android") == false) {
						int idx2 = name.indexOf ("/");
						if (idx2 > 0) {
							String type = name.substring (idx1 + 1, idx2);
							if (type.equals("string")) {
								String stringId = name.substring (idx2 + 1);
								String translated = this._internationalization.translateFromUserFiles (stringId, packageName);
								if (translated != null) {
									return translated;
								}
							}
						}
					}
				}
			}
		}
		return super.getText (id);
	} // TResources.getText (...);

	@Override
	public CharSequence getText (int id, CharSequence def) {
		return super.getText (id, def);
	}
	
	@Override
	public void getValue (final String name, final TypedValue outValue,final boolean resolveRefs)
	 throws NotFoundException
	 {
	  // The name is resolved as a string resource with no default package; an id of 0 means not
	  // found, otherwise the int-based getValue fills outValue.
	  int id = getIdentifier (name, "string", null);
	  if (id == 0)
	   throw new NotFoundException ("String resource name " + name);
	  getValue (id, outValue, resolveRefs);
	 }

} // class TResources
