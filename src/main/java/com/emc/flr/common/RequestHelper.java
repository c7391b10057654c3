/*
 * Resolves a session identifier for an HTTP request, taking the x-flr-authorization header first
 * and falling back to a JSESSIONID cookie.
 */
package com.emc.flr.common;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

public class RequestHelper {
	public static final String FLR_AUTH_HEADER_NAME="x-flr-authorization";
	public static final String COOKIE_AUTH_HEADER_NAME="JSESSIONID";
	
	public static String getSessionId(HttpServletRequest httpReq)
	{
		String sessionId=httpReq.getHeader(FLR_AUTH_HEADER_NAME);
		
		if(sessionId==null)
			sessionId=getCookieSession(httpReq);
			
		return sessionId;
	}
	
	private static String getCookieSession(HttpServletRequest httpReq)
	{
		String  sessionId=null;
		
        Cookie[] cookies=httpReq.getCookies();
      
        if(cookies!=null)
        for (Cookie cookie:cookies)
        {
        	// Names match case-insensitively and the loop never breaks, so with several matching
        	// cookies the last one's value is returned.
        	if(COOKIE_AUTH_HEADER_NAME.equalsIgnoreCase(cookie.getName()))
        	{
        		sessionId=cookie.getValue();
        	}
        	
        }
		return sessionId;
	}
}
