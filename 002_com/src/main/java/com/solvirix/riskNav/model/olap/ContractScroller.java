package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotMatrix;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyAxis;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyPosition;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.mondrian.SchemaProcessor.BondCountry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ji18n.LanguageIf;
import ji18n.RiskNavLanguage;

import riskfeed.api.IndustryGroup;

/**
 * Scrolls the pivot table to contracts and rows.
 */
class ContractScroller {
	
	/**
	 * Attempt count at which scrolls stop drilling down or probing for the cash row and instead
	 * reload the report query once before a last scroll.
	 */
	private static final int SCROLL_THRESHOLD = 2;

	private OlapModel host;
	
	public ContractScroller(OlapModel host) {
		this.host = host;
	}

	/** 
	 * @param row the contract ID of the row in the pivot table
	 * @param level the number of attempts made so far
	 * @return a scroll task for the given row
	 */
	public Runnable scrollTask(Integer row, int level) {
		// The task checks the grid's edit state when it runs, not now, so a scroll queued earlier
		// cannot interrupt an edit started meanwhile.
		return new RowScrollTask(this, row, level);
	}
	
	/**
	 * @param contractId the contract to which to scroll
	 * @param level the number of attempts made so far
	 * @return a scroll task for the given contract
	 */
	public Runnable buildContractScroll(final ContractID contractId, final int level) {
		// When the host does not hold the contract yet, the scroll also selects its size cell
		final boolean lightWeight = !hasContract(contractId);

		// lightWeight is computed once here, so a later retry through scrollToContract recomputes
		// it against the host's contracts at that time.
		return createContractScroll(contractId, level, lightWeight);
	}

	/**
	 * Scrolls at once if the contract row is known, otherwise schedules a scroll in the EDT.
	 * @param selectionIds the contracts to select
	 * @param contractId the contract on which to perform the scroll
	 * @param level the number of attempts made so far
	 */
	public void scrollToContract(final List<ContractID> selectionIds, final ContractID contractId, final int level) {
		final Runnable scroll;
		// A row already on the axis is scrolled synchronously; only missing rows go through the
		// posted retry path.
		if (hasRow(contractId.getConid())) {
			buildContractScroll(contractId, level).run();
			return;
		}

		// Levels 0 and 1 try a drill-down first; from level 2 on the report is reloaded instead,
		// which bounds the number of expansions attempted.
		if (level < SCROLL_THRESHOLD) {
			scroll = new DrillDownTask(this, selectionIds, contractId, level);
		} else {
			final Report report = report();
			if (report == null) {
				// No report means there is nothing to reload, so the retry chain ends here without
				// a scroll.
				LogWriter.Warn(this, new Object[] {"Cannot scroll to contract in special report", contractId});
				return;
			}
			// The reload is requested before the scroll is posted, so the scroll runs after the
			// reload request in EDT order.
			report.reloadQuery(true);
			scroll = buildContractScroll(contractId, level);
		}

		// Action performed in EDT
		post(scroll);
	}

	/**
	 * Selects the given contracts in the grid.
	 * @param contracts the set of contracts to be selected
	 */
	public void scrollToContracts(final List<ContractID> contracts) {
		final Runnable task;
		// Member lookup happens when the task runs, so it sees the pivot state at that moment
		// rather than now.
		task = new ContractsScrollTask(this, contracts);
		post(task);
	}
	
	/**
	 * Creates an action to scroll to the contract node for the position.
	 */
	private Runnable createContractScroll(final ContractID contractId, final int level, final boolean applyNow) {
		return new ContractScrollTask(this, contractId, level, applyNow);
	}

	/**
	 * @param conId the contract ID of the tree node in the row axis
	 * @return whether the contract is in the row axis at present
	 */
	private boolean hasRow(final Integer conId) {
		final boolean result;
		// Messages.rowOf is taken to return -1 for a contract absent from the row axis; any other
		// value counts as present.
		result = memberIndex(conId) > -1;
		return result;
	}
	
	/**
	 * @param contractId the contract to find on the row axis
	 * @return the row number of the contract, or -1 if it is not in the row axis
	 */
	private int rowOf(final ContractID contractId) {
		return memberIndex(contractId.getConid());
	}

	/**
	 * @param conId the contract ID of the tree node to find
	 * @return the row of the contract in the row axis
	 */
	private int memberIndex(final int conId) {
		final PivotModel model;
		int result;
		model = pivotTable().getPivotModel();
		result = Messages.rowOf(model, conId);
		return result;
	}

	/**
	 * Scrolls the grid to the row of the contract, retrying through a new scroll when the row is not
	 * there yet.
	 */
	private void applyContractScroll(final ContractID contractId, final int level, final boolean lightWeight) {
		final PivotTable pivotTable;
		final int row;
		AssetType assetType;
		boolean selectInGrid;
		row = rowOf(contractId);
		// A missing row re-enters scrollToContract with level + 1; since that path stops retrying
		// once level exceeds SCROLL_THRESHOLD, the chain ends after a few attempts.
		if (row == -1) {
			if (level <= SCROLL_THRESHOLD) {
				scrollToContract(Collections.<ContractID>emptyList(), contractId, level + 1);
			}
			return;
		}
		pivotTable = pivotTable();
		pivotTable.scrollToRow(row);
		assetType = null;
		TpsContract contract;
		contract = lookupContract(contractId);
		if (contract != null) {
			assetType = contract.getAssetType();
		}

		selectInGrid = false;
		if (lightWeight) {
			// Options and futures are never given the size-cell selection; a contract whose asset
			// type stays null still is.
			selectInGrid = assetType != AssetType.OPT && assetType != AssetType.FUT;
		}

		if (selectInGrid) {
			final String property = "[Measures].[Size]";
			final String term;
			// The double closing bracket is part of the term passed to selectCell and is kept as
			// it stands.
			term = "[All Expiry]]";
			pivotTable.selectCell(property, row, term);
		}
	}

	private void scrollRow(final Integer conId, final int level) {
		final int row;
		row = memberIndex(conId);
		if (row == -1) {
			// Same bound as applyContractScroll: at most SCROLL_THRESHOLD + 1 retries before
			// giving up silently.
			if (level <= SCROLL_THRESHOLD) {
				scrollToRowLater(conId, level + 1);
			}
			return;
		}

		pivotTable().scrollToRow(row);
	}

	/**
	 * Scrolls to the row at once if it is known, otherwise schedules a scroll in the EDT.
	 * @param conId the contract noted by the row ID
	 * @param retry the number of times this method has been attempted (used to avoid an
	 * infinite loop)
	 */
	public void scrollToRowLater(final Integer conId, final int retry) {
		final Runnable scroll;

		if (hasRow(conId)) {
			scrollTask(conId, retry).run();
			return;
		}

		if (retry < SCROLL_THRESHOLD) {
			scroll = new CashRowScrollTask(this, conId, retry);
		} else {
			final Report report = report();
			// As in scrollToContract, a missing report only logs a warning.
			if (report == null) {
				LogWriter.Warn(this, new Object[] {"Cannot scroll to contract in special report", conId});
				return;
			}
			report.reloadQuery(true);
			scroll = scrollTask(conId, retry);
		}

		// Action performed in EDT
		post(scroll);
	}

	private TpsContract lookupContract(final ContractID conId) {
		final TpsRegistry registry;
		final Report report;
		TpsContract contract;
		registry = Messages.getTpsRegistry();

		contract = null;
		// Without a registry or a report, or when the registry has no entry for the portfolio, a fresh
		// contract is created, so the result is never null unless createContract returns null.
		if (registry != null) {
			report = report();
			if (report != null) {
				contract = registry.getContract(conId, report.getPortfolioName());
			}
		}

		if (contract == null) {
			contract = TpsRegistry.createContract(conId);
		}
		return contract;
	}

	private int rowIndexOf(final TpsContract contract) {
		int result;

		result = -1;
		if (contract == null) {
			return result;
		}

		final ContractID conId;
		// Derivatives are located by their underlying's row, since that is the node they sit under
		// on the axis.
		if (contract.isDerivative()) {
			conId = contract.getUnderlyingConid();
		} else {
			conId = contract.getConid();
		}

		final String structure;
		structure = memberKey(contract, conId);
		if (structure == null) {
			return result;
		}

		// Lookup order: the bracketed key first, then "[symbol]", then the category member path;
		// the first non -1 hit wins.
		result = findMemberRow(structure);
		if (result == -1) {
			result = findMemberRow("[" + contract.getSymbol() + "]");
		}

		if (result == -1) {
			final String[] members;
			members = memberPath(contract, conId);
			result = findMemberRow(members);
		}
		return result;
	}

	private String memberKey(final TpsContract contract, final ContractID cid) {
		final TabCategory category;
		String conId;
		String result;
		category = tabCategory();
		if (category == TabCategory.Bond) {
			// Bond rows are keyed by issuer; a bond without bond info cannot be located, and
			// rowIndexOf then returns -1.
			if (contract.getBondInfo() == null) {
				result = null;
			} else {
				result = bracket(contract.getBondInfo().getIssuerId());
			}
		} else {
			conId = cid.toString();
			result = bracket(conId);
		}
		return result;
	}

	private String bracket(String s) {
		String result;
		result = "[" + s + "]";
		return result;
	}

	private String[] memberPath(final TpsContract innerContract, final ContractID cid) {
		final TabCategory category = tabCategory();

		String[] result;

		switch (category) {
		case Bond:
			result = bondMemberPath(innerContract, cid);
			break;
		case Commodity:
		{
			final String commodity;
			String exchange;

			commodity = innerContract.getCommodity();
			// Commodity rows are keyed by the commodity name itself.
			exchange = commodity;
			exchange = bracket(exchange);
			result = new String[] { exchange };
		}
		break;
		case MoneyMarket:
		{
			final String currency;
			currency = innerContract.getCurrency().toString();
			result = new String[] { bracket(currency) };
			break;
		}
		case Forex:
		{
			final String pair;
			pair = bracket(cid.toString());
			result = new String[] { pair };
			break;
		}
		default:
			result = new String[] { bracket(industrySector(innerContract, cid)) };
			break;
		}
		return result;
	}

	private String[] bondMemberPath(final TpsContract contract, final ContractID conId) {
		final BondCountry country;
		final String portName;
		final List<String> members;
		portName = report().getPortfolioName();
		country = SchemaProcessor.getBondCountry(portName);
		// Empty or null parts are dropped, so e.g. a bond with no category yields a two-element
		// path [sector], [country].
		final String[] fields = new String[] {
				industrySector(contract, conId),
				contract.getBondCategory(),
				contract.getCountryName(country),
		};

		members = new ArrayList<String>(fields.length);
		for (final String field: fields) {
			if (field == null || field.isEmpty()) {
				continue;
			}

			members.add(bracket(field));
		}
		return members.toArray(new String[members.size()]);
	}

	private String industrySector(TpsContract innerContract, ContractID cid) {
		IndustryGroup group;

		group = industryGroupOf(innerContract);
		if (group == null) {
			// Falls back to the registry contract when no override group exists; that lookup
			// creates a contract when none is registered.
			innerContract = lookupContract(cid);
			group = innerContract.getIndustryGroup();
		}

		if (group == null) {
			final String noIndustry;
			final LanguageIf language;
			language = RiskNavLanguage.getInstance();
			// Contracts with no industry group land in the translated "no industry" member.
			noIndustry = language.translate("RiskNav.NoIndustrySector");
			return noIndustry;
		}
		return group.getSector();
	}

	private IndustryGroup industryGroupOf(final TpsContract contract) {
		IndustryGroup result;
		final Map<ContractID, List<IndustryGroup>> overrides;
		result = null;

		overrides = Messages.getTpsConstruction().getReferenceData().getIndustryGroups();

		// Only the first group listed for a contract is used.
		if (!overrides.containsKey(contract.getConid())) {
			return result;
		}

		result = overrides.get(contract.getConid()).get(0);

		return result;
	}

	private int findMemberRow(final String... path) {
		final MyResult result;
		MyAxis member;
		int item;
		result = pivotTable().getResult();

		if (result == null || result.getAxes() == null) {
			return -1;
		}

		// the row axis is the second axis of the result
		if (result.getAxes().size() < 2) {
			return -1;
		}
		// Axis 1 holds the rows; axis 0 holds the columns.
		member = result.getAxes().get(1);

		final List<MyPosition> positions;
		positions = member.getPositions();

		for (item = 0; item < positions.size(); ++item) {
			final MyPosition position = positions
					.get(item);
			for (final MyMember check: position.getMembers()) {
				boolean isMatch;
				isMatch = false;
				
				for (final String name: path) {
					// Matching is by suffix of the unique name, so "[X]" also matches any member
					// whose name ends in "[X]"; the first matching position wins.
					isMatch = check.getUniqueName().endsWith(name);
					
					if (isMatch) {
						break;
					}
				}
				
				if (isMatch) {
					return item;
				}
			}
		}
		return -1;
	}

	private List<ContractMember> membersFor(final List<ContractID> selectionIds) {
		int dimensionIndex;
		final PivotModel model;
		List<ContractMember> result;
		result = new ArrayList<>(selectionIds.size());

		model = pivotTable().getPivotModel();
		final PivotMatrix matrix;
		matrix = model.getMatrix();
		// A missing dimension column yields -1, and memberFor then returns null for every
		// contract.
		dimensionIndex = matrix.columnOf(RiskNavConstants.contractsDimensionName);

		for (final ContractID contractId : selectionIds) {
			final ContractMember member;
			member = memberFor(matrix, dimensionIndex, contractId);
			if (member == null) {
				// Unresolved contracts are logged and skipped, so the result may be shorter than
				// the input.
				LogWriter.Warn(this, new Object[] {"Couldn't find member for conid " + contractId});
				continue;
			}

			result.add(member);
		}
		return result;
	}

	private ContractMember memberFor(final PivotMatrix matrix, int dimensionIndex, final ContractID contractId) {
		final TpsContract tpsContract;
		tpsContract = lookupContract(contractId);
		final int row;
		row = rowIndexOf(tpsContract);
		if (dimensionIndex <= -1) {
			return null;
		}
		
		if (row > -1) {
			final Object contents;
			contents = matrix.getValueAt(row, dimensionIndex);
			if (!(contents instanceof MyMember)) {
				return null;
			}

			final MyMember member;
			final ContractMember result;
			member = (MyMember) contents;
			result = new ContractMember(member, row, contractId);
			return result;
		}

		return null;
	}

	private static List<ContractID> toContractIds(List<ContractMember> members) {
		final List<ContractID> result = new ArrayList<>(members.size());
		for (ContractMember curr: members) {
			result.add(curr.getContractId());
		}
		return result;
	}
	
	//
	// utility overrides
	//	
	private PivotTable pivotTable() {		
		return host.getPivotTable();
	}

	private Report report() {		
		return host.getReport();
	}

	private TabCategory tabCategory() {		
		return host.getTabCategory();
	}

	private void runLater(Runnable task, long delay) {
		host.postDelayed(task, delay);
	}
	
	private void post(Runnable task) {
		host.post(task);
	}

	private void selectContracts(List<ContractID> selectionIds) {		
		// Copied into a set, so duplicate ids collapse.
		host.setSelectedContracts(new HashSet<>(selectionIds));
	}

	private boolean hasContract(ContractID contractId) {		
		return host.containsContract(contractId);
	}

	//
	// accessors for the scroll tasks
	//
	static PivotTable pivotOf(ContractScroller scroller) {
		return scroller.pivotTable();
	}

	static void scrollRowOf(ContractScroller scroller, Integer conId, int level) {
		scroller.scrollRow(conId, level);
	}

	static List<ContractMember> membersOf(ContractScroller scroller, List<ContractID> selectionIds) {
		return scroller.membersFor(selectionIds);
	}

	static List<ContractID> contractIdsOf(List<ContractMember> members) {
		return toContractIds(members);
	}

	static void applySelection(ContractScroller scroller, List<ContractID> selectionIds) {
		scroller.selectContracts(selectionIds);
	}

	static void scrollContractOf(ContractScroller scroller, ContractID contractId, int level, boolean lightWeight) {
		scroller.applyContractScroll(contractId, level, lightWeight);
	}

	static void runLaterOf(ContractScroller scroller, Runnable task, long delay) {
		scroller.runLater(task, delay);
	}

	static Runnable contractScrollOf(ContractScroller scroller, ContractID contractId, int level, boolean applyNow) {
		return scroller.createContractScroll(contractId, level, applyNow);
	}
}
