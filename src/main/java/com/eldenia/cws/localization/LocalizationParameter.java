package com.eldenia.cws.localization;

/**
 * One named parameter of a localization, its value and whether it is fixed.
 */
public class LocalizationParameter {
	public String name = "";
	public double value;
	public boolean isFixed;

	public LocalizationParameter() {
	}

	public LocalizationParameter(String name, double value, boolean isFixed) {
		this.name = name;
		this.value = value;
		this.isFixed = isFixed;
	}
}
