package com.solvirix.riskNav.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts and marks the usage count.
 * 
 * <p/>Multiple threads can use an instance of this class to register their usage.
 */
public class UsageCounter {

  public UsageCounter() {
  }

  private final AtomicInteger count = new AtomicInteger(0);
  
  /**
   * Use this class method to increment the current usage count
   */
  public void increment() {
    // Nothing stops the count going below zero; then neither isActive nor isIdle is true.
    count.incrementAndGet();
  }
  
  /**
   * Use this class method to decrement the current usage count
   */
  public void decrement() {
    count.decrementAndGet();
  }
  
  /**
   * Use this class method to recognize if the usage is lasting
   * @return boolean true if the usage count is still greater than zero
   */
  public boolean isActive() {
    return count.get() > 0;
  }
  
  /**
   * Use this class method to recognize if the usage is idle
   * @return boolean true if the usage count is again zero
   */
  public boolean isIdle() {
    return count.get() == 0;
  }

}
