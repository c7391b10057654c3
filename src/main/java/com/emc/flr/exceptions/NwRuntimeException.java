/*
 * Despite its name it extends Exception, so it is checked and must be declared or caught. Its
 * constructors pass message and cause straight to Exception.
 */
package com.emc.flr.exceptions;

/**
 *
 * This exception is thrown when an unexpected error occurs.
 */
public class NwRuntimeException extends Exception {

   private static final long serialVersionUID = -2709524991583132953L;

   public NwRuntimeException() {
      // Supplies a fixed message when none is given.
      super("NwRunTimeException");
   }

   public NwRuntimeException(Exception ex) {
      super(ex);
   }

   public NwRuntimeException(String msg) {
      super(msg);
   }

   public NwRuntimeException(String msg, Exception ex) {
      super(msg, ex);
   }

}
