package org.jalrenor.primitives;

import java.util.SortedSet;

import lombok.Value;

/**
 * Event naming the ids of the nodes that are members now.
 */
@Value
public class Membership {

    SortedSet<String> nodeIds;
}
