/*
 * Lists the reasons a login can fail. Each constant carries a fixed dot-separated string key,
 * which the constructor stores and getKey hands back, so callers can pass a constant around and
 * turn it into its key when needed.
 */
package com.emc.flr.security;

public enum LoginError {
	
	GENERAL_LOGIN_FAILURE("general.failure"), 
	CANNOT_LOCATE_VM_IN_VCENTER("cannot.locate.in.vcenter"), 
	CANNOT_CONNECT_TO_VDP("cannot.connect.vdp"), 
	CANNOT_CONNECT_TO_NETWORKER("cannot.connect.networker"),	
	CANNOT_LOCATE_VDP_LOGIN_CLIENT("cannot.locate.client"), 
	CANNOT_LOCATE_VM_IN_VDP("cannot.locate.vm.vdp"), 
	NO_CREDENTIALS_PROVIDED("credentials.not.provided"), 
	LOCAL_CREDENTIALS_INVALID("invalid.credentials"), 
	CANNOT_CONNECT_TO_DATA_CENTER("cannot.connect.datacenter"), 
	SERVICES_DOWN("services.down"), 
	CANNOT_BROWSE_DESTINATION_CLIENT("cannot.browse"),	
	INVALID_ADVANCED_CREDENTIALS("invalid.advanced.credentials"), 
	ADVANCED_LOGIN_FAILURE("advanced.failure"), 
	CANNOT_VALIDATE_REQUEST("invalid.request"), 
	ADMIN_LOGIN_FAILURE("admin.windows.failure"),
	ROOT_LOGIN_FAILURE ("root.linux.failure");
	
	private String key;
	
	LoginError(String key) {
		this.key = key;
	}

	/**
	 * Returns the key given to the constant; for example, SERVICES_DOWN yields "services.down".
	 */
	public String getKey() {
		return this.key;
	}
}
