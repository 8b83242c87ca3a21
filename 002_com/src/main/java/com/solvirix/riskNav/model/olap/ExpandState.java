/*
 * Enumerates the three expand states that code in this package can select from.
 */
package com.solvirix.riskNav.model.olap;

public enum ExpandState
{
   Expanded,
   Collapsed,
   Default; 
}
