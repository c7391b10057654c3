// Stand-in for the NW client library: status of a backup instance.
package com.emc.nw.model.nwrestapi;

public enum BackupStatus {
	RECOVERABLE, BROWSABLE, RECYCLABLE
}
