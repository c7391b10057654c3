/*
 * Checked exception that carries a LoginError code alongside the usual message and cause. Every
 * constructor records the code, and getErrorCode hands it back so callers can branch on the code
 * instead of on message text.
 */
package com.emc.flr.exceptions;

import com.emc.flr.security.LoginError;

/**
 *
 *         This exception carries a {@link LoginError} code.
 */
public class FlrException extends Exception {

   private static final long serialVersionUID = 3L;

   private LoginError errorCode;

   /**
    * Construct an FlrException for the given error code.
    * @param iErrorCode
    *   an {@link LoginError} code.
    */
   public FlrException (LoginError iErrorCode) {
      // Message and cause both stay null with this constructor.
      errorCode = iErrorCode;
   }

   /**
    * Construct an FlrException for the given cause and error code.
    * @param iErrorCode
    *   an {@link LoginError} code.
    * @param ex
    *   an exception which is the cause for this {@link FlrException}.
    */
   public FlrException (LoginError iErrorCode, Exception ex) {
      // With only a cause given, Throwable takes the cause's toString as this exception's message.
      super(ex);
      errorCode = iErrorCode;
   }

   /**
    * Construct an FlrException with an message, a cause, and an error
    * code.
    * @param iErrorCode
    *   an {@link LoginError} code.
    * @param msg
    *   a message to describe the exception.
    * @param ex
    *   an exception which is the cause for this {@link FlrException}.
    */
   public FlrException (LoginError iErrorCode, String msg, Exception ex) {
      super(msg, ex);
      errorCode = iErrorCode;
   }

   public LoginError getErrorCode() {
      return errorCode;
   }

}
