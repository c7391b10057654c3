// Stand-in for the NW client library: the NW server's backup API (backups of a VM, instances, inspect).
package com.emc.nw.common.nwrestapi.impl;

import static com.emc.nw.common.standin.NwStandIn.*;

import com.emc.nw.common.standin.NwStandIn;
import com.emc.nw.model.nwrestapi.Backup;
import com.emc.nw.model.nwrestapi.BackupIntance;
import com.emc.nw.model.nwrestapi.InspectDescriptor;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;

import jakarta.ws.rs.core.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BackupApi {

	/** The VM's backups that answer the query; an empty vCenter does not narrow the search. */
	public List<Backup> getBackupsByVm(NwRestApiInfo connInfo, String vCenter, String vmUuid, String query)
			throws UnsupportedEncodingException {
		List<Backup> backups = new ArrayList<>();
		for (Backup backup : BACKUPS) {
			if (backup.getId().startsWith(vmUuid + ":") && (vCenter == null || vCenter.isEmpty()
					|| vCenter.equals(attr(backup, "*vcenter_hostname"))) && matches(backup, query)) {
				backups.add(backup);
			}
		}
		return backups;
	}

	public Backup getBackupDetailFromId(NwRestApiInfo connInfo, String backupId) {
		return backup(backupId);
	}

	public BackupIntance getBackupInstance(NwRestApiInfo connInfo, String backupId, String instanceId) {
		Backup backup = backup(backupId);
		return backup == null ? null
				: backup.getInstances().stream().filter(i -> i.getId().equals(instanceId)).findFirst().orElse(null);
	}

	/**
	 * Starts an inspect job that mounts the backup on the vProxy to read its application catalog. It
	 * is ready at once, with a mount session and the id of the catalog descriptor.
	 */
	public Response inspectAppBackupSession(NwRestApiInfo connInfo, String vCenter, String clientId, String backupId,
			String cloneId) {
		synchronized (NwStandIn.class) {
			if (!CATALOGS.containsKey(backupId)) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			Job job = newJob("inspect backup " + backupId, "SessionActive");
			job.setvProxyMountSessionId(nextId("is-"));
			job.setvProxyMountState("Ready");
			InspectDescriptor descriptor = new InspectDescriptor();
			descriptor.setInspectId(nextId("inspect-"));
			job.setVProxyInspectDescriptor(descriptor);
			INSPECTS.put(descriptor.getInspectId(), backupId);
			return created(job);
		}
	}
}
