package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores the tab categories, measures and {@link BufferedFiredStore}s of the alarms,
 * grouped by {@link AlarmStoreKey}.
 * <p>Changes are written to pending copies after {@link #beginUpdate()} is called and become readable
 * when {@link #endUpdate()} is called.</p>
 */
public class AlarmStoreCache {

  /**
   * Measures per tab category that have an alarm.
   */
  private final AtomicReference<CategoryMeasureMap> measuresByCategory = new AtomicReference<>();

  /**
   * Store all page types which have an alarm.
   */
  private final AtomicReference<Set<TabCategory>> categoriesByKey = new AtomicReference<>();


  /**
   * Store information about the alarms grouped by clearing, account and model.
   */
  private final AtomicReference<ClearingStoreMap> store = new AtomicReference<>();

  /**
   * Pending measures, published by {@link #endUpdate()}.
   */
  private CategoryMeasureMap pendingMeasures = null;

  /**
   * Pending categories, published by {@link #endUpdate()}.
   */
  private Set<TabCategory> pendingCategories = null;

  /**
   * Pending store, published by {@link #endUpdate()}.
   */
  private ClearingStoreMap pendingStore = null;

  /**
   * @param tabCategory the tab category to check
   * @return true if category is a known alarm tab category
   */
  boolean hasCategory(TabCategory tabCategory) {
    // Null before the first endUpdate, which reads as no categories.
    Set<TabCategory> activePages = categoriesByKey.get();
    return activePages != null && activePages.contains(tabCategory);
  }

  /**
   * Query the current alarm model for any alarm that exists on the given category/measure.
   *
   * @param tabCategory page type.
   * @param cube cube type.
   * @return {@code true} if there is an alarm which involves the given category and measure.
   */
  boolean hasMeasure(TabCategory tabCategory, RiskMeasure cube) {
    CategoryMeasureMap measures = measuresByCategory.get();
    Set<RiskMeasure> activeMeasures = measures == null ? null : measures.get(tabCategory);
    return activeMeasures != null && activeMeasures.contains(cube);
  }

  /**
   * Get the {@link BufferedFiredStore} associated with the given key.
   * <p>This method will not create missing intermediate store.</p>
   * <p>If the key is not found, {@code null} is returned.</p>
   *
   * @param key the key used to retrieve the store
   * @return the instance that is associated with the given key, null if none are found or input key is null.
   */
  BufferedFiredStore getStore(AlarmStoreKey key) {
    if (key == null) {
      LogWriter.Warn(this, new Object[]{"Cannot retrieve a BufferedFiredStore with a null key"});
      return null;
    }
    // Reads only published data; a single get gives one consistent snapshot even while pending
    // copies are being filled.
    ClearingStoreMap current = store.get();
    ClearingStore clearingStore = current == null ? null : current.getEntry(key.getClearing());
    AccountStoreMap accountStores = clearingStore == null ? null : clearingStore.getContent();
    AccountStore accountStore = accountStores == null ? null : accountStores.getEntry(key.getAccount());
    ModelStoreMap modelStores = accountStore == null ? null : accountStore.getContent();
    ModelStore modelStore = modelStores == null ? null : modelStores.getEntry(key.getModel());
    return modelStore == null ? null : modelStore.getContent();
  }

  /**
   * Query the current alarm model for any alarm that exists on the given category/measure/clearing.
   *
   * @param category page type.
   * @param cube cube type.
   * @param clearing the clearing.
   * @return {@code true} if there is an alarm which involves the given category and measure.
   */
  boolean hasClearingAlarm(TabCategory category, RiskMeasure cube, String clearing) {
    ClearingStoreMap current = store.get();
    ClearingStore clearingStore = current == null ? null : current.getEntry(clearing);
    return clearingStore != null && clearingStore.hasAlarm(category, cube, true);
  }

  /**
   * Query the current alarm model for any alarm that exists on the given category/measure/clearing/account.
   *
   * @param category page type.
   * @param cube cube type.
   * @param clearing the clearing.
   * @param account the account.
   * @return {@code true} if there is an alarm which involves the given category and measure.
   */
  boolean hasAccountAlarm(TabCategory category, RiskMeasure cube, String clearing, String account) {
    ClearingStoreMap current = store.get();
    ClearingStore clearingStore = current == null ? null : current.getEntry(clearing);
    AccountStoreMap accountStores = clearingStore == null ? null : clearingStore.getContent();
    AccountStore accountStore = accountStores == null ? null : accountStores.getEntry(account);
    return accountStore != null && accountStore.hasAlarm(category, cube, true);
  }

  /**
   * Query the current alarm model for any alarm that exists on the given category/measure.
   *
   * @param category the tab category
   * @param cube cube
   * @return {@code true} if there is an alarm which involves the given category and measure.
   */
  boolean hasAnyAlarm(TabCategory category, RiskMeasure cube) {
    ClearingStoreMap clearingStores = store.get();
    return clearingStores != null && clearingStores.hasAlarm(category, cube, true);
  }

  /**
   * Find a store for the given key, if none are found, a new one will be created.
   *
   * @param key the key to retrieve or create a store for
   * @return the store for the given key
   */
  private BufferedFiredStore getOrCreateStore(AlarmStoreKey key) {
    if (key == null) {
      LogWriter.Warn(this, new Object[]{"Cannot retrieve a BufferedFiredStore with a null key"});
      return null;
    }
    // Guards calls without beginUpdate; configure would still fail earlier on the null pending
    // measures and categories.
    if (pendingStore == null) {
      pendingStore = new ClearingStoreMap();
    }
    ClearingStoreMap clearingStores = pendingStore;
    // Each level is created on demand, so configuring one key builds its whole clearing, account
    // and model path.
    if (!clearingStores.containsEntry(key.getClearing())) {
      clearingStores.putEntry(key.getClearing(), new ClearingStore(key.getClearing()));
    }
    ClearingStore clearingStore = clearingStores.getEntry(key.getClearing());
    AccountStoreMap accountStores = clearingStore.getContent();
    if (!accountStores.containsEntry(key.getAccount())) {
      accountStores.putEntry(key.getAccount(), new AccountStore(key.getAccount()));
    }
    AccountStore accountStore = accountStores.getEntry(key.getAccount());
    ModelStoreMap modelStores = accountStore.getContent();
    if (!modelStores.containsEntry(key.getModel())) {
      modelStores.putEntry(key.getModel(), new ModelStore(key.getModel()));
    }
    ModelStore modelStore = modelStores.getEntry(key.getModel());
    return modelStore.getContent();
  }

  /**
   * Prepare for modifying internal data.
   *
   * <p>Any changed made using, particularly {@link #configure(AlarmKey, java.util.Set)}
   * will not be applied until the method {@link #endUpdate()} is called.</p>
   */
  void beginUpdate() {
    // Pending copies start empty, so anything not configured again before endUpdate disappears
    // from the published view.
    pendingMeasures = new CategoryMeasureHashMap();
    pendingCategories = new HashSet<>();
    pendingStore = new ClearingStoreMap();
  }

  /**
   * Publish the pending data for reading.
   */
  void endUpdate() {
    measuresByCategory.set(pendingMeasures);
    pendingMeasures = null;
    categoriesByKey.set(pendingCategories);
    pendingCategories = null;
    // Stores are published before the new map is swapped in, so readers of the new map never see
    // unpublished stores.
    for (BufferedFiredStore store : collectStores(pendingStore)) {
      store.publish();
    }
    this.store.set(pendingStore);
    pendingStore = null;
  }

  /**
   * @param store the store to retrieve the entries from.
   * @return every entry from the store in one list.
   */
  private List<BufferedFiredStore> collectStores(ClearingStoreMap store) {
    List<BufferedFiredStore> result = new ArrayList<>();
    for (ClearingStore clearingStore : store.entries()) {
      for (AccountStore accountStore : clearingStore.getContent().entries()) {
        for (ModelStore modelStore : accountStore.getContent().entries()) {
          result.add(modelStore.getContent());
        }
      }
    }
    return result;
  }

  /**
   * Configure the cache, given the alarm and alarm state before any updates to the model are made.
   *
   * @param alarmKey the key to configure.
   * @param configure the set of measures to place the key into.
   */
  void configure(AlarmKey alarmKey, Set<RiskMeasure> configure) {
    TabCategory currentTabType = alarmKey.getTabCategory();
    // Must run between beginUpdate and endUpdate; the pending fields are null otherwise.
    pendingCategories.add(currentTabType);
    if (! pendingMeasures.containsKey(currentTabType)) {
      pendingMeasures.put(currentTabType, new HashSet<>());
    }
    pendingMeasures.get(currentTabType).addAll(configure);

    BufferedFiredStore keyStore = getOrCreateStore(alarmKey.getStoreKey());
    // Marks the store used before configuring it, for the store's own bookkeeping.
    keyStore.markUsed();
    keyStore.configure(alarmKey, configure);
  }

  /**
   * Debug output to stdout of the published categories and measures only; the store tree is not
   * printed.
   */
  void dump() {
    Map<TabCategory, Set<RiskMeasure>> live = measuresByCategory.get();
    Set<TabCategory> active = categoriesByKey.get();
    if (active != null) {
      System.out.println(Arrays.asList(active.toArray()));
    }
    if (live == null) {
      return;
    }
    for (Map.Entry<TabCategory, Set<RiskMeasure>> entry : live.entrySet()) {
      TabCategory key = entry.getKey();
      System.out.println(key + ": " + Arrays.asList(entry.getValue().toArray()));
    }
  }

}
