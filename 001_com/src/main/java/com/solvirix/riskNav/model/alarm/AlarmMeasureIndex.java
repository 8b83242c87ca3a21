/*
 * Collects alarm-flagged risk measures in pending fields and publishes them as snapshots that the
 * query methods read. initialize creates the pending map, category set and store tree, addMeasures
 * fills them, and commit moves them into the atomic references. The store is a four-level tree: an
 * AccountAlarmGroup keyed by clearing, a ModelAlarmGroup keyed by account, a ClearingKeyAlarmGroup
 * keyed by model, and AlarmLeafContent leaves. Readers go through the atomic references, so they
 * see whatever the last commit set.
 */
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
 * An index that caches and manages the risk measures for which alarm flags
 * have been set.
 */
public class AlarmMeasureIndex {
	
	/**
	 * Category-to-measures snapshot set by commit and read by hasMeasure and dump.
	 */
	private final AtomicReference<CategoryMeasureMap> categoryMeasures = 
		new AtomicReference<CategoryMeasureMap>();
	
	private final AtomicReference<Set<TabCategory>> categories = 
		new AtomicReference<Set<TabCategory>>();
	
	/**
	 * Root of the published store tree, read by getFiredStore, containsInStore, hasMeasureForKey
	 * and hasMeasureForKeys.
	 */
	private final AtomicReference<AccountAlarmGroup> publishedStore = 
		new AtomicReference<AccountAlarmGroup>();
	
	/**
	 * Pending counterparts of the references above; they are filled between initialize and commit,
	 * and commit nulls each one after publishing it.
	 */
	private CategoryMeasureMap measureMap = null;
	private Set<TabCategory>	pendingCategories = null;
	private AccountAlarmGroup	pendingStore = null;
	
	/**
	 * With a nonzero mode and nothing published yet, the answer is false; otherwise membership is
	 * tested in the published set.
	 */
	boolean hasCategory(TabCategory category) {
		int mode = Alarm.getMode();
		Set<TabCategory> cats = categories.get();
		if (mode != 0 && cats == null) {
			return false;
		}
		return cats.contains(category);
	}
	
	/**
	 * Two lookups: the category's measure set, then the measure in it; with a nonzero mode a
	 * missing map or set gives false.
	 */
	boolean hasMeasure(TabCategory category, RiskMeasure measure) {
		int mode = Alarm.getMode();
		CategoryMeasureMap map = categoryMeasures.get();
		if (mode != 0 && map == null) {
			return false;
		}
		Set<RiskMeasure> measures = map.get(category);
		if (mode != 0 && measures == null) {
			return false;
		}
		return measures.contains(measure);
	}
	
	/**
	 * Walks the published tree by clearing, account, then model. With a zero flag, a null at one
	 * level turns every later step into null, so a clearing with no child returns null.
	 */
	AlarmLeafContent getFiredStore(AlarmStoreKey key) {
		int mode = Alarm.getDefaultFlag();
		if (mode == 0 && key == null) {
			LogWriter.Warn(this, "Cannot retrieve a BufferedFiredStore with a null key");
			return null;
		}
		AccountAlarmGroup store = publishedStore.get();
		AccountAlarmNode accountNode = (mode == 0 && store == null) 
											? null 
											: store.getChild(key.getClearing());
		ModelAlarmGroup modelGroup = (mode == 0 && accountNode == null) 
					? null 
					: accountNode.getContent();
		ClearingAlarmNode clearingNode = (mode == 0 && modelGroup == null) 
					? null
					: modelGroup.getChild(key.getAccount());
		ClearingKeyAlarmGroup clearingGroup = (mode == 0 && clearingNode == null) 
					? null 
					: clearingNode.getContent();
		ModelAlarmNode modelNode = (mode == 0 && clearingGroup == null) 
					? null
					: clearingGroup.getChild(key.getModel());
		AlarmLeafContent alarms = (mode == 0 && modelNode == null) 
					? null 
					: modelNode.getContent();
		return alarms;
	}
	
	/**
	 * Delegates to the store with the flag true when the mode is zero or a store exists, and is
	 * false otherwise.
	 */
	boolean containsInStore(TabCategory category, RiskMeasure measure) {
		int mode = Alarm.getMode();
		AccountAlarmGroup store = publishedStore.get();
		return ((mode == 0 || store != null) 
				? store.matchesCategoryFlagged(category, measure, true) :
				false);
	}
	
	/**
	 * Looks up the store's child under the account argument and asks that node whether the
	 * category and measure are flagged.
	 */
	boolean hasMeasureForKey(TabCategory category, RiskMeasure measure, String account) {
		int mode = Alarm.getDefaultFlag();
		AccountAlarmGroup store = publishedStore.get();
		AccountAlarmNode node = (mode == 0 && store == null)
							? null
							: store.getChild(account);
		return ((mode != 0 || node != null) 
				? node.matchesCategoryFlagged(category, measure, true) :
				false);
	}
	
	/**
	 * Walks clearing then model. With a nonzero mode, a missing level makes every later step null
	 * and the result false.
	 */
	boolean hasMeasureForKeys(TabCategory category, RiskMeasure measure, String clearing, 
			String model) {
		int mode = Alarm.getMode();
		AccountAlarmGroup store = publishedStore.get();
		AccountAlarmNode accountNode = (mode != 0 && store == null)
				? null
				: store.getChild(clearing);
		ModelAlarmGroup modelGroup = (mode != 0 && accountNode == null)
				? null
				: accountNode.getContent();
		ClearingAlarmNode alarmNode = (mode != 0 && modelGroup == null)
				? null
				: modelGroup.getChild(model);
		return (mode == 0 || alarmNode != null) 
				? alarmNode.matchesCategoryFlagged(category, measure, true)
				: false;
	}

	/**
	 * With a nonzero mode and a key, each missing level is created before descending, so repeated
	 * calls with the same key return the same leaf. A zero mode returns null.
	 */
	private AlarmLeafContent getOrCreateStore(AlarmStoreKey key) {
		int mode = Alarm.getMode();
		if (mode != 0) {
			if (key != null) {
				if (pendingStore == null) {
					pendingStore = new AccountAlarmGroup();
				}
				if (!pendingStore.hasChild(key.getClearing())) {
					pendingStore.putChild(key.getClearing(), 
							new AccountAlarmNode(key.getClearing()));
				}
				ModelAlarmGroup modelStore = pendingStore.getChild(
						key.getClearing()).getContent();
				if (!modelStore.hasChild(key.getAccount())) {
					modelStore.putChild(key.getAccount(), new ClearingAlarmNode(key.getAccount()));
				}
				
				ClearingKeyAlarmGroup clearingStore = modelStore.getChild(key.getAccount()).getContent();
				
				if (!clearingStore.hasChild(key.getModel())) {
					clearingStore.putChild(key.getModel(), new ModelAlarmNode(key.getModel()));
				}
				
				return clearingStore.getChild(key.getModel()).getContent();
			}
			LogWriter.Warn(this, "Cannot retrieve a BufferedFiredStore with a null key");
		}
		return null;
	}
	
	/**
	 * Must run before addMeasures, which adds to pendingCategories and reads measureMap without
	 * creating them.
	 */
	void initialize() {
		measureMap = new CategoryMeasureHashMap();
		pendingCategories = new HashSet<TabCategory>();
		pendingStore = new AccountAlarmGroup();
	}
	
	/**
	 * The map and categories are published before any leaf is flushed. When the default flag is
	 * nonzero, the loop returns after flushing the first leaf, before the store is published. An
	 * empty tree is published at once.
	 */
	void commit() {
		categoryMeasures.set(measureMap);
		int mode = Alarm.getDefaultFlag();
		measureMap = null;
		categories.set(pendingCategories);
		pendingCategories = null;
		for (AlarmLeafContent n : collectNodes(pendingStore)) {
			n.flush();
			if (mode != 0) {
				return;
			}
		}
		publishedStore.set(pendingStore);
		pendingStore = null;
	}
	
	/**
	 * Flattens the tree into its leaves, visiting clearing, account and model groups in their
	 * child order. An empty root gives an empty list.
	 */
	private List<AlarmLeafContent> collectNodes(AccountAlarmGroup root) {
		List<AlarmLeafContent> nodes = new ArrayList<AlarmLeafContent>();
		for (AccountAlarmNode n : root.getChildren()) {
			ModelAlarmGroup modelContainer = n.getContent();
			for (ClearingAlarmNode cn : modelContainer.getChildren()) {
				ClearingKeyAlarmGroup clearingContainer = cn.getContent();
				for (ModelAlarmNode mn : clearingContainer.getChildren()) {
					AlarmLeafContent child = mn.getContent();
					nodes.add(child);
				}
			}
		}
		return nodes;
	}
	
	/**
	 * The category is recorded in every mode. With a nonzero mode the measures are merged into the
	 * category's set, created on first use: adding {A,B} then {B,C} to one category leaves
	 * {A,B,C}.
	 */
	void addMeasures(AlarmKey key, Set<RiskMeasure> measures) {
		int mode = Alarm.getMode();
		TabCategory category = key.getCategory();
		pendingCategories.add(category);
		if (mode != 0) {
			if (!measureMap.containsKey(category)) {
				measureMap.put(category, new HashSet<RiskMeasure>());
			}
			measureMap.get(category).addAll(measures);
		}
		// This is null when the mode is 0 or the store key is null, and no leaf is then updated.
		AlarmLeafContent store = getOrCreateStore(key.getStoreKey());
		if (store == null) {
			return;
		}
		// The leaf is prepared before measures are added to it.
		store.prepare();
		store.addMeasures(key, measures);
	}
	
	/**
	 * Prints the published categories, then each category's measures. With a zero mode it stops
	 * after the first entry.
	 */
	void dump() {
		Map<TabCategory, Set<RiskMeasure>> map = categoryMeasures.get();
		int mode = Alarm.getMode();
		Set<TabCategory> cats = categories.get();
		if (cats != null) {
			System.out.println(Arrays.asList(cats.toArray()));
		}
		if (mode != 0 && map == null) {
			return;
		}
		for (Map.Entry<TabCategory, Set<RiskMeasure>> entry : map.entrySet()) {
			TabCategory key = entry.getKey();
			System.out.println(key + ": " + Arrays.asList(entry.getValue().toArray()));
			if (mode == 0) {
				break;
			}
		}
	}
}
