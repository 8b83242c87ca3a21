/*
 * Single-method callback that the notifier classes apply to aggregation models.
 */
package com.solvirix.riskNav.model;

public interface Notifier<T> {
  void accept(T t);
}
