/*
 * Resolves an account name to a member by handing the stored members and names lists to
 * DbUtils.findMember.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.MyMember;

import java.util.List;

final class ListMemberLookup implements MemberLookup {
  final List members;
  final List names;

  ListMemberLookup(List members, List names) {
    this.members = members;
    this.names = names;
  }

  @Override public MyMember lookup(String accountName) {
    return DbUtils.findMember(members, names, accountName);
  }
}
