/*
 * Declares three authentication steps that each return a string FlrResponse: user login, admin
 * login, and closing a session from the request alone.
 */
package com.emc.flr.services;

import com.emc.flr.model.FlrResponse;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface AuthenticationService
{
    FlrResponse <String> authenticateUser(
    		HttpServletRequest req,
    		HttpServletResponse res
    		);

    FlrResponse <String> authenticateAdmin(
    		HttpServletRequest req,
    		HttpServletResponse res
    		);

	FlrResponse <String> authenticateClose(
			HttpServletRequest req
			);
}
