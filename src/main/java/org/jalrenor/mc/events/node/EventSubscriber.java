/*
 * Callback that NodeEventBus.publish calls once for each matching event.
 */
package org.jalrenor.mc.events.node;

public interface EventSubscriber<T> {

    void onEvent(T event);
}
