/*
 * Pairs an underlying with an expiry as a key for sorting and lookup. Equality needs both parts to
 * be equal. The fields have setters and are used by equals, hashCode and compareTo, so a key must
 * not be changed while it sits in a hashed or sorted collection.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.time.Expiry;

/**
 * Key of an underlying and an expiry, ordered by the underlying first
 * and then by the expiry.
 */
public class ExpiryKey implements Comparable<ExpiryKey> {
  
  /** Invalid ExpiryKey */
  public static final ExpiryKey EMPTY = new ExpiryKey(Underlying.EMPTY, Expiry.SPOTEXPIRY);
  
  /**
   * Package-private and mutable, so other classes in the package can change them directly.
   */
  Underlying key = null;
  Expiry expiry = null;
  
  public ExpiryKey(Underlying key, Expiry expiry)
  {
    this.expiry = expiry;
    this.key = key;
  }

  public Underlying getKey() {
    return key;
  }

  public void setKey(Underlying key) {
    this.key = key;
  }

  public Expiry getExpiry() {
    return expiry;
  }

  public void setExpiry(Expiry expiry) {
    this.expiry = expiry;
  }
  
  @Override
  public int compareTo(ExpiryKey that) {
    // The expiry decides the order only when the underlyings compare as equal.
    int keysDiff = this.key.compareTo(that.key);
    if (keysDiff != 0) {
      return keysDiff;
    }
    return this.expiry.compareTo(that.expiry);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;

    if (!(obj instanceof ExpiryKey))
      return false;

    ExpiryKey other = (ExpiryKey) obj;

    return this.key.equals(other.key) && this.expiry.equals(other.expiry);
  }

  @Override
  public int hashCode() {
    // The hash comes from the underlying's name and the expiry in YYYYMMDD form, not from the
    // fields' own hash codes.
    return (key.getName().toString() + this.expiry.toYYYYMMDD()).hashCode();
  }

}
