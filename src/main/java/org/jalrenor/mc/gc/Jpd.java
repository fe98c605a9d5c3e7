/*
 * Value wrapping one JPD's base URL, with Lombok-generated equality and accessors.
 */
package org.jalrenor.mc.gc;

import lombok.Value;

import org.jalrenor.mc.clients.JpdBaseUrl;

@Value
public class Jpd {

    JpdBaseUrl url;
}
