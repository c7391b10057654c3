// Stand-in for the NW client library: the vProxy's recover API (file restores, logs, application catalogs).
package com.emc.nw.common.vproxyapi.impl;

import static com.emc.nw.common.standin.NwStandIn.*;

import com.emc.nw.common.exception.BrowseException;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.common.standin.NwStandIn;
import com.emc.nw.common.standin.NwStandIn.Mount;
import com.emc.nw.common.standin.NwStandIn.Node;
import com.emc.nw.common.standin.NwStandIn.Recovery;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.vproxyapi.RecoverSession;
import com.emc.nw.model.vproxyapi.SessionStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VProxyRecover {

	/** The vProxy answers in-process, so there is no connection to set up. */
	public void initialize(NwRestApiInfo connInfo, GlobalApi globalApi) {
	}

	/**
	 * Copies the selected files and folders from the mounted backup into the destination folder of
	 * the target VM, replacing files there only when overwrite is asked. The session ends at once.
	 */
	public RecoverSession postRecoverSession(String mountSessionId, boolean overwrite, List<String> files, String destination,
			VProxy vProxy, boolean hasMore) throws BrowseException {
		synchronized (NwStandIn.class) {
			VProxyMount.checkVProxy(vProxy);
			Mount mount = mountBySession(mountSessionId);
			if (mount == null || !mount.active()) {
				throw new BrowseException("No active mount " + mountSessionId);
			}
			TreeMap<String, Node> backup = FILES.get(mount.backupId());
			TreeMap<String, Node> target = FILES.get(mount.vm().getUuid());
			String dest = normalize(destination);
			StringBuilder log = new StringBuilder();
			long filesMoved = 0;
			long bytesMoved = 0;
			String error = dest.isEmpty() || target.containsKey(dest) && target.get(dest).dir() ? null
					: "Target folder " + destination + " does not exist";
			for (String file : files) {
				String source = normalize(file);
				if (error == null && !backup.containsKey(source)) {
					error = "File " + file + " is not in backup " + mount.backupId();
				}
				if (error != null) {
					break;
				}
				for (Map.Entry<String, Node> entry : backup.subMap(source, true, source + "/\uffff", true).entrySet()) {
					if (!entry.getKey().equals(source) && !entry.getKey().startsWith(source + "/")) {
						continue;
					}
					String copy = dest + "/" + name(source) + entry.getKey().substring(source.length());
					if (target.containsKey(copy) && !overwrite && !entry.getValue().dir()) {
						log.append("Skipped ").append(copy).append(": it exists").append(System.lineSeparator());
						continue;
					}
					target.put(copy, entry.getValue());
					if (!entry.getValue().dir()) {
						filesMoved++;
						bytesMoved += entry.getValue().size();
						log.append("Restored ").append(entry.getKey()).append(" to ").append(copy).append(System.lineSeparator());
					}
				}
			}
			RecoverSession session = new RecoverSession();
			session.setConfig(VProxyMount.config(nextId("rs-"), destination));
			SessionStatus status = VProxyMount.status(error == null ? "Success" : "Failed");
			status.setStartTime(new Date());
			status.setEndTime(new Date());
			status.setFilesMoved(filesMoved);
			status.setBytesMoved(bytesMoved);
			status.setProgress(100);
			status.getError().setText(error == null ? "" : error);
			session.setStatus(status);
			mount.recoveries().add(session);
			log.append(error == null ? "Restore completed: " + filesMoved + " file(s), " + bytesMoved + " byte(s)" : "Restore failed: " + error);
			RECOVERIES.put(session.getConfig().getSessionId(), new Recovery(mountSessionId, log.toString()));
			return session;
		}
	}

	/** Ends a known recover session (they finish at once, so nothing is left to stop); false for an unknown one. */
	public boolean cancelRecoverSession(String recoverSessionId, VProxy vProxy) {
		return closeRecovery(recoverSessionId);
	}

	public boolean cancelRecoverAppSession(String recoverSessionId, VProxy vProxy) {
		return closeRecovery(recoverSessionId);
	}

	private boolean closeRecovery(String recoverSessionId) {
		synchronized (NwStandIn.class) {
			return RECOVERIES.containsKey(recoverSessionId);
		}
	}

	/** Writes the session's log into the folder and returns the file's name. */
	public String getRecoverLog(String recoverSessionId, String path, VProxy vProxy) throws Exception {
		String fileName = getAppRecoverLog(vProxy, path, null, recoverSessionId);
		if (fileName.isEmpty()) {
			throw new BrowseException("Recover session " + recoverSessionId + " not found");
		}
		return fileName;
	}

	/** Writes the session's log into the folder and returns the file's name, or "" for an unknown session. */
	public String getAppRecoverLog(VProxy vProxy, String path, String mountSessionId, String recoverSessionId) throws IOException {
		Recovery recovery;
		synchronized (NwStandIn.class) {
			recovery = RECOVERIES.get(recoverSessionId);
		}
		if (recovery == null) {
			return "";
		}
		String fileName = "flrRecover-" + recovery.mountSessionId() + "-" + recoverSessionId + ".log";
		Files.writeString(new File(path, fileName).toPath(), recovery.log());
		return fileName;
	}

	/** Writes the catalog of the inspected backup as JSON into the folder; false for an unknown descriptor. */
	public boolean getAppCatalogFile(VProxy vProxy, String mountSessionId, String inspectId, String dir, String fileName)
			throws IOException {
		synchronized (NwStandIn.class) {
			String backupId = INSPECTS.get(inspectId);
			if (backupId == null) {
				return false;
			}
			MAPPER.writeValue(new File(dir, fileName), CATALOGS.get(backupId));
			return true;
		}
	}
}
