package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.ContractLoadListener;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.util.ErrorDetailsException;
import com.solvirix.riskNav.util.ConfigManager;

import java.util.List;

import riskenv.IaTraderIf;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPositionObserverITF;

/**
 * Observer of risk positions
 */
public interface RiskNavObserver extends RiskPositionObserverITF
{
  /**
   * Searches for a position by symbol
   * 
   * @param aSymbol
   *          symbol to search for
   * @param strict
   *          if <b>true</b> then search for strict match
   * @return found position
   * @throws ErrorDetailsException
   *           if the search fails
   */
  Portfolio findPosition(String aSymbol, boolean strict) throws ErrorDetailsException;

  /**
   * @return list of top level positions.
   */
  List<Portfolio> getPositions();

  /**
   * Registers load listener
   * 
   * @param listener
   *          listener to register
   */
  void addListener(ContractLoadListener listener);

  /**
   * Removes load listener
   * 
   * @param listener
   *          listener to unregister
   */
  void removeListener(ContractLoadListener listener);

  /**
   * @return true if positions are loaded
   */
  boolean isLoaded();
  
  /**
   * @return data source
   */
  RiskDatabase getDataSource();

  /**
   * Symbol search
   *
   * @param aCaseInsensitiveString
   *          text to search for
   * @return list of matching symbols
   */
  java.util.List<String> getSymbols(String aCaseInsensitiveString);

  /**
   * @param symbol
   *          symbol to check
   * @return <b>true</b> if known, <b>false</b> otherwise.
   */
  boolean isKnownSymbol(String symbol);

  /**
   * Refreshes the position list
   */
  void refresh();

  /**
   * Sets connected status
   * 
   * @param isConnected
   *          flag
   */
  void setConnected(boolean isConnected);

  /**
   * Search for position by contract id.
   *
   * @param aConid
   *          contract id to search by
   * @return found position
   */
  Portfolio getPosition(String aConid);

  /**
   * Applies a filter to a position
   *
   * @param source
   *          position to filter
   * @param isJustOptionsOnly
   *          filter flag
   * @param scenario
   *          custom scenario associated with the filter
   * @return filtered position
   */
  Portfolio applyFilter(Portfolio source, boolean isJustOptionsOnly, OsaCustomScenario scenario);

  /**
   * @return RiskFeed implementation
   */
  RiskFeedITF getRiskFeed();

  /**
   * @return trader
   */
  IaTraderIf getTrader();

  /**
   * Search for position by symbol
   *
   * @param aSymbolAndSecType
   *          symbol of the position
   * @return found position
   */
  Portfolio getPositionBySymbol(String aSymbolAndSecType);

  /**
   * Stores a position
   *
   * @param conId
   *          contract id
   * @param aPosition
   *          position to store
   */
  void putPosition(String conId, Portfolio aPosition);

  /**
   * @return TPS filter model
   */
  ContractLookup getTpsModel();

  /**
   * @return <b>true</b> if ready
   */
  boolean isReady();

  /**
   * @return settings helper
   */
  ConfigManager getSettings();

  /**
   * @return <b>true</b> if running
   */
  boolean isRunning();

  /**
   * @return <b>true</b> if the updates are paused
   */
  boolean isPaused();

  /**
   * Subscribes to a contract
   *
   * @param conid
   *          contract to subscribe to
   */
  void subscribe(ContractID conid);

  /**
   * @param conid
   *          compound contract ID to lookup
   * @return compound contract key
   */
  ComboKeyITF getComboKey(String conid);



}
