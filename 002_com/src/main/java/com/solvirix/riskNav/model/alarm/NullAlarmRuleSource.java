/*
 * Implements AlarmQuery so that every lookup comes up empty, regardless of arguments. Each
 * getAlarm method and getComboAlarm returns null, and each has query and isVisible returns false.
 * One instance is built when the class loads and getInstance hands it out; the private constructor
 * keeps other classes from making more. Code that receives this source must handle null alarm
 * groups.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskfeed.api.IssuerITF.IssuerType;

/**
 * A null object for AlarmQuery: it finds no alarms and reports no flags.
 */
public class NullAlarmRuleSource implements AlarmQuery{

    /**
     * Assigned only here; getInstance returns it typed as AlarmQuery, so callers see just the
     * interface.
     */
    private static NullAlarmRuleSource instance = new NullAlarmRuleSource();

    public static AlarmQuery getInstance() {
        return instance;
    }

   private NullAlarmRuleSource() {}

   @Override
   public AlarmGroup getAlarmForCategory(TabCategory category) {
       // Category lookups yield no AlarmGroup, so a caller that uses the result without a null
       // check gets a NullPointerException.
       return null;  /*Not supported here.*/
   }

   @Override
   public AlarmGroup getAlarmForName(String name) {
       return null;  /*Not supported here.*/
   }

   @Override
   public AlarmGroup getAlarmForIssuer(IssuerType type) {
       return null;  /*Not supported here.*/
   }

   @Override
   public AlarmGroup getAlarmForContractOnly(TabCategory category, ContractID contract) {
       return null;  /*Not supported here.*/
   }

   @Override
   public AlarmGroup getAlarmForContract(TabCategory category, ContractID contract, String name) {
       return null;  /*Not supported here.*/
   }

   @Override
   public AlarmGroup getAlarmForContractPair(TabCategory category, ContractID contract1, String account1, ContractID contract2) {
       // Pair lookups ignore both contracts and the account, so even two identical contract
       // arguments give null.
       return null;  /*Not supported here.*/
   }

   @Override
   public AlarmGroup getAlarmForContractPairKey(TabCategory category, ContractID contractA, String accountA, ContractID contractB, String accountB) {
       return null;  /*Not supported here.*/
   }

@Override
public boolean hasCategoryAlarmFlag(TabCategory category) {
	// Flag queries report false, so no category is marked as carrying an alarm.
	return false;
}

@Override
public boolean hasCategoryAlarmOnly(TabCategory category) {
	return false;
}

@Override
public boolean hasCategoryMeasure(TabCategory category,RiskMeasure measure) {
	return false;
}

@Override
public boolean hasNameAlarmFlag(String key) {
	return false;
}

@Override
public boolean hasNameAlarm(String key) {
	return false;
}

@Override
public boolean hasNameMeasure(String key, RiskMeasure measure) {
	return false;
}

@Override
public boolean hasIssuerAlarmFlag(IssuerType key) {
	return false;
}

@Override
public boolean hasIssuerAlarm(IssuerType key) {
	return false;
}

@Override
public AlarmGroup getAlarmForCombo(TabCategory category, ComboConID key) {
	return null;
}

@Override
public boolean hasIssuerMeasure(IssuerType key, RiskMeasure measure) {
	return false;
}

/**
 * The under-combo, under-expiry and under-leg checks ignore the member keys and report that no
 * alarms lie below.
 */
@Override
public boolean hasAlarmsUnderCombo(TabCategory category, MemberKeys memberKeys) {
	return false;
}

@Override
public boolean hasAlarmsUnderExpiry(TabCategory category, MemberKeys memberKeys) {
	return false;
}

@Override
public boolean hasAlarmsUnderLeg(TabCategory category, MemberKeys memberKeys) {
	return false;
}

/**
 * Contract checks never read the key, so a null key also gives false.
 */
@Override
public boolean hasContractAlarmFlag(TabCategory category, ContractID key) {
	return false;
}

@Override
public boolean hasContractAlarm(TabCategory category, ContractID key) {
	return false;
}

@Override
public boolean hasContractMeasure(TabCategory category, ContractID key, RiskMeasure measure) {
	return false;
}

@Override
public boolean hasComboAlarmFlag(TabCategory category, ComboConID key) {
	return false;
}

@Override
public boolean hasComboAlarm(TabCategory category, ComboConID key) {
	return false;
}

@Override
public boolean hasComboMeasure(TabCategory category, ComboConID key, RiskMeasure measure) {
	return false;
}

@Override
public AlarmGroup getComboAlarm(TabCategory category, ComboConID key) {
	return null;
}

@Override
public boolean isVisible(TabCategory category) {
	// Returning false means no category counts as visible through this source.
	return false;
}
}
