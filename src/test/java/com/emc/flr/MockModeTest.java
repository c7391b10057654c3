/*
 * Checks that with the mock service factory any credentials log in, and that clients, backups,
 * activities and the server version come from the mock services, listed in their fixed order.
 */
package com.emc.flr;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Runs in its own JVM started with -Dflr.service.factory.mock=true (see the pom): every call is
 * answered by the services of com.emc.flr.services.mock.
 */
class MockModeTest extends RestTestBase {

	@Test
	void mockServicesAnswerTheApi() throws Exception {
		// In this mode any name and password are accepted.
		Caller user = login("/authenticate/user", "anyone:anything");
		assertThat(values(user.get("/clients/allclients").get("data"), "name")).startsWith("linuxbox-123,windowspc-124");
		assertThat(values(user.get("/backups").get("data"), "name")).startsWith("weekly-123,weekly-124");
		assertThat(values(user.get("/activities").get("data"), "client")).startsWith("linuxbox-123,windowspc-124");
		assertThat(user.get("/flrServer/version").get("data").asText()).isEqualTo("1.1.0.130_7.1.0.235_2.0.0.237");
	}
}
