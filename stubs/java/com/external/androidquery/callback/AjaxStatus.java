// Stand-in for the android-query status of one request (not served): the HTTP code and message.
package com.external.androidquery.callback;

public class AjaxStatus {
	private final int code;
	private final String message;

	public AjaxStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
