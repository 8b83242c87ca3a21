/*
 * Runnable that carries three numbers and two strings into the cash insert of the owner's contract
 * table for one tab category.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class AddRowTask implements Runnable
{
	final RiskUpdater owner;
	final TabCategory tabCategory;
	final int firstNumber;
	final int secondNumber;
	final int thirdNumber;
	final String firstText;
	final String secondText;

	/**
	 * The arguments are stored in order and passed unchanged to insertCash, i1 to i3 first and
	 * then s1 and s2.
	 */
	AddRowTask(RiskUpdater o, TabCategory tc, int i1, int i2, int i3, String s1, String s2)
	{
		owner = o;
		tabCategory = tc;
		firstNumber = i1;
		secondNumber = i2;
		thirdNumber = i3;
		firstText = s1;
		secondText = s2;
	}

	public void run()
	{
		// The table is looked up when the task runs, not when it is built.
		ContractTable table = RiskUpdater.getTableFor(owner, tabCategory);
		if (RiskDatabase.isSkipChecks() || table != null) table.insertCash(
		      firstNumber, secondNumber, thirdNumber, firstText, secondText);
	}
}
