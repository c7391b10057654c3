/*
 * Drives the service end to end through RestTestBase callers. Each test logs in as an ordinary VM
 * user, as a second user whose VM runs Windows, or as an admin, then checks the JSON envelopes
 * that come back. Most tests compare one field across a list as a single comma-separated string,
 * so the order of the returned items matters as much as their contents. Some flows run steps in
 * order: a file restore follows a mount, and application browsing runs before an application
 * restore or its existence checks.
 */
package com.emc.flr;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * One test for each job of the service, through the REST API with the real services and the NW
 * server and vProxy stand-in of stubs/.
 */
class FlrJobsTest extends RestTestBase {

	/**
	 * Ping answers without any login; the fresh Caller here is the same kind that the session gate
	 * test shows being refused elsewhere.
	 */
	@Test
	void liveness() throws Exception {
		assertThat(new Caller().post("/flrServer/ping", null).get("resultCode").asText()).isEqualTo("Success");
	}

	/**
	 * Server name and version are open to callers without a session, while locale needs a login.
	 * The locale's language comes back in responseString and must start with the JVM's
	 * user.language.
	 */
	@Test
	void serverNameAndVersionWithoutSessionAndLocaleWithOne() throws Exception {
		Caller anyone = new Caller();
		assertThat(anyone.get("/flrServer/netWorkerName").get("data").asText()).isNotEmpty();
		assertThat(anyone.get("/flrServer/version").get("data").asText()).isEqualTo("19.12.0.1.Build.25");
		JsonNode locale = user().get("/flrServer/locale");
		assertThat(locale.get("resultCode").asText()).isEqualTo("Success");
		assertThat(locale.get("responseString").asText()).startsWith(System.getProperty("user.language"));
	}

	@Test
	void sessionInfoNamesTheUserOrTheAdmin() throws Exception {
		assertThat(user().get("/flrServer/info").get("data").get("clientUserName").asText()).isEqualTo("alice");
		assertThat(admin().get("/flrServer/info").get("data").get("netWorkerUserName").asText()).isEqualTo("nwadmin");
	}

	/**
	 * The raw login answer differs between the two logins: false for the VM found by address and
	 * true for the one found by link. Logging in again on the same caller must replace the session
	 * cookie and still find the same VM. An explicit authcIp/authcPort query also leads to a VM.
	 */
	@Test
	void userLoginFindsTheVmByAddressOrByLoginLink() throws Exception {
		Caller byAddress = user();
		assertThat(byAddress.text).isEqualTo("false");
		assertThat(byAddress.get("/clients/client").get("data").get("name").asText()).isEqualTo("linux-web");
		String sessionBefore = byAddress.cookies.getCookieStore().getCookies().toString();
		byAddress.send("POST", "/authenticate/user", null, "alice:Alice!123");
		assertThat(byAddress.cookies.getCookieStore().getCookies().toString()).isNotEqualTo(sessionBefore);
		assertThat(byAddress.get("/clients/client").get("data").get("name").asText()).isEqualTo("linux-web");

		Caller byLink = windowsUser();
		assertThat(byLink.text).isEqualTo("true");
		assertThat(byLink.get("/clients/client").get("data").get("id").asText()).isEqualTo(WIN);

		Caller withAuthc = login("/authenticate/user?authcIp=localhost&authcPort=9091", "alice:Alice!123");
		assertThat(withAuthc.get("/clients/client").get("data").get("id").asText()).isEqualTo(LINUX);
	}

	/**
	 * An admin login sees all four clients, where a user sees one.
	 */
	@Test
	void adminLogin() throws Exception {
		Caller admin = admin();
		assertThat(admin.get("/clients/allclients").get("data")).hasSize(4);
	}

	/**
	 * Sets up one mount and one single-file restore so that there is a log and an activity to
	 * lose. After close, the same caller is refused with 401. A new login then gets 404 for the
	 * old log path and no longer lists the old recoverSessionId.
	 */
	@Test
	void logoutCancelsMountsDropsLogsAndEndsTheSession() throws Exception {
		Caller user = user();
		mount(user, LINUX_FULL);
		user.post("/backups/" + LINUX_FULL + "/restore",
				"{\"selectedItems\":[{\"path\":\"/home/alice\",\"name\":\"old.txt\"}],\"targetPath\":{\"path\":\"/\",\"name\":\"tmp\"}}");
		JsonNode activity = restoreActivity(user.get("/activities").get("data"), "1");
		String log = logPath(user.get("/activities/log/" + activity.get("id").asText() + "/" + activity.get("recoverSessionId").asText()));

		assertThat(user.post("/authenticate/close", null).get("resultCode").asText()).isEqualTo("Success");
		user.get("/flrServer/info");
		assertThat(user.status).isEqualTo(401);

		Caller again = user();
		again.get(log);
		assertThat(again.status).isEqualTo(404);
		assertThat(values(again.get("/activities").get("data"), "recoverSessionId")).doesNotContain(activity.get("recoverSessionId").asText());
	}

	/**
	 * Each listed path, and the browse POST, must answer 401 to a caller that never logged in,
	 * even though the browse body carries guest credentials.
	 */
	@Test
	void sessionGateRefusesNonOpenPathsWithoutSession() throws Exception {
		Caller anyone = new Caller();
		for (String path : new String[] {"/clients/client", "/backups", "/activities", "/flrServer/info", "/flrServer/locale"}) {
			anyone.get(path);
			assertThat(anyone.status).as(path).isEqualTo(401);
		}
		anyone.post("/fsObjects", browse(LINUX_FULL, "", true, 1, 50, "root", "Linux!123"));
		assertThat(anyone.status).isEqualTo(401);
	}

	/**
	 * The login client and a lookup by its id must resolve to the same VM name.
	 */
	@Test
	void loginClientAndOneClient() throws Exception {
		Caller user = user();
		assertThat(user.get("/clients/client").get("data").get("vCenterFQDN").asText()).isEqualTo("localhost");
		assertThat(user.get("/clients/" + LINUX).get("data").get("name").asText()).isEqualTo("linux-web");
	}

	/**
	 * An admin sees other VMs as well. A user sees only their own VM, whose three backups are
	 * listed in a fixed order.
	 */
	@Test
	void allClientsForAdminAndForUser() throws Exception {
		assertThat(values(admin().get("/clients/allclients").get("data"), "id")).contains(LINUX, WIN, "-000000000102", "-000000000301");
		JsonNode own = user().get("/clients/allclients").get("data");
		assertThat(values(own, "id")).isEqualTo(LINUX);
		assertThat(values(own.get(0).get("backups"), "primaryId"))
				.isEqualTo(LINUX + ":b1796205600," + LINUX_FULL + "," + LINUX + ":b1795860000");
	}

	/**
	 * Two hosts are listed in this order, and the exact name lists leave no room for a proxy VM in
	 * either of them.
	 */
	@Test
	void vCentersListTheirVmsButNotTheProxy() throws Exception {
		JsonNode vCenters = admin().get("/clients/allvcenters").get("data");
		assertThat(values(vCenters, "vCenterHostName")).isEqualTo("localhost,127.0.0.1");
		assertThat(values(vCenters.get(0).get("clientList"), "name")).isEqualTo("linux-web");
		assertThat(values(vCenters.get(1).get("clientList"), "name")).isEqualTo("linux-db,win-sql");
	}

	/**
	 * Only one host has VMs with application backups, and only win-sql is listed for it.
	 */
	@Test
	void vCentersWithBackupsAndWithAppBackups() throws Exception {
		Caller admin = admin();
		assertThat(values(admin.get("/clients/allvcenterswithbackups").get("data"), "vCenterHostName")).isEqualTo("localhost,127.0.0.1");
		JsonNode app = admin.get("/clients/allvcenterswithappbackups").get("data");
		assertThat(values(app, "vCenterHostName")).isEqualTo("127.0.0.1");
		assertThat(values(app.get(0).get("clientList"), "name")).isEqualTo("win-sql");
	}

	/**
	 * Filtering by host leaves only the one protected VM of that host.
	 */
	@Test
	void protectedVmsOfAVCenter() throws Exception {
		assertThat(values(admin().get("/clients/allclientswithbackups?vCenter=127.0.0.1").get("data"), "name")).isEqualTo("win-sql");
	}

	@Test
	void refreshVCenters() throws Exception {
		assertThat(admin().post("/clients/refreshvcenters", "{}").get("data").asBoolean()).isTrue();
	}

	/**
	 * A date filter on the client call keeps one full backup. The application call returns the
	 * Windows VM's single backup flagged appConsistent. An admin selects a client by id and host
	 * in the query.
	 */
	@Test
	void clientWithDateFilteredFullBackupsAndWithAppBackups() throws Exception {
		JsonNode client = user().post("/clients?clientId=" + LINUX, "{\"condition\":\"on\",\"start\":\"2026-12-01\"}").get("data").get(0);
		assertThat(values(client.get("backups"), "primaryId")).isEqualTo(LINUX_FULL);

		JsonNode app = windowsUser().get("/clients/app").get("data").get(0);
		assertThat(values(app.get("backups"), "primaryId")).isEqualTo(WIN_FULL);
		assertThat(app.get("backups").get(0).get("appConsistent").asBoolean()).isTrue();

		JsonNode adminView = admin().post("/clients?clientId=" + WIN + "&vCenter=127.0.0.1", "{}").get("data").get(0);
		assertThat(values(adminView.get("backups"), "primaryId")).isEqualTo(WIN_FULL);
	}

	/**
	 * The plain and appFull listings must return the same ids in the same order. The single lookup
	 * appends a suffix to the primary id.
	 */
	@Test
	void recoverableBackupsAndOneBackup() throws Exception {
		Caller user = user();
		JsonNode backups = user.get("/backups").get("data");
		assertThat(values(backups, "labelNum")).isEqualTo("Incr,Full,Full");
		assertThat(values(user.get("/backups/appFull").get("data"), "id")).isEqualTo(values(backups, "id"));
		JsonNode backup = user.get("/backups/" + LINUX_FULL + "-1796119201").get("data");
		assertThat(backup.get("volumeName").asText()).isEqualTo("ddvol.001");
		assertThat(backup.get("mountState").asText()).isEqualTo("mounted");
	}

	/**
	 * The three conditions select different subsets: on and after take only a start, and in takes
	 * a start and an end. The in condition must return two backups in the listed order.
	 */
	@Test
	void fullAndAppBackupsFilteredByDate() throws Exception {
		Caller user = user();
		assertThat(values(user.post("/backups/full", "{\"condition\":\"on\",\"start\":\"2026-11-28\"}").get("data"), "primaryId"))
				.isEqualTo(LINUX + ":b1795860000");
		assertThat(values(user.post("/backups/full", "{\"condition\":\"after\",\"start\":\"2026-11-29\"}").get("data"), "primaryId"))
				.isEqualTo(LINUX_FULL);
		assertThat(values(user.post("/backups/full", "{\"condition\":\"in\",\"start\":\"2026-11-01\",\"end\":\"2026-12-01\"}").get("data"), "primaryId"))
				.isEqualTo(LINUX_FULL + "," + LINUX + ":b1795860000");
		assertThat(values(admin().post("/backups/appAll?vcenterFQDN=127.0.0.1&clientId=" + WIN, "{}").get("data"), "primaryId"))
				.isEqualTo(WIN_FULL);
	}

	/**
	 * The mount answer lists three roots, while browsing the backup root lists two. Page 2 with
	 * size 1 in a folder of two entries returns the second entry, with totalObjects 2 and
	 * noMoreData true.
	 */
	@Test
	void mountAndBrowseTargetAndBackupPaged() throws Exception {
		Caller user = user();
		assertThat(values(mount(user, LINUX_FULL).get("data"), "name")).isEqualTo("etc,home,tmp");
		assertThat(values(user.post("/fsObjects", browse(LINUX_FULL, "", false, 1, 50, null, "")).get("data"), "name")).isEqualTo("etc,home");
		JsonNode page2 = user.post("/fsObjects", browse(LINUX_FULL, "/home/alice", false, 2, 1, null, "")).get("data");
		assertThat(values(page2, "name")).isEqualTo("old.txt");
		assertThat(page2.get(0).get("totalObjects").asInt()).isEqualTo(2);
		assertThat(page2.get(0).get("noMoreData").asBoolean()).isTrue();
		assertThat(values(user.post("/fsObjects", browse(LINUX_FULL, "/home/alice/projects", false, 1, 50, null, "")).get("data"), "size"))
				.isEqualTo("512,2048");
	}

	/**
	 * The nomount browse reuses the mount made just before it and selects the backup by
	 * serverBackupTime instead of an id.
	 */
	@Test
	void browseWithExistingMount() throws Exception {
		Caller user = user();
		mount(user, LINUX_FULL);
		String request = "{\"serverBackupTime\":\"1796119200\",\"path\":\"/etc\",\"pageNumber\":1,\"pageSize\":50}";
		JsonNode etc = user.post("/fsObjects/nomount", request).get("data");
		assertThat(values(etc, "name")).isEqualTo("hosts");
		assertThat(etc.get(0).get("size").asLong()).isEqualTo(158);
	}

	/**
	 * Before any mount the status text is the fixed No Active Status; after a mount it reports the
	 * finalizing step.
	 */
	@Test
	void mountStatusFollowsTheMount() throws Exception {
		Caller user = user();
		assertThat(user.post("/activities/refreshmountstatus", null).get("data").get("desc").asText()).isEqualTo("No Active Status");
		mount(user, LINUX_FULL);
		assertThat(user.post("/activities/refreshmountstatus", null).get("data").get("desc").asText()).isEqualTo("Finalizing Mount Session...");
	}

	/**
	 * Restoring the projects folder into /tmp must make its two files browsable on the target. The
	 * activity records 2560 bytes, the sum of the 512 and 2048 byte file sizes listed under
	 * projects in the paged browse test.
	 */
	@Test
	void fileRestoreShowsInTargetAndActivities() throws Exception {
		Caller user = user();
		mount(user, LINUX_FULL);
		JsonNode restored = user.post("/backups/" + LINUX_FULL + "/restore", "{\"selectedItems\":[{\"path\":\"/home/alice\",\"name\":\"projects\"}],"
				+ "\"targetPath\":{\"path\":\"/\",\"name\":\"tmp\"}}");
		assertThat(restored.get("data").asBoolean()).isTrue();
		assertThat(values(user.post("/fsObjects", browse(LINUX_FULL, "/tmp/projects", true, 1, 50, null, "")).get("data"), "name"))
				.isEqualTo("budget.csv,plan.md");
		JsonNode activity = restoreActivity(user.get("/activities").get("data"), "2");
		assertThat(activity.get("bytesMoved").asLong()).isEqualTo(2560);
		assertThat(activity.get("client").asText()).isEqualTo("linux-web");
	}

	/**
	 * The log file must contain the source and destination of the restored file, and cancel
	 * answers Success even though the job already finished.
	 */
	@Test
	void restoreActivitiesCancelAndLog() throws Exception {
		Caller user = user();
		mount(user, LINUX_FULL);
		user.post("/backups/" + LINUX_FULL + "/restore", "{\"selectedItems\":[{\"path\":\"/etc\",\"name\":\"hosts\"}],"
				+ "\"targetPath\":{\"path\":\"/home\",\"name\":\"alice\"}}");
		JsonNode activity = restoreActivity(user.get("/activities").get("data"), "1");
		String ids = activity.get("id").asText() + "/" + activity.get("recoverSessionId").asText();
		user.get(logPath(user.get("/activities/log/" + ids)));
		assertThat(user.text).contains("Restored /etc/hosts to /home/alice/hosts");
		assertThat(user.post("/activities/cancel/" + ids, null).get("resultCode").asText()).isEqualTo("Success");
	}

	/**
	 * The catalog lists one instance's databases in a fixed order, and serverBackupTime is read
	 * back as an int.
	 */
	@Test
	void appBackupCatalog() throws Exception {
		JsonNode catalog = admin().get("/backups/" + WIN_FULL + "/catalog?cloneId=1796119202&vcenterFQDN=127.0.0.1&clientId=" + WIN).get("data");
		JsonNode instance = catalog.get("applicationInstances").get(0);
		assertThat(instance.get("name").asText()).isEqualTo("MSSQLSERVER");
		assertThat(values(instance.get("databases"), "database")).isEqualTo("HR,master,Sales");
		assertThat(instance.get("databases").get(2).get("backupVersions").get(0).get("serverBackupTime").asInt()).isEqualTo(1796119200);
	}

	/**
	 * For an instance entry, group carries the same path that logDefaultPath returns. The
	 * existence check matches sales against Sales, so the match is not case-sensitive, and an
	 * unknown database gives false.
	 */
	@Test
	void browseSqlInstancesDatabasesAndDefaultPaths() throws Exception {
		Caller admin = admin();
		JsonNode instances = admin.post("/fsObjects/app", appBrowse("")).get("data");
		assertThat(values(instances, "name")).isEqualTo("MSSQLSERVER");
		assertThat(values(instances, "group")).isEqualTo("C:\\SQL\\LOG");
		assertThat(values(admin.post("/fsObjects/app", appBrowse("MSSQLSERVER")).get("data"), "name").split(","))
				.contains("HR", "master", "Sales");
		assertThat(admin.get("/fsObjects/dataDefaultPath?sqlInstance=MSSQLSERVER").get("data").asText()).isEqualTo("C:\\SQL\\DATA");
		assertThat(admin.get("/fsObjects/logDefaultPath?sqlInstance=MSSQLSERVER").get("data").asText()).isEqualTo("C:\\SQL\\LOG");
		assertThat(admin.post("/fsObjects/isExistingDatabase", appBrowse("MSSQLSERVER/sales")).get("data").asBoolean()).isTrue();
		assertThat(admin.post("/fsObjects/isExistingDatabase", appBrowse("MSSQLSERVER/Payroll")).get("data").asBoolean()).isFalse();
	}

	@Test
	void validateAppBackupOnDataDomain() throws Exception {
		assertThat(admin().post("/backups/" + WIN_FULL + "/validateAppBackup", appRequest(WIN_FULL, "1796119202", "")).get("data").asBoolean())
				.isTrue();
	}

	/**
	 * The existence check must turn from false to true across the restore, which shows the
	 * database is created under the new name, not the source name.
	 */
	@Test
	void appRestoreAddsTheDatabaseUnderItsNewName() throws Exception {
		Caller admin = admin();
		admin.post("/fsObjects/app", appBrowse(""));
		assertThat(admin.post("/fsObjects/isExistingDatabase", appBrowse("MSSQLSERVER/SalesCopy")).get("data").asBoolean()).isFalse();
		JsonNode restored = admin.post("/backups/" + WIN_FULL + "/restoreApp", appRequest(WIN_FULL, "1796119202", "SalesCopy"));
		assertThat(restored.get("data").asBoolean()).isTrue();
		assertThat(admin.post("/fsObjects/isExistingDatabase", appBrowse("MSSQLSERVER/SalesCopy")).get("data").asBoolean()).isTrue();
	}

	/**
	 * The application activity is found by its destination text, and its log must name both the
	 * new database and the instance.
	 */
	@Test
	void appRestoreActivitiesCancelAndLog() throws Exception {
		Caller admin = admin();
		admin.post("/fsObjects/app", appBrowse(""));
		admin.post("/backups/" + WIN_FULL + "/restoreApp", appRequest(WIN_FULL, "1796119202", "SalesAudit"));
		JsonNode activity = activityInto(admin.get("/activities/app").get("data"), "\\MSSQLSERVER\\SalesAudit");
		assertThat(activity.get("status").asText()).isEqualTo("SUCCESS");
		assertThat(activity.get("client").asText()).isEqualTo("win-sql");
		String ids = activity.get("id").asText() + "/" + activity.get("recoverSessionId").asText();
		admin.get(logPath(admin.get("/activities/applog/" + ids)));
		assertThat(admin.text).contains("as 'SalesAudit' into MSSQLSERVER");
		assertThat(admin.post("/activities/appcancel/" + ids, null).get("resultCode").asText()).isEqualTo("Success");
	}

	/** The successful restore activity of the VM that moved the given number of files. */
	static JsonNode restoreActivity(JsonNode activities, String filesMoved) {
		// filesMoved is compared as text, so the argument is a decimal string such as 2. The first
		// match in list order wins, and no match fails the test with the whole list in the
		// message.
		for (JsonNode activity : activities) {
			if (activity.get("status").asText().equals("SUCCESS") && activity.get("filesMoved").asText().equals(filesMoved)) {
				return activity;
			}
		}
		throw new AssertionError("no restore activity in " + activities);
	}

	/** The path of the log file behind the URL that a log call answers. */
	static String logPath(JsonNode answer) {
		String url = answer.get("data").asText();
		// Keeps everything from the slash after flr, so an answer of x/flr/logs/r.log becomes
		// /logs/r.log for the caller to fetch.
		return url.substring(url.indexOf("/flr/") + 4);
	}
}
