package com.solvirix.riskNav.view.legend;

/**
 * Empty class.
 */
class Placeholder {

}
