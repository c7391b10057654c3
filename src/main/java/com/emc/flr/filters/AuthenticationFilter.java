/*
 * Guards every request under /rest/ by letting through paths that end with an entry in
 * openServiceList and requiring an existing HTTP session for all others. Requests without a
 * session get a 401 response, and the chain is not called. Paths containing "json" also get a
 * UTF-8 JSON content type before any check. Failures outside the session check are logged. They
 * are then rethrown as their own type when that type is a RuntimeException, IOException or
 * ServletException, and wrapped in a RuntimeException otherwise.
 */
package com.emc.flr.filters;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@WebFilter("/rest/*")
public class AuthenticationFilter implements Filter {

	private static final Log log = LogFactory.getLog(AuthenticationFilter.class);

	/**
	 * Entries are matched by suffix, so /rest/flrServer/ping, or any longer path ending in
	 * /flrServer/ping, counts as open.
	 */
	List<String> openServiceList = Arrays.asList("/flrServer/ping",
			"/flrServer/netWorkerName", "/flrServer/version",
			"/authenticate/client", "/authenticate/user",
			"/authenticate/admin", "/index.html");
	private static final String UTF8 = "UTF-8";
	private static final String CONTENT_TYPE = "application/json; charset="
			+ UTF8;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {

		try {

			HttpServletRequest httpReq = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			String requestPath = httpReq.getRequestURI();
			if (requestPath == null) {
				requestPath = httpReq.getServletPath();
			}
			if (requestPath.contains("json")) {
				httpResponse.setContentType(CONTENT_TYPE);
				httpResponse.setCharacterEncoding(UTF8);

			}
			try {
				log.info("  HTTP Requested Path = " + requestPath);
				// Servlet path and path info are joined, so servlet path /rest with path info
				// /authenticate/user gives /rest/authenticate/user, which matches an open entry.
				String servicePath = httpReq.getServletPath();
				if (httpReq.getPathInfo() != null) {
					servicePath = servicePath + httpReq.getPathInfo();
				}
				if (!openService(servicePath)) {
					// Passing false keeps the check from creating a session, so only a session
					// made earlier lets a protected request through.
					HttpSession httpSession = httpReq.getSession(false);
					
					if(httpSession==null)
					{
						log.debug("Invalid session");
						throw new Exception("session.id.invalid");			

					}
				}

			} catch (Exception e) {
				// Failures on /flrServer/info and on paths containing "activities" still get a 401
				// but leave no error log entry.
				if ((!requestPath.equals("/flrServer/info"))
						&& (!requestPath.contains("activities"))) {
					log.error("Exception in Authenticate fitler doFilter:"
							+ e.getMessage() + " for path: " + requestPath);
				}

				httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;

			}

			// everything ok, continue
			filterChain.doFilter(httpReq, httpResponse);
		} catch (Throwable ex) {
			String errMsg = getClass().getSimpleName() + " failure ("
					+ ex.getClass().getName() + ")";
			log.error(errMsg, ex);
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			} else if (ex instanceof IOException) {
				throw (IOException) ex;
			} else if (ex instanceof ServletException) {
				throw (ServletException) ex;
			} else {
				throw new RuntimeException(errMsg, ex);
			}
		}

	}

	private boolean openService(String requestPath) {

		for (String openService : openServiceList) {
			if (requestPath.endsWith(openService)) {
				return true;
			}

		}
		return false;
	}

	@Override
	public void destroy() {

	}

}
