/*
 * Keeps the per-category position state of one portfolio tab. It tracks which combo position keys
 * are resolving (held in labels with their contract labels), pending, resolved, failed or empty,
 * along with a risk model and an issuer filter. Event handlers such as resolve, onResolved,
 * onResolveFailed, onCannotResolve, onEmptyPosition and onRemoved move keys between these sets.
 * For accounts that are not limited and have database access, moves into and out of resolved are
 * queued as database tasks instead of being applied at once. Query methods read the sets and a
 * global contract lookup to answer view questions, and parent lookups walk the owning portfolio
 * chain, going through clearing portfolios for OSA.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.PositionRecord;
import com.solvirix.riskNav.db.rdbms.ContractEntry;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.AuditEntry;
import com.solvirix.riskNav.model.IssuerCriteria;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.RiskModel;
import com.solvirix.riskNav.model.TagRow;
import com.solvirix.riskNav.model.alarm.AlarmCriteria;
import com.solvirix.riskNav.model.alarm.AlarmMonitor;
import com.solvirix.riskNav.model.tps.ComboPosition;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.tps.ExpirySelection;
import com.solvirix.riskNav.model.tps.PlotModel;
import com.solvirix.riskNav.model.tps.PositionTableModel;
import com.solvirix.riskNav.model.tps.ScanException;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.Lookups;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.PlotSlicer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import riskenv.IaTraderIf.Pos;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.EADSeqSet;
import riskfeed.api.RiskPositionITF;

/**
 * Subclasses supply the table, plot and slicer models and decide which positions they support,
 * apply or may remove; this base owns the key sets that all of them share.
 */
public abstract class ProductPortfolio implements TabDataSource
{
  /**
   * Fixed at construction; used as the key when saving values and records, when finding the same
   * tab in a parent portfolio, and when comparing against the portfolio's strategy category.
   */
  private final TabCategory category;
  /**  the portfolio which created this portfolio */
  private Portfolio										portfolio;

  /**  portfolio model for a given product type supported by portfolio */
  private RiskModel                      riskModel = null;

  /**
   * key is combo position with account
   * value is the label of the contract
   */
  private ComboKeyMap<String> labels = null;

  /**
   *  A set of resolving items which failed and won't resolve.
   */
  private ComboPositionSet failed = null;

  /**
   *  A set of grouped items which resolved.
   */
  private ComboPositionSet resolved = null;
  /**
   * Keys waiting to resolve: tryRemoveResolved adds a key here when it does not drop it, and the
   * key leaves on an in-memory resolve or on removal.
   */
  private ComboPositionSet pending = null;
  /**
   * Keys whose position reported empty; their getKeys view feeds the tag, column, alarm-row and
   * row queries, and isLoading stays true while this set is non-empty.
   */
  private ComboPositionSet emptyPositions = null;
  
  
  /**
   *  Source of the currency rates used when converting position values
   */
  private CurrencyRates callback = new CurrencyRateSource( this );

  /**
   * Both getSelection and getView return this single filter, so selection and view share one
   * state.
   */
  private final IssuerFilter tagStore;
  
  /**
   * 
   * @param up the portfolio which created this portfolio
   * @param category 
   */
  public ProductPortfolio(Portfolio up, TabCategory category)
  {
    this.category = category;
    this.portfolio = up;
    // The parent is dereferenced here, so up must be non-null when the object is built.
    riskModel = new RiskModel( up.getModelConfig() );
    this.labels = new ComboKeyMap<>();
    this.resolved = new ComboPositionSet();
    this.pending = new ComboPositionSet();
    this.failed = new ComboPositionSet();
    
    tagStore = new IssuerFilter( this );
    
    this.emptyPositions = new ComboPositionSet();
  }
  
  @Override
  public abstract PositionTableModel getModel();
  
  @Override
  public abstract PlotModel getPlotModel();
  
  @Override
  public abstract PlotSlicer getPlotSlicer();

  public abstract void refreshView();
  
  abstract public boolean isSupported(List<RiskPositionITF> positions );
  
  abstract public boolean canRemove(List<RiskPositionITF> positions );
  
  abstract public void applyPositions(List<RiskPositionITF> positions, EADSeqSet eadSeqs);
  
  abstract public boolean isEligible(List<RiskPositionITF> positions);
  
  abstract public void updateTag(ContractID conid, String newTag, List<RiskPositionITF> clickedPositions, AlarmController alarmController);
  
  abstract public void rebuild( );
  
  @Override
  public TabCategory getTabCategory()
  {
    return category;
  }
 
/**
 * 
 * @return portfolio which owns this instance 
 */
  @Override
  public Portfolio getContext()
  {
    return portfolio;
  }
  
  /**
   * Asks the owning portfolio's own alarm controller, not the main-portfolio one that
   * getAlarmController picks for OSA.
   */
  public boolean hasModel() {
    return portfolio.getAlarmController().hasModel();
  }
  
  public boolean isLimitedAccount() {
    return portfolio.isLimited();
  }
  
  /**
   * A detached tab, whose portfolio was nulled by clearState, reports trading as enabled.
   */
  public boolean isTradingEnabled( )
  {
    return portfolio == null || portfolio.isTradingEnabled();
  }

  public RiskDatabase getDbAccess()
  {
    return portfolio.getDbAccess();
  }
  
  protected Portfolio getParentPortfolio2() {
    return portfolio.getUpperPortfolio();
  }
  
  @Override
  public boolean isActive() {
    // True only for OsaPortfolio instances, whatever their state.
    return this instanceof OsaPortfolio;
  }

  @Override
  public IssuerFilter getSelection()
  {
    return tagStore;
  }
  
  @Override
  public IssuerView getView()
  {
    return tagStore;
  }

  Set<ComboPositionKey> getModelsFor( Set<ContractID> conids ) 
  {
    // Only keys recorded as empty are searched, so contracts with non-empty positions give no
    // keys.
    return emptyPositions.getKeysFor( conids );
  }
  
  /** 
   * Removes all resolved items and labels and detaches from the portfolio
   */
  public void clearState()
  {
      riskModel.clear();
      resolved.clear();
      pending.clear();
      failed.clear();
      labels.clear();
      emptyPositions.clear();
      
      if( tagStore != null ) tagStore.reset();
      // After this, methods that dereference portfolio or getContext(), such as getDbAccess and
      // toString, throw NullPointerException; isTradingEnabled, isEnabled and getAlarmController
      // handle the null.
      portfolio = null;
      context = null;
  }

/**
 * Clears local caches
 */
  public void clearCaches() {
    // Same clearing as clearState, but portfolio and context stay attached, so the tab can be
    // filled again.
    riskModel.clear();
    resolved.clear();
    pending.clear();
    failed.clear();
    labels.clear();
    emptyPositions.clear();
    tagStore.reset();
  }
  
  /**
   * Shared singleton cache manager; only clearState nulls it.
   */
  protected RiskCacheManager context = RiskCacheManager.getInstance();

  /**
   * Drops the key from all sets when its account covers all and the tag store accepts it, otherwise marks it pending.
   * @param modelPositionKey 
   * @return true when the key was marked pending
   */
  protected boolean tryRemoveResolved(ComboPositionKey modelPositionKey)
  {
    AccountKey accountKey = modelPositionKey.getAccountKey();
    // Only keys whose account scope covers all can be dropped. For example, a key with a narrower
    // scope skips the block, is added to pending and the method returns true.
    boolean resolveOnly = accountKey.getScope().isAll();
    if( resolveOnly ){
      
      boolean accepted = tagStore.accept( modelPositionKey.getCurrency(), accountKey.getAccount(), accountKey.getTag() );
      // When the tag store rejects the currency, account and tag, the key is also kept and marked
      // pending.
      if( accepted ){
        
        /**
         * remove resolving tag first
         */
        labels.removeLabel( modelPositionKey );
        
        pending.remove( modelPositionKey );
        
        resolved.remove( modelPositionKey );
        failed.remove( modelPositionKey );
        
        emptyPositions.remove( modelPositionKey );

        // A dropped key has left every set, so it is not reported as pending.
        return false;
      }
    }
    pending.add( modelPositionKey );
    return true;
  }
  
  
  protected void onResolved(RiskPositionITF position){
    ComboPositionKey modelPositionKey = ComboPositionKey.of( position );
    AccountKey accountKey = modelPositionKey.getAccountKey();
    
    // A null label means the key was never marked resolving through resolve().
    String label = labels.removeLabel( modelPositionKey );
    
    // The warning is skipped for keys already resolved and while the portfolio is OSA, reloading
    // or importing, since positions can then arrive without a prior resolve.
    if( label == null && !resolved.contains(modelPositionKey) && !getContext().isOsa() && !getContext().isReloading() && !getContext().isImporting() ){
      LogWriter.Warn( this, "Resolved position wasn't notified before as resolving", modelPositionKey );
    }
    
    // Limited accounts, and any without database access, update the sets in memory right away.
    // Other accounts queue an AddPositionTask on the database queue, so resolved changes later,
    // and pending is not cleared here.
    if (isLimitedAccount() || getDbAccess() == null ) {
      pending.remove( modelPositionKey );
      resolved.add( modelPositionKey );
    }
    else {
      getDbAccess().getQueue().submit( new AddPositionTask( this, modelPositionKey ) );
    }
    
    // Failed is cleared on both paths, so a late resolve undoes an earlier failure.
    failed.remove( modelPositionKey );

    tagStore.update( position );
    
    boolean isEmpty = position.isEmptyPosition();
    if( isEmpty ){
      // Empty positions are recorded whatever the account scope; a non-empty position is not
      // removed from the set here.
      emptyPositions.add( modelPositionKey );
    }

    // A key with a narrower scope supersedes its compact form. The compact key is flushed from
    // labels, pending, failed and empty, and from resolved through the same limited-or-database
    // split as above.
    if( !accountKey.getScope().isAll() ){
      ComboPositionKey compactTab = modelPositionKey.getCompactKey();
      if( labels.removeLabel( compactTab ) != null ){
        LogWriter.Info( this, "Model tag arrived, flushed resolving position without model", modelPositionKey );
      }
      pending.remove( compactTab );
      failed.remove(compactTab);
      emptyPositions.remove( compactTab );

      // When the tag store held a duplicate under the compact account key, the table is
      // invalidated and a PositionRecord for that account key is saved. saveRecord needs database
      // access, hence the check.
      if( tagStore.remove( modelPositionKey.getConid(), compactTab.getAccountKey() ) ){
        LogWriter.Info( this, "Model tag arrived, flush duplicated versions without model", modelPositionKey );
        PositionTableModel model = getModel();
        if( model != null ) model.invalidate();
        if( getDbAccess() != null ){
          
          saveRecord(
            new PositionRecord( 
              PositionUtils.getRecordId( position ), 
              getContext().getName(),
              0, 
              compactTab.getAccountKey()
              )
            );
        }
      }
          
      if( isLimitedAccount() || getDbAccess() == null ) {
        resolved.remove( compactTab );
      }
      else {
        getDbAccess().getQueue().submit( new RemovePositionTask( this, compactTab ) );
      }
    }
  }

  protected void onEmptyPosition(RiskPositionITF position )
  {
    tagStore.update( position );
    ComboPositionKey positionKey = ComboPositionKey.of( position ); 
    
    boolean isEmpty = position.isEmptyPosition();
    if( isEmpty )
    {
      // A resolve-only empty position is taken out of the empty set rather than added, so it does
      // not count toward isLoading or the tag rows.
      boolean resolveOnly = PositionUtils.isResolveOnly( position );

      if( !resolveOnly )
      {
        emptyPositions.add( positionKey );
      }
      else
      {
        emptyPositions.remove( positionKey );
      }

      // The alarm controller gets an audit entry for this account and currency, and only when the
      // position is empty.
      AuditEntry audit = new AuditEntry( positionKey.getAccountKey().getAccount().account(), positionKey.getCurrency() );
      Portfolio owner = this.getContext();
      // The owner can be null after clearState, in which case no alarm update is sent.
      if( owner != null ) {
        owner.getAlarmController().update(
          audit,
          false
        );
      }

    }
    else
    {
      // A position that is no longer empty leaves the empty set.
      emptyPositions.remove( positionKey );
    }
  }
  
  /**
   * Removes all records from caches relevant to the position
   * @param position 
   */
  protected void onRemoved(RiskPositionITF position)
  {
    ComboPositionKey modelPositionKey = ComboPositionKey.of( position );
    
    emptyPositions.remove( modelPositionKey );
    
    resolved.remove( modelPositionKey );
    pending.remove( modelPositionKey );
    // Labels and failed are left as they are; forgetLabel clears labels by contract id.
    tagStore.remove( modelPositionKey.getConid(), modelPositionKey.getAccountKey() );
    
    // getContext() is dereferenced, so this must not run after clearState.
    AlarmMonitor alarmController = getContext().getAlarmMonitor();
    
    // Without an alarm monitor the caches are still cleared, but no removal is reported.
    if( alarmController == null ) return;
    alarmController.positionRemoved( this, modelPositionKey );
  }
  
  /**
   * Removes from labels
   * @param conid 
   */
  protected void forgetLabel( ContractID conid )
  {
    labels.remove( conid );
  }
  
  @Override
  public boolean isComboSelected( ComboConID comboConID )
  {
    // Matches any resolved key for the combo contract, whatever its account.
    return resolved.contains( comboConID );
  }

  @Override
  public boolean isPinned( ContractID conid )
  {
    // A contract counts as pinned once any of its keys is resolved.
    return resolved.contains( conid );
  }

  public boolean isPending( ContractID conid )
  {
    // True once a contract is either resolved or waiting in pending.
    return resolved.contains( conid ) || pending.contains( conid );
  }

  @Override
  public boolean isReady() {
    return !resolved.isEmpty();
  }
  
  @Override
  public boolean isSelectable() {
    // Counts resolving labels not marked failed. For example, 3 labels with 1 failed gives 2 > 0,
    // so true; 2 labels with 2 failed gives false.
    return labels.size() - failed.size() > 0;
  }
  
  public boolean hasPendingItems() {
    return pending.size() > 0;
  }

  @Override
  public int getResolvedCount()
  {
    // The number of resolved keys.
    return resolved.size();
  }
  
  /**
   * Contract ids of the resolved positions
   * @return 
   */
  public Set<ContractID> getResolvedIds()
  {
    // Both getLabels and isVisible iterate over these ids.
    return resolved.getContractIds();
  }
  
  @Override
  public int getFailedCount() {
    // The number of failed keys.
    return failed.size();
  }
  
  @Override
  public int getColumnCount() {
    return riskModel.getColumnCount();
  }

  public RiskModel getRiskModel() {
    return riskModel;
  }

  public boolean hasModelFor( ContractID conid ) {
    return riskModel.hasModel( conid );
  }

  @Override
  public Map<ContractID, String> getDescriptions() {
    return riskModel.getDescriptions();
  }

  @Override
  public Map<ContractID, String> getTooltips() {
    return labels.getLabels();
  }

  /**
   * Label of a resolving contract
   * @param conid
   * @return 
   */
  public String getLabel3(ContractID conid) {
    return labels.getLabel( conid );
  }

  public boolean isResolving(ContractID conid)
  {
    // True from resolve() until onResolved or tryRemoveResolved removes the label, or forgetLabel
    // drops it; a failed resolve keeps it.
    return labels.contains( conid );
  }
  
  /**
   * Puts initial items to the labels
   * @param itemsToResolve 
   */
  public void resolve(List<RiskPositionITF> itemsToResolve) {
    LogWriter.Info( this, getTabCategory(), "resolving", itemsToResolve.size() );
    // Each position's key is mapped to its contract label, so a repeated key keeps the last label.
    for( RiskPositionITF rp : itemsToResolve) {
      ContractParameterITF contractParameterIF = rp.getContractRisk().getContractParameter();
      ComboPositionKey k = ComboPositionKey.of( rp );
      labels.putLabel( k, contractParameterIF.getLabel() );
    }
 
    // Settings are marked dirty only for a non-empty list, and only if a settings object exists.
    if( itemsToResolve.size() > 0 ) {
      RiskNavContext settings = getSettings();
      if( settings != null ) settings.setDirty(true);
    }
  }
  
  
  /**
   * Process this event if it’s item has been already added to resolving items, otherwise ignore it.
   * Moves resolving items to the failing items list.
   *
   * @param failed
   */
  public void onResolveFailed(HashMap<ContractID, String> failed) {
    LogWriter.Debug(this, "resolve failed", failed.size());

    // Keys are copied first because the loop removes entries from the map. The caller's map is
    // changed: on return it holds only contract ids that were neither resolving nor resolved.
    ContractID[] keySetArray = failed.keySet().toArray(new ContractID[0]);

    for (ContractID conid : keySetArray) {
      String reason = failed.get(conid);
      if (labels.contains(conid)) {
        LogWriter.Info(this, "Resolve failed, it remains on the resolving list...", conid, reason);
        // Every resolving key for the contract goes into failed while its label stays, so
        // isResolving remains true and isSelectable counts it as failed.
        this.failed.addAll(labels.keysOf(conid));
        failed.remove(conid);

      } else  if (resolved.contains(conid)) {
        LogWriter.Warn(this, "Ignored pos.failed event as it's already resolved", conid, reason);
        failed.remove(conid);
      }
    }
  }
  
/**
 * 
 * @param unresolved positions which cannot be resolved
 */
  public void onCannotResolve( List<RiskPositionITF> unresolved)
  {
    for (RiskPositionITF position : unresolved ){
      ContractID conid = position.getContractRisk().getContractParameter().getConid();
      // A resolving position's value goes into the risk model; a resolved one only logs a warning;
      // any other is ignored.
      boolean isResolving = labels.contains( conid );
      
      if( isResolving ) {
        addModelPosition( position );
      }
      else if ( resolved.contains(conid ) ) {
        LogWriter.Warn( this, "Ignored pos.cannot resolve event as it's already resolved", conid, position.getContractRisk().getContractParameter().getLabel() );
      }
    }

    if( unresolved.size() > 0 ) {
      RiskNavContext settings = getSettings();
      if( settings != null ) settings.setDirty(true);
    }
  }
    
/**
 * Selects the leaves of the given contracts in the model and, when the tag store asks for it, in the OSA parent's model
 * @param conIDs
 */
  @Override
  public void setSelection(Set<ContractID> conIDs) {
    Set<ContractID> leaves = new HashSet<>();
    // Each contract id expands to its leaf contracts through the tag store.
    for( ContractID conid : conIDs ) leaves.addAll(tagStore.getLeaves(conid));
    
    PositionTableModel model = null;
    // The OSA parent's model also takes the selection, but only when the tag store asks for it and
    // such a parent exists.
    if( tagStore.hasOsaSelection() ) {
      TabDataSource osaParent = this.getOsaParent();
      if( osaParent != null ) model = osaParent.getModel();
    }
    for( ContractID conid : leaves ) {
      // This tab's model is fetched on every pass and must be non-null; only the OSA parent's
      // model is refreshed, and only if any leaf was selected.
      this.getModel().select( conid );
      if( model != null ) 
        model.select( conid );
    }
    if( model != null && leaves.size() > 0 ) model.refresh();
  }
  
  protected void addModelPosition( RiskPositionITF rp ) {

    AccountKey modelAccountKey = PositionUtils.getAccountKey( rp );
    ContractID conid = rp.getContractRisk().getContractParameter().getConid();
    
    String label = rp.getContractRisk().getContractParameter().getLabel();
      
    Double currValue = rp.getPositionRisk().getValue().doubleValue();

    // Uses the currency-rate source bound to this tab.
    Double baseRate = PositionUtils.getBaseRate( rp, getCallback() ); // null when no rate is known
    
    // The value is converted only when a rate is known and differs from 1. For example, a rate of
    // 1 or null leaves the position value unchanged.
    if( baseRate != null && baseRate != 1 ) currValue = ContractEntry.convert( baseRate, currValue );
   
    ContractParameterITF xAtt = rp.getContractRisk().getContractParameter();
    // Only derivatives get an expiry, taken from the last-trading-date attribute and mapped to the
    // model's expiry; other contracts pass null.
    Expiry modelExpiry = xAtt.isDerivative() ? ExpirySelection.toModelExpiry( (Expiry) xAtt.getExtendedAttribute(ContractParameterDescriptors.LAST_TRADING_DATE) ) : null;
    riskModel.add( modelAccountKey, conid, modelExpiry, label, rp.getPositionSize(), currValue );
  }
  
  public void saveValue(Double value, ContractID conid, AccountKey modelAccountKey) {
    RiskDatabase rdbs = getDbAccess();
    // Without database access the value is silently not saved.
    if( rdbs == null ) return;
    rdbs.saveValue( getContext(), value, conid, getContext().getName(), modelAccountKey, getTabCategory() );
  }
  
  public void saveRecord(PositionRecord rec) {
    // Database access is not checked here, so callers must make sure getDbAccess() is non-null, as
    // onResolved does.
    getDbAccess().getQueue().save( rec, getTabCategory() );
  }

  public RiskNavContext getSettings()
  {
    // An OSA portfolio shares the main portfolio's settings.
    return this.portfolio.isOsa() ?
            this.portfolio.getMainPortfolio().getSettings() : 
            this.portfolio.getSettings();
  }
  
  @Override
  public String toString() 
  { 
    // RG counts resolving labels, FD failed keys and RD resolved keys; getContext() must be
    // non-null.
    return "PP[" 
      + getTabCategory() 
      + " RG" // resolving
      + labels.size() 
      + "; FD" // failed 
      + failed.size()
      + "; RD" // resolved 
      + resolved.size()
      + " |"
      + getContext().getName()
      + (getContext().isLimited() ? "/limited" : "")
      + "]" ; 
  }

  @Override
  public Map<ContractID, String> getLabels() {
    Portfolio po = getContext();
    // Gives no labels for a detached tab, while trading is enabled, or for an OSA portfolio that
    // has children.
    if( po == null || po.isTradingEnabled() || ( po.isOsa() && po.getChildCount() > 0 ) ) return null;
    Map<ContractID, String> map = new HashMap<>();
    ContractLookup lookup = Lookups.getContractLookup();
    boolean isOsa = getContext().isOsa();
    boolean hiddenOsa = getContext().isOsaHidden();
    String hna = isOsa ? getContext().getName() : null;
    // Only resolved contracts that the tag store selects are considered.
    for( ContractID conid : resolved.getContractIds() ) {
      if( !isSelected(conid) ) continue;
      ContractPosition cp = null;
      // A missing lookup or a ScanException skips the contract.
      try { cp = lookup == null ? null : lookup.find( hna, getContext().getName(), conid ); }
      catch (ScanException ex) { } // a contract which cannot be looked up gets no label
      if( cp == null ) continue;
      // In OSA, the collapsed flag decides which hidden rule applies; outside OSA only
      // isHiddenOutsideOsa counts.
      if( isOsa ) {
        if( hiddenOsa ? cp.isHiddenInCollapsedOsa() : cp.isHiddenInOsa() ) continue;
      }
      else if( cp.isHiddenOutsideOsa() ) continue;
      map.put(cp.getConid(), cp.getLabel());
    }
    // An empty result is returned as null, not as an empty map.
    return map.size() > 0 ? map : null;    
  }

  @Override
  public boolean isVisible( ContractID conid )
  {
    Portfolio po = getContext();
    ContractLookup lookup = Lookups.getContractLookup();
    if( lookup == null || po == null || po.isTradingEnabled() )
      return false;
    boolean isOsa = po.isOsa();
    boolean hiddenOsa = po.isOsaHidden();
    String hnaName = isOsa ? po.getName() : null;
    // A null or invalid conid puts no constraint on the HNA contract, so any visible selected
    // resolved contract makes the result true.
    boolean validConid = conid != null && !ContractID.INVALID_CONID.equals( conid );

    for( ContractID cid : resolved.getContractIds() ) {
      if( !isSelected(cid) ) continue;
      ContractPosition cp = null;
      try{ cp = lookup.find(hnaName, po.getName(), cid); } 
      catch (ScanException ex) { LogWriter.Debug(this, ex ); }
      if( cp == null ) continue;
      // With a valid conid, only positions whose HNA contract equals it are checked.
      if( validConid && !cp.getHnaContract().equals(conid) ) continue;

      // The hiding rules match getLabels, but the method returns at the first contract that passes
      // them.
      if( !isOsa ){
        if( cp.isHiddenOutsideOsa() ) continue;
        return true;
      }

      if( hiddenOsa ? cp.isHiddenInCollapsedOsa() : cp.isHiddenInOsa() ) continue;
      return true;
    }
    return false;
  }

  @Override
  public boolean isSelected( ContractID conid )
  {
    return tagStore.isSelected( conid );
  }
  
  /**
   * Tells whether any tag of the contract is expanded
   * @param conid
   * @return 
   */
  @Override
  public boolean isExpanded( ContractID conid )
  {
    // An empty tag set gives false.
    Set<ComboPosition> tags = tagStore.getTags( conid );
    for( ComboPosition tag : tags ){
      if( ComboPosition.isExpanded( tag ) ) return true;
    }
    return false;
  }

  
  /**
   * Returns the data source of the same category in the parent portfolio
   */
  @Override
  public TabDataSource getParent() {
    Portfolio po = getContext();
    if( po == null ) return null;
    // The result is null for a detached tab or a portfolio with no parent.
    Portfolio up = po.hasParent() ? po.getParent() : null;
    return findParent( up );
  }
  
  
  /**
   * Returns the data source of the same category in the OSA parent portfolio
   */
  public TabDataSource getOsaParent(){
    Portfolio po = getContext();
    // Unlike getParent, this dereferences getContext() without a null check.
    Portfolio up = po.hasOsaParent() ? po.getOsaParent() : null;
    return findParent( up );
  }
  
  private TabDataSource findParent(Portfolio up){
    if( up == null ) return null;
    // A non-OSA tab simply takes the same category from the parent. An OSA tab goes through the
    // parent's OSA portfolio, then the clearing portfolio for its own OSA type, and uses that
    // portfolio's tab of the same category.
    if( getContext().isOsa() ){
      OsaPortfolio osaParent = up.getProductPortfolios().getOsa(getTabCategory());
      if( osaParent == null ){
        // The warning is logged only when trading is disabled on both sides.
        if (!up.isTradingEnabled() && !isTradingEnabled() )
          LogWriter.Warn( "ProductPortfolioSupportsOsa: null.", getContext().getName(), this,  "Category: " + getTabCategory(), "po: " + up, new Exception("Stack trace"));
        return null;
      }
      OsaType osaClearingvalue = getContext().getOsaType();
      if( osaClearingvalue != null ){
        up = osaParent.getClearingPortfolio( osaClearingvalue );
        if( up == null ) return null;
        return up.getProductPortfolios().get(getTabCategory());
      }
      // An OSA portfolio without an OSA type has no parent tab.
      return null;
    }
    TabDataSource ct = up.getProductPortfolios().get(getTabCategory());
    return ct;
  }
  
  @Override
  public boolean isRunning() {
    // Without database access the tab never reports running.
    return getDbAccess() == null ? false : getDbAccess().isRunning( getContext().getName(), getTabCategory() );
  }

  @Override
  public List<Pos> getPositions() {
    // Without database access an empty list is returned instead of null.
    return getDbAccess() == null ? new ArrayList<Pos>(0) : getDbAccess().getPositions( getContext().getName(), getTabCategory());
  }
  
  public boolean isEmptyContract( ContractID conid ) {
    return emptyPositions.contains( conid );
  }

  @Override
  public boolean isLoading()
  {
    // True while any empty-position key is recorded.
    return !emptyPositions.isEmpty();
  }
  
  public boolean matchesAlarm( AlarmCriteria alarmCriteria )
  {
    boolean match = false;
    ContractLookup lookup = Lookups.getContractLookup();
    if (lookup != null)
    {
      // A key matches when the criteria accept its contract with the risk for its currency and the
      // account filter accepts its account key; it stops at the first match. Without a contract
      // lookup the result is false.
      match = emptyPositions.stream().
              filter( cpk -> ProductPortfolio.matchesTagWithRisk( alarmCriteria, lookup, cpk) ).
              anyMatch( cpk -> ProductPortfolio.matchesTag( alarmCriteria, cpk ) );
    }
    return match;
  }

  public String[] getTagArray()
  {
    Set<ComboPositionKey> cpks = emptyPositions.getKeys(); 
    // Tag names, column names and rows are all built from the empty-position keys only.
    List<String> tags = tagStore.getTagNames( cpks );
    return tags.toArray( new String[0] );
    
  }

  @Override
  public List<String> getColumnNames()
  {
    Set<ComboPositionKey> cpks = emptyPositions.getKeys(); 
    List<String> tags = tagStore.getColumnNames( cpks );
    return tags;
    
  }
  
  public TagRow[] getAlarmArray()
  {
    Set<ComboPositionKey> cpks = emptyPositions.getKeys();
    List<TagRow> rows = tagStore.getAlarmRows( cpks );
    return rows.toArray( new TagRow[0]);
  }

  /**
   * Returns tag rows for the given criteria
   * @param issuerCriteria
   * @return 
   */
  @Override
  public List<TagRow> getRows( IssuerCriteria issuerCriteria )
  {
    Set<ComboPositionKey> cpks = emptyPositions.getKeys();
    
    List<TagRow> rows = tagStore.getRows( issuerCriteria, cpks );
    return rows;
  }
  
  @Override
  public boolean isEnabled()
  {
    RiskNavConstants.TabCategory strategyCategoryValue = portfolio == null ? null : portfolio.getStrategyCategory();
    boolean match = this.isCurrentCategory();
    // Any tab is enabled while the strategy category is PnL or MarginSensitivity; otherwise only
    // the tab whose category matches is.
    if( !match ) match = RiskNavConstants.TabCategory.PnL.equals( strategyCategoryValue );
    if( !match ) match = RiskNavConstants.TabCategory.MarginSensitivity.equals( strategyCategoryValue );

    return match; 
  }

  public boolean isCurrentCategory()
  {
    RiskNavConstants.TabCategory category = portfolio == null ? null : portfolio.getStrategyCategory();
    // A null strategy category, for example on a detached tab, gives false.
    boolean match = this.getTabCategory().equals( category );
    return match;
  }
  
  protected  AlarmController getAlarmController() {
    // OSA portfolios use the main portfolio's controller; null when detached or when the main
    // portfolio is missing.
    return portfolio == null ? 
      null : 
      (portfolio.isOsa() ? 
        (portfolio.getMainPortfolio() == null ? null : portfolio.getMainPortfolio().getAlarmController()) : 
        portfolio.getAlarmController());
  }
 
  protected  CurrencyRates getCallback() {
    return callback;
  }
  
  private static boolean matchesTag(AlarmCriteria alarmCriteria, ComboPositionKey cpk)
  {
    AccountKey accountKey = cpk.getAccountKey();
    // Only the account key is checked; the contract and currency are checked by
    // matchesTagWithRisk.
    return alarmCriteria.getAccountFilter().accepts( accountKey );
  }
  
  private static boolean matchesTagWithRisk(AlarmCriteria alarmCriteria, ContractLookup lookup, ComboPositionKey cpk)
  {
    ContractID conid = cpk.getConid();
    // The risk used comes from the lookup for the key's currency.
    return alarmCriteria.matches( conid, lookup.getRisk( cpk.getCurrency() ) );
  }

  static ComboPositionSet pendingOf( ProductPortfolio item )
  {
    // Returns the live set itself, so changes the caller makes are seen by this instance.
    return item.pending;
  }

  static ComboPositionSet resolvedOf( ProductPortfolio item )
  {
    // Returns the live resolved set, which the database tasks and these query methods share.
    return item.resolved;
  }
  
}
