// Stand-in for the NW client library: a list of VMware VMs.
package com.emc.nw.model.nwrestapi;

import java.util.ArrayList;
import java.util.List;

public class VmwareVmList {
	private List<VmwareVm> vms = new ArrayList<>();

	public VmwareVmList() {}

	public List<VmwareVm> getVms() { return vms; }
	public void setVms(List<VmwareVm> vms) { this.vms = vms; }
}
