/*
 * Unchecked exception whose message spells out its whole chain of causes.
 */
package com.fennobex.exception;

public class SysException extends RuntimeException {
		public SysException(String message){
				super(message);
		}

		public SysException(String message, Throwable cause){
				super(message,cause);
		}

		/**
		 * Each cause is appended in brackets: message "load failed" with an IOException "x" as
		 * cause gives "load failed-[java.io.IOException: x]".
		 */
		public String getMessage(){
				String message = super.getMessage();
				StringBuffer s = new StringBuffer(message == null ? "" : message);
				Throwable cause = getCause();
				while(cause != null){
					s.append("-[").append(cause).append("]");
					cause = cause.getCause();
				}
				return s.toString();
		}

		/**
		 * With this constructor the base message is the cause's toString, so that text appears
		 * once before the brackets and again inside them.
		 */
		public SysException(Throwable cause){
          super(cause);
		}


		public SysException() {
        super();
    }
}
