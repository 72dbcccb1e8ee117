/*
 * Checked exception with the four standard Exception constructors, each passing its message and
 * cause through unchanged.
 */
package com.quaralia.sso.client.exception;

public class PaasSystemException extends Exception
{
    
    private static final long serialVersionUID = -1744180504225765640L;

    public PaasSystemException() {
    }

    public PaasSystemException(String s) {
        super(s);
    }

    public PaasSystemException(Throwable throwable) {
        super(throwable);
    }

    public PaasSystemException(String s, Throwable throwable) {
        super(s, throwable);
    }
    
}
