/*
 * Translates UI strings for the running app from three sources, tried in order. The first is the
 * file-based table in _userT, loaded by loadTranslations. The second is the asset-based T3 table,
 * built by the first constructor call. The third, reached only through the two-argument lookup, is
 * the app's Android string resources. All state is static, so every instance shares the loaded
 * tables and the cached locale check, and each lookup returns its input unchanged when
 * checkIsNonEnglish reports English. File and resource lookups first turn the text into a
 * resource-style id with toId, while T3 and the view-walking methods match raw display text.
 */
package com.eldenia.utils.internationalization;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Locale;

public class T implements Internationalization
{
	/**
	 * Built once by the first constructor call that finds an active context; later instances reuse
	 * it.
	 */
	public static T3 _T__ = null;
	/**
	 * Set by loadTranslations; when non-null it takes priority over _T__ in every lookup.
	 */
	public static TfromFiles _userT = null;
	/**
	 * Cached result of checkIsNonEnglish, valid only while _isLanguageDetected is true.
	 */
	public static boolean _isNonEnglish = false;
	public static boolean _isLanguageDetected = false;
	/**
	 * Cached by the two-argument lookup; set to "" when the package id can't be read, so it is not
	 * asked again.
	 */
	public static String _mainPackageId = null;
	
	public T (String stringId) {
		super();
		if (T._T__ == null) {
			JavadActivity context = JavadActivity.getActiveContext();
			if (context != null) {
				T._T__ = new T3 (context);
			}
		}
	}
	
	@Override
	public String __ (final String string) {
		if (!checkIsNonEnglish()) {
			return string;
		}
		if ((string == null) || (string.length() == 0)) {
			return string;
		}
		String translated = string;
		// The active context's package name picks which package table is tried first; with no
		// context the text comes back untranslated.
		if (T._userT != null) {
			Context context = JavadActivity.getActiveContext();
			if (context == null) {
				return string;
			}
			final String packageName = context.getPackageName();
			translated = this.__(translated, packageName);
		} else if (T._T__ != null) {
			// T3 ignores the package name, so "" is passed; with neither table present the text is
			// returned unchanged.
			translated = T._T__.__ (translated, "");
		}
		return translated;
	}
	
	public static String[] enumerateTranslations() {
		// Lists language folders under the translation folder's utils/res, so "values-de" yields
		// "de" once the 7-character prefix is cut; a null or empty listing is returned as is.
		File tTargetDir = FileFunctions.getTranslationFolder();
		tTargetDir = new File (tTargetDir, "utils");
		tTargetDir = new File (tTargetDir, "res");
		final String[] files = FileFunctions.list (tTargetDir, new FilenameFilter() {
            public boolean accept(File dir, String name) {
                boolean bResult = false;
                if (name.indexOf("values-") == 0) {
                    bResult = true;
                }
                return bResult;
            }
        });
		if ((files == null) || (files.length == 0)) {
			return files;
		}
		final String[] results = new String[files.length];
		for (int i1 = 0; i1 < files.length; i1 = i1 + 1) {
			results[i1] = files[i1].substring(7);
		}
		return results;
	}
	
	public String __ (final String string, final String packageName) {
		if (!checkIsNonEnglish()) {
			return string;
		}
		if (T._userT != null) {
			// File tables are keyed by lowercased resource names, so the text goes through toId
			// first; a miss returns the original text.
			final String id = T.toId(string);
			final String translated = this.translateFromUserFiles (id, packageName);
			if (translated == null) {
				return string;
			}
			return translated;
		}
		
		if (T._T__ != null) {
			return T._T__.__ (string, packageName);
		}
		
		final Context context = JavadActivity.getActiveContext();
		if (context == null) {
			return string;
		}
		final String id = T.toId(string);
		// The id is looked up as a string resource in the given package, then in the app's own
		// package.
		int resid = context.getResources().getIdentifier (id, "string", packageName);
		if (resid == 0) {
			if (T._mainPackageId == null) {
				T._mainPackageId = getMainPackageId();
				if (T._mainPackageId == null) {
					T._mainPackageId = "";
				}
			}
			resid = context.getResources().getIdentifier (id, "string", T._mainPackageId);
			if (resid == 0) {
				return string;
			}
		}
		String result = null;
		try {
			result = context.getResources().getString (resid);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// A failed or empty resource read falls back to the original text.
		if ((result == null) || (result.length() == 0)){
			return string;
		}
		return result;
	}
	
	public static String toId(String string) {
		// Lowercases the text, writes line breaks and tabs as backslash escapes, adds "string_",
		// then turns any char outside A-Z, a-z, 0-9 and '_' into '_'. Example: "Save File" plus a
		// newline becomes string_save_file__n, since the space and the inserted backslash both
		// become '_'. Distinct texts can share an id: "a b" and "a-b" both give string_a_b.
		String result = string.toLowerCase().replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
		result = "string_" + result;
		char[] chars = result.toCharArray();
		boolean dirty = false;
		for (int i = 0; i < chars.length; ++i) {
			char ch = chars[i];
			if (!T.isCharOkForId(ch)) {
				dirty = true;
				if ((ch == '\r') || (ch == '\n') || (ch == '\t')) {
					chars[i] = '1'; //convert char to number
				} else {
					chars[i] = '_';
				} 
			}
		}
		if (dirty) {
			result = String.valueOf(chars);
		}
		return result;
	}

	/**
	 * Only ASCII letters, digits and '_' pass, so accented letters are replaced too.
	 */
	public static boolean isCharOkForId (final char ch) {
		if (ch == '_') {
			return true;
		}
		if ((ch >= '0') && (ch <= '9')) {
			return true;
		}
		if ((ch >= 'a') && (ch <= 'z')) {
			return true;
		}
		if ((ch >= 'A') && (ch <= 'Z')) {
			return true;
		}
		return false;
	} // T.isCharOkForId (...);
    
    public String getMainPackageId() {
    	final Context context = JavadActivity.getActiveContext();
    	if (context == null) {
    		return null;
    	}
    	String result = null;
		try {
			// Any failure in the package manager call yields null.
			result = context.getPackageManager().getPackageInfo (context.getPackageName(), 0).packageName;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
    	return result;
    } // getMainPackageId (...);
    
    public void setEnglishTranslations(HashMap<String, String> translations) {
		// The map reaches the file-based tables only, so it is dropped when none are loaded.
		if (T._userT != null)
			T._userT.setEnglishTranslations(translations);
	}
	
    public String translateFromUserFiles (final String string, final String packageName) {
		if (T._userT == null) {
			return null;
		}
		return T._userT.__ (string, packageName);
	}
    
    /**
     * Needs loaded file tables, since _userT is read directly. Each text with an exact entry in
     * the display-text map is replaced, first in the content view and then in the title; other
     * texts keep their value.
     */
    public void translateActivity (Activity activity) {
    	ViewGroup contentView = activity.findViewById(android.R.id.content);
    	this.translateAllSubviews (contentView);
    	
    	String title = activity.getTitle().toString();
    	if ((title != null) && (title.length() > 0)) {
    		String tr = T._userT._translations.get(title);
    		if (tr != null) activity.setTitle(tr);
    	}
    } // T.translateActivity (...);
    
    public void translateAllSubviews (ViewGroup parent) {
        int childs = parent.getChildCount();
        for ( int i = 0; i < childs; i++ ) {
            View child = parent.getChildAt ( i );
            // Groups are searched recursively; any TextView subclass, such as a button, is matched
            // by its full current text.
            if ( child instanceof ViewGroup ) {
            	this.translateAllSubviews ( ( ViewGroup ) child );
            } else if ( child instanceof TextView ) {
            	TextView txtvw = (TextView)child;
            	String txt = txtvw.getText().toString();
            	if ((txt != null) && (txt.length() > 0)) {
            		String tr = T._userT._translations.get(txt);
            		if (tr != null) txtvw.setText(tr);
            	}
            }
        }
    } // T.translateAllSubviews (...);
    
    public void translatePreferenceFragment (PreferenceFragmentCompat fragment) {
		PreferenceScreen preferenceScreen = fragment.getPreferenceScreen();
		this.translatePreferenceGroup(preferenceScreen);
	}
    
    /**
     * The group's own title is translated first, then each child, with nested groups handled
     * recursively.
     */
    public PreferenceGroup translatePreferenceGroup (PreferenceGroup preferenceGroup) {
		PreferenceGroup child = null;
		
    	String title = null;
    	if (preferenceGroup.getTitle() != null)
    		title = preferenceGroup.getTitle().toString();
    	if ((title != null) && (title.length() > 0)) {
    		String tr = T._userT._translations.get(title);
    		if (tr != null) preferenceGroup.setTitle(tr);
    	}
    	
		for(int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
			Preference preference = preferenceGroup.getPreference(i);
			if (PreferenceGroup.class.isInstance(preference)) {
				child = this.translatePreferenceGroup ((PreferenceGroup)preference);
				if (child != null) {
					return child;
				}
			} else {
				this.translatePreference (preference);
			}
		}
		return null;
    } // T.translatePreferenceGroup (...);
    
    public void translatePreference (Preference preference) {
    	String title = null;
    	if (preference.getTitle() != null)
    		title = preference.getTitle().toString();
    	if ((title != null) && (title.length() > 0)) {
    		String tr = T._userT._translations.get (title);
    		if (tr != null) preference.setTitle(tr);
    	}
    	
    	final String summary;
    	
    	// Title and summary are looked up separately by their exact current text.
    	if (preference.getSummary() != null) {
    		summary = preference.getSummary().toString();
    	} else {
    		summary = null;
    	}
			
		if ((summary != null) && (summary.length() > 0)) {
    		String tr = T._userT._translations.get(summary);
    		if (tr != null) preference.setSummary(tr);
    	}
    } // T.translatePreference (...);
    
    
    public static boolean checkIsNonEnglish() {
    	// Detected once until unloadTranslations resets it: languages "en" and "us" count as
    	// English, anything else as non-English.
    	if (T._isLanguageDetected == false) {
    		Locale local = Locale.getDefault();
    		String localeLang = local.getLanguage();
			T._isNonEnglish = !(localeLang.equals("en") || localeLang.equals("us"));
			T._isLanguageDetected = true;
    	}
		return T._isNonEnglish;
    }
	
	public static void unloadTranslations() {
    	T._userT = null;
    	// Clearing the flag makes the next check read the device locale again.
    	T._isLanguageDetected = false;
    }
	
	public static boolean loadTranslations(final String language) {
    	T._userT = new TfromFiles();
        boolean result = T._userT.loadTranslations (language);
    	if (result) {
    		// A successful load forces non-English mode, so lookups run even under an English
    		// locale. On failure the tables are dropped and detection is reset.
    		T._isLanguageDetected = true;
    		T._isNonEnglish = true;
    	} else {
    		T._userT = null;
    		T._isLanguageDetected = false;
    	}
    	return result;
    }
	
	public static String getTranslationLanguage () {
		if (T._userT == null) {
			return null;
		}
		return T._userT.getLanguage();
	}

} // class T
