/*
 * Boots a Spring context from FlrApplication and serves six JAX-RS resource classes through one
 * Jersey configuration whose application path is /rest. Every REST call therefore reaches only the
 * classes registered in JerseyConfig.
 */
package com.emc.flr;

import com.emc.flr.rest.ActivityRest;
import com.emc.flr.rest.AuthenticationRest;
import com.emc.flr.rest.BackupRest;
import com.emc.flr.rest.ClientRest;
import com.emc.flr.rest.FlrServerRest;
import com.emc.flr.rest.FsObjectsRest;

import jakarta.ws.rs.ApplicationPath;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;

/**
 * Starts the FLR REST service: Spring Boot over the com.emc.flr packages, with the JAX-RS
 * resources served by Jersey under /rest.
 */
@SpringBootApplication
public class FlrApplication {

	public static void main(String[] args) {
		SpringApplication.run(FlrApplication.class, args);
	}

	/**
	 * Spring picks this class up as a bean, so it configures Jersey. Only the resource classes
	 * registered in its constructor are served under /rest.
	 */
	@Component
	@ApplicationPath("/rest")
	public static class JerseyConfig extends ResourceConfig {
		public JerseyConfig() {
			register(ActivityRest.class);
			register(AuthenticationRest.class);
			register(BackupRest.class);
			register(ClientRest.class);
			register(FlrServerRest.class);
			register(FsObjectsRest.class);
		}
	}
}
