package org.jalrenor.mc.events.node;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus: an event goes to the subscribers of its class, in the publisher's thread.
 */
public class NodeEventBus {

    private final Map<Class<?>, List<EventSubscriber<?>>> subscribers = new ConcurrentHashMap<>();

    public <T> void subscribe(Class<T> eventClass, EventSubscriber<T> subscriber) {
        subscribers.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    @SuppressWarnings("unchecked")
    public <T> void publish(T event) {
        for (EventSubscriber<?> subscriber : subscribers.getOrDefault(event.getClass(), List.of())) {
            ((EventSubscriber<T>) subscriber).onEvent(event);
        }
    }
}
