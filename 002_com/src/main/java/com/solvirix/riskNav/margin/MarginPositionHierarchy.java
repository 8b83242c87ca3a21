package com.solvirix.riskNav.margin;

import psagg.ContractSourceIf;
import psagg.PortfolioHierarchyTreeNode;
import psagg.PositionHierarchy;
import psagg.PositionIf;

class MarginPositionHierarchy extends PositionHierarchy<PositionIf> {

	final ClassGroupMargin owner;

	/**
	 * Constructor
	 *
	 * @param owner    owning class group margin
	 * @param source   source of the data held in the tree
	 * @param contract contract source
	 */
	MarginPositionHierarchy(ClassGroupMargin owner,String source, ContractSourceIf contract) {
		super(source, contract);
		this.owner = owner;
	}

	/**
	 * @return all portfolio position are non linear whether options or not
	 */
	@Override
	protected boolean hasPositionWithNonLinearPscan(PortfolioHierarchyTreeNode portfolioTreeNode) {
		// Every position is reported as having a non-linear price scan, whatever its instrument
		// type.
		return true;
	}

}
