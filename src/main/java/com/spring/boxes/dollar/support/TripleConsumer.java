/*
 * Callback taking three arguments; the relation methods pass it a kind, an item id and data ids.
 */
package com.spring.boxes.dollar.support;

@FunctionalInterface
public interface TripleConsumer<A, B, C> {

    void accept(A a, B b, C c);
}
