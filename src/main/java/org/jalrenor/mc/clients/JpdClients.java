package org.jalrenor.mc.clients;

import java.net.http.HttpClient;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This node's cache of JPD clients, one per JPD base URL.
 */
public class JpdClients {

    private final Map<JpdBaseUrl, HttpClient> clients = new ConcurrentHashMap<>();

    public HttpClient get(JpdBaseUrl jpdBaseUrl) {
        return clients.computeIfAbsent(jpdBaseUrl, url -> HttpClient.newHttpClient());
    }

    public void keepOnly(Set<JpdBaseUrl> jpdBaseUrls) {
        clients.keySet().retainAll(jpdBaseUrls);
    }
}
