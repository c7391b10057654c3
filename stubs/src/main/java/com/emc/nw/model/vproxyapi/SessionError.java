// Stand-in for the NW client library: error part of a vProxy session status.
package com.emc.nw.model.vproxyapi;

public class SessionError {
	private Integer code;
	private String text;

	public SessionError() {}

	public Integer getCode() { return code; }
	public void setCode(Integer code) { this.code = code; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
}
