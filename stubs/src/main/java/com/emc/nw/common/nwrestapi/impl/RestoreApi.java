// Stand-in for the NW client library: the NW server's restore API (application recover of a VM backup).
package com.emc.nw.common.nwrestapi.impl;

import static com.emc.nw.common.standin.NwStandIn.*;

import com.emc.nw.common.standin.NwStandIn;
import com.emc.nw.common.standin.NwStandIn.Mount;
import com.emc.nw.common.standin.NwStandIn.Recovery;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.VMwareApplicationData;
import com.emc.nw.model.nwrestapi.VMwareApplicationItem;
import com.emc.nw.model.nwrestapi.VMwareVmGuestInfo;
import com.emc.nw.model.nwrestapi.VMwareVmOpAppRecover;
import com.emc.nw.model.vproxyapi.ApplicationInstance;
import com.emc.nw.model.vproxyapi.Database;

import jakarta.ws.rs.core.Response;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class RestoreApi {

	/**
	 * Recovers a SQL Server database from the backup through the backup's mount on the target VM. The
	 * job completes at once: with the VM's guest login, the database, under its new name when one is
	 * given, is added to the target instance; with a wrong one the job fails.
	 */
	public Response recoverVmAppBackup(NwRestApiInfo connInfo, String clientId, String backupId, String instanceId,
			VMwareVmOpAppRecover body) throws Exception {
		synchronized (NwStandIn.class) {
			Mount mount = mountByJob(body.getMountJobId());
			if (backup(backupId) == null || unknownInstance(backupId, instanceId) || mount == null || !mount.active()) {
				return Response.status(Response.Status.BAD_REQUEST).build();
			}
			VMwareApplicationData appData = MAPPER.readValue(body.getApplicationData(), VMwareApplicationData.class);
			VMwareApplicationItem item = appData.getApplicationItems().get(0);
			String itemName = item.getName();
			String db = decode(itemName.substring(itemName.lastIndexOf('\\') + 1));
			String newName = item.getNewDatabaseName() == null ? null : decode(item.getNewDatabaseName());
			String target = newName == null ? db : newName;

			Job job = newJob("vProxy app recover on " + mount.vm().getName(), "Completed");
			job.setvProxyMountSessionId(mount.job().getvProxyMountSessionId());
			job.setvProxyRecoverSessionId(nextId("ars-"));
			job.setCommand("nsrvproxy_recover -M " + body.getVmMoref() + " -v " + body.getVmName() + " -A APPLICATIONS:\\\\\\\\"
					+ itemName.substring("APPLICATIONS:\\".length()) + (newName == null ? "" : ",\"NewDatabaseName\":\"" + item.getNewDatabaseName() + "\""));
			job.setEndTime(now());
			job.setProgress(100);
			ApplicationInstance instance = SQL.get(mount.vm().getUuid()).stream()
					.filter(i -> i.getName().equalsIgnoreCase(appData.getTargetSQLInstance())).findFirst().orElse(null);
			VMwareVmGuestInfo login = body.getVmGuestLogin();
			String error = !loginValid(mount.vm(), "guestLogin", login.getTargetVmUserId(), login.getTargetVmUserPassword())
					? "Guest OS login failed for user '" + login.getTargetVmUserId() + "' on " + mount.vm().getName()
					: instance == null ? "SQL Server instance '" + appData.getTargetSQLInstance() + "' not found on " + mount.vm().getName() : null;
			if (error != null) {
				job.setCompletionStatus("Failed");
				job.setExitCode(1L);
				job.setMessage(error);
			} else {
				if (instance.getDatabases().stream().noneMatch(d -> d.getDatabase().equalsIgnoreCase(target))) {
					instance.getDatabases().add(new Database(target));
				}
				job.setCompletionStatus("Succeeded");
				job.setExitCode(0L);
				job.setMessage("Recovered database '" + db + "' of backup " + backupId + " as '" + target + "' into "
						+ instance.getName() + " on " + mount.vm().getName());
			}
			RECOVERIES.put(job.getvProxyRecoverSessionId(), new Recovery(job.getvProxyMountSessionId(), job.getMessage()
					+ System.lineSeparator() + (error != null ? "" : "Backup time " + appData.getBackupTime() + ", " + (body.getApplicationRestoreSavesets() == null
							? 0 : body.getApplicationRestoreSavesets().size()) + " further saveset(s) applied" + System.lineSeparator())));
			return created(job);
		}
	}

	private boolean unknownInstance(String backupId, String instanceId) {
		return backup(backupId).getInstances().stream().noneMatch(i -> i.getId().equals(instanceId));
	}

	private String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
