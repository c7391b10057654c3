/*
 * Hands out one shared instance per service interface, picking the real or the mock implementation
 * from a single flag. The flag is read from the flr.service.factory.mock system property once,
 * when the class is initialized, so setting the property later has no effect. Each getter creates
 * its instance on the first call and returns that same object on every later call, so all callers
 * of one getter share it.
 */
package com.emc.flr.services.factory;

import com.emc.flr.services.ActivityService;
import com.emc.flr.services.AuthenticationService;
import com.emc.flr.services.BackupService;
import com.emc.flr.services.ClientService;
import com.emc.flr.services.FlrServerService;
import com.emc.flr.services.FsObjectService;
import com.emc.flr.services.impl.ActivityServiceImpl;
import com.emc.flr.services.impl.AuthenticationServiceImpl;
import com.emc.flr.services.impl.BackupServiceImpl;
import com.emc.flr.services.impl.ClientServiceImpl;
import com.emc.flr.services.impl.FlrServerServiceImpl;
import com.emc.flr.services.impl.FsObjectServiceImpl;
import com.emc.flr.services.mock.ActivityServiceImplMock;
import com.emc.flr.services.mock.AuthenticationServiceImplMock;
import com.emc.flr.services.mock.BackupServiceImplMock;
import com.emc.flr.services.mock.ClientServiceImplMock;
import com.emc.flr.services.mock.FlrServerServiceImplMock;
import com.emc.flr.services.mock.FsObjectServiceImplMock;

public class ServiceFactory {

	/**
	 * set system property <code>flr.service.factory.mock</code> to <code>true</code> to use the mock services
	 * (i.e. java -Dflr.service.factory.mock=true ....)
	 */
	
	private static boolean mock = System.getProperty("flr.service.factory.mock", "false").equals("true") ? true : false;		
	/**
	 * Cached instances, null until the matching getter first runs; only the getters below assign
	 * them.
	 */
	private static AuthenticationService authenticationService;
	private static ActivityService avamarActivityService;
	private static BackupService backupService;
	private static ClientService clientService;
	private static FsObjectService fsObjectService;
	private static FlrServerService flrServerService;
	
	/**
	 * Builds the instance on first use; every getter below repeats this same lazy pattern for its
	 * own field.
	 */
	public static AuthenticationService getAuthenticationService() {
		if (authenticationService == null) {
			// Mock mode holds only when the property is exactly the string true; equals is
			// case-sensitive, so TRUE or an unset property selects the real implementation.
			if (mock) {
				authenticationService = new AuthenticationServiceImplMock();
			} else {
				authenticationService = new AuthenticationServiceImpl();
			}
		}		
		return authenticationService;
	}
	
	public static ActivityService getActivityService() {
		if (avamarActivityService == null) {
			if (mock) {
				avamarActivityService = new ActivityServiceImplMock();
			} else {
				avamarActivityService = new ActivityServiceImpl();
			}
		}		
		return avamarActivityService;
	}
	
	public static BackupService getBackupService() {
		if (backupService == null) {
			if (mock) {
				backupService = new BackupServiceImplMock();
			} else {
				backupService = new BackupServiceImpl();
			}
		}		
		return backupService;
	}
	
	public static ClientService getClientService() {
		if (clientService == null) {
			if (mock) {
				clientService = new ClientServiceImplMock();
			} else {
				clientService = new ClientServiceImpl();
			}
		}
		return clientService;
	}
	
	public static FsObjectService getFsObjectService() {
		if (fsObjectService == null) {
			if (mock) {
				fsObjectService = new FsObjectServiceImplMock();
			} else {
				fsObjectService = new FsObjectServiceImpl();
			}
		}		
		return fsObjectService;
	}
	
	/**
	 * Once created, the cached instance is never replaced, so the implementation chosen on the
	 * first call stays for the rest of the process.
	 */
	public static FlrServerService getFlrServerService() {
		if (flrServerService == null) {
			if (mock) {
				flrServerService = new FlrServerServiceImplMock();
			} else {
				flrServerService = new FlrServerServiceImpl();
			}
		}		
		return flrServerService;
	}
	
}
