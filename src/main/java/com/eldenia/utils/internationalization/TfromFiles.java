/*
 * Loads translation tables from XML string files in the app's translation folder and answers
 * lookups by package. loadTranslations treats each non-hidden subfolder holding res/values as a
 * package. loadPackage parses every res/values-<language>/strings_*.xml in it into a map keyed by
 * lowercased string name. __ tries the caller's package table first and then a fixed fallback
 * list. _translations is a separate map supplied by setEnglishTranslations and read directly by
 * T's view-translation methods.
 */
package com.eldenia.utils.internationalization;

import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class TfromFiles
{
    /**
     * One package's table; name is the key it is stored under in _packages.
     */
    public class PackageT
    {
        public HashMap<String, String> translations;
        public String name;
    } // PackageT

    /**
     * Stays null until loadTranslations runs, and getTranslationFromPackage reads it.
     */
    public HashMap<String, PackageT> _packages = null;
    public HashMap<String, String> _translations = null;

    public String _language = null;

	// determine, that this is a found folder, where is supposed to hold strings
    public static boolean isFolderOK(File folder)
    {
        // A folder counts as a package only if it is a directory holding res/values.
        if (folder.isDirectory() == false) return false;
        File s = new File(folder, "res/values");
        if (!s.exists()) return false;
        return true;
    }

    public static String readFile(File f)
    {
        // Lines are joined with "\n", so "a", "" and "b" give a, a blank line, then b; a read
        // error returns "" rather than partial text.
        String res = "";
        try
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(f)));

            String line = "";
            String line1 = "";

            while ((line = r.readLine()) != null)
            {
                line1 = line1 + "\n" + line; // keeps empty lines; the leading "\n" is cut off below
            }

            String text = line1;
            if (line1.length() > 0) text = line1.substring(1);

            r.close();
            res = text;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return res;
    }

	public boolean loadTranslations(final String language)
	{
		this._language = language;

        File tTargetDir = FileFunctions.getTranslationFolder();
        if (tTargetDir.exists() == false) return false; // nothing to do

        // loadPackage returns true on every path, so the result is false only when the translation
        // folder is missing.
        boolean result = true;

        this._packages = new HashMap<String, PackageT>();

        // enumerate all folders in translations folder and treat them as packages
        String[] list = FileFunctions.list(tTargetDir, new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                if (name == null) return false;
                if (name.length() == 0) return false;
                char c = name.charAt(0);
                if (c == '.') return false; // skip hidden folders
                File f = new File(dir, name);
                if (TfromFiles.isFolderOK ((f) )) return true;
                return false;
            }
        });

        for (String tFolder : list)
        {
            PackageT package1 = new PackageT();
            package1.translations = new HashMap<String, String>();
            package1.name = tFolder;
            if (tFolder.equals("javad")) package1.name = "javadtools";
            File f1 = new File(tTargetDir, tFolder);
            boolean b = this.loadPackage(f1, language, package1.translations);
            this._packages.put(package1.name, package1);

            result = (result && b);
        }
        return result;
	} // TfromFiles.loadTranslations (final String language);
	
	/**
	 * The package name is cut to its first segment after "com.eldenia.", so "com.eldenia.survey.ui"
	 * gives "survey". On a miss, the packages below are tried in fixed order and the first hit
	 * wins; the result is null if none has the key.
	 */
	public String __ (String string, String packageName) {
		// The prefix is removed wherever it appears. A name without it keeps its first segment, so
		// "org.example.app" looks in "org".
		packageName = packageName.replace("com.eldenia.", "");
		int position = packageName.indexOf ('.');
		if (position > 0) {
			packageName = packageName.substring (0, position);
		}
		String result = this.getTranslationFromPackage (string, packageName);
		if (result != null) {
			return result;
		}
		final String[] packages = { 
			"javad", "javadtools", "javadmain","survey",
			"cogo","catalog","opusprocess","wizard",
			"contouring","selectpoint","storage","cws",
			"jcommunity","service_control","update","levels",
			"maplist","maputils",  "map", "bosch",
			"smarttip","csrepository","cslocalization","exchange",
			"importexport","cs","csgui","treeview",
			"communication","antenna","utils"
		};
		for (int i = 0; i < packages.length; i++) {
			result = this.getTranslationFromPackage (string, packages[i]);
			if (result != null) {
				break;
			}
		}
		return result;
	}
	
	public String getLanguage() {
	    return this._language;
	}
	
	public String getTranslationFromPackage(String translatable, String packageName) {
		PackageT p = this._packages.get(packageName);
		if (p == null) return null;
		return (String)p.translations.get(translatable);
	}

    public boolean loadPackage(File folder, String lang, HashMap<String, String> translations)
    {
    	// this is a package, the only thing is to read through strings_XXX.xml files
    	//    if there is value-XXX - there is translation, if not - no translation
    	final File valuesDir = new File(folder, "res/values-" + lang);
    	// With no values-<lang> folder the package has no text for this language, but it still
    	// counts as loaded.
    	if (!valuesDir.exists()) return true;
    	
    	String[] filenames = FileFunctions.list (valuesDir, new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                if (name == null) return false;
                if (name.length() == 0) return false;
                if (!name.startsWith("strings_")) return false;
                if (!name.endsWith(".xml")) return false;
                File f = new File(dir, name);
                
                if (!f.isFile()) {
                	return false;
                }
              
                return true;
            }
        });

        // All files feed the same map, so a name defined in two files keeps the value from the
        // file parsed later.
        for(String fileName: filenames) {
            final File fullFileName = new File(valuesDir, fileName);
            this.parseStringFile(fullFileName, translations);
        }
    	
    	return true;
    } // TfromFiles.loadPackage (...);


	public void parseStringFile (File tFile, HashMap<String, String> translations)
    {
    	String Content = TfromFiles.readFile (tFile);

        // Example: <string name="save">Speichern</string> gives the record "save">Speichern<,
        // since 13 is the length of "<string name=". The name is read between the quotes and the
        // value between '>' and the next '<'.
        int pos = 0;
        while ((pos >= 0) && (pos < Content.length()))
        {
            // Both tags are searched from pos independently; the loop stops once either is
            // missing.
            int pos1 = Content.indexOf ("<string name=", pos);
            int pos2 = Content.indexOf ("</string>", pos);
            if ((pos1 == -1) || (pos2 == -1)) break;
            
            String record = Content.substring (pos1 + 13, pos2 + 1);
            String namePart;
            String rightPart;

            int namePos1 = record.indexOf('"');
            int namePos2 = -1;
            if (namePos1 != -1)
            {
                namePos2 = record.indexOf('"', namePos1 + 1);
            }

            int valuePos1 = record.indexOf('>');
            int valuePos2 = -1;
            if (valuePos1 != -1)
            {
                // The value ends at the first '<', so inline markup inside a string cuts it short.
                valuePos2 = record.indexOf ('<', valuePos1);
            }

            // Records without a quoted name or a >...< value are skipped without error.
            if ((namePos1 != -1)&& (namePos2 != -1) && (namePos2 > namePos1) && (valuePos1 != -1) && (valuePos2 != -1) && (valuePos2 > valuePos1))
            {
                namePart = record.substring(namePos1 + 1, namePos2).toLowerCase();
                // Backslash escapes and the listed XML entities are decoded; other entities stay
                // as written.
                rightPart = record.substring (valuePos1+1, valuePos2)
                		.replace("\\r", "\r")
		                .replace("\\n", "\n")
		                .replace("\\t", "\t")
		                
		                .replace("&amp;", "&")
		                .replace("&quot;", "\"")
		                .replace("&lt;", "<")
		                .replace("&gt;", ">")
		                .replace("&nbsp;", " ")
		                .replace("&#8230;", "...");
                translations.put(namePart, rightPart); // keys are stored in lowercase
            }


            // continue at the next tag after "</string>"
            pos = Content.indexOf ('<', pos2 + 9);
        }
    } // TfromFiles.parseStringFile (...);
    
    /**
     * The map is kept as given; T's view-translation methods look up display text in it.
     */
    public void setEnglishTranslations (HashMap<String, String> trs) {
    	this._translations = trs;
    }
} // class TfromFiles
