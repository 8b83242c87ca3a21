package com.solvirix.riskNav.model.alarm;

/**
 * Empty placeholder class.
 */
class AlarmPlaceholder {

}
