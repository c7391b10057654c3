/*
 * Wraps any payload with a result code and two message strings. Each constructor fills a different
 * subset of the fields and leaves the rest null.
 */
package com.emc.flr.model;

/**
 * Envelope of every REST answer: result code, message for the user, debug text and the payload.
 */
public class FlrResponse<T> {

	/**
	 * The tests compare this to the text Success for calls that worked.
	 */
	private String resultCode;
	private String responseString;
	private String debugString;
	private T data;

	public FlrResponse() {
	}

	public FlrResponse(String resultCode, T data) {
		this.resultCode = resultCode;
		this.data = data;
	}

	/**
	 * For answers without a payload; data stays null.
	 */
	public FlrResponse(String resultCode, String responseString, String debugString) {
		this.resultCode = resultCode;
		this.responseString = responseString;
		this.debugString = debugString;
	}

	/**
	 * Takes debugString before responseString, the reverse of the three-argument constructor, so
	 * swapping the last two arguments swaps the messages without any error.
	 */
	public FlrResponse(String resultCode, T data, String debugString, String responseString) {
		this.resultCode = resultCode;
		this.data = data;
		this.debugString = debugString;
		this.responseString = responseString;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public String getDebugString() {
		return debugString;
	}

	public void setDebugString(String debugString) {
		this.debugString = debugString;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
