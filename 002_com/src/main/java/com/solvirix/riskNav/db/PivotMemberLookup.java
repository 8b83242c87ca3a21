/*
 * Answers each account-name lookup by asking the wrapped PivotCell, adding no caching or fallback
 * of its own.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.PivotCell;

final class PivotMemberLookup implements MemberLookup {
  final PivotCell cache;

  PivotMemberLookup(PivotCell cache) {
    this.cache = cache;
  }

  @Override public MyMember lookup(String accountName) {
    return cache.memberFor(accountName);
  }

}
