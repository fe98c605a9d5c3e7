/*
 * Checked wrapper thrown by the cleanup helpers, reusing the cause's message.
 */
package org.jalrenor.mc.gc;

public class GarbageCollectorException extends Exception {

    public GarbageCollectorException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
