/*
 * Reads a translation table from the app asset translations/translation_<language>.strings, using
 * the device locale's language, and answers lookups keyed by exact source text. The constructor
 * creates the map and runs init, which passes each line to addToTranslation; stringFromResource
 * unescapes both sides before storing. A missing asset leaves the table empty, so every lookup
 * returns its input.
 */
package com.eldenia.utils.internationalization;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class T3 extends TfromFiles {

	public T3 (Activity activity) {
		super();
		this._translations = new HashMap<String, String>();
		this.init (activity);
	}

	@Override
	public String __ (String string, String packageName) {
		// The package name is ignored; a missing key returns the input.
		if (this._translations.containsKey(string)) {
			return this._translations.get(string);
		}
		return string;
	}

	public void addToTranslation (String line) {
		if (line.length() == 0) { return; }

		char firstChar = line.charAt(0);
		if (firstChar != '\"') {return;}

		// For "Save"="Speichern"; the eqPos is 5, so the key is "Save" (1 to 5). The value runs
		// from 8 to length-2, which drops the closing quote and the final terminator.
		int eqPos = line.indexOf ("\"=\"");
		if (eqPos == -1) { return; }

		String translatable = line.substring (1, eqPos);
		String translated = line.substring (eqPos + 3, line.length() - 2);
		translatable = this.stringFromResource (translatable);
		translated = this.stringFromResource (translated);

		// Blank keys or values are skipped, and a repeated key keeps its first value.
		if ((translated == null) || (translated.trim().length() == 0)) { return; }
		if ((translatable == null) || (translatable.trim().length() == 0)) { return; }
		if (this._translations.containsKey (translatable)) { return; }

		this._translations.put (translatable, translated);
	} // T3.addToTranslation (...);

	public void init (Activity activity) {
		this._language = Locale.getDefault().getLanguage();
		if (this._language == null) { return; }

		InputStream stream = null;
		try {
			stream = activity.getAssets().open ("translations/translation_" + this._language + ".strings");
			BufferedReader reader = new BufferedReader (new InputStreamReader (stream));
			String line = "";
			
			while (true) {
				line = reader.readLine();
				if (line == null) {break;}
				this.addToTranslation (line);
			}
			
		} catch (IOException exc) {
			// a missing translation asset leaves the table empty
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException exc) {
				}
			}
		}
	} // T3.init ();


	public String stringFromResource (String string) {
		// Unescapes in order: \' to ', \n and \t to newline and tab, and backslash-space to a
		// single backslash.
		string = string.replace("\\'", "'");
		string = string.replace("\\n", "\n");
		string = string.replace("\\t", "\t");
		string = string.replace("\\ ", "\\");
		return string;
	} // T3.stringFromResource (...);

} // class T3
