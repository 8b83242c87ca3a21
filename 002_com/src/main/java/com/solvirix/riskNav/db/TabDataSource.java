package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;

import java.util.Set;

import riskfeed.api.ComboKeyITF;

/**
 * Source of positions and accounts for viewing a risk model snapshot.
 *
 */
public interface TabDataSource {

	/**
	 * Retrieve the position for the given contract.
	 * 
	 * @param conid
	 *            contract ID
	 * @return position
	 */
	ScenarioPosition getPositionByContract(ContractID conid);

	
	/**
	 * Retrieve the combo position for the given combo ID in the tab.
	 * 
	 * @param cat
	 *            tab category
	 * @param comboConid
	 *            combo contract ID
	 * @return combo position
	 */
	ScenarioPosition getComboPosition(AccountScope cat, ComboConID comboConid);

	/**
	 * Retrieve the position for the given type, and contract ID.
	 * 
	 * @param cat
	 *            tab category
	 * @param conid
	 *            contract ID
	 * @return position
	 */
	ScenarioPosition getPosition(AccountScope cat, ContractID conid);
	
	/**
	 * Retrieve the complete set of positions.
	 * 
	 * @return position set
	 */
	Set<ScenarioPosition> getAllPositions();

	/**
	 * Retrieve the complete set of positions in the tab.
	 * 
	 * @param cat
	 *            tab category
	 * @return position set
	 */
	Set<ScenarioPosition> getPositions(AccountScope cat);

	/**
	 * Whether the given contract is present in this dataset.
	 * 
	 * @param conid
	 *            contract ID
	 * @return whether the contract is found
	 */
	boolean hasContract(ContractID conid);

	/**
	 * Whether this data source has been loaded.
	 * 
	 * @return load state
	 */
	boolean isLoaded();

	/**
	 * Returns the value of a combo position.
	 * 
	 * @param cat
	 *            tab category
	 * @param combo
	 *            combo key
	 * @return value
	 */
	double getComboValue(AccountScope cat, ComboKeyITF combo);

	/**
	 * Returns the given account.
	 * 
	 * @param account
	 *            account name
	 * @return account
	 */
	Account getAccount(String account);

	/**
	 * Returns the accounts in this model.
	 * 
	 * @return account set
	 */
	Set<ModelSelection> getAccounts();

	/**
	 * Returns the count of entries in the source.
	 * 
	 * @return count
	 */
	int getCount();

	/**
	 * Whether the dataset is empty.
	 * 
	 * @return true, if empty
	 */
	boolean isEmpty();

}
