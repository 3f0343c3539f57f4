/*
 * An error the server reports: its code and message.
 */
package com.eldenia.app.generated.jvd.soa.common;

public class ErrorInfo {

	private Integer code;
	private String message;
}
