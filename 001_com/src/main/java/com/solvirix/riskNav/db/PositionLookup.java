/*
 * Declares position queries by contract, combo id and account key, over all positions or one key's
 * set, plus combo valuation and lookups of account dimensions and groups. TabbedRiskData builds
 * one DefaultPositionLookup over itself and hands it out through getView.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.AccountSelection;
import com.solvirix.riskNav.model.tps.ComboPosition;

import java.util.Set;

import riskfeed.api.ComboKeyITF;

public interface PositionLookup {

    boolean hasPositions();

    ComboPosition getPosition(ContractID contract);

    ComboPosition getComboPosition(AccountKey key, ComboConID conid);

    ComboPosition getPositionForKey(AccountKey key, ContractID contract);

    Set<ComboPosition> getAllPositions();

    Set<ComboPosition> getPositions(AccountKey key);

    boolean hasContractPosition(ContractID contract);

    double getComboValue(AccountKey key, ComboKeyITF combo);

    Account getDimension(String column);

    Set<AccountSelection> getGroups();
}
