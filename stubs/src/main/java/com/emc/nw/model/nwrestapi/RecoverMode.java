// Stand-in for the NW client library: mode of a VM recover.
package com.emc.nw.model.nwrestapi;

public enum RecoverMode {
	Application, FLR
}
