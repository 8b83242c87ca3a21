package com.solvirix.riskNav.driver;

/** Token class used to reach the private RegionNames constructor
 *
 */

class ConstructorAccessTag {
}
