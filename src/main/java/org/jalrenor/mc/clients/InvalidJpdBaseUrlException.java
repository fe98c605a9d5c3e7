package org.jalrenor.mc.clients;

/**
 * Checked exception for a JPD base URL that is not an absolute URL; it reuses the cause's message.
 */
public class InvalidJpdBaseUrlException extends Exception {

    public InvalidJpdBaseUrlException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
