/*
 * Runnable that repeats ProductCategoryTable.update with the stored contract id and category, so
 * update can defer itself through the dispatcher until the statements are prepared.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;

class ProductCategoryUpdate implements Runnable
{
	final ProductCategoryTable owner;
	final ContractID contractId;
	final String category;

	ProductCategoryUpdate(ProductCategoryTable o, ContractID id, String c)
	{
		owner = o;
		contractId = id;
		category = c;
	}

	public void run()
	{
	   owner.update(contractId, category);
	}
}
