/*
 * FlrException subclass for login failures, so a catch block can single them out while
 * getErrorCode still yields the LoginError. It offers only the code-only and code-message-cause
 * constructors, both passed straight to FlrException.
 */
package com.emc.flr.exceptions;

import com.emc.flr.security.LoginError;

/**
 *
 *         This exception is thrown when a login error occurs.
 */
public class LoginException extends FlrException {

   private static final long serialVersionUID = 3L;

   /**
    * Construct an LoginException for the given error code
    * @param iErrorCode
    *   an {@link LoginError} code.
    */
   public LoginException(LoginError iErrorCode) {
      // Leaves message and cause null, so the code is the only detail carried.
      super(iErrorCode);
   }

   /**
    * Construct a LoginException with an message, a cause, and an error code.
    * 
    * @param iErrorCode
    *   an {@link LoginError} code.
    * @param msg
    *   a message describing the exception
    * @param ex
    *   an {@link Exception} which is the cause of the exception
    */
   public LoginException(LoginError iErrorCode, String msg, Exception ex) {
      super(iErrorCode, msg, ex);
   }
}
