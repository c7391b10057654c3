// Stand-in for the NW client library: the one in-process NW server and vProxy that the API classes work against.
package com.emc.nw.common.standin;

import com.emc.nw.model.nwrestapi.Attr;
import com.emc.nw.model.nwrestapi.Backup;
import com.emc.nw.model.nwrestapi.Device;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.Pool;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.nwrestapi.Volume;
import com.emc.nw.model.vproxyapi.ApplicationInstance;
import com.emc.nw.model.vproxyapi.Catalog;
import com.emc.nw.model.vproxyapi.RecoverSession;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Loads the data file nw-standin.json once and keeps in memory what the calls create: jobs, mounts,
 * browse sessions and recover sessions. Callers synchronize on this class.
 */
public final class NwStandIn {

	public static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	public static final JsonNode DATA = load();
	public static final String VERSION = DATA.get("version").asText();
	public static final List<VmwareVm> VMS = list("vms", VmwareVm.class);
	public static final List<Backup> BACKUPS = list("backups", Backup.class);
	public static final List<Volume> VOLUMES = list("volumes", Volume.class);
	public static final List<Device> DEVICES = list("devices", Device.class);
	public static final List<Pool> POOLS = list("pools", Pool.class);
	/** File trees keyed by VM uuid (the VM's own files) and by backup id (the files in the backup). */
	public static final Map<String, TreeMap<String, Node>> FILES = new HashMap<>();
	/** SQL Server instances on a VM, keyed by VM uuid. */
	public static final Map<String, List<ApplicationInstance>> SQL = new HashMap<>();
	public static final Map<String, Catalog> CATALOGS = new HashMap<>();
	/** Uuids of the VMs without the FLR agent ("flrAgent": false in the data file) until a mount installs it to stay. */
	public static final Set<String> NO_AGENT = new HashSet<>();

	public static final Map<String, Job> JOBS = new LinkedHashMap<>();
	public static final List<Mount> MOUNTS = new ArrayList<>();
	public static final Map<String, Browse> BROWSES = new HashMap<>();
	public static final Map<String, Recovery> RECOVERIES = new LinkedHashMap<>();
	public static final Map<String, String> INSPECTS = new HashMap<>();
	private static final AtomicLong SEQ = new AtomicLong(1000);

	/** One entry of a file tree: a folder, or a file with its size and time. */
	public record Node(boolean dir, long size, Date modified) {}

	/**
	 * A backup mounted by the vProxy on a target VM, with the NW job that made it. A refused mount
	 * names why: "user" (guest login), "agent" (no FLR agent and no install asked) or "admin" (admin login).
	 */
	public record Mount(Job job, String backupId, VmwareVm vm, String refusal, List<RecoverSession> recoveries) {
		public boolean active() {
			return "Mounted".equals(job.getvProxyMountState());
		}
	}

	/** A vProxy browse session of a mount: the target VM's files, or the backup's. */
	public record Browse(Mount mount, boolean target) {}

	/** A recover session of a mount, with its log. Sessions finish at once, so a cancel or close finds them done. */
	public record Recovery(String mountSessionId, String log) {}

	static {
		for (JsonNode vm : DATA.get("vms")) {
			String uuid = vm.get("uuid").asText();
			FILES.put(uuid, tree(vm.get("files")));
			SQL.put(uuid, vm.has("sql") ? convert(vm.get("sql"), ApplicationInstance.class) : new ArrayList<>());
			if (!vm.path("flrAgent").asBoolean(true)) {
				NO_AGENT.add(uuid);
			}
		}
		for (JsonNode backup : DATA.get("backups")) {
			FILES.put(backup.get("id").asText(), tree(backup.get("files")));
			if (backup.has("catalog")) {
				CATALOGS.put(backup.get("id").asText(), MAPPER.convertValue(backup.get("catalog"), Catalog.class));
			}
		}
	}

	private NwStandIn() {
	}

	private static JsonNode load() {
		try (InputStream in = NwStandIn.class.getResourceAsStream("/nw-standin.json")) {
			return MAPPER.readTree(in);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read nw-standin.json", e);
		}
	}

	private static <T> List<T> list(String name, Class<T> type) {
		return convert(DATA.get(name), type);
	}

	public static <T> List<T> convert(JsonNode node, Class<T> type) {
		return MAPPER.convertValue(node, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, type));
	}

	private static TreeMap<String, Node> tree(JsonNode files) {
		TreeMap<String, Node> tree = new TreeMap<>();
		if (files != null) {
			for (JsonNode file : files) {
				String path = file.get("path").asText();
				Date modified = file.has("modified") ? Date.from(Instant.parse(file.get("modified").asText())) : new Date(0);
				tree.put(normalize(path), new Node(path.endsWith("/"), file.path("size").asLong(), modified));
				for (String p = parent(normalize(path)); !p.isEmpty(); p = parent(p)) {
					tree.putIfAbsent(p, new Node(true, 0, modified));
				}
			}
		}
		return tree;
	}

	/** Both Linux and Windows paths are kept with '/' and without a trailing one; "" is the root. */
	public static String normalize(String path) {
		String p = path == null ? "" : path.replace('\\', '/').replaceAll("/+", "/");
		return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	public static String parent(String path) {
		int i = path.lastIndexOf('/');
		return i <= 0 ? "" : path.substring(0, i);
	}

	public static String name(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String nextId(String prefix) {
		return prefix + SEQ.incrementAndGet();
	}

	public static boolean isUser(NwRestApiInfo connInfo, boolean admin) {
		for (JsonNode user : DATA.get("users")) {
			if (user.get("name").asText().equals(connInfo.getUser()) && user.get("password").asText().equals(connInfo.getPass())) {
				return !admin || user.get("admin").asBoolean();
			}
		}
		return false;
	}

	/** Checks a login of the VM: its "guestLogin" or its "adminLogin". */
	public static boolean loginValid(VmwareVm vm, String kind, String user, String password) {
		for (JsonNode node : DATA.get("vms")) {
			JsonNode login = node.get(kind);
			if (node.get("uuid").asText().equals(vm.getUuid()) && login != null) {
				return login.get("user").asText().equalsIgnoreCase(user) && login.get("password").asText().equals(password);
			}
		}
		return false;
	}

	/** The vProxy of the data file when the host name is its own, else one without a host name. */
	public static VProxy vProxy(String hostname) {
		VProxy vProxy = new VProxy();
		JsonNode node = DATA.get("vProxy");
		if (node.get("hostname").asText().equalsIgnoreCase(hostname)) {
			vProxy.setHostname(node.get("hostname").asText());
			vProxy.setVProxyPort(node.get("port").asInt());
		}
		return vProxy;
	}

	public static VmwareVm vm(String uuid) {
		return VMS.stream().filter(vm -> vm.getUuid().equals(uuid)).findFirst().orElse(null);
	}

	public static Backup backup(String id) {
		return BACKUPS.stream().filter(b -> b.getId().equals(id)).findFirst().orElse(null);
	}

	public static boolean hasBackups(VmwareVm vm) {
		return BACKUPS.stream().anyMatch(b -> vm.getUuid().equals(attr(b, "*vm_uuid")));
	}

	public static String attr(Backup backup, String key) {
		for (Attr attr : backup.getAttributes()) {
			if (attr.getKey().equals(key) && !attr.getValues().isEmpty()) {
				return (String) attr.getValues().get(0);
			}
		}
		return null;
	}

	public static Mount mountBySession(String sessionId) {
		return MOUNTS.stream().filter(m -> sessionId != null && sessionId.equals(m.job().getvProxyMountSessionId())).findFirst().orElse(null);
	}

	public static Mount mountByJob(String jobId) {
		return MOUNTS.stream().filter(m -> String.valueOf(m.job().getId()).equals(jobId)).findFirst().orElse(null);
	}

	/** Registers a new job under the next id. */
	public static Job newJob(String name, String state) {
		Job job = new Job();
		job.setId(SEQ.incrementAndGet());
		job.setName(name);
		job.setState(state);
		job.setStartTime(now());
		job.setvProxyHostname(DATA.get("vProxy").get("hostname").asText());
		JOBS.put(String.valueOf(job.getId()), job);
		return job;
	}

	/** The answer of a call that started a job: 201 Created, its Location ending in the job id. */
	public static Response created(Job job) {
		return Response.created(URI.create("/nwrestapi/v3/global/jobs/" + job.getId())).build();
	}

	public static XMLGregorianCalendar now() {
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Pattern ATTRIBUTE = Pattern.compile("\\(key:\"([^\"]*)\" AND values:\"([^\"]*)\"\\)");
	private static final Pattern LEVEL = Pattern.compile("level:'([^']*)'");
	private static final Pattern SAVE_TIME = Pattern.compile("saveTime:\\['([^']*)' to '([^']*)'\\]");

	/**
	 * Does the backup answer the URL-encoded query as the adapters write it: attribute clauses,
	 * level:'X' and saveTime:['from' to 'to'], all joined by AND.
	 */
	public static boolean matches(Backup backup, String query) throws UnsupportedEncodingException {
		String q = URLDecoder.decode(query == null ? "" : query, "UTF-8");
		Matcher m = ATTRIBUTE.matcher(q);
		while (m.find()) {
			if (!m.group(2).equals(attr(backup, m.group(1)))) {
				return false;
			}
		}
		m = LEVEL.matcher(q);
		if (m.find() && !m.group(1).equalsIgnoreCase(backup.getLevel())) {
			return false;
		}
		m = SAVE_TIME.matcher(q);
		if (m.find()) {
			Date saved = backup.getSaveTime().toGregorianCalendar().getTime();
			return !saved.before(date(m.group(1))) && !saved.after(date(m.group(2)));
		}
		return true;
	}

	private static Date date(String text) {
		try {
			return new SimpleDateFormat(text.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd").parse(text);
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad date in query: " + text, e);
		}
	}
}
