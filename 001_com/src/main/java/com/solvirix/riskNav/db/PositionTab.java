/*
 * Tracks bond-category positions from risk-feed update batches, sending contracts that `isPending`
 * reports to database loads and dispatcher tasks, and other contracts into the `BondTpsModel` when
 * it has a model for them. Resolution in `canRemove` fills the account and clearing sets and two
 * issuer indexes: `issuersById` holds one wrapper per issuer id, and `issuerIdsByAccount` lists
 * the ids seen for each account. `onRemoved` prunes those indexes against the current
 * `IssuerFilter` selection, and `getIssuersForAccount` reads them back. When `isLimitedAccount()`
 * is true, database loads, updates and dispatcher tasks are skipped.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.VarCache;
import com.solvirix.riskNav.model.tps.BondTpsModel;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.PlotSlicerView;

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

/**
 * Tab data manager
 */
public class PositionTab extends ProductPortfolio {

  /** tps model of this tab */
  private BondTpsModel tpsModel = null;

  /** all accounts known to this tab based on position updates */
  private final HashSet<Account> accounts = new HashSet<>();
  /** all clearings known to this tab based on position updates */
  private final Set<Clearing> clearings = EnumSet.noneOf(Clearing.class);

  /**
   * all known issuers by issuer id<br>
   * filled from position updates
   */
  private final Map<String, IssuerWrapper> issuersById = Collections.synchronizedMap(new HashMap<>());

  /**
   * issuer ids for each account<br>
   * filled from position updates<br>
   */
  private final HashMap<Account, Set<String>> issuerIdsByAccount = new HashMap<>();

  /**
   * Constructor.
   *
   * @param parent  parent
   */
  public PositionTab(Portfolio parent) {
    super(parent, TabCategory.Bond);
    // The model is built from the context reached through the parent passed to `super`, so it must
    // be created after that call; `clearState` shuts it down.
    tpsModel = new BondTpsModel(getContext());
  }

  /**
   * For each position: a pending contract is queued for a database load (not for limited accounts)
   * and collected; otherwise it is added to the model if one exists, or its contract is cleared
   * when the position is empty. Returns true when at least one pending contract was seen.
   */
  @Override
  public boolean isSupported(List<RiskPositionITF> list) {
    LogWriter.Debug(this, "contract risk changed", list.size());
    List<ContractID> pendingToSubscribe = new ArrayList<>();
    boolean hasNew;
    // The `finally` block still posts tasks for contracts collected before an exception stopped
    // the loop.
    try {
      for (RiskPositionITF rpitf : list) {
        ContractID conid = rpitf.getContractRisk().getContractParameter().getConid();
        hasNew = isPending(conid);
        if (hasNew) {
          if (!isLimitedAccount()) {
            getDbAccess().loadPendingPosition(getContext(), conid, rpitf, getContext().getSdbKey(), getContext().isShowClosed(), getQueryStart(), getQueryEnd());
          }
          pendingToSubscribe.add(conid);
        } else {
          hasNew = hasModelFor(conid);
          if (hasNew) {
            addModelPosition(rpitf);
          } else {
            LogWriter.Warn(this, "Contract Risk changed for special ConId, but it's not resolved...", conid.getConid());
            hasNew = rpitf.isEmptyPosition();
            if (hasNew) {
              getContext().clearContract(conid);
            }
          }
        }
      }

    } finally {
      if (pendingToSubscribe.size() > 0) {
        if (!isLimitedAccount()) {
          // Flush runs before any task is posted. When started, `autoSubscribe` chooses between a
          // subscribe and an unsubscribe task; before start, a list task carries exactly the
          // collected contract ids.
          getDbAccess().flush(getContext());
          if (getContext().isStarted()) {
            if (getContext().autoSubscribe) {
              getDbAccess().getDispatcher().post(new SubscribeTask(this));
            } else {
              getDbAccess().getDispatcher().post(new UnsubscribeTask(this));
            }
          } else {
            getDbAccess().getDispatcher().post(new SubscribeListTask(this, pendingToSubscribe));
          }
        }
      }
    }
    return pendingToSubscribe.size() > 0;
  }

  /**
   * Resolves positions by removing their combo key from the unresolved set; only positions whose
   * removal succeeds are registered and counted. The limited branch returns at its end, so it
   * never posts a `PauseTask`, starts the model or sets the loading flag.
   */
  @Override
  public boolean canRemove(List<RiskPositionITF> list) {
    LogWriter.Info(this, "resolved", list.size());
    List<ContractID> pendingToUnsubscribe = new ArrayList<>();
    boolean hasLabel = false;
    Map<?, ?> labelAsMap = getLabels();
    String sdbKey = getContext().getSdbKey();
    if (isLimitedAccount()) {
      for (RiskPositionITF rpitf : list) {
        // Before the context starts, a limited account releases the contracts of empty positions
        // without trying to resolve them.
        if (!rpitf.isNonEmptyPosition() && !getContext().isStarted()) {
          releaseContract(rpitf.getContractRisk().getContractParameter().getConid());
          continue;
        }
        ContractID conid = rpitf.getContractRisk().getContractParameter().getConid();
        boolean hasNew = tryRemoveResolved(ComboPositionKey.fromPosition(rpitf));
        if (hasNew) {
          registerIssuer(rpitf);
          pendingToUnsubscribe.add(conid);
          if (labelAsMap != null && labelAsMap.containsKey(conid)) {
            hasLabel = true;
          }
        }
      }
      return pendingToUnsubscribe.size() > 0;

    } else {
      for (RiskPositionITF rpitf : list) {

        ContractID conid = rpitf.getContractRisk().getContractParameter().getConid();
        boolean hasNew = tryRemoveResolved(ComboPositionKey.fromPosition(rpitf));
        if (hasNew) {
          getDbAccess().loadResolvedPosition(getContext(), conid, rpitf, sdbKey, getContext().isShowClosed(), getQueryStart(), getQueryEnd());
          pendingToUnsubscribe.add(conid);
          // The clearing comes from the name of the position's grandparent portfolio; the
          // `EnumSet` keeps each clearing once.
          clearings.add(Clearing.getClearingFromPortfolioName(rpitf.getParentPortfolio().getParentPortfolio().getPortfolioName()));

          AccountITF account = rpitf.getAccount();
          if (account != null) {
            accounts.add(Account.of(account));
          }
          registerIssuer(rpitf);
          if (labelAsMap != null && labelAsMap.containsKey(conid)) {
            hasLabel = true;
          }
        }
      }

    }
    if (pendingToUnsubscribe.size() > 0) {
      // The `PauseTask` is posted only when database access exists, but the model is started
      // either way.
      if (getDbAccess() != null) {
        getDbAccess().getDispatcher().post(new PauseTask(this));
      }
      getModel().start();
      // The loading flag is set only if at least one resolved contract has a label entry.
      if (hasLabel) {
        RiskNavContext settings = getSettings();
        if (settings != null) {
          settings.setLoading(true);
        }
      }
    }
    return pendingToUnsubscribe.size() > 0;
  }

  /**
   * The issuer comes from the contract's extended attributes. Putting it into `issuersById`
   * replaces any earlier wrapper with the same id. `onResolved` runs even when the contract has no
   * issuer.
   */
  private void registerIssuer(RiskPositionITF rpitf) {
    IssuerITF issuerItf = (IssuerITF) rpitf.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.ISSUER);
    if (issuerItf != null) {
      IssuerWrapper issuerWrapper = new IssuerWrapper(issuerItf);

      AccountITF account = rpitf.getAccount();
      if (account != null) {
        Set<String> set = issuerIdsByAccount.computeIfAbsent(Account.of(account), PositionTab::newIssuerIdSet);
        set.add(issuerWrapper.getIssuerId());
      }
      issuersById.put(issuerWrapper.getIssuerId(), issuerWrapper);
    }
    onResolved(rpitf);
  }

  /**
   * Factory for `computeIfAbsent`; it ignores the account so each account gets its own empty set.
   */
  private static Set<String> newIssuerIdSet(Account __) {
    return new HashSet<>();
  }

  @Override
  public void applyPositions(List<RiskPositionITF> list, EADSeqSet set) {
    // Acts only if the change set names the currency conversion rate or any of the eight realized
    // or mark-to-market PnL attributes.
    LogWriter.Debug(this, "pos.ext.attrib.changed", list.size());
    boolean exRate = false;
    boolean pnl = false;
    exRate = set.hasEADOfName(RiskPositionDescriptors.CURRENCY_CONVERSION_RATE.getName());
    pnl = set.hasEADOfName(RiskPositionDescriptors.PNL_REALIZED_MTD_BASE.getName()) ||
      set.hasEADOfName(RiskPositionDescriptors.PNL_REALIZED_YTD_BASE.getName()) ||
      set.hasEADOfName(RiskPositionDescriptors.PNL_REALIZED_MTD.getName()) ||
      set.hasEADOfName(RiskPositionDescriptors.PNL_REALIZED_YTD.getName()) ||
      set.hasEADOfName(RiskPositionDescriptors.PNL_MTM_MTD_BASE.getName()) ||
      set.hasEADOfName(RiskPositionDescriptors.PNL_MTM_YTD_BASE.getName()) ||
      set.hasEADOfName(RiskPositionDescriptors.PNL_MTM_MTD.getName()) ||
      set.hasEADOfName(RiskPositionDescriptors.PNL_MTM_YTD.getName());
    if (exRate || pnl) {
      boolean hasNew;
      for (RiskPositionITF rpitf : list) {
        ContractID conid = rpitf.getContractRisk().getContractParameter().getConid();
        hasNew = isPending(conid);
        // Per-contract work needs both a pending contract and a rate change. A change set with
        // only PnL attributes refreshes no contract.
        if (hasNew) {
          hasNew = exRate;
          if (hasNew) {
            LogWriter.Debug(this, "Resolved position's size changed", conid, rpitf.getPositionSize());
            tpsModel.refreshContract(conid);
            if (!isLimitedAccount()) {
              getDbAccess().updatePosition(getContext(), rpitf, getContext().getSdbKey(), getContext().isShowClosed(), getQueryStart(), getQueryEnd());
            }
          }
        }
      }
      // The event fires for any non-empty list once the attribute check passed, even if no
      // contract was refreshed.
      if (list.size() > 0) {
        getContext().fireEvent(PortfolioListenerIf.PoEvent.CONTRACT_RISK_CHANGED, true);
      }
    }
  }

  /**
   * Handles size changes: pending contracts are written to the database (not for limited accounts)
   * and collected, and other contracts go to the model or are cleared when empty.
   * `onEmptyPosition` runs for every position. Returns true whenever a pending contract was seen,
   * limited or not.
   */
  @Override
  public boolean isEligible(List<RiskPositionITF> list) {
    LogWriter.Debug(this, "pos.size changed", list.size());
    boolean needsReCalc;
    List<ContractID> pendingToUnsubscribe = new ArrayList<>();
    for (RiskPositionITF rpitf : list) {
      ContractID conid = rpitf.getContractRisk().getContractParameter().getConid();
      needsReCalc = isPending(conid);
      if (needsReCalc) {
        LogWriter.Debug(this, "Resolved position's size changed", conid, rpitf.getPositionSize());
        if (!isLimitedAccount()) {
          String posStatus = (String) rpitf.getExtendedAttribute(RiskPositionDescriptors.POSITION_STATUS);
          // With closed positions hidden, status "CLOSED" closes the row; with them shown, even a
          // closed position is updated.
          if (getContext().isShowClosed() == false && "CLOSED".equals(posStatus)) {
            getDbAccess().closePosition(rpitf, getContext().getSdbKey(), conid, getTabCategory());
          } else {
            getDbAccess().updatePosition(getContext(), rpitf, getContext().getSdbKey(), getContext().isShowClosed(), getQueryStart(), getQueryEnd());
          }
        }
        pendingToUnsubscribe.add(rpitf.getContractRisk().getContractParameter().getConid());
        needsReCalc = DbUtils.shouldRemove(rpitf);
        if (needsReCalc) {
          // Removal is reported only while closed positions are hidden, so with them shown a
          // removable position stays.
          if (!getContext().isShowClosed()) {
            onRemoved(rpitf);
            getContext().fireEvent(PortfolioListenerIf.PoEvent.POSITION_REMOVED, true);
          }
        }
      } else {
        needsReCalc = hasModelFor(conid);
        if (needsReCalc) {
          addModelPosition(rpitf);
        } else {
          needsReCalc = rpitf.isEmptyPosition();
          if (needsReCalc) {
            getContext().clearContract(conid);
          }
        }
      }
      onEmptyPosition(rpitf);
    }

    // Started contexts get a general refresh task; before start, a remove-list task carries the
    // collected ids.
    if (pendingToUnsubscribe.size() > 0) {
      if (!isLimitedAccount()) {
        if (getContext().isStarted()) {
          getDbAccess().getDispatcher().post(new RefreshTask(this));
        } else {
          getDbAccess().getDispatcher().post(new RemoveListTask(this, pendingToUnsubscribe));
        }
      }
      return true;
    }

    return false;
  }

  @Override
  protected void onRemoved(RiskPositionITF pi) {
    // Issuer bookkeeping runs after the base removal, so the selection checks below see the state
    // after that call.
    super.onRemoved(pi);
    IssuerITF issuer = (IssuerITF) pi.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.ISSUER);
    String issuerId = issuer == null ? null : issuer.getIssuerId();
    Account acct = Account.of(pi.getAccount());
    // If the selection still links this issuer to the account, both indexes stay unchanged.
    if (isIssuerInAccount(issuer, acct)) {
      return;
    }
    Set<String> issuerIds = issuerIdsByAccount.get(acct);
    if (issuerIds != null) {
      issuerIds.remove(issuerId);
      // Empty id sets are dropped so `getIssuersForAccount` treats the account as having no
      // issuers.
      if (issuerIds.isEmpty()) {
        issuerIdsByAccount.remove(acct);
      }
    }
    IssuerFilter selection = getSelection();
    // The global entry is removed only when the selection reports the issuer unused, so other
    // accounts keep their wrapper.
    if (!selection.isUnused(issuer)) {
      return;
    }
    issuersById.remove(issuerId);
  }

  /**
   * First asks the selection directly; only if that is false does it scan the issuer's positions
   * for one whose group account selection includes the account.
   */
  private boolean isIssuerInAccount(IssuerITF issuer, Account acct) {
    IssuerFilter selection = getSelection();
    boolean inAccount = selection.hasIssuer(acct, issuer);
    if (!inAccount) {
      for (ComboPositionKey posKey : unwrap(selection.getPositions(issuer))) {
        if (matchesAccount(acct, posKey)) {
          return true;
        }
      }
    }
    return inAccount;
  }

  private static boolean matchesAccount(Account acct, ComboPositionKey cpk) {
    return cpk.getGroup().getAccountSelection().includes(acct);
  }

  @Override
  public void refreshView() {
  }

  @Override
  public void clearState() {
    // `accounts` and `clearings` are cleared, but `issuersById` and `issuerIdsByAccount` are kept.
    super.clearState();
    accounts.clear();
    clearings.clear();
    tpsModel.shutdown();
  }

  @Override
  public void saveValue(Double value, ContractID conid, AccountScope pk) {
  }

  @Override
  public void updateTag(ContractID conid, String tag, List<RiskPositionITF> needsRebuild, EmptyCheck emptyCheck) {
  }

  @Override
  public void rebuild() {
  }

  @Override
  public void clearCaches() {
    // Same clearing as `clearState`, but the model is not shut down.
    super.clearCaches();
    accounts.clear();
    clearings.clear();
  }

  @Override
  public VarCache getPlotModel() {
    return null;
  }

  @Override
  public BondTpsModel getModel() {
    return tpsModel;
  }

  /**
   * @param account account to list the issuers for
   * @return sorted issuers known for the account, including {@link IssuerWrapper#ALL}
   */
  public IssuerWrapper[] getIssuersForAccount(Account account) {
    List<IssuerWrapper> ret = new ArrayList<>();

    ret.add(IssuerWrapper.ALL);
    // The all-account lists every known issuer.
    if (account.isAll()) {
      ret.addAll(issuersById.values());
      IssuerWrapper[] issuers = ret.toArray(new IssuerWrapper[ret.size()]);
      Arrays.sort(issuers);
      return issuers;
    }
    Set<String> issuerIds = issuerIdsByAccount.get(account);
    // An account with no recorded ids gets only `ALL`.
    if (issuerIds == null) {
      IssuerWrapper[] issuers = ret.toArray(new IssuerWrapper[ret.size()]);
      Arrays.sort(issuers);
      return issuers;

    }
    for (String issuerId: issuerIds) {
      IssuerWrapper issuer = issuersById.get(issuerId);
      // Ids whose wrapper has left `issuersById` are skipped; for ids {A, B} where B was removed,
      // the result is `ALL` and A, sorted.
      if (issuer != null) {
        ret.add(issuer);
      }
    }
    IssuerWrapper[] issuers = ret.toArray(new IssuerWrapper[ret.size()]);
    Arrays.sort(issuers);
    return issuers;
  }

  @Override
  public String[] getCells(Account acct, Underlying und) {
    // The tab reports a single cell holding the total caption.
    return new String[] { RiskNavConstants.totalCaption };
  }

  @Override
  public List<String> getLines(Account acct, Underlying und) {
    return getLinesFiltered(acct, und, false);
  }

  @Override
  public List<String> getLinesFiltered(Account acct, Underlying und, boolean filtered) {
    // Returns a new empty list whatever the filter flag.
    return new ArrayList<String>(0);
  }

  /**
   * Returns null for an id never registered or already removed.
   */
  public IssuerWrapper getIssuer(String issuerId) {
    return issuersById.get(issuerId);
  }

  @Override
  public PlotSlicerView getPlotSlicer() {
    return PlotSlicerView.DEFAULT;
  }
}
