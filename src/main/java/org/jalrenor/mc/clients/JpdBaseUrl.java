package org.jalrenor.mc.clients;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Base URL of a JPD. Holds the text rather than a java.net.URL, whose equals resolves host names.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class JpdBaseUrl {

    String url;
    boolean legacy;

    public static JpdBaseUrl create(String url, boolean isLegacy) throws InvalidJpdBaseUrlException {
        try {
            new URI(url).toURL();
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            throw new InvalidJpdBaseUrlException(e);
        }
        return new JpdBaseUrl(url, isLegacy);
    }
}
