/*
 * Gives the tests a real HTTP client for the started service. Caller wraps one HttpClient with its
 * own cookie store, so a login through login() binds the session to that Caller, and its later get
 * and post calls reuse it. The constants name the VMs and backups of the test data. The static
 * builders write the JSON request bodies by string concatenation, so their arguments must not
 * contain quotes or backslashes.
 */
package com.emc.flr;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * Starts the service on a random port and calls it over HTTP, as a browser would: each Caller keeps
 * its own session cookie.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.ssl.enabled=false")
abstract class RestTestBase {

	static final String LINUX = "50100000-0000-0000-0000-000000000101";
	static final String WIN = "50100000-0000-0000-0000-000000000201";
	/**
	 * A backup id is the VM uuid, a colon, "b" and a number; BackupApi.getBackupsByVm finds a VM's
	 * backups by this "uuid:" prefix.
	 */
	static final String LINUX_FULL = LINUX + ":b1796119200";
	static final String WIN_FULL = WIN + ":b1796119200";
	static final String WIN_INCR = WIN + ":b1796292000";
	static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Injected once the server has started; send reads it on every call.
	 */
	@LocalServerPort
	int port;

	class Caller {
		final CookieManager cookies = new CookieManager();
		/**
		 * The HttpClient stores and returns the cookies the service sets, which is how a session
		 * survives between calls; a new Caller starts with none.
		 */
		final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();
		/**
		 * status and text hold only the last response; every send overwrites them.
		 */
		int status;
		String text;

		JsonNode get(String path) throws Exception {
			return send("GET", path, null, null);
		}

		JsonNode post(String path, String body) throws Exception {
			return send("POST", path, body, null);
		}

		/** Sends to http://127.0.0.1:port/flr + path (/rest is added unless the path starts with /flr...). */
		JsonNode send(String method, String path, String body, String basicAuth) throws Exception {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/flr"
					+ (path.startsWith("/flrRecover") ? "" : "/rest") + path))
					.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
					.header("Content-Type", "application/json");
			if (basicAuth != null) {
				// basicAuth is "name:password", Base64-encoded from the platform's default
				// charset.
				request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(basicAuth.getBytes()));
			}
			HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
			status = response.statusCode();
			text = response.body();
			// A body that does not start with "{" gives null, so callers that chain .get(...) onto
			// it would throw NullPointerException.
			return text.startsWith("{") ? JSON.readTree(text) : null;
		}
	}

	Caller login(String path, String credentials) throws Exception {
		Caller caller = new Caller();
		JsonNode answer = caller.send("POST", path, null, credentials);
		// Any status other than 200 ends the test, with the response body in the message.
		if (caller.status != 200) {
			throw new AssertionError("login failed: " + caller.text);
		}
		// The login's data value is kept in text until the next send overwrites it.
		caller.text = answer.get("data").asText();
		return caller;
	}

	/** alice, whose VM is found by this machine's address: the Linux VM. */
	Caller user() throws Exception {
		return login("/authenticate/user", "alice:Alice!123");
	}

	/** alice, logged in by the login link of the Windows VM. */
	Caller windowsUser() throws Exception {
		// The client and backup query parameters choose the Windows VM instead of the VM found by
		// the caller's address.
		return login("/authenticate/user?client=" + WIN + "&backup=" + WIN_FULL, "alice:Alice!123");
	}

	Caller admin() throws Exception {
		return login("/authenticate/admin", "nwadmin:Admin!123");
	}

	static String browse(String backupId, String path, boolean target, int page, int size, String user, String password) {
		// A null user becomes JSON null and any other value a quoted string; the password is
		// always quoted, so an empty one is sent as "".
		return "{\"backupId\":\"" + backupId + "\",\"cloneId\":\"\",\"path\":\"" + path + "\",\"target\":" + target
				+ ",\"pageNumber\":" + page + ",\"pageSize\":" + size + ",\"mountCredentials\":{\"user\":"
				+ (user == null ? "null" : "\"" + user + "\"") + ",\"password\":\"" + password + "\"}}";
	}

	/** Mounts the backup on the caller's own VM and lists the VM's root. */
	JsonNode mount(Caller caller, String backupId) throws Exception {
		return caller.post("/fsObjects", browse(backupId, "", true, 1, 50, "root", "Linux!123"));
	}

	/** An app browse of the Windows VM's SQL Server, mounting the full app backup as admin. */
	static String appBrowse(String path) {
		return "{\"clientId\":\"" + WIN + "\",\"backupClientId\":\"" + WIN + "\",\"vCenter\":\"127.0.0.1\",\"serverBackupTime\":\"1796119200\","
				+ "\"path\":\"" + path + "\",\"target\":true,\"pageNumber\":1,\"pageSize\":50,"
				+ "\"mountCredentials\":{\"user\":\"Administrator\",\"password\":\"Win!123\"}}";
	}

	/** An application restore request for the Sales database of the given backup. */
	static String appRequest(String saveSetId, String cloneId, String newName) {
		// dbVersions always describes the full backup, whatever saveSetId and cloneId name.
		return "{\"appType\":\"MSSQL\",\"saveSetId\":\"" + saveSetId + "\",\"cloneId\":\"" + cloneId + "\",\"sqlInstance\":\"MSSQLSERVER\","
				+ "\"db\":\"Sales\",\"restoreLevel\":\"DB\",\"backupClientId\":\"" + WIN + "\",\"backupvCenter\":\"127.0.0.1\","
				+ "\"targetClientId\":\"" + WIN + "\",\"targetDatabaseName\":\"" + newName + "\",\"targetDatapathDefault\":true,"
				+ "\"vmLogin\":\"Administrator\",\"vmPw\":\"Win!123\",\"dateFilter\":{},"
				+ "\"dbVersions\":[{\"backupLevel\":\"full\",\"backupTime\":\"1796119200\",\"serverBackupTime\":\"1796119200\"}]}";
	}

	/** The activity that restored into the given target directory. */
	static JsonNode activityInto(JsonNode activities, String targetDirectory) {
		// The first match wins; with no match the test fails and the message lists all the
		// activities.
		for (JsonNode activity : activities) {
			if (activity.get("targetDirectory").asText().equals(targetDirectory)) {
				return activity;
			}
		}
		throw new AssertionError("no activity into " + targetDirectory + " in " + activities);
	}

	/** The given field of each item, joined by commas. */
	static String values(JsonNode list, String field) {
		StringBuilder values = new StringBuilder();
		// path() gives a missing node for an absent field, whose asText is empty, so such an item
		// adds an empty entry instead of throwing. For example, items {name:a}, {} and {name:b}
		// give "a,,b".
		list.forEach(item -> values.append(values.length() == 0 ? "" : ",").append(item.path(field).asText()));
		return values.toString();
	}
}
