package com.solvirix.riskNav.mondrian;

/**
 * 
 * <b>LegacyPlaceholder<b> is an empty placeholder class for expressions that still refer to it.
 *     
 */
@Deprecated
public class LegacyPlaceholder {

}
