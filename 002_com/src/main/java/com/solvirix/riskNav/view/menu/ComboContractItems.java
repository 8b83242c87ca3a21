package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.PortfolioSession;
import com.solvirix.riskNav.db.ReferenceContractDb;

import java.util.Collections;
import java.util.List;

/**
 * Provides reference contract items from the portfolio database for {@link ReferenceContractDialogContent}
 */
class ComboContractItems extends ReferenceContractItems
{
	final ReferenceContractDialogContent owner;

	ComboContractItems(ReferenceContractDialogContent owner)
	{
		super(ReferenceContractDialogContent.getChangedContracts(owner),
				ReferenceContractDialogContent.getContractCombo(owner), ReferenceContractDialogContent.getContractList(owner));
		this.owner = owner;
	}

	@Override
	protected List<ContractOption> fetchAllItems()
	{
		final ReferenceContractDb db = getDb();
		// Without a session or database both fetches return empty immutable lists; retainMatching
		// and mergeMatching copy them before adding anything.
		return db == null ? Collections.emptyList() : db.getAllOptions();
	}

	@Override
	protected List<ContractOption> fetchContextItems()
	{
		ReferenceContractDb controller = getDb();
		return controller == null ? Collections.emptyList() : controller.getContextOptions();
	}

	private ReferenceContractDb getDb()
	{
		PortfolioSession portfolio = ReferenceContractDialogContent.getSession(owner);
		return portfolio == null ? null : portfolio.getReferenceContractDb();
	}

	@Override
	protected ContractID currentContractId()
	{
		PortfolioSession portfolio = ReferenceContractDialogContent.getSession(owner);
		// Without a session, the invalid ID is reported so that normally no option is marked
		// current.
		return portfolio == null ? ContractID.INVALID_CONID : portfolio.getReferenceContractId();
	}
}
