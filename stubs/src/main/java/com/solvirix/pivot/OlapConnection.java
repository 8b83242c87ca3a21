/* Stand-in for the pivot-grid library (com.solvirix.pivot): OlapConnection, an OLAP server the pivot table queries. */
package com.solvirix.pivot;

public abstract class OlapConnection extends PivotSource {
}
