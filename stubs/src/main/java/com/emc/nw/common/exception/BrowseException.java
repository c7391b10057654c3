// Stand-in for the NW client library: error raised when browsing a backup or target fails.
package com.emc.nw.common.exception;

public class BrowseException extends Exception {
	public BrowseException(String message) { super(message); }
}
