/*
 * Member resolver that keeps a member list and a hierarchy list and hands both, with the key, to
 * DbUtils.findMember on each lookup.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.MyMember;

import java.util.List;

final class MemberFinder implements MemberResolver {

    final List members;
    final List hierarchies;

    MemberFinder( List members, List hierarchies ) {
        this.members = members;
        this.hierarchies = hierarchies;
    }

    @Override
    public MyMember resolve( String key ) { return DbUtils.findMember( members, hierarchies, key ); }
}
