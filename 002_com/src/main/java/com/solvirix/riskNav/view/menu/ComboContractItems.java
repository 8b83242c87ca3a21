/*
 * Supplies reference contract choices for the dialog content it was built from. The constructor
 * hands the dialog's changed contracts, combo and contract list to the base class. Each override
 * then looks up the dialog's current portfolio again on every call. With no portfolio, both item
 * lists come back empty and the default ID is ContractID.INVALID_CONID.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;

import java.util.Collections;
import java.util.List;

/**
 * Provides reference contract items from the portfolio database for {@link ReferenceContractDialogContent}
 */
class ComboContractItems extends ReferenceContractItems
{
	/**
	 * The dialog content is queried on each call instead of caching its portfolio, so a portfolio
	 * change is picked up by the next lookup.
	 */
	final ReferenceContractDialogContent owner;

	ComboContractItems(ReferenceContractDialogContent owner)
	{
		super(ReferenceContractDialogContent.getChangedContracts(owner),
				ReferenceContractDialogContent.getContractCombo(owner), ReferenceContractDialogContent.getContractList(owner));
		this.owner = owner;
	}

	@Override
	protected List<ReferenceContractOption> getPrimaryItems()
	{
		final RiskSubscriptionController db = getDb();
		// The empty fallback is immutable, so a caller must not add to it.
		return db == null ? Collections.emptyList() : db.getMenuItems();
	}

	@Override
	protected List<ReferenceContractOption> getSecondaryItems()
	{
		RiskSubscriptionController controller = getDb();
		return controller == null ? Collections.emptyList() : controller.getPendingMenuItems();
	}

	/**
	 * Resolves the subscription controller through the dialog's portfolio, or returns null when
	 * the dialog has no portfolio.
	 */
	private RiskSubscriptionController getDb()
	{
		Portfolio portfolio = ReferenceContractDialogContent.getSession(owner);
		return portfolio == null ? null : portfolio.getSubscriptions();
	}

	@Override
	protected ContractID getDefaultContractId()
	{
		Portfolio portfolio = ReferenceContractDialogContent.getSession(owner);
		return portfolio == null ? ContractID.INVALID_CONID : portfolio.getReferenceContractId();
	}
}
