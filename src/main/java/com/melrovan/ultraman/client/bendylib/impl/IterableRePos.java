/*
 * A functional interface that hands each IPosWithOrigin it holds to a consumer.
 */
package com.melrovan.ultraman.client.bendylib.impl;

import java.util.function.Consumer;

@FunctionalInterface
public interface IterableRePos {
    void iteratePositions(Consumer<IPosWithOrigin> posConsumer);
}
