package com.solvirix.riskNav.util;

/** Possible RiskNav layouts */
	public enum RiskNavConstants$TabLayout{ DEFAULT, COMPACT, SIMPLE }
