package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Underlying;

import java.util.List;

/**
 * Entry in the category structure of choice list of reference contracts.
 */
public abstract class ReferenceContract implements Comparable<ReferenceContract> {
	
	/**
	 * Orders are negative and ascending. TOP sorts before HEADER, which sorts before DEFAULT,
	 * which sorts before positive orders.
	 */
	static final Integer TOP_ORDER = -300;

	static final Integer HEADER_ORDER = -200;

	private static final Integer DEFAULT_ORDER = -100;
	
	/**
	 * Shared placeholder entry sorted at the very top. Its contract id is
	 * ContractID.INVALID_CONID.
	 */
	public final static ReferenceContract EMPTY = new EmptyReferenceContract(TOP_ORDER);

	/**
	 * Internal sort order, used for comparison operations
	 */
	final Integer sortOrder;
	
	/**
	 * Returns an entry representing a position node in the entry list.
	 */
	public static ReferenceContract ofPosition(Underlying node) {
		return ofPositionOrdered(DEFAULT_ORDER, node);
	}
	
	/**
	 * Returns an entry representing a ContractID
	 * @return a new reference contract
	 */
	public static ReferenceContract ofContract(ContractID contractID, String label) {
		return new ContractReferenceEntry(DEFAULT_ORDER, contractID, label);
	}
	
	/**
	 * Returns an entry representing a position node in the entry list.
	 */
	public static ReferenceContract ofPositionOrdered(int order, Underlying node) {
		return new ContractNode(order, node);
	}
	
	/**
	 * Returns an entry with a fixed label.
	 */
	public static ReferenceContract ofLabel(int order, String label) {
		return new FixedTextNode(order, label);
	}
	
	/**
	 * Returns a copy of the entry whose label is marked as currently selected. Is always sorted
	 * first.
	 */
	public static ReferenceContract selected(ReferenceContract entry) {
		return new SelectedReferenceContract(entry);
	}

	/**
	 * Creates a copy of the passed entry, with a text label in addition.
	 */
	public static ReferenceContract labeled(ReferenceContract entry, String label) {
		return new TextLabelNode(entry, label);
	}
	
	/**
	 * Returns the shared empty option entry.
	 */
	public static ReferenceContract emptyOption() {
		// This returns the separator singleton, not EMPTY.
		return SeparatorNode.instance();
	}
	

	/*
	 * Constructor for this class. 
	 * @param sortOrder the sort order
	 */
	ReferenceContract(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Provides sort order. Subclasses may override this.
	 */
	protected Integer getSortOrder() {
		// compareTo calls this rather than reading the field, so overrides change sorting
		// position.
		return this.sortOrder;
	}
	
	/**
	 * Creates a copy of this entry, prepended a separator.
	 */
	public ReferenceContract asHeader() {
		return withHeader(true);
	}
	
	/**
	 * Creates a copy of this entry with the given header flag.
	 */
	public ReferenceContract withHeader(boolean flag) {
		return new PlainTextNode(this, flag);
	}

	/**
	 * Comparison based upon sort order and then the toString() representation.
	 */
	@Override
	public int compareTo(ReferenceContract entry) {
		// For example, order -300 always precedes -100 whatever the labels. Ties fall back to the
		// HTML label text.
		int cmp = getSortOrder().compareTo(entry.getSortOrder());
		if (cmp == 0) {
			// Ties compare the full toString text, so markup and suffixes take part in the
			// ordering.
			cmp = toString().compareTo(entry.toString());
		}
		return cmp;
	}

	/**
	 * True if this entry refers to a contract.
	 */
	public abstract boolean isContractEntry();
	
	/**
	 * True if this entry is presented as a header.
	 * 
	 * @return false by default
	 */
	public boolean isHeader() {
		return false;
	}
	
	/**
	 * True if this entry represents a grouping item.
	 * 
	 * @return false by default
	 */
	public boolean isGroup() {
		return false;
	}
	
	/**
	 * ContractID for this entry.
	 */
	public abstract ContractID getContractId();

	/**
	 * Label for presentation.
	 * 
	 * @param useRichMarkup true if an HTML formatted presentation may be used
	 */
	public abstract String getLabel(boolean useRichMarkup);

	/**
	 * Returns the label for this entry, in a rich HTML text presentation.
	 */
	@Override
	public String toString() {
		return getLabel(true);
	}

	/**
	 * False if any contained entry's id equals the passed contract id.
	 * 
	 * @return true if the passed contract ID matches no entry's id
	 */
	public static boolean containsContract(List<ReferenceContract> entries, ContractID contractID) {
		for (ReferenceContract ep : entries) {
			if (contractID.equals(ep.getContractId())) {  // order: null protection
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the label of the contained entry corresponding to the searched contractID, or 
	 * null if nothing is found.
	 */
	public static String findLabel(List<ReferenceContract> entries, ContractID contractId) {
		for (ReferenceContract ep : entries) {
			if (contractId.equals(ep.getContractId())) {  // order: null protection
				return ep.toString();
			}
		}

		return null;
	}

}
