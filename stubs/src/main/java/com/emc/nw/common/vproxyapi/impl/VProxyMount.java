// Stand-in for the NW client library: the vProxy's mount API (mount sessions, browse sessions, browsing).
package com.emc.nw.common.vproxyapi.impl;

import static com.emc.nw.common.standin.NwStandIn.*;

import com.emc.nw.common.exception.BrowseException;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.common.standin.NwStandIn;
import com.emc.nw.common.standin.NwStandIn.Browse;
import com.emc.nw.common.standin.NwStandIn.Mount;
import com.emc.nw.common.standin.NwStandIn.Node;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.vproxyapi.ApplicationInstance;
import com.emc.nw.model.vproxyapi.ApplicationInstanceEntry;
import com.emc.nw.model.vproxyapi.BrowseSession;
import com.emc.nw.model.vproxyapi.FileList;
import com.emc.nw.model.vproxyapi.MountSessions;
import com.emc.nw.model.vproxyapi.RecoverSession;
import com.emc.nw.model.vproxyapi.Search;
import com.emc.nw.model.vproxyapi.SessionConfig;
import com.emc.nw.model.vproxyapi.SessionError;
import com.emc.nw.model.vproxyapi.SessionStatus;
import com.emc.nw.model.vproxyapi.VmGuestLogin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class VProxyMount {

	/** The vProxy answers in-process, so there is no connection to set up. */
	public void initialize(NwRestApiInfo connInfo, GlobalApi globalApi) {
	}

	/** The session id of the vProxy's latest active mount on the VM, or "" when it has none. */
	public String getMountSession(String vCenter, String vmMoref, VProxy vProxy) throws BrowseException {
		synchronized (NwStandIn.class) {
			checkVProxy(vProxy);
			String sessionId = "";
			for (Mount mount : MOUNTS) {
				if (mount.active() && mount.vm().getMorefId().equals(vmMoref) && mount.vm().getvCenterName().equals(vCenter)) {
					sessionId = mount.job().getvProxyMountSessionId();
				}
			}
			return sessionId;
		}
	}

	/** The mount session id when that session is an active mount on the VM, or "". */
	public String getMountSession(String vCenter, String vmMoref, String mountSessionId, VProxy vProxy) throws BrowseException {
		synchronized (NwStandIn.class) {
			checkVProxy(vProxy);
			Mount mount = mountBySession(mountSessionId);
			return mount != null && mount.active() && mount.vm().getMorefId().equals(vmMoref)
					&& mount.vm().getvCenterName().equals(vCenter) ? mountSessionId : "";
		}
	}

	public static void checkVProxy(VProxy vProxy) throws BrowseException {
		if (vProxy == null || vProxy(vProxy.getHostname()).getHostname() == null) {
			throw new BrowseException("vProxy " + (vProxy == null ? null : vProxy.getHostname()) + " is not available");
		}
	}

	public List<MountSessions> getMountSessions(VProxy vProxy) {
		synchronized (NwStandIn.class) {
			List<MountSessions> sessions = new ArrayList<>();
			for (Mount mount : MOUNTS) {
				if (mount.active()) {
					MountSessions session = new MountSessions();
					session.setConfig(config(mount.job().getvProxyMountSessionId(), null));
					sessions.add(session);
				}
			}
			return sessions;
		}
	}

	public List<RecoverSession> getRecoverSessions(String mountSessionId, VProxy vProxy) {
		synchronized (NwStandIn.class) {
			Mount mount = mountBySession(mountSessionId);
			return mount == null ? new ArrayList<>() : new ArrayList<>(mount.recoveries());
		}
	}

	/** Unmounts on the vProxy; false when the session is not an active mount. */
	public boolean cancelMountSession(String mountSessionId, VProxy vProxy) {
		synchronized (NwStandIn.class) {
			Mount mount = mountBySession(mountSessionId);
			if (mount == null || !mount.active()) {
				return false;
			}
			mount.job().setvProxyMountState("Unmounted");
			return true;
		}
	}

	/** Opens a browse session on the target VM (isDest) or on the backup of an active mount. */
	public BrowseSession postBrowseSession(String mountSessionId, boolean isDest, boolean isWindows, VProxy vProxy) {
		synchronized (NwStandIn.class) {
			Mount mount = mountBySession(mountSessionId);
			String sessionId = "";
			if (mount != null && mount.active()) {
				sessionId = nextId("bs-");
				BROWSES.put(sessionId, new Browse(mount, isDest));
			}
			return browseSession(sessionId, sessionId.isEmpty() ? "Failure" : "Success", "No active mount " + mountSessionId);
		}
	}

	/** Opens a browse session of the target VM's applications; the guest login must be the VM's. */
	public BrowseSession postBrowseAppSession(String mountSessionId, VProxy vProxy, String appName, String appPath,
			String appServer, VmGuestLogin vmGuestLogin) {
		synchronized (NwStandIn.class) {
			Mount mount = mountBySession(mountSessionId);
			if (mount == null || !mount.active()) {
				return browseSession("", "Failure", "No active mount " + mountSessionId);
			}
			if (!loginValid(mount.vm(), "guestLogin", vmGuestLogin.getUserName(), vmGuestLogin.getUserPassword())) {
				return browseSession("", "Failure", "Guest OS login failed for user '" + vmGuestLogin.getUserName() + "'");
			}
			String sessionId = nextId("abs-");
			BROWSES.put(sessionId, new Browse(mount, true));
			return browseSession(sessionId, "Success", "");
		}
	}

	private static BrowseSession browseSession(String sessionId, String state, String error) {
		BrowseSession session = new BrowseSession();
		session.setConfig(config(sessionId, null));
		SessionStatus status = status(state);
		status.getError().setText(state.equals("Success") ? "" : error);
		session.setStatus(status);
		return session;
	}

	public static SessionConfig config(String sessionId, String targetDirectory) {
		SessionConfig config = new SessionConfig();
		config.setSessionId(sessionId);
		config.setTargetDirectory(targetDirectory);
		return config;
	}

	public static SessionStatus status(String state) {
		SessionStatus status = new SessionStatus();
		status.setState(state);
		SessionError error = new SessionError();
		error.setCode(state.equals("Failure") || state.equals("Failed") ? 1 : 0);
		error.setText("");
		status.setError(error);
		return status;
	}

	/**
	 * Lists one page (1-based) of a folder: of the target VM's files for a target session, of the
	 * backup's files for a backup session. Folders come first, then files, each by name.
	 */
	public List<FileList> browseMountPoint(String sessionId, String path, boolean browseDestination, int pageNumber,
			int pageSize, boolean pushConfig, VProxy vProxy, Search search, boolean isWindows)
			throws UnsupportedEncodingException, BrowseException {
		synchronized (NwStandIn.class) {
			Browse browse = browse(sessionId);
			TreeMap<String, Node> files = FILES.get(browse.target() ? browse.mount().vm().getUuid() : browse.mount().backupId());
			String folder = normalize(path);
			if (!folder.isEmpty() && (!files.containsKey(folder) || !files.get(folder).dir())) {
				throw new BrowseException("Folder " + path + " not found");
			}
			List<Map.Entry<String, Node>> children = files.entrySet().stream()
					.filter(e -> parent(e.getKey()).equals(folder))
					.sorted(Comparator.comparing((Map.Entry<String, Node> e) -> !e.getValue().dir())
							.thenComparing(e -> name(e.getKey()).toLowerCase()))
					.collect(Collectors.toList());
			int size = pageSize > 0 ? pageSize : Math.max(children.size(), 1);
			int from = Math.max(pageNumber - 1, 0) * size;
			String shown = folder.contains(":") ? folder.replace('/', '\\') : (folder.isEmpty() && !isDrive(children) ? "/" : folder);
			List<FileList> page = new ArrayList<>();
			for (int i = from; i < Math.min(from + size, children.size()); i++) {
				FileList entry = new FileList();
				entry.setFileName(name(children.get(i).getKey()));
				entry.setFilePath(shown);
				entry.setFileType(children.get(i).getValue().dir() ? "directory" : "file");
				entry.setFileSize(children.get(i).getValue().size());
				entry.setFileModificationTime(children.get(i).getValue().modified());
				entry.setNoMoreData(i == children.size() - 1);
				entry.setTotalObjects((long) children.size());
				page.add(entry);
			}
			return page;
		}
	}

	private static boolean isDrive(List<Map.Entry<String, Node>> children) {
		return !children.isEmpty() && children.get(0).getKey().endsWith(":");
	}

	public static Browse browse(String sessionId) throws BrowseException {
		Browse browse = BROWSES.get(sessionId);
		if (browse == null || !browse.mount().active()) {
			throw new BrowseException("Browse session " + sessionId + " is not active");
		}
		return browse;
	}

	/**
	 * Lists the SQL Server instances of the target VM at APPLICATIONS:\SqlServerWriter, and one
	 * instance with its databases below it.
	 */
	public List<ApplicationInstanceEntry> browseAppMountPoint(String sessionId, String appName, String appPath,
			String appServer, int pageNumber, int pageSize, VProxy vProxy, Search search)
			throws UnsupportedEncodingException, BrowseException {
		synchronized (NwStandIn.class) {
			Browse browse = browse(sessionId);
			List<ApplicationInstance> instances = SQL.get(browse.mount().vm().getUuid());
			if (instances.isEmpty()) {
				throw new BrowseException("Unable to obtain SQL Server instances on " + browse.mount().vm().getName());
			}
			String[] parts = appPath.split("\\\\");
			String wanted = parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : null;
			List<ApplicationInstanceEntry> entries = new ArrayList<>();
			for (ApplicationInstance instance : instances) {
				if (wanted == null || instance.getName().equalsIgnoreCase(wanted)) {
					ApplicationInstanceEntry entry = new ApplicationInstanceEntry();
					entry.setApplicationInstance(MAPPER.convertValue(instance, ApplicationInstance.class));
					entries.add(entry);
				}
			}
			if (entries.isEmpty()) {
				throw new BrowseException("SQL Server instance " + appPath + " not found");
			}
			return entries;
		}
	}
}
