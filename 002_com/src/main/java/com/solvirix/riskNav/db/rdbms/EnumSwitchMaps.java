/*
 * Builds two lookup arrays, indexed by enum ordinal, that map RiskMeasure and AlarmKey.Level
 * constants to fixed case numbers starting at 1. Switch code can then branch on a stable int
 * rather than on the ordinal itself. Each assignment sits in its own try block, so a constant
 * missing at run time leaves its slot at zero instead of failing class initialization.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.model.alarm.AlarmKey;
import com.solvirix.riskNav.model.olap.RiskMeasure;

/**
 * Wrapper for enum-specific switch code.
 */
class EnumSwitchMaps {
	/**
	 * Holds 1 to 13 for the measures listed below, in that order; any other RiskMeasure keeps the
	 * default 0. For example, the slot at RiskMeasure.Gamma.ordinal() holds 3 wherever Gamma sits
	 * in the enum.
	 */
	static final int[] riskMeasureOrdinals;
	static {
		// Sized to the enum's constant count, so every ordinal is a valid index.
		riskMeasureOrdinals = new int[RiskMeasure.values().length];
		try {
			// A NoSuchFieldError is thrown here if the constant is absent when the class loads.
			// Catching it for each entry separately lets the remaining constants still be mapped.
			riskMeasureOrdinals[RiskMeasure.Delta.ordinal()] = 1;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.FuturesDelta.ordinal()] = 2;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.Gamma.ordinal()] = 3;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.DeltaDollars.ordinal()] = 4;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.GammaDollars.ordinal()] = 5;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.Vega.ordinal()] = 6;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.VegaAdj1.ordinal()] = 7;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.VegaAdj2.ordinal()] = 8;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.Theta.ordinal()] = 9;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.Dv01.ordinal()] = 10;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.Duration.ordinal()] = 11;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.Convexity.ordinal()] = 12;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			riskMeasureOrdinals[RiskMeasure.Hedge10yr.ordinal()] = 13;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}

	}

	/**
	 * Holds 1 to 8 for POSITION through COMBO in the order below; any other level reads as 0.
	 */
	static final int[] alarmLevelOrdinals;
	static {
		// One slot per Level constant, so any Level's ordinal is in range.
		alarmLevelOrdinals = new int[AlarmKey.Level.values().length];
		try {
			alarmLevelOrdinals[AlarmKey.Level.POSITION.ordinal()] = 1;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			alarmLevelOrdinals[AlarmKey.Level.FUTUNDER.ordinal()] = 2;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			alarmLevelOrdinals[AlarmKey.Level.EXPIRY.ordinal()] = 3;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			alarmLevelOrdinals[AlarmKey.Level.ISSUER.ordinal()] = 4;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			alarmLevelOrdinals[AlarmKey.Level.ISSUERTYPE.ordinal()] = 5;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			alarmLevelOrdinals[AlarmKey.Level.PORTFOLIO.ordinal()] = 6;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			alarmLevelOrdinals[AlarmKey.Level.UNDERID.ordinal()] = 7;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
		try {
			alarmLevelOrdinals[AlarmKey.Level.COMBO.ordinal()] = 8;
		}
		catch (@SuppressWarnings("unused") NoSuchFieldError e) {
			// NOP
		}
	}
}
