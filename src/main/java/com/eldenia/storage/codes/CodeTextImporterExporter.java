/*
 * Reads and writes lists of FeatureCode records as comma-separated text, one code per line, with
 * its attribute definitions appended as name(type[bounds]default) groups. Import first scans the
 * whole file with countNumberOfLines. That scan gives the line total for progress and also decides
 * whether the first column holds code numbers. parseCode reads that shared _isFirst100Number flag,
 * so the scan must run before any line is parsed. Export writes each code through writeFeature,
 * whose columns depend on the two flags set in the constructor, and both directions poll the
 * listener for cancellation.
 */
package com.eldenia.storage.codes;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CodeTextImporterExporter {
	
	/**
	 * Holds the line tally of whichever field-count group countNumberOfLines found most frequent.
	 */
	public int _maxItems = 0;
	/**
	 * True after countNumberOfLines only if every line that split into fields had an integer first
	 * field; parseCode then expects number,name,description instead of name,description.
	 */
	public boolean _isFirst100Number = false;
	/**
	 * When true, writeFeature starts each line with the code number and a comma.
	 */
	public boolean _isUseN = false;

	/**
	 * When true, writeFeature fills the column after the name with the code comment; otherwise
	 * that column is left empty but its separators stay.
	 */
	public boolean _isUseDescription = false;

	public CodeTextImporterExporter(boolean isUseN, boolean isUseDescription) {
		_isUseN = isUseN;
		_isUseDescription = isUseDescription;
	}
	
	public int countNumberOfLines(File file, CodeImportExportListener listener) {
		// Starts true; one non-numeric first field anywhere clears it for the rest of the scan.
		_isFirst100Number = true;
		BufferedReader in = null;
		int count = 0;
		int oneItem = 0;
		int twoItems = 0;
		int threeItems = 0;
		int manyItems = 0;
        try {
            in = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(file)));
            String st;
            while ((st = in.readLine()) != null) {
            	String s[] = st.split("\\,");
            	// split drops trailing empty strings, so a comma-only line yields no fields and is
            	// neither tallied nor checked; an empty line yields one empty field, which fails
            	// parseInt and clears the flag.
            	if (s.length > 0) {
            		if (_isFirst100Number) {
            			try {
            				Integer.parseInt(s[0].trim());
            			} catch (NumberFormatException nfe) {
            				_isFirst100Number = false;
            			}
            		}
            		if (s.length == 1)
            			oneItem++;
            		else
            		if (s.length == 2)
            			twoItems++;
            		else
            		if (s.length == 3)
            			threeItems++;
            		else
            			manyItems++;
            	}
				// The cancel check comes before count++, so the line being read when cancellation
				// is seen is not counted.
				if (listener != null) {
					if (listener.isCanceled())
						break;
				}
            	count++;
            }
        } catch (IOException e) {
        	e.printStackTrace();
        }        

        if (in != null) {
        	try {
				in.close();
			} catch (IOException e) {
	        	e.printStackTrace();
			}
        }
        
        // Takes the tally of the group strictly larger than the other three, and on any tie the
        // manyItems tally; 5 one-field and 3 two-field lines give 5, while 4 and 4 give manyItems.
        if (oneItem > twoItems && oneItem > threeItems && oneItem > manyItems)
        	_maxItems = oneItem;
        else if (twoItems > oneItem && twoItems > threeItems && twoItems > manyItems)
        	_maxItems = twoItems;
        else if (threeItems > oneItem && threeItems > twoItems && threeItems > manyItems)
        	_maxItems = threeItems;
        else
        	_maxItems = manyItems;
        
		return count;
	}
	
	/**
	 * Returns false only when codes is null or the file cannot be opened, so a cancel or a failed
	 * writeFeature still returns true.
	 */
	public boolean doExport(ArrayList<FeatureCode> codes, File file, CodeImportExportListener listener) {
		if (codes == null)
			return false;
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(FileFunctions.newFileOutputStream(file), "UTF8");

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		int i;
		double lastP = 0;
		for (i = 0; i < codes.size(); i++) {
			FeatureCode code = codes.get(i);
			writeFeature(code, out);
			if (listener != null)
				if (listener.isCanceled())
					break;
			// Uses the index before this code counts and reports only after a rise of more than
			// one point: with 200 codes, i = 3 gives 1.5 and is reported, then i = 6 gives 3.0.
			double p = ((double)i) * 100d / ((double)codes.size());
			if (p - lastP > 1) {
				if (listener != null)
					listener.updatePercent(p);
				lastP = p;
			}
		}		
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Appends parsed codes whose names are not yet in the list, including names added earlier from
	 * the same file; any null or duplicate line makes the result false, but reading continues.
	 */
	public boolean doImport(File file, ArrayList<FeatureCode> codes, CodeImportExportListener listener) {
		if (codes == null)
			return false;
		// Must come first: besides giving the total for the percentage, it sets _isFirst100Number,
		// which decides how parseCode splits each line.
		int n = countNumberOfLines(file, listener);
		if (listener != null) {
			if (listener.isCanceled())
				return false;
		}
		if (n == 0)
			return false;
		
		BufferedReader in = null;
		boolean result = true;
        try {
            in = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(file)));
            String st;
            int i = 0;
            double lastP = 0;
            while ((st = in.readLine()) != null) {
            	FeatureCode code = parseCode(st);
            	if (code != null && !isCodeExist(codes, code))
            		codes.add(code);
            	else
            		result = false;
            	i++;
				if (listener != null) {
					if (listener.isCanceled())
						break;
				}
				double p = ((double)i) * 100d / ((double)n);
				if (p - lastP > 1) {
					if (listener != null)
						listener.updatePercent(p);
					lastP = p;
				}
            }
        } catch (IOException e) {
        	e.printStackTrace();
        }        

        if (in != null)
        	try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        
        return result;
	}
	
	/**
	 * Matches on name alone with equals, so number and features are ignored.
	 */
	public boolean isCodeExist(ArrayList<FeatureCode> farr, FeatureCode code) {
		for (FeatureCode c : farr)
			if (c.name.equals(code.name))
				return true;
		return false;
	}

	/**
	 * Returns null for a null, empty or comma-only line; otherwise always returns a code, with
	 * features null if no group parsed.
	 */
	public FeatureCode parseCode(String line) {
		if (line == null || line.length() == 0)
			return null;
		
		String s[] = line.split("\\,");
		JobDB jdb = JobDB.getInstance();
		if (s.length > 0) {
			int num = 0;
			String name = "";
			String desc = "";
			int m = 0;
			if (_isFirst100Number) {
				try {
					num = Integer.parseInt(s[0].trim());	
				} catch (NumberFormatException e) {
					// A first field that is not an integer gets a fresh number from JobDB instead.
					num = jdb.generateNextCodeNumberForAdd(0);
				}
				name = s.length > 1 ? s[1].trim() : num + "";
				desc = s.length > 2 ? s[2].trim() : "";
				// m counts the leading header fields to skip before the feature text.
				m = 3;
			} else {
				name = s[0].trim(); 
				desc = s.length > 1 ? s[1].trim() : "";
				num = 0;
				m = 2;
			}
			// a description field that looks like a feature definition is treated as one
			if (desc.indexOf("(") != -1 && desc.indexOf(")") != -1 && desc.indexOf("[") != -1 && desc.indexOf("]") != -1) {
				// One fewer header field makes the offset below stop before this field, so it is
				// parsed as the first feature.
				m--;
				desc = "";
			}
			
			FeatureCode code = null;
			// Each skipped field plus its comma: for "12,Tree,Big,H(...)" with m = 3 this is 3 + 5
			// + 4 = 12, the index of H.
			int statr = 0;
			for (int i = 0; i < m; i++)
				statr += s[i].length() + 1;
			// Splitting on ')' drops the closer, so it is appended again to keep each piece shaped
			// name(type[bounds]default).
			String fs[] = line.substring(statr).split("\\)");
			for (int i = 0; i < fs.length; i++)
				fs[i] = fs[i] + ')';
			ArrayList<Feature> farr = null;
			for (String fstr : fs) {
				int j1 = fstr.indexOf("(");
				int j2 = fstr.indexOf("[");
				int j3 = fstr.indexOf("]");
				int j4 = fstr.indexOf(")");
				// Pieces without '(' are ignored, and a feature is built only when '[' follows
				// '('; the type is the text between them.
				if (j1 != -1) {
					String fname = fstr.substring(0, j1);
					
					if (j2 != -1 && j2 > j1) {
						FeatureDomain.DomainType type = FeatureDomain.string2DomainType(fstr.substring(j1 + 1, j2));
						// The default is the text between ']' and ')', or empty when there is no
						// ']'.
						String defValue = j3 != -1 ? fstr.substring(j3 + 1, j4) : "";
						int length = 0;
						double minValue = 0;
						double maxValue = 0;
						ArrayList<String> values = null;
						// Bounds that are absent or fail to parse stay 0, and values stays null
						// for every type except enum.
						if (j2 != -1 && j3 != -1 && j3 > j2) {
							String val = fstr.substring(j2 + 1, j3);
							if (type == FeatureDomain.DomainType.DOMAIN_STRING) {
								try {
									length = Integer.parseInt(val.trim());
								} catch (NumberFormatException nfe) {
									
								}
							} else {
							// Integer and number bounds are min;max split at the first ';'; with
							// no ';' both stay 0.
							if (type == FeatureDomain.DomainType.DOMAIN_INTEGER) {
								int k = val.indexOf(";");
								if (k != -1) {
									String v1 =  val.substring(0, k);
									String v2 =  val.substring(k + 1);
									try {
										minValue = Integer.parseInt(v1.trim());
									} catch (NumberFormatException nfe) {
										
									}
									try {
										maxValue = Integer.parseInt(v2.trim());
									} catch (NumberFormatException nfe) {
										
									}
								}
							} else
							if (type == FeatureDomain.DomainType.DOMAIN_NUMBER) {
								int k = val.indexOf(";");
								if (k != -1) {
									// Decimal commas become points, so 0,5 and 0.5 both parse.
									String v1 =  val.substring(0, k).replace(',', '.');
									String v2 =  val.substring(k + 1).replace(',', '.');
									try {
										minValue = Double.parseDouble(v1.trim());
									} catch (NumberFormatException nfe) {
										
									}
									try {
										maxValue = Double.parseDouble(v2.trim());
									} catch (NumberFormatException nfe) {
										
									}
								}
							} else
							if (type == FeatureDomain.DomainType.DOMAIN_ENUM) {
								values = new ArrayList<String>();
								String vals[] = val.split("\\;");
								for (String v : vals)
									values.add(v);
							}
							}
						}
						Feature feature = new Feature();
						feature.name = fname;
						feature.type = new FeatureDomain();
						feature.type.type = type;
						feature.type.defValue = defValue;
						feature.type.length = length;
						feature.type.minValue = minValue;
						feature.type.maxValue = maxValue;
						feature.type.values = values;
						if (farr == null)
							farr = new ArrayList<Feature>();
						farr.add(feature);
					}
				}
			}
			code = new FeatureCode(name);
			// A number of 0, whether read from the line or implied by the name-first layout, is
			// replaced by a fresh one from JobDB.
			code.number = num != 0 ? num : jdb.generateNextCodeNumberForAdd(0);
			code.comment = desc;
			code.features = farr;
			return code;
		}
		return null;
	}
	
	/**
	 * Returns false if the writer throws, in which case the line may be partly written.
	 */
	public boolean writeFeature(FeatureCode code, OutputStreamWriter out) {
		try {
			if (_isUseN) {
				out.write(code.number + "");
				out.write(",");
			}
			out.write(code.name == null ? "" : code.name);
			out.write(",");

			if (_isUseDescription) {
				out.write(code.comment == null ? "" : code.comment);
			}
			
			// With descriptions off this gives "Tree,,H(...)"; the empty field is read back as the
			// description and skipped.
			if (code.features != null && code.features.size() > 0) {
				for (Feature f : code.features) {
					out.write(",");
					out.write(f.name);
					out.write("(");
					out.write(FeatureDomain.domainType2String(f.type.type));
					out.write("[");
					switch (f.type.type) {
					case DOMAIN_STRING:
						out.write(f.type.length + "");
						break;
					case DOMAIN_NUMBER:
						// Numbers use %f with six decimals; integers use %.0f, which rounds the
						// stored double.
						out.write(String.format("%f", f.type.minValue));
						out.write(";");
						out.write(String.format("%f", f.type.maxValue));
						break;
					case DOMAIN_INTEGER:
						out.write(String.format("%.0f", f.type.minValue));
						out.write(";");
						out.write(String.format("%.0f", f.type.maxValue));
						break;
					case DOMAIN_ENUM:
						String vals = "";
						// Enum values are joined with ';', the separator parseCode splits them on.
						for (Object val : f.type.values) {
							if (vals.length() > 0)
								vals += ";";
							vals += val;
						}
						out.write(vals);
						break;
					}
					out.write("]");
					out.write(f.type.defValue);
					out.write(")");
				}
			}
			out.write("\n");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
