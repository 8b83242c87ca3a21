/*
 * Implements AlarmSource as a registry with no alarms: every find method returns null and every
 * has, matches and monitored check returns false, whatever the arguments, including null ones. One
 * instance is built when the class loads and returned by getInstance, and the private constructor
 * keeps other code from making more.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.olap.MemberContracts;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskfeed.api.IssuerITF.IssuerType;

public class NoOpAlarmRegistry implements AlarmSource {

	private static NoOpAlarmRegistry INSTANCE = new NoOpAlarmRegistry();
	
	public static AlarmSource getInstance() {
		return INSTANCE;
	}

	private NoOpAlarmRegistry() {
	}
	
	/**
	 * Callers get null for any combo, so they must treat null as no alarm found.
	 */
	@Override
	public Alarm findByCombo(ComboConID cid) {
		return null;
	}
	@Override
	public boolean hasComboMeasure(ComboConID cid, RiskMeasure measure) {
		return false;
	}
	@Override
	public Alarm findByCategory(TabCategory ec) {
		return null;
	}
	@Override
	public Alarm findByContract(ContractID cid) {
		return null;
	}
	/**
	 * Both hasChildAlarm and hasAlarm answer false, so a member reports no alarm on itself or
	 * below it.
	 */
	@Override
	public boolean hasChildAlarm(MemberContracts item) {
		return false;
	}
	@Override
	public boolean hasAlarm(MemberContracts item) {
		return false;
	}
	@Override
	public boolean hasAlarm(ContractID cid) {
		return false;
	}
	@Override
	public boolean hasContractMeasure(ContractID cid, RiskMeasure measure) {
		return false;
	}
	@Override
	public boolean hasAlarm(TabCategory ec) {
		return false;
	}
	/**
	 * The measure is ignored, so no category matches any risk measure.
	 */
	@Override
	public boolean matchesCategory(TabCategory ec, RiskMeasure measure) {
		return false;
	}
	@Override
	public Alarm findByName(String name) {
		return null;
	}
	@Override
	public Alarm findByIssuer(IssuerType type) {
		return null;
	}
	@Override
	public boolean hasAlarm(String name) {
		return false;
	}
	@Override
	public boolean hasAlarm(IssuerType type) {
		return false;
	}
	@Override
	public boolean hasNameMeasure(String name, RiskMeasure measure) {
		return false;
	}
	@Override
	public boolean matchesIssuer(IssuerType type, RiskMeasure measure) {
		return false;
	}
	@Override
	public boolean hasAlarm(ComboConID cid) {
		return false;
	}
	@Override
	public boolean hasChildAlarm(ComboConID cid) {
		return false;
	}
	@Override
	public Alarm findComboChild(ComboConID cid) {
		return null;
	}
	@Override
	public boolean hasChildAlarm(String name) {
		return false;
	}
	@Override
	public boolean hasChildAlarm(IssuerType type) {
		return false;
	}
	/**
	 * No category counts as monitored, so isCategoryMonitored agrees with hasAlarm for categories.
	 */
	@Override
	public boolean isCategoryMonitored(TabCategory ec) {
		return false;
	}
	@Override
	public boolean hasChildAlarm(ContractID contractId) {
		return false;
	}
	@Override
	public boolean hasChildAlarm(TabCategory ec) {
		return false;
	}
	@Override
	public boolean hasMeasureItem(MemberContracts item) {
		return false;
	}
	@Override
	public Alarm findByContractAndMeasure(ContractID cid, String measureName) {
		return null;
	}
	/**
	 * The pair lookup returns null even when both contract IDs are the same.
	 */
	@Override
	public Alarm findByContractPair(ContractID cid1, String rmName, ContractID cid2) {
		return null;
	}
	@Override
	public Alarm findByContractQuad(ContractID cid1, String rmName, ContractID cid2, String rmName2) {
		return null;
	}
	
}
