/*
 * Checked exception that carries only a message, a cause, both or neither; each constructor passes
 * its arguments unchanged to Exception.
 */
package com.quaralia.sso.client.exception;

public class PaasNoRightException extends Exception
{
    
    private static final long serialVersionUID = 5083099614908728521L;
    
    public PaasNoRightException()
    {
        super();
    }
    
    public PaasNoRightException(String message)
    {
        super(message);
    }
    
    public PaasNoRightException(Throwable cause)
    {
        super(cause);
    }
    
    public PaasNoRightException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
}
