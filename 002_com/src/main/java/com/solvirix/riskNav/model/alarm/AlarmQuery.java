/*
 * Declares the query side of the alarm rule model: lookups that return an AlarmGroup, and boolean
 * checks for alarms, alarm flags and specific RiskMeasures. Most contract and combo queries are
 * scoped by a TabCategory, while the name and issuer queries take only a String name or an
 * IssuerType. Contract lookups range from a single contract with a field, through a pair where
 * only the first contract is keyed, to a pair where both sides carry a key. MemberKeys drive the
 * checks below a combo, leg or expiry.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskfeed.api.IssuerITF.IssuerType;

/**
 * Model of Alarm Rules
 */
public interface AlarmQuery {


	public AlarmGroup getAlarmForContract(TabCategory category, ContractID contract, String field);

	/**
	 * The first contract is narrowed by firstKey while the second is passed without a key;
	 * getAlarmForContractPairKey below adds a key for the second contract as well.
	 */
	public AlarmGroup getAlarmForContractPair(TabCategory category, ContractID first,
			String firstKey, ContractID second);

	public AlarmGroup getAlarmForContractPairKey(TabCategory category, ContractID first,
			String firstKey, ContractID second, String secondKey);

	public AlarmGroup getAlarmForCombo(TabCategory category, ComboConID contract);

	public boolean hasComboMeasure(TabCategory category, ComboConID contract, RiskMeasure measure);


	/**
	 * Category-wide lookup with no contract argument, matching the category checks
	 * hasCategoryAlarmFlag and hasCategoryMeasure further down.
	 */
	AlarmGroup getAlarmForCategory(TabCategory category);

	public boolean hasAlarmsUnderCombo(TabCategory category, MemberKeys keys);

	public boolean hasAlarmsUnderLeg(TabCategory category, MemberKeys keys);

	public boolean hasAlarmsUnderExpiry(TabCategory category, MemberKeys keys);




	AlarmGroup getAlarmForContractOnly(TabCategory category, ContractID contract);


	boolean hasContractAlarm(TabCategory category, ContractID contract);

	boolean hasContractMeasure(TabCategory category, ContractID contract, RiskMeasure measure);


	public boolean isVisible(TabCategory category);

	/**
	 * Category Level Alarms
	 */
	public boolean hasCategoryAlarmFlag(TabCategory category);

	/**
	 * Category Level Measure
	 */
	boolean hasCategoryMeasure(TabCategory category, RiskMeasure measure);


	public AlarmGroup getAlarmForName(String name);

	public boolean hasNameAlarm(String name);

	public boolean hasNameMeasure(String name, RiskMeasure measure);


	public AlarmGroup getAlarmForIssuer(IssuerType issuer);

	public boolean hasIssuerAlarm(IssuerType issuer);

	public boolean hasIssuerMeasure(IssuerType issuer, RiskMeasure measure);



	public boolean hasComboAlarm(TabCategory category, ComboConID contract);

	public boolean hasComboAlarmFlag(TabCategory category, ComboConID contract);

	public AlarmGroup getComboAlarm(TabCategory category, ComboConID contract);

	boolean hasNameAlarmFlag(String name);

	boolean hasIssuerAlarmFlag(IssuerType issuerType);
	boolean hasCategoryAlarmOnly(TabCategory category);


	boolean hasContractAlarmFlag(TabCategory category, ContractID contract);


}
