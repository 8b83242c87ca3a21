/*
 * Two kinds of temporary value, price and margin change, visible only within the package.
 */
package com.solvirix.riskNav.mondrian;

enum TempType
{
  Price, MarginChange,
}
