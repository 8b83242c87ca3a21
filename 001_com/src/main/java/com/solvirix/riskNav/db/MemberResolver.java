/*
 * Single-method lookup that turns a string key into a MyMember.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.olap.MyMember;

interface MemberResolver {

    MyMember resolve( String key );
}
