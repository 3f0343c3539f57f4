/*
 * Describes the value domain of a feature attribute and converts it to and from a compact,
 * semicolon-separated text form. A domain is one of four kinds (free text, integer, real number,
 * enumeration) plus the limits that kind uses. The static helpers map each kind to an integer code
 * and a lowercase name and back, and the reverse mappings fall back to the text kind for anything
 * unknown. stringToDomain parses text into a new instance, domainToString builds text from an
 * instance, and clone makes an independent copy that includes the enumeration list.
 */
package com.eldenia.storage;

import java.io.Serializable;
import java.util.ArrayList;

public class FeatureDomain implements Serializable, Cloneable {
    /**
     * Serialized instances must carry this same version to be read back.
     */
    private static final long serialVersionUID = 2;

    public enum DomainType {DOMAIN_STRING, DOMAIN_INTEGER, DOMAIN_NUMBER, DOMAIN_ENUM}
    public long dbid = 0;
    public DomainType type = DomainType.DOMAIN_STRING;
    /**
     * Bounds for the integer and number kinds; integer bounds are kept as doubles and written back
     * without decimals.
     */
    public double minValue, maxValue;
    /**
     * Maximum text length for the text kind. It stays 256 unless parsed text supplies a valid
     * integer.
     */
    public int length = 256;
    /**
     * Raw list of the enumeration's allowed values. Code here casts each element to String, so
     * only strings belong in it. It is null unless set directly or parsed from enum text.
     */
    public ArrayList values;
    public String defValue = "";

    /**
     * Gives 1 to 4 in declaration order, so none of the four constants reaches the 0 branch. A
     * null type throws NullPointerException at the switch.
     */
    public static int domainType2Int(DomainType type) {
        switch (type) {
            case DOMAIN_STRING:
                return 1;
            case DOMAIN_INTEGER:
                return 2;
            case DOMAIN_NUMBER:
                return 3;
            case DOMAIN_ENUM:
                return 4;
            default:
                return 0;
        }
    }

    public static String domainType2String(DomainType type) {
        switch (type) {
            case DOMAIN_STRING:
                return "string";
            case DOMAIN_INTEGER:
                return "integer";
            case DOMAIN_NUMBER:
                return "number";
            case DOMAIN_ENUM:
                return "enum";
            default:
                return "";
        }
    }

    /**
     * Inverse of domainType2Int. 0 and any other unknown code become DOMAIN_STRING, so the round
     * trip is exact only for 1 to 4.
     */
    public static DomainType int2DomainType(int value) {
        switch (value) {
            case 1:
                return DomainType.DOMAIN_STRING;
            case 2:
                return DomainType.DOMAIN_INTEGER;
            case 3:
                return DomainType.DOMAIN_NUMBER;
            case 4:
                return DomainType.DOMAIN_ENUM;
            default:
                return DomainType.DOMAIN_STRING;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Integer" or null both yield DOMAIN_STRING.
     */
    public static DomainType string2DomainType(String value) {
        if (value == null)
            return DomainType.DOMAIN_STRING;
        if (value.equals("string"))
            return DomainType.DOMAIN_STRING;
        if (value.equals("integer"))
            return DomainType.DOMAIN_INTEGER;
        if (value.equals("number"))
            return DomainType.DOMAIN_NUMBER;
        if (value.equals("enum"))
            return DomainType.DOMAIN_ENUM;
        return DomainType.DOMAIN_STRING;
    }

    /**
     * Splits on ';' and reads the first item as the kind name; the remaining items are read only
     * when enough are present. Example: "integer;0;100" gives min 0 and max 100, while "integer;5"
     * has too few items and leaves both at 0. A null argument throws NullPointerException at
     * split.
     */
    public static FeatureDomain stringToDomain(String value) {
        FeatureDomain dom = new FeatureDomain();
        String[] items = value.split("\\;");
        if (items.length > 0) {
            dom.type = string2DomainType(items[0]);
            if (dom.type == DomainType.DOMAIN_STRING && items.length > 1) {
                try {
                    // An unparsable length is ignored and the default 256 stays.
                    dom.length = Integer.parseInt(items[1]);
                } catch (NumberFormatException ignored) {
                }
            } else if (dom.type == DomainType.DOMAIN_INTEGER && items.length > 2) {
                try {
                    // Integer.parseInt rejects decimals such as "1.5", leaving that bound at 0.
                    // Each bound is parsed on its own, so one bad item does not block the other.
                    dom.minValue = Integer.parseInt(items[1]);
                } catch (NumberFormatException ignored) {
                }
                try {
                    dom.maxValue = Integer.parseInt(items[2]);
                } catch (NumberFormatException ignored) {
                }
            } else if (dom.type == DomainType.DOMAIN_NUMBER && items.length > 2) {
                try {
                    dom.minValue = Double.parseDouble(items[1]);
                } catch (NumberFormatException ignored) {
                }
                try {
                    dom.maxValue = Double.parseDouble(items[2]);
                } catch (NumberFormatException ignored) {
                }
            } else if (dom.type == DomainType.DOMAIN_ENUM && items.length > 1) {
                // Every item after the kind becomes a value, in order. String.split drops trailing
                // empty items, so "enum;a;b;;" yields just a and b.
                dom.values = new ArrayList();
                for (int i = 1; i < items.length; i++) {
                    dom.values.add(items[i]);
                }
            }
        }
        return dom;
    }


    @Override
    public FeatureDomain clone() {
        // Copies field by field into a new instance. The values list is rebuilt as a new
        // ArrayList, so changing one copy's list never reaches the other. A non-String element
        // throws ClassCastException here.
        FeatureDomain other = new FeatureDomain();
        other.dbid = dbid;
        other.type = type;
        other.defValue = (defValue != null) ? new String(defValue) : null;
        other.minValue = minValue;
        other.maxValue = maxValue;
        other.length = length;
        if(values != null){
            other.values = new ArrayList();
            for(Object v: values){
                other.values.add((String) v);
            }
        }
        return other;
    }

    public String domainToString() {
        String result = "";
        result += domainType2String(type);
        // Appends the kind-specific part directly after the kind name. Integer bounds use %.0f,
        // which rounds half up (2.5 prints as 3). Number bounds use %f with six decimals,
        // formatted in the default locale.
        switch (type) {
            case DOMAIN_STRING:
                result += length;
                break;
            case DOMAIN_INTEGER:
                result += String.format("%.0f", minValue);
                result += ";";
                result += String.format("%.0f", maxValue);
                break;
            case DOMAIN_NUMBER:
                result += String.format("%f", minValue);
                result += ";";
                result += String.format("%f", maxValue);
                break;
            case DOMAIN_ENUM:
                // Enum values are joined with ';' and no leading separator; a null list adds
                // nothing.
                String tmp2 = "";
                if (values != null) {
                    for (Object value : values) {
                        String strvalue = ((String) value);
                        if (tmp2.length() > 0)
                            tmp2 += ";";
                        tmp2 += strvalue;
                    }
                }
                result += tmp2;
                break;
            default:
                break;
        }
        return result;
    }
}
