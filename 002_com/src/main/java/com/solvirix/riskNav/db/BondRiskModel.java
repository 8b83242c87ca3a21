/*
 * Keeps a portfolio's bond positions in step with risk-feed callbacks for resolution,
 * contract-risk, size and extended-attribute changes. It writes those changes to the database
 * through getDbAccess and posts Bond*Task refresh jobs to that access's dispatcher. In limited
 * mode the database writes and tasks are skipped, but positions are still added and issuers still
 * recorded. Issuers are recorded per account when positions resolve and dropped in
 * onPositionRemoved once the account and the portfolio store no longer reference them.
 * getIssuersFor and find read that bookkeeping to offer issuer filters, while most view and scan
 * hooks are empty or return fixed values.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.driver.PscanEnvAdapter.ScanType;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.WorstCaseVarCache;
import com.solvirix.riskNav.model.theoreticalprice.AggregatorExecutor;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.BondAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.util.IssuerItem;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.PlotSlicer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import riskfeed.api.AccountITF;
import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.EADSeqSet;
import riskfeed.api.IssuerITF;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

public class BondRiskModel extends ProductPortfolio {
    /**
     * Accounts of resolved positions, filled only in the non-limited branch of
     * onPositionsResolved; resetCaches and destroy empty it.
     */
    private final HashSet<Account> accounts = new HashSet<>();
    // the clearings in this portfolio
    private final Set<Clearing> clearings = EnumSet.noneOf(Clearing.class);
    /**
     * Every issuer seen on a registered position, keyed by issuer id; a later position with the
     * same id replaces the stored item. Only this map is wrapped as synchronized.
     */
    private final Map<String, IssuerItem> issuersById = Collections.synchronizedMap(new HashMap<>());
    /**
     * Issuer ids per account. onPositionRemoved drops an account's entry when its last id goes, so
     * a missing key, not an empty set, means the account has no issuers.
     */
    private final HashMap<Account, Set<String>> issuerIdsByAccount = new HashMap<>();
    private BondAggregationModel portfolioModel = null;

    public BondRiskModel(Portfolio parent, AggregatorExecutor agg_executor) {
        super(parent, TabCategory.Bond);
        // The aggregation model is bound to the owner here, and nothing shown in this class
        // replaces it; getAggregationModel and getPortfolioModel both hand out this instance.
        this.portfolioModel = new BondAggregationModel(getOwner(),  agg_executor);

    }

    /**
     * cleanup
     */
    @Override
    public void destroy() {
        // Parent cleanup runs first, then all four collections are emptied; the aggregation model
        // reference is kept.
        super.destroy();
        accounts.clear();
        clearings.clear();
        issuerIdsByAccount.clear();
        issuersById.clear();
    }

    @Override
    public boolean onContractRiskChanged(List<RiskPositionITF> routing) {
        LogWriter.Debug(this, "contract risk changed", routing.size());

        // Contract ids whose risk change hit an already resolved contract; this list decides both
        // the task queued in the finally block and the return value.
        ArrayList<ContractID> accounted = new ArrayList<>();
        try {
            for (RiskPositionITF riskPositionITF : routing) {
                ContractID conid = riskPositionITF.getContractRisk().getContractParameter().getConid();
                // Three cases per position: a resolved contract is updated, a contract whose risk
                // is resolved is cancelled, and anything else is only logged.
                boolean onAllAccounts = containsResolved(conid);

                if (onAllAccounts) {
                    if (!isLimitedMode()) {
                        this.getDbAccess().updatePosition(getOwner(), riskPositionITF, getOwner().getName(),
                                getOwner().includesEod(), getFlag(), getCurrencyRates());
                    }
                    // The id is counted even in limited mode, where nothing is written, so the
                    // method can still return true there.
                    accounted.add(conid);
                    continue;
                }

                if (isRiskResolved(conid)) {
                    onPositionCancelled(riskPositionITF);
                    continue;
                }

                LogWriter.Warn(this, "Contract Risk changed for special ConId, but it's not resolved...", conid.getConid());
                // Only an empty position on an unresolved contract is reported to the owner as
                // resolved; a non-empty one is just logged.
                if (riskPositionITF.isEmptyPosition()) {
                    getOwner().contractResolved(conid);
                }
            }
        } finally {
            // queued even when the loop above fails
            if (accounted.size() > 0) {
                if (!this.isLimitedMode()) {
                    // Database writes from the loop are flushed before any task is queued.
                    this.getDbAccess().flush(getOwner());
                    if (this.getOwner().isActive()) {
                        // Task choice: an active owner with fullRefresh gets BondAddTask, an
                        // active owner without it gets BondRemoveTask, and an inactive owner gets
                        // BondAddListTask, which carries just the accounted ids.
                        if (this.getOwner().fullRefresh) {
                            this.getDbAccess().getDispatcher()
                            .post(new BondAddTask(this));
                        } else {
                            this.getDbAccess().getDispatcher()
                            .post(new BondRemoveTask(this));
                        }
                    } else {
                        this.getDbAccess().getDispatcher()
                        .post(new BondAddListTask(this, accounted));
                    }
                }
            }
        }

        return accounted.size() > 0;
    }

    @Override
    public boolean onPositionsResolved(List<RiskPositionITF> routing) {
        LogWriter.Info(this, "resolved", routing.size());
        List<ContractID> newAccounts = new ArrayList<>();
        boolean isFromCache = false;
        Map<?, ?> primeCache = getContractNames();

        String name = getOwner().getName();


        if (this.isLimitedMode()) {
            for (RiskPositionITF position : routing) {
                // empty positions are dropped unless the owner is active
                if (!position.isNonEmptyPosition() && !getOwner().isActive()) {
                    getOwner().contractResolved(position.getContractRisk().getContractParameter().getConid());
                    continue;
                }
                ContractID contractID = position.getContractRisk().getContractParameter().getConid();
                // Positions that tryAddPosition rejects are skipped entirely, with no issuer
                // registered and no id counted.
                boolean isOnRequestedAccounts = tryAddPosition(ComboPositionKey.fromPosition(position));
                if (!isOnRequestedAccounts) {
                    continue;
                }
                this.registerIssuer(position);
                newAccounts.add(contractID);
                boolean validResolved = primeCache != null && primeCache.containsKey(contractID);
                if (validResolved) {
                    // there's some cached data for this contract
                    isFromCache = true;
                }
            }
            // Limited mode returns here, so neither the refresh task nor the aggregation model
            // refresh below runs for it.
            return newAccounts.size() > 0;
        } else {
            for (RiskPositionITF position : routing) {
                ContractID contractID = position.getContractRisk().getContractParameter().getConid();
                boolean isOnRequestedAccounts = tryAddPosition(ComboPositionKey.fromPosition(position));
                if (isOnRequestedAccounts) {
                    this.getDbAccess().addPosition(getOwner(), contractID, position, name,
                            getOwner().includesEod(), getFlag(), getCurrencyRates());
                    newAccounts.add(contractID);
                    // The clearing is derived from the name of the position's grandparent
                    // portfolio.
                    Clearing clearing = Clearing.getClearingFromPortfolioName(position.getParentPortfolio().getParentPortfolio().getPortfolioName());
                    this.clearings.add(clearing);

                    AccountITF acct = position.getAccount();
                    if (acct != null) {
                        // Positions without an account still count as added; only the account set
                        // skips them.
                        this.accounts.add(Account.of(acct));
                    }
                    this.registerIssuer(position);

                    boolean validResolved = primeCache != null && primeCache.containsKey(contractID);
                    if (validResolved) {
                        isFromCache = true;
                    }
                }

            }
        }

        // Refresh work happens once per batch, not per position, and only when at least one
        // position was added.
        if (newAccounts.size() > 0) {
            if (this.getDbAccess() != null) {
                this.getDbAccess().getDispatcher()
                .post(new BondRefreshAddTask(this));
            }

            this.getPortfolioModel().refresh();

            // The notifier is marked busy only when some added contract already had an entry in
            // the cache returned by getContractNames.
            if (isFromCache) {
                RiskNavContext notifier = this.getNotifier();
                if (notifier != null) {
                    notifier.setBusy(true);
                }
            }
        }

        return newAccounts.size() > 0;
    }

    // records the position's issuer per account, then tracks the position
    private void registerIssuer(RiskPositionITF position) {
        // The issuer comes from the contract's extended attributes; positions without one skip the
        // bookkeeping below.
        IssuerITF issuer = position.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.ISSUER);
        if (issuer != null) {
        	IssuerItem item = new IssuerItem(issuer);
            AccountITF pos_acct = position.getAccount();
            if (pos_acct != null) {
                // The issuer id goes into the account's set, which is created on first use; a
                // duplicate id in the set leaves it unchanged.
                this.issuerIdsByAccount.computeIfAbsent(Account.of(pos_acct),
                		BondRiskModel::newIssuerSet).add(item.getIssuerId());
            }
            this.issuersById.put(item.getIssuerId(), item);
        }

        // Runs for every registered position, whether or not it carries an issuer.
        onPositionResolved(position);
    }

    @Override
    public void onExtAttribsChanged(List<RiskPositionITF> routing, EADSeqSet attrs) {
        LogWriter.Debug(this, "pos.ext.attrib.changed", routing.size());
        // only conversion rate and realized/MTM P&L changes are handled
        boolean conversionRateChanged = attrs.hasEADOfName(RiskPositionDescriptors.CURRENCY_CONVERSION_RATE.getName());
        // Nine attributes are checked, the conversion rate and eight P&L ones; a batch with none
        // of them is ignored outright, without even firing the event.
        if (conversionRateChanged
                || attrs.hasEADOfName(RiskPositionDescriptors.PNL_REALIZED_MTD_BASE.getName())
                || attrs.hasEADOfName(RiskPositionDescriptors.PNL_REALIZED_YTD_BASE.getName())
                || attrs.hasEADOfName(RiskPositionDescriptors.PNL_REALIZED_MTD.getName())
                || attrs.hasEADOfName(RiskPositionDescriptors.PNL_REALIZED_YTD.getName())
                || attrs.hasEADOfName(RiskPositionDescriptors.PNL_MTM_MTD_BASE.getName())
                || attrs.hasEADOfName(RiskPositionDescriptors.PNL_MTM_YTD_BASE.getName())
                || attrs.hasEADOfName(RiskPositionDescriptors.PNL_MTM_MTD.getName())
                || attrs.hasEADOfName(RiskPositionDescriptors.PNL_MTM_YTD.getName())) {

            for (RiskPositionITF pos : routing) {
                ContractID conid = pos.getContractRisk().getContractParameter().getConid();
                boolean onAllAccounts = containsResolved(conid);

                if (onAllAccounts) {

                    // Only a conversion-rate change refreshes the contract in the aggregation
                    // model and rewrites the database row. A P&L-only change does nothing per
                    // position and just fires the event below.
                    if (conversionRateChanged)
                    {
                        LogWriter.Debug(this, "Resolved position's size changed", conid, pos.getPositionSize());
                        this.portfolioModel.refreshContract(conid);
                        if (!this.isLimitedMode()) {
                            getDbAccess().updatePosition(getOwner(), pos, getOwner().getName(), getOwner().includesEod(),
                                    getFlag(), getCurrencyRates());
                        }
                    }

                }
            }
            // The event fires once per batch when the batch is non-empty, even if no position in
            // it was resolved.
            if (routing.size() > 0)
                getOwner().fireEvent(PoEvent.CONTRACT_RISK_CHANGED, true);
        }
    }

    @Override
    public boolean onPositionSizeChanged(List<RiskPositionITF> routing) {
        LogWriter.Debug(this, "pos.size changed", routing.size());
        ArrayList<ContractID> newAccounts = new ArrayList<>();

        for (RiskPositionITF position : routing) {
            ContractID contractID = position.getContractRisk().getContractParameter().getConid();
            boolean onAllAccounts = containsResolved(contractID);

            if (onAllAccounts) {
                LogWriter.Debug(this, "Resolved position's size changed", contractID, position.getPositionSize());
                if (!this.isLimitedMode()) {
                    String posStatus = position.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS);
                    // With EOD excluded, a position whose status is "CLOSED" is removed from the
                    // database rather than updated. With EOD included, the same position is
                    // updated.
                    if (!getOwner().includesEod() && "CLOSED".equals(posStatus)) {
                        getDbAccess().removePosition(getOwner(), contractID, position, getOwner().getName(), getOwner().includesEod(), getFlag(), getCurrencyRates());
                    } else {
                        getDbAccess().updatePosition(getOwner(), position, getOwner().getName(), getOwner().includesEod(),
                                getFlag(), getCurrencyRates());
                    }
                }

                // The id is counted for every resolved position, including in limited mode, so the
                // method returns true even though no task is queued there.
                newAccounts.add(position.getContractRisk().getContractParameter().getConid());

                boolean isEod = DbUtils.isClosed(position);

                // A closed position is also dropped from the in-memory model, with a
                // POSITION_REMOVED event, but only when the owner excludes EOD.
                if (isEod) {
                    if (!getOwner().includesEod()) {
                        this.onPositionRemoved(position);
                        getOwner().fireEvent(PoEvent.POSITION_REMOVED, true);
                    }
                }
            }
            else if (isRiskResolved(contractID)) {
                // Unresolved contracts follow the same order as onContractRiskChanged: cancel if
                // the risk is resolved, otherwise report only empty positions as resolved.
                onPositionCancelled(position);
            }
            else if (position.isEmptyPosition()) {
                getOwner().contractResolved(contractID);
            }
            // Every position in the batch is refreshed, whichever branch above it took.
            this.refreshPosition(position);
        }

        if (newAccounts.size() > 0) {
            if (!this.isLimitedMode()) {
                // An active owner gets a general refresh task; an inactive owner gets a task that
                // carries just the counted ids.
                if (this.getOwner().isActive()) {
                    this.getDbAccess().getDispatcher()
                    .post(new BondRefreshRemoveTask(this));
                } else {
                    this.getDbAccess().getDispatcher()
                    .post(new BondRefreshListTask(this, newAccounts));
                }
            }
            return true;
        }

        return false;
    }

    // also drops the issuer bookkeeping of the position
    @Override
    protected void onPositionRemoved(RiskPositionITF position) {
        super.onPositionRemoved(position);
        IssuerITF posIssuer = position.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.ISSUER);
        // A position without an issuer gives a null id, so the set removal below has nothing to
        // match.
        String issuerId = posIssuer == null ? null : posIssuer.getIssuerId();
        Account account = Account.of(position.getAccount());

        // If the account still holds this issuer, both the account set and the global map are kept
        // as they are.
        if (this.hasIssuerForAccount(posIssuer, account)) {
            return;
        }

        Set<String> issuerIds = this.issuerIdsByAccount.get(account);
        if (issuerIds != null) {
            issuerIds.remove(issuerId);
            // Removing an emptied set keeps a missing key as the only sign that an account has no
            // issuers, as getIssuersFor expects.
            if (issuerIds.isEmpty()) {
            	this.issuerIdsByAccount.remove(account);
            }
        }

        // The global entry goes only when the portfolio store reports that no position references
        // the issuer any longer.
        if (getPortfolioStore().isUnreferenced(posIssuer)) {
            this.issuersById.remove(issuerId);
        }
    }

    private boolean hasIssuerForAccount(IssuerITF posIssuer, Account account) {
    	PortfolioStore miscFlags = getPortfolioStore();
        // The store's per-account check is consulted first; the key scan below runs only when that
        // check fails.
        boolean existsByAccount = miscFlags.hasIssuer(account, posIssuer);
        if (!existsByAccount) {
            Set<ComboPositionKey> positionKeys = newIssuerSet(miscFlags.getAccountOf(posIssuer));
            existsByAccount = positionKeys.stream().anyMatch(positionKey -> isOfAccount(account, positionKey));
        }
           return existsByAccount;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void updateContract(ContractID underlyingId, String key, List<RiskPositionITF> groups, Flag alarm) {
    }

    @Override
    public void clearModels() {
    }

    @Override
    public void resetCaches() {
        // Only accounts and clearings are reset; the issuer maps survive a cache reset and are
        // cleared only by destroy and by position removal.
        super.resetCaches();

        this.accounts.clear();
        this.clearings.clear();
    }

    public BondAggregationModel getPortfolioModel() {
        return portfolioModel;
    }

    public IssuerItem[] getIssuersFor(Account acct) {
        List<IssuerItem> issuerItems = new ArrayList<>();
        // IssuerItem.ALL is always included, so the result is never empty. Example: an account
        // mapped to ids {a, b}, where only a has a stored item, yields ALL and a's item.
        issuerItems.add(IssuerItem.ALL);
        if (acct.isAll()) {
            // The all-accounts view lists every stored issuer, regardless of which account it came
            // from.
            issuerItems.addAll(this.issuersById.values());

            IssuerItem[] result = issuerItems.toArray(new IssuerItem[issuerItems.size()]);
            // Arrays.sort uses IssuerItem's natural ordering, so ALL lands wherever that ordering
            // puts it.
            Arrays.sort(result);
            return result;
        }

        Set<String> issuerIds = this.issuerIdsByAccount.get(acct);
        if (issuerIds == null) {
            IssuerItem[] result = issuerItems.toArray(new IssuerItem[issuerItems.size()]);
            Arrays.sort(result);
            return result;
        }

        for (String issuerId : issuerIds) {
        	IssuerItem item = this.issuersById.get(issuerId);
            // Ids with no stored item are skipped rather than added as null.
            if (item != null) {
                issuerItems.add(item);
            }
        }

        IssuerItem[] result = issuerItems.toArray(new IssuerItem[issuerItems.size()]);
        Arrays.sort(result);
        return result;
    }

    @Override
    public String[] getCellValues(Account acct, Underlying model) {
        // Bonds expose a single cell, the total label, for every account and model.
        return new String[] { RiskNavConstants.totalLabel };
    }

    @Override
    public List<String> getCellLabels(Account acct, Underlying model) {
        // Delegates with onlyIntraday false; the filtered variant returns an empty list either
        // way.
        return this.getCellLabelsFiltered(acct, model, false);
    }

    @Override
    public List<String> getCellLabelsFiltered(Account acct, Underlying model, boolean onlyIntraday) {
        // Always a new empty list, whatever the account, model or onlyIntraday flag.
        return new ArrayList<String>(0);
    }

    public IssuerItem getIssuer(String issuerId) {
        return this.issuersById.get(issuerId);
    }

    /** The issuer of the id as the trade model's filter; all issuers for an unknown id. */
    public IssuerWrapper find(String issuerId) {
        // A null id returns before any lookup, so both null and unknown ids give
        // IssuerWrapper.ALL.
        IssuerItem item = issuerId == null ? null : getIssuer(issuerId);
        return item == null ? IssuerWrapper.ALL : new IssuerWrapper(item);
    }

    public boolean hasData() {
        // True once any position with an issuer has been registered; positions without an issuer
        // never make this true.
        return !this.issuersById.isEmpty();
    }

    public WorstCaseVarCache getAccountModel() {
		return null;
	}

    @Override
    public PlotSlicer getPlotSlicer() {
        return PlotSlicer.NO_OP;
    }

	public void resetScan() {
    }

	public void selectStrike(Double strike, ContractID conid, AccountScope account) {
    }

	public void runScan(ContractID underConid, String tradeDate,
			List<RiskPositionITF> pl_g, ScanType scanType) {
    }

	public void cancelScan() {
    }
    
	@Override
    public PriceScanListener getPriceScanListener() {
		// getAccountModel returns null, so this listener is null for bonds.
		return getAccountModel();
    }

	@Override
    public BaseAggregationModel getAggregationModel() {
		// Hands out the bond aggregation model through the base type.
		return getPortfolioModel();
    }

    private static boolean isOfAccount(Account account, ComboPositionKey comboPosKey) {
		// Matches through the account of the key's category.
		return comboPosKey.getCategory().getAccount().matchesAccount(account);
	}
    
    /**
     * Ignores its argument and always returns a new mutable HashSet. Being generic, it also serves
     * as the computeIfAbsent mapping function that creates per-account issuer sets.
     */
    private static <T> Set<T> newIssuerSet(Account account) {
		return new HashSet<>();
	}

}
