/*
 * Checked exception carrying an optional message and cause. Callers must declare or catch it, and
 * each constructor simply delegates to Exception.
 */
package com.quaralia.sso.client.exception;

public class PaasTokenInvalidException extends Exception {
    
    private static final long serialVersionUID = -3070412164906258838L;

    public PaasTokenInvalidException() {
        super();
    }
    
    public PaasTokenInvalidException(String message) {
        super(message);
    }
    
    public PaasTokenInvalidException(Throwable cause) {
        super(cause);
    }
    
    public PaasTokenInvalidException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
