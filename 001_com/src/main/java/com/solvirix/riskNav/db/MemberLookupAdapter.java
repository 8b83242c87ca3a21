package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.MemberRegistry;

/**
 * Adapter to the {@link MemberRegistry}.
 */
final class MemberLookupAdapter implements MemberResolver {

  final MemberRegistry delegate;

  MemberLookupAdapter(final MemberRegistry delegate) {

    this.delegate = delegate;
  }

  /**
   * Finds a Member in {@link #delegate} by the given {@code key}.
   *
   * @param key key of a member.
   * @return the Member corresponding to the given key.
   */
  @Override
  public MyMember resolve(final String key) {

    // Pure delegation; the return value for an unknown key comes from the registry.
    return delegate.getMember(key);
  }
}
