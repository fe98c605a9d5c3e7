package org.jalrenor.primitives;

/**
 * Supplies this node's id.
 */
public interface NodeIdSupplier {

    String get();
}
