/*
 * Supplies reference contract options to a contract select panel. Primary items are reference
 * contracts loaded from ReferenceDataProvider and cached. Secondary items are built from the
 * position contract ids that Messages reports. The default id is the panel's current selection, or
 * one picked from the secondary and then primary items. Each method branches on AccordionPanel's
 * primary or secondary flag.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.ReferenceContractItems;
import com.solvirix.riskNav.view.menu.ReferenceContractOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Model supplying menu items for a ContractSelectPanel.
 *
 */
class ContractMenuModel extends ReferenceContractItems	{

final ContractSelectPanel owner;
private final List<ReferenceContractOption> items = new ArrayList<>();
/**
 * Set once the cache is filled and never reset here, so later calls reuse the first load.
 */
private boolean loaded = false;

ContractMenuModel( ContractSelectPanel cb) {
	super( ContractSelectPanel.getCandidates( cb), ContractSelectPanel.getCombo( cb), ContractSelectPanel.getItems( cb));
	owner = cb;
}

	/**
	 * Synchronized so two callers cannot both see loaded as false and fill the list twice. With a
	 * nonzero flag and no earlier load the list stays empty.
	 */
	@Override
	protected synchronized List<ReferenceContractOption> getPrimaryItems() {
		// The items are only loaded while the primary flag is zero.
		if (AccordionPanel.getPrimaryFlag() == 0) {
			if (!loaded) {
				items.clear();
				items.addAll( ReferenceDataProvider.getInstance().loadReferenceContracts() );
				loaded = true;
			}
		}
		return Collections.unmodifiableList(items);
	}

	@Override
	protected List<ReferenceContractOption> getSecondaryItems() {
		final Set<ContractID> pids = Messages.getInstance().getPositionContractIds();
		final int flag = AccordionPanel.getPrimaryFlag();
		List<ReferenceContractOption> res = new ArrayList<>( pids.size());

		for (final ContractID conId : pids) {
			Underlying con = findContract( conId);
			final boolean isFinInstr = con.isFinancialInstrument();
			// With a zero flag a financial instrument gets the menu provider's label, or its id's
			// string when that label is null; other contracts are built from their model. With a
			// nonzero flag the loop breaks on the first id before adding, so the result is empty.
			if (flag == 0) {
				if (isFinInstr) {
					String rawLabel = ContractSelectPanel.getMenuProvider( owner).getLabel( conId);
					final String label = rawLabel == null ? conId.toString() : rawLabel;
					res.add( ReferenceContractOption.fromContract( conId, label));
				} else {
					res.add(ReferenceContractOption.fromModel( con));
				}
			}
			if (flag != 0) {
				break;
			}
		}

		return res;
	}

	private Underlying findContract( ContractID id) {
		final int flag = AccordionPanel.getPrimaryFlag();
		ContractPosition pos = ContractLookup.findPosition(id);
		// A missing position maps to Underlying.NONE only when the primary flag is zero.
		return flag == 0 && pos == null ? Underlying.NONE : pos.getModelKey();
	}

	@Override
	protected ContractID getDefaultContractId() {
		final int flag = AccordionPanel.getPrimaryFlag();
		ContractID current = owner.getSelectedContractId();
		// With a nonzero primary flag the current selection is returned as is, including null or
		// the invalid id.
		if (flag != 0) {
			return current;
		}
		if (current == null || ContractID.INVALID_CONID.equals( current)) {
			return pickDefaultConId();
		} else {
			return current;
		}
	}

	/**
	 * With a zero secondary flag this returns the first secondary option, or the first primary
	 * option when there are no secondary ones. With a nonzero flag a nonempty secondary list still
	 * gives its first option; otherwise the first primary option that has a contract is chosen.
	 * When none qualifies, a warning with a stack trace is logged and the first option is used.
	 */
	private ContractID pickDefaultConId() {
		final int flag = AccordionPanel.getSecondaryFlag();
		List<ReferenceContractOption> list = getSecondaryItems();
		if (flag != 0) {
			if (!list.isEmpty()) {
				return list.get(0).getContractId();
			}
			list = getPrimaryItems();
		}
		if (list.isEmpty()) {
			list = getPrimaryItems();
		}

		for (final ReferenceContractOption opt : list) {
			if (flag == 0 || opt.hasContract()) {
				return opt.getContractId();
			}
		}

		LogWriter.Warn( this, new Object[] {"Couldn't retrieve a suitable default conid", new Exception( "Stack trace")});
		return list.get(0).getContractId();
	}

}
