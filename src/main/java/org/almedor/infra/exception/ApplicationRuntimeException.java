/*
 * Unchecked exception for application failures, carrying a message and optionally the cause it
 * wraps, so callers need not declare it.
 */
package org.almedor.infra.exception;

public class ApplicationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ApplicationRuntimeException(final String message) {
        super(message);
    }

    public ApplicationRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
