/*
 * Supplies the contract selector with two item lists: every reference contract, loaded once from
 * ReferenceDataProvider and cached, and context items built from the contract ids in the message
 * contract store. For context items, a contract whose theoretical-price model is modified becomes
 * a contract entry labelled from the owner's label cache, while an unmodified one becomes a
 * position entry. currentContractId falls back to a default chosen from these lists when the owner
 * has no valid selection.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.ContractStore;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.ReferenceContract;
import com.solvirix.riskNav.view.menu.ReferenceContractItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class ContractListModel extends ReferenceContractItems {

	private final List<ReferenceContract>	contracts	= new ArrayList<>();
	private boolean							loaded		= false;

	final ContractSelectorPanel owner;

	private ContractListModel( ContractSelectorPanel contractSelectorPanel) {
		super( ContractSelectorPanel.otherItemsOf( contractSelectorPanel ), ContractSelectorPanel.comboBoxOf( contractSelectorPanel ),
				ContractSelectorPanel.itemsOf( contractSelectorPanel ));
		this.owner = contractSelectorPanel;
	}

	@Override
	protected synchronized List<ReferenceContract> fetchAllItems() {
		// The flag is set only after a load, so the provider is called once per instance, and the
		// lock keeps two threads from loading and appending the contracts twice.
		if ( !loaded ) {
		    contracts.clear();
		    contracts.addAll( ReferenceDataProvider.getInstance().loadReferenceContracts());
		    loaded = true;
		}

		// Callers get a read-only view of the cached list rather than the list itself.
		return Collections.unmodifiableList( contracts );
	}

	@Override
	protected List<ReferenceContract> fetchContextItems() {
		ContractStore store = Messages.getContractStore();
		Set<ContractID> contractIds = store.getContractIds();

		List<ReferenceContract> items = new ArrayList<ReferenceContract>( contractIds.size());
		for ( ContractID id: contractIds ) {
			// A contract missing from the registry gets Underlying.EMPTY, so the loop never
			// gets a null model.
			Underlying model = getModel( id );
			if ( model.isModified() ) {
				String label = ContractSelectorPanel.labelCacheOf( owner ).getLabel( id );
				if ( label == null ) {
					label = id.toString();
				}
				items.add( ReferenceContract.ofContract( id, label ));
			} else {
				items.add( ReferenceContract.ofPosition( model ));
			}
		}
		return items;
	}

	private Underlying getModel( ContractID id ) {
		TpsContract tpsContract = TpsRegistry.getContract( id );
		return tpsContract == null ? Underlying.EMPTY : tpsContract.toModelListener();
	}

	@Override
	protected ContractID currentContractId() {
		ContractID contractId = owner.getSelectedContract();
		// Both null and INVALID_CONID count as no selection.
		if ( contractId == null || ContractID.INVALID_CONID.equals( contractId )) {
			contractId = pickDefaultContract();
		}
		return contractId;
	}

	/**
	 * Prefers the first context item, then the first contract entry among all items. If the full
	 * list is empty as well, the final get(0) throws IndexOutOfBoundsException after the warning
	 * is logged.
	 */
	private ContractID pickDefaultContract() {
		List<ReferenceContract> items = fetchContextItems();
		if ( !items.isEmpty()) {
			return items.get( 0 ).getContractId();
		}
		items = fetchAllItems();

		for ( ReferenceContract item: items ) {
			if ( item.isContractEntry() ) {
				return item.getContractId();
			}
		}

		LogWriter.Warn( this, "Couldn't retrieve a suitable default conid", new Exception( "Stack trace" ));
		return items.get( 0 ).getContractId();
	}
}
