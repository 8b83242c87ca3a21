// Stand-in for the host's price-scan aggregation library (psagg): psagg.PositionHierarchy, the positions of a portfolio grouped under their underlyings.
// The root holds one node per generic ultimate underlying; each position sits in the node of its underlying.
// A position is known by its contract and combo (ComboConID): a contract can be held alone and inside combos.
package psagg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;

public class PositionHierarchy<P extends PositionIf> {

	public enum HierarchyAttribute { Synchronized }

	/** The portfolio the hierarchy is built from. */
	public class Portfolio {

		public String getName() {
			return portfolioName;
		}

		public List<P> getPositions() {
			return new ArrayList<>(positions.values());
		}
	}

	private final String portfolioName;
	private final ContractSourceIf contractSource;
	private final Set<HierarchyAttribute> attributes;
	private final Map<ComboConID, P> positions = new LinkedHashMap<>();
	private final Map<ContractID, PortfolioHierarchyTreeNode> nodes = new LinkedHashMap<>();
	private final PortfolioHierarchyTreeNode root;
	private final Portfolio portfolio = new Portfolio();

	public PositionHierarchy(String portfolioName, ContractSourceIf contractSource) {
		this(portfolioName, contractSource, Collections.<HierarchyAttribute>emptySet());
	}

	public PositionHierarchy(String portfolioName, ContractSourceIf contractSource, Set<HierarchyAttribute> attributes) {
		this.portfolioName = portfolioName;
		this.contractSource = contractSource;
		this.attributes = attributes.isEmpty() ? EnumSet.noneOf(HierarchyAttribute.class) : EnumSet.copyOf(attributes);
		this.root = new PortfolioHierarchyTreeNode(ContractID.INVALID_CONID, portfolioName);
	}

	public Portfolio portfolio() {
		return portfolio;
	}

	public ContractSourceIf getContractSource() {
		return contractSource;
	}

	public boolean hasAttribute(HierarchyAttribute attribute) {
		return attributes.contains(attribute);
	}

	public PortfolioHierarchyTreeNode getRoot() {
		return root;
	}

	public synchronized void addPosition(P position) {
		positions.put(position.getComboConid(), position);
		rebuild();
	}

	/** Replaces the position of the same contract and combo (adds it if new). */
	public synchronized void modifyPosition(P position) {
		addPosition(position);
	}

	public synchronized void removePosition(ComboConID position) {
		positions.remove(position);
		rebuild();
	}

	public synchronized boolean isEmpty() {
		return positions.isEmpty();
	}

	public synchronized Collection<P> getPositions() {
		return new ArrayList<>(positions.values());
	}

	/** The positions held in a contract itself (an underlying's options are not its positions). */
	public synchronized List<P> getPositions(ContractID conid) {
		List<P> result = new ArrayList<>();
		for (P p : positions.values()) {
			if (p.getConid().equals(conid)) result.add(p);
		}
		return result;
	}

	/** The positions in the node of an underlying, or the positions of the contract itself. */
	private synchronized List<P> subtreePositions(ContractID conid) {
		PortfolioHierarchyTreeNode node = nodes.get(conid);
		if (node == null) return getPositions(conid);
		List<P> result = new ArrayList<>();
		for (PositionIf p : node.getAllPositions()) result.add(positions.get(p.getComboConid()));
		return result;
	}

	/** The positions held in a contract itself (all of them, whatever combo they sit in). */
	public synchronized Stream<P> positions(ContractID conid) {
		List<P> result = new ArrayList<>();
		for (P p : positions.values()) {
			if (p.getConid().equals(conid)) result.add(p);
		}
		return result.stream();
	}

	/** Any position of a contract that passes the test, or null. */
	public synchronized P findAny(ContractID conid, Predicate<? super P> test) {
		for (P p : positions.values()) {
			if (p.getConid().equals(conid) && test.test(p)) return p;
		}
		return null;
	}

	/** Any position in the subtree of a contract (its node, or the contract's own position) that passes the test, or null. */
	public P findAnyInSubtree(ContractID conid, Predicate<? super P> test) {
		for (P p : subtreePositions(conid)) {
			if (test.test(p)) return p;
		}
		return null;
	}

	/** Hands each position of the subportfolio of a contract (its node, or the contract's own position) to the visitor. */
	public void visitSubportfolioPositions(ContractID conid, Consumer<? super P> visitor) {
		for (P p : subtreePositions(conid)) visitor.accept(p);
	}

	/** Removes the positions of a contract and, when it is an underlying, those of its node. */
	public synchronized void removePositions(ContractID conid) {
		PortfolioHierarchyTreeNode node = nodes.get(conid);
		if (node != null) {
			for (PositionIf p : node.getAllPositions()) positions.remove(p.getComboConid());
		}
		positions.values().removeIf(p -> p.getConid().equals(conid));
		rebuild();
	}

	public synchronized PortfolioHierarchyTreeNode getPrimNode(ContractID underlying) {
		return nodes.get(underlying);
	}

	public synchronized boolean hasAny(Predicate<? super P> test) {
		for (P p : positions.values()) {
			if (test.test(p)) return true;
		}
		return false;
	}

	public synchronized Set<ContractID> getAllHierachyConids() {
		Set<ContractID> all = new LinkedHashSet<>(nodes.keySet());
		for (P p : positions.values()) all.add(p.getConid());
		return all;
	}

	public synchronized Set<ContractID> getGenericUnderlyingConids() {
		return new LinkedHashSet<>(nodes.keySet());
	}

	public synchronized Set<ContractID> getUltimateUnderConids() {
		return getGenericUnderlyingConids();
	}

	public void visitGenericUnderlyingConids(Consumer<ContractID> visitor) {
		for (ContractID id : getGenericUnderlyingConids()) visitor.accept(id);
	}

	/** Whether a node holds a position whose value is not linear in its underlying (an option). */
	protected boolean hasPositionWithNonLinearPscan(PortfolioHierarchyTreeNode node) {
		for (PositionIf p : node.getAllPositions()) {
			if (p.getAssetType() != null && p.getAssetType().isDerivative() && !p.getConid().equals(node.getConid())) return true;
		}
		return false;
	}

	private void rebuild() {
		nodes.clear();
		root.getChildren().clear();
		for (P p : positions.values()) {
			ContractID under = underlyingOf(p.getConid());
			PortfolioHierarchyTreeNode node = nodes.get(under);
			if (node == null) {
				node = new PortfolioHierarchyTreeNode(under, portfolioName);
				nodes.put(under, node);
				root.getChildren().add(node);
			}
			node.getPositions().add(p);
		}
		root.setDirty(true);
	}

	private ContractID underlyingOf(ContractID conid) {
		ContractParameterIf cp = contractSource == null ? null : contractSource.getContractParam(conid);
		if (cp == null) return conid;
		ContractParameterIf ult = cp.getGenericUltimateUnderlying();
		if (ult != null && ult.getConid() != null) return ult.getConid();
		ContractID under = cp.getUnderlyingConid();
		return under == null || !under.isValid() ? conid : under;
	}
}
