/*
 * Unchecked exception for this package, built from a message, a cause or both, so callers need not
 * declare it.
 */
package com.beltavia.f.securities;

public class SecurityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }
}
