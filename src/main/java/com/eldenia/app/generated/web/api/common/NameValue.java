/*
 * One name and value pair, such as a backend id and its name.
 */
package com.eldenia.app.generated.web.api.common;

public class NameValue {

	private String name;
	private String value;
}
