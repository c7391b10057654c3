/*
 * Checks the service's refusals and error answers end to end over HTTP. Each test logs in through
 * the RestTestBase helpers, which gives it a fresh session cookie. It then sends requests and
 * asserts the resultCode, responseString, data or HTTP status that come back. Browsing, restoring
 * and cancelling need an active mount on the caller's VM, so those tests call mount() first. All
 * tests run against one started service, and the mounts and jobs it records are kept between
 * calls.
 */
package com.emc.flr;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
class FlrRulesTest extends RestTestBase {

	@Test
	void loginRefusesWrongOrMissingCredentialsAndNonAdmins() throws Exception {
		// This Caller never logs in, so it has no session cookie and the last request checks that
		// an unauthenticated call gets 401.
		Caller caller = new Caller();
		// A wrong password is answered with a JSON body whose resultCode names the cause, carried
		// on HTTP 500 rather than 401.
		assertThat(caller.send("POST", "/authenticate/user", null, "alice:wrong").get("resultCode").asText()).isEqualTo("invalid.credentials");
		assertThat(caller.status).isEqualTo(500);
		// A null basicAuth sends no Authorization header at all.
		assertThat(caller.send("POST", "/authenticate/user", null, null).get("resultCode").asText()).isEqualTo("credentials.not.provided");
		// Valid user credentials on the admin endpoint are refused with their own code.
		assertThat(caller.send("POST", "/authenticate/admin", null, "alice:Alice!123").get("resultCode").asText())
				.isEqualTo("invalid.advanced.credentials");
		caller.get("/flrServer/info");
		assertThat(caller.status).isEqualTo(401);
	}

	@Test
	void userCannotReachAnotherClient() throws Exception {
		Caller user = user();
		// user() logs in through the Linux VM's address, and every request here names the Windows
		// VM, so each one is expected to be refused with Fail.
		for (JsonNode answer : new JsonNode[] {user.get("/backups?clientId=" + WIN), user.get("/clients/" + WIN),
				user.get("/clients/allclients?compatibleWithClientId=" + WIN), user.post("/clients?clientId=" + WIN, "{}"),
				user.get("/backups/" + WIN_FULL + "/catalog?clientId=" + WIN + "&vcenterFQDN=127.0.0.1")}) {
			assertThat(answer.get("resultCode").asText()).isEqualTo("Fail");
			assertThat(user.status).isEqualTo(500);
		}
		// An admin asking for a client id that is not one of the VMs is refused the same way.
		assertThat(admin().get("/clients/client").get("resultCode").asText()).isEqualTo("Fail");
	}

	@Test
	void emptyListingsAnswerWithGuidance() throws Exception {
		Caller user = user();
		// The date filter selects no backups, so the answer explains the empty list in
		// responseString instead of failing.
		assertThat(user.post("/backups/full", "{\"condition\":\"on\",\"start\":\"2026-12-02\"}").get("responseString").asText())
				.contains("'full' and on a data domain");
		assertThat(user.post("/backups/appAll", "{\"condition\":\"on\",\"start\":\"2026-12-01\"}").get("responseString").asText())
				.contains("during the filtered dates");
		// The vCenter name matches none of the test data, so the listing is empty and the answer
		// says why.
		assertThat(admin().get("/clients/allclientswithbackups?vCenter=vc-none").get("responseString").asText())
				.contains("no applicable clients for this selected vCenter 'vc-none'");
	}

	@Test
	void mountWithWrongGuestPasswordFailsAuthorizationAndLeavesNoMount() throws Exception {
		Caller user = user();
		// Target true mounts the backup on the VM with the given guest login; a wrong password is
		// refused as FailedAuthorization.
		JsonNode answer = user.post("/fsObjects", browse(LINUX_FULL, "", true, 1, 50, "root", "wrong"));
		assertThat(answer.get("resultCode").asText()).isEqualTo("FailedAuthorization");
		// The refused mount is left Unmounted, so a restore that needs an active mount of this
		// backup gets HTTP 500.
		user.post("/backups/" + LINUX_FULL + "/restore", "{\"selectedItems\":[],\"targetPath\":{\"path\":\"/\",\"name\":\"tmp\"}}");
		assertThat(user.status).isEqualTo(500);
	}

	@Test
	void browseErrorsAreShownAsMessages() throws Exception {
		Caller user = user();
		mount(user, LINUX_FULL);
		// Target false browses inside the backup that is already mounted, so no guest login is
		// sent; a missing folder comes back as Success, with the message in responseString.
		JsonNode missing = user.post("/fsObjects", browse(LINUX_FULL, "/nope", false, 1, 50, null, ""));
		assertThat(missing.get("resultCode").asText()).isEqualTo("Success");
		assertThat(missing.get("responseString").asText()).isEqualTo("Folder /nope not found");
		// A fresh session browses the applications of the Linux VM's backup, which holds no SQL
		// Server, and the answer says so.
		JsonNode noSql = user().post("/fsObjects/app", "{\"serverBackupTime\":\"1796119200\",\"path\":\"\",\"target\":true,\"pageNumber\":1,"
				+ "\"pageSize\":50,\"mountCredentials\":{\"user\":\"root\",\"password\":\"Linux!123\"}}");
		assertThat(noSql.get("responseString").asText()).startsWith("No SQL Server Instances available on VM");
	}

	@Test
	void restoreIntoMissingFolderFails() throws Exception {
		Caller user = user();
		mount(user, LINUX_FULL);
		// The backup is mounted, so the request is accepted, but the target folder does not exist
		// on the VM and data is false rather than an error status.
		JsonNode answer = user.post("/backups/" + LINUX_FULL + "/restore",
				"{\"selectedItems\":[{\"path\":\"/etc\",\"name\":\"hosts\"}],\"targetPath\":{\"path\":\"/\",\"name\":\"missing\"}}");
		assertThat(answer.get("data").asBoolean()).isFalse();
	}

	@Test
	void validationRefusesVersionsOffDataDomainOrSmartScale() throws Exception {
		// The expected message lists the versions that must be resurrected by hand and ends with
		// one on an adv_file device.
		JsonNode answer = admin().post("/backups/" + WIN_INCR + "/validateAppBackup", appRequest(WIN_INCR, "1796292002", ""));
		assertThat(answer.get("resultCode").asText()).isEqualTo("Fail");
		assertThat(answer.get("responseString").asText()).startsWith("These backup version(s) need to be manually resurrected")
				.endsWith("logs_only' (adv_file)");
	}

	@Test
	void cancellingUnknownRecoverSessionOrAppJobFails() throws Exception {
		Caller user = user();
		mount(user, LINUX_FULL);
		// The restore creates an activity whose target directory is "//home" (path "/" joined with
		// name "home"), which gives a real mount job id; only the recover session id is unknown.
		user.post("/backups/" + LINUX_FULL + "/restore", "{\"selectedItems\":[{\"path\":\"/etc\",\"name\":\"hosts\"}],"
				+ "\"targetPath\":{\"path\":\"/\",\"name\":\"home\"}}");
		String mountJobId = activityInto(user.get("/activities").get("data"), "//home").get("id").asText();
		assertThat(user.post("/activities/cancel/" + mountJobId + "/rs-unknown", null).get("resultCode").asText()).isEqualTo("Fail");
		// Here both the application job id and its session are unknown.
		assertThat(user.post("/activities/appcancel/999999/ars-unknown", null).get("resultCode").asText()).isEqualTo("Fail");
	}

	@Test
	void mountOnVmWithoutFlrAgentWarnsUntilItsAdminLoginInstallsTheAgent() throws Exception {
		Caller admin = admin();
		// Without an agent login, the mount on the VM without the agent is flagged as needing the
		// agent, and the answer is Warning.
		assertThat(admin.post("/fsObjects", mountOnDb("")).get("resultCode").asText()).isEqualTo("Warning");
		assertThat(admin.post("/fsObjects", mountOnDb(",\"flrUser\":\"root\",\"flrPassword\":\"wrong\"")).get("resultCode").asText())
				.isEqualTo("Warning");
		// A valid admin login installs the agent and mounts, so the VM's root listing is expected
		// to be exactly one folder, var.
		assertThat(values(admin.post("/fsObjects", mountOnDb(",\"flrUser\":\"root\",\"flrPassword\":\"Root!123\"")).get("data"), "name"))
				.isEqualTo("var");
	}

	/** An admin's mount of the Linux VM's full backup onto linux-db, which has no FLR agent; an installed agent is not kept. */
	static String mountOnDb(String adminLogin) {
		// adminLogin is spliced into mountCredentials right after the password, so it must be
		// empty or start with a comma.
		return "{\"clientId\":\"50100000-0000-0000-0000-000000000102\",\"backupId\":\"" + LINUX_FULL + "\",\"path\":\"\",\"target\":true,"
				+ "\"pageNumber\":1,\"pageSize\":50,\"mountCredentials\":{\"user\":\"dba\",\"password\":\"Dba!123\"" + adminLogin + "}}";
	}

	@Test
	void appRestoreWithWrongVmPasswordFailsAndAddsNoDatabase() throws Exception {
		Caller admin = admin();
		// The app browse mounts the full application backup as admin, so the restore that follows
		// has a mount to use.
		admin.post("/fsObjects/app", appBrowse(""));
		// replace swaps the VM password in vmPw for a wrong one, so the recover job fails before
		// the copy named SalesNoLogin is made.
		admin.post("/backups/" + WIN_FULL + "/restoreApp", appRequest(WIN_FULL, "1796119202", "SalesNoLogin").replace("Win!123", "wrong"));
		assertThat(admin.post("/fsObjects/isExistingDatabase", appBrowse("MSSQLSERVER/SalesNoLogin")).get("data").asBoolean()).isFalse();
		// The failed recover is found by its target, instance and database joined with
		// backslashes.
		JsonNode activity = activityInto(admin.get("/activities/app").get("data"), "\\MSSQLSERVER\\SalesNoLogin");
		assertThat(activity.get("status").asText()).isEqualTo("FAILURE");
		// The error is expected to name the VM login that failed.
		assertThat(activity.get("errorDescription").asText()).contains("'Administrator'");
	}
}
