/*
 * Maps an account name to a pivot member; ListMemberLookup and PivotMemberLookup implement it.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.MyMember;

interface MemberLookup {
  MyMember lookup(String accountName);
}
