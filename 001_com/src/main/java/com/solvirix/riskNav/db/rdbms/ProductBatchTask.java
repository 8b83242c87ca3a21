/*
 * Runnable that inserts up to four products into the owner's contract table for one tab category
 * and then adds a row through the owner's extra updater. The products go in order from first to
 * fourth, before the extra row.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class ProductBatchTask implements Runnable
{
	final RiskUpdater owner;
	final TabCategory tabCategory;
	final ContractInfo2 firstProduct;
	final ContractInfo2 secondProduct;
	final ContractInfo2 thirdProduct;
	final ContractInfo2 fourthProduct;
	final ContractInfo update;

	/**
	 * c1 to c4 are the products in insert order, and bb is the row passed to the extra updater's
	 * addRow.
	 */
	ProductBatchTask(RiskUpdater o, TabCategory tc, ContractInfo2 c1, ContractInfo2 c2, ContractInfo2 c3, ContractInfo2 c4, ContractInfo bb)
	{
		owner = o;
		tabCategory = tc;
		firstProduct = c1;
		secondProduct = c2;
		thirdProduct = c3;
		fourthProduct = c4;
		update = bb;
	}

	public void run()
	{
		ContractTable table = RiskUpdater.getTableFor(owner, tabCategory);
		if (RiskDatabase.isChecking() && table == null)
		{
			return;
		}

		table.insert(firstProduct);

		if (RiskDatabase.isChecking() && secondProduct != null)
			table.insert(secondProduct);

		if (RiskDatabase.isChecking() && thirdProduct != null)
			table.insert(thirdProduct);

		if (RiskDatabase.isChecking() && fourthProduct != null)
			table.insert(fourthProduct);

		if (RiskDatabase.isChecking() && update == null) return;
		
		RiskUpdater.getExtraUpdaterOf(owner).addRow(update);
	}
}
