package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Maps;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import riskfeed.api.IssuerITF.IssuerType;

/**
 * 
 * Contains all active alarms grouped by tab-category
 * and forms a tree structure to link alarm keys with contract items in the corresponding category.
 * Alarms appear in the levels of:
 * <ul>
 * <li> the category itself (<i>Equity</i>, <i>Forex</i>, <i>Commodity</i> etc.)
 * <li> the underlying contract
 * <li> the expiration
 * <li> the contract
 * <li> the leg
 * </ul>
 * Bond alarms are stored in a separate tree by issuer type and issuer.
 *
 */
public class AlarmStore implements AlarmNode, AlarmQuery
{
	/** Root of the tree containing the whole set of alarm roots (category level) */
	private TreeNode rootNode = new CategoryTreeNode(this);

	/** Root alarm nodes associated with the tab categories. */	
	private Map<TabCategory, AlarmTreeNode<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>>>>>
			treeByCategory = new HashMap<TabCategory, AlarmTreeNode<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>>>>>();
	/** Root alarm node associated with the Bond tab. */	
	private AlarmTreeNode<IssuerType, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>> bondRoot = new AlarmTreeNode<IssuerType, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>>(rootNode, TabCategory.Bond);
	
	/** All alarm groups registered in this store mapped by string representation of the key (see {@link AlarmKey#getKey()}). */
	private Map<String, AlarmGroup> alarmsByKey = new HashMap<String, AlarmGroup>();

	/** Combo alarms organized first by category, second by combo conid. */ 
	private Map<TabCategory, Map<ComboConID, AlarmGroup>> comboAlarms = new EnumMap<TabCategory, Map<ComboConID, AlarmGroup>>(TabCategory.class);
	
	/** Underlying level nodes by category and contract id for fast access to alarms. 
	 * The same nodes are also stored in the category trees. */
	private Map<TabCategory, Map<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>>>>>
			alarmsByContract = new HashMap<TabCategory, Map<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>>>>>();
	/** Bond issuer nodes by issuer name; the same nodes are also stored in the bond tree. */ 
	private Map<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>> nodesByKey = new HashMap<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>();
	
	/** Categories currently holding alarms in this store (see {@link #treeByCategory} and {@link #bondRoot}). */
	private List<TabCategory> categories = new ArrayList<TabCategory>(6);
	
	/** Tree model exposing this store. */
	private AlarmTreeModel treeModel = new AlarmTreeModel(this);
		
	//---------------------------------------
	/** Clears and releases all the store contents (alarms, nodes etc.). */
	protected void clear()
	{
		// All maps and the bond root are set to null after clearing, so no other method of this
		// store may be called afterwards.
		treeByCategory.clear();
		treeByCategory = null;
		bondRoot.clearChildren();
		bondRoot = null;
		
		comboAlarms.clear();
		comboAlarms = null;
		alarmsByKey.clear();
		alarmsByKey = null;
		alarmsByContract.clear();
		alarmsByContract = null;
		nodesByKey.clear();
		nodesByKey = null;
	}
	
	//---------------------------------------------------------------------------------
	// G E T T E R s    /   S E T T E R s
	//---------------------------------------------------------------------------------
	/** @return  the tree model for this store */
	public DefaultTreeModel getTreeModel()
	{
		return treeModel;
	}

	//---------------------------------------
	/** @return  all alarm groups */
	public List<AlarmGroup> getAlarms()
	{
		// A copy is returned, so callers may change the list without affecting the store.
		List<AlarmGroup> retList = new ArrayList<AlarmGroup>(alarmsByKey.size());
		retList.addAll(alarmsByKey.values());
		return retList;
	}

	//---------------------------------------------------------------------------------
	// C R U D    M E T H O D s
	//---------------------------------------
	/**
	 * Registers the specified alarm in the store. Inserts the branch of {@link AlarmTreeNode}s if necessary.
	 * If an alarm already exists for the same leaf contract it throws IllegalArgumentException.
	 * @param alarm  new alarm to be added
	 */
	protected void addAlarm(final AlarmGroup alarm) 
	{
		//	C R E A T E    a l a r m    n o d e s
		AlarmKey key = alarm.getKey();
		// Bond keys follow their own hierarchy under the single fixed bond root: issuer type,
		// issuer name, then leaf.
		if (key.isBond()) 
		{	// B o n d   s p e c i a l    a l g o r i t h m (including Issuer and ISIN)
			if (key.isCategoryLevel())
			{
				bondRoot.setAlarm(alarm);
			}
			else
			{
				// -- I s s u e r   t y p e  <AlarmTreeNode>
				AlarmTreeNode issuerTypeNode = bondRoot.getChild(key.getIssuerType());
				if (issuerTypeNode == null)
				{	// create the node and store it along with its issuer type as a key
					issuerTypeNode = new AlarmTreeNode<>(bondRoot, key.getIssuerType());
					bondRoot.putChild(key.getIssuerType(), issuerTypeNode);
				}
				if (key.isIssuerTypeLevel())
				{	// Issuer type node level is enough
					issuerTypeNode.setAlarm(alarm);
				}
				else
				{
					// -- I s s u e r    <AlarmTreeNode>
					AlarmTreeNode issuerNode = issuerTypeNode.getChild(key.getIssuerName());
					if (issuerNode == null)  // no such node yet?
					{   // Create node by the given issuer name
						issuerNode = new AlarmTreeNode<>(issuerTypeNode, key.getIssuerName());
						issuerTypeNode.putChild(key.getIssuerName(), issuerNode);
						// Issuer nodes are also indexed by issuer name alone, for findAlarm,
						// hasNameAlarm and getAlarmForName. removeAlarm drops the entry together
						// with the node.
						nodesByKey.put(key.getIssuerName(), issuerNode);
					}
					if (key.isIssuerLevel())
					{
						issuerNode.setAlarm(alarm);
					}
					else
					{
						// Only leaf alarms are guarded against duplicates; at the intermediate
						// levels setAlarm is called on whatever node exists.
						if (issuerNode.hasChild(key.getLeafId())) 
							throw new IllegalArgumentException("It's not allowed to overwrite existing alarm!");
						// Add the new leaf node and put alarm group on it
						issuerNode.putChild(key.getLeafId(), 
								new AlarmTreeNode<>(issuerNode, key.getLeafId(), alarm));
						// Bond leaf alarms are indexed by combo id under the Bond category, and
						// findAlarm looks them up there.
						Maps.put(comboAlarms, TabCategory.Bond, key.getComboId(), alarm, HashMap::new);
					}
				}
			}
		}
		else
		{ 
			// -- C a t e g o r y  <AlarmTreeNode>
			AlarmTreeNode categoryNode = treeByCategory.get(key.getCategory());
			// Nodes are created lazily level by level, so the tree holds only the branches that
			// added keys need.
			if (categoryNode == null)
			{ 	// create the node and store it along with its category as a key
				categoryNode = new AlarmTreeNode<>(rootNode, key.getCategory()); 
				treeByCategory.put(key.getCategory(), categoryNode);
			}
			
			if (key.isCategoryLevel())
			{	// Category node is enough to put the alarm
				categoryNode.setAlarm(alarm);
			}
			else
			{
				// -- U n d e r l y i n g  <AlarmTreeNode>
				AlarmTreeNode underlyingNode = categoryNode.getChild(key.getUnderlyingId());
				if (underlyingNode == null) 
				{
					underlyingNode = new AlarmTreeNode<>(categoryNode, key.getUnderlyingId());
					categoryNode.putChild(key.getUnderlyingId(), underlyingNode);
					// Store as node by contract ID for easy access
					Maps.put(alarmsByContract, key.getCategory(), key.getUnderlyingId(), underlyingNode, HashMap::new);
				}
				
				if (key.isUnderlyingLevel())
				{	// Underlying level is enough to put the alarm
					underlyingNode.setAlarm(alarm);
				}
				else
				{
					// -- E x p i r a t i o n  <AlarmTreeNode>
					String expiration = key.getExpiration();
					AlarmTreeNode expirationNode = underlyingNode.getChild(expiration);
					if (expirationNode == null)  // no such expiration node yet?
					{   // Create node by the given expiration
						expirationNode = new AlarmTreeNode<>(underlyingNode, expiration);
						underlyingNode.putChild(expiration, expirationNode);
					}
					if (key.isExpirationLevel())
					{	// Expiration node level is enough to put the alarm
						expirationNode.setAlarm(alarm);
					}
					else
					{
						// -- C o n t r a c t  <AlarmTreeNode>
						AlarmTreeNode contractNode = expirationNode.getChild(key.getContractId());
						if (contractNode == null)
						{
							contractNode = new AlarmTreeNode<>(expirationNode, key.getContractId());
							expirationNode.putChild(key.getContractId(), contractNode);
						}
						if (key.isContractLevel())
						{	// Contract node is enough to put the alarm
							contractNode.setAlarm(alarm);
						}
						else
						{
							// -- L e g  <AlarmTreeNode>
							AlarmTreeNode legNode = contractNode.getChild(key.getLegName());
							if (legNode == null)
							{
								legNode = new AlarmTreeNode<>(contractNode, key.getLegName());
								contractNode.putChild(key.getLegName(), legNode);
							}
							if (key.isLegLevel())
							{
								legNode.setAlarm(alarm);
							}
							else
							{
								// This throws before the leaf is added or the key is mapped. The
								// existing leaf alarm and its alarmsByKey entry are kept.
								if (legNode.hasChild(key.getLeafId())) 
									throw new IllegalArgumentException("It's not allowed to overwrite existing alarm!");
								// Add the new leaf node and put alarm group on it
								AlarmTreeNode leafNode = new AlarmTreeNode<>(legNode, key.getLeafId(), alarm);
								legNode.putChild(key.getLeafId(), leafNode);
								// Leaf alarms are also indexed by combo id; findAlarm answers
								// combo keys only from this map.
								Maps.put(comboAlarms, key.getCategory(), key.getComboId(), alarm, HashMap::new);
							}
						}
					}
				}
			}
		}

		//	M A P   a l a r m    by key
		alarmsByKey.put(alarm.getKey().getKey(), alarm);
		// this updates the visible categories for categories display
		rebuildCategories();
	}
	
	   //---------------------------------------
    /**
     * Unregisters the alarm specified by the key parameter. It also removes nodes
     * in the hierarchy starting with a key's category if the node becomes empty.
     * Also removes the key from {@link #alarmsByKey}.
     *
     * @param key  key of the alarm about to be removed
     * @param keepAlarms  if true, an alarm on an underlying, contract or leg node that still has children is kept
     * @return <code>true</code> if the key existed and was removed, <code>false</code> otherwise
     */
	protected boolean removeAlarm(final AlarmKey key, final boolean keepAlarms) 
	{
		AlarmGroup alarm = null;
		if (key.isBond())
		{
			if (key.isCategoryLevel()) 
			{	// C L E A R    the bond category alarm
				alarm = bondRoot.detachAlarm();
			}
			else
			{
				AlarmTreeNode issuerTypeNode = bondRoot.getChild(key.getIssuerType());
				if (issuerTypeNode != null)
				{
					if (key.isIssuerTypeLevel())
					{
						alarm = issuerTypeNode.detachAlarm();
					}
					else
					{
						AlarmTreeNode issuerNode = issuerTypeNode.getChild(key.getIssuerName());
						if (issuerNode != null)
						{
							if (key.isIssuerLevel())
							{
								alarm = issuerNode.getAlarm();
								issuerNode.detachAlarm();
							}
							else
							{
								AlarmTreeNode leafNode = issuerNode.removeChild(key.getLeafId());
								alarm = (leafNode == null) ? null : leafNode.getAlarm();
							}
							// An issuer node emptied by this removal leaves both its issuer type
							// node and nodesByKey, which keeps name lookups in step with the tree.
							if (issuerNode.isEmptyNode())
							{
								issuerTypeNode.removeChild(key.getIssuerName());
								nodesByKey.remove(key.getIssuerName());
							}
						}
					}
					// The bond root itself is never removed; only the issuer type nodes below it
					// are pruned.
					if (issuerTypeNode.isEmptyNode())
						bondRoot.removeChild(key.getIssuerType());
				}
			}
		}
		else
		{
			AlarmTreeNode categoryRoot = treeByCategory.get(key.getCategory());
			if (categoryRoot != null)
			{
				if (key.isCategoryLevel())	// c l e a r   the category alarm
				{
					alarm = categoryRoot.detachAlarm();
				}
				else	//	U n d e r l y i n g   r e m o v a l  with the key   
				{
					AlarmTreeNode underlyingNode = categoryRoot.getChild(key.getUnderlyingId());
					if (underlyingNode != null)
					{
						if (key.isUnderlyingLevel())
						{
							// With keepAlarms set, an alarm on an underlying node that still has
							// children stays in place. alarm then stays null, so the method
							// returns false and the key remains in alarmsByKey.
							if (!keepAlarms || underlyingNode.getChildCount() == 0)
								alarm = underlyingNode.detachAlarm();
						}
						else
						{
							AlarmTreeNode expirationNode = underlyingNode.getChild(key.getExpiration());
							if (expirationNode != null)
							{
								if (key.isExpirationLevel())
								{
									alarm = expirationNode.detachAlarm();
								}
								else
								{
									AlarmTreeNode contractNode = expirationNode.getChild(key.getContractId());
									if (contractNode != null)
									{
										if (key.isContractLevel())
										{
											// The same keepAlarms rule applies at contract level:
											// the alarm survives while the contract node still has
											// leg children.
											if (!keepAlarms || contractNode.getChildCount() == 0)
												alarm = contractNode.detachAlarm();
										}
										else
										{
											AlarmTreeNode legNode = contractNode.getChild(key.getLegName());
											if (legNode != null)
											{
												if (key.isLegLevel())
												{
													// The same keepAlarms rule applies at leg level: the
													// alarm survives while leaf children remain.
													if (!keepAlarms || legNode.getChildCount() == 0)
														alarm = legNode.detachAlarm();
												}
												else	// l e a f   r e m o v a l
												{
													AlarmTreeNode leafNode = legNode.removeChild(key.getLeafId());
													alarm = (leafNode == null) ? null : leafNode.getAlarm();
												}
												// Pruning runs bottom-up: leg, then contract,
												// expiration and underlying. Each parent's emptiness
												// check then already sees the child removed just
												// below it. Pruning runs even when no alarm was
												// detached.
												if (legNode.isEmptyNode())
													contractNode.removeChild(key.getLegName());
											}
										}
										if (contractNode.isEmptyNode())
											expirationNode.removeChild(key.getContractId());
									}
								}
								if (expirationNode.isEmptyNode())
									underlyingNode.removeChild(key.getExpiration());
							}
						}
						// An emptied underlying node must leave both the category tree and
						// alarmsByContract. Otherwise findAlarm and the contract queries would
						// still reach a node that is no longer in the tree.
						if (underlyingNode.isEmptyNode()) // underlying
						{
							categoryRoot.removeChild(key.getUnderlyingId());
							// remove contract from its map by underlying (we keep hashmap-categories as they are)
							Map<ContractID, ?> contracts = alarmsByContract.get(key.getCategory());
							// The per-category inner map is kept even when it becomes empty; only
							// the underlying entry is dropped.
							if (contracts != null)
								contracts.remove(key.getUnderlyingId());
						}
					}
				}
				// Dropping the empty category root makes isVisible return false for it and keeps
				// it out of the rebuilt categories list.
				if (categoryRoot.isEmptyNode()) // remove abandoned categoryRoot from the tree
					treeByCategory.remove(key.getCategory());
			}
		}
		
		// A l a r m   f o u n d   and removed?
		boolean retVal = alarm != null;
		// Index cleanup and the category rebuild happen only when an alarm was actually detached.
		// A miss leaves alarmsByKey, comboAlarms and the view untouched.
		if (retVal) 
		{
			// remove the key
			alarmsByKey.remove(key.getKey());
			// remove combo description - if necessary
			if (alarm.getKey().isCombo())
			{
				// Leaf alarms are also indexed in comboAlarms, so that entry must go with the
				// leaf, or findAlarm would still return the alarm.
				Maps.remove(key.getCategory(), key.getComboId(), comboAlarms);
			}
			// update categories set due to removal
			rebuildCategories();
		}
		return retVal;
	}

    //---------------------------------------
    /**
     * Creates an alarm group for the specified key and registers it in the store.
     * @param key  key to create alarm for
     * @return   newly created alarm
     */
	AlarmGroup createAlarm(AlarmKey key) 
	{
		AlarmGroup alarmGroup = new AlarmGroup(key);
		// addAlarm throws for a duplicate leaf, and then no group is returned.
		addAlarm(alarmGroup);
		return alarmGroup;
	}  

	/** 
	 * @param key  key of the alarm to find
	 * @return  alarm associated with the given key or <code>null</code> if not found.
	 * */
	public AlarmGroup findAlarm(AlarmKey key)
	{
		if (key.isBond())
		{
			if (key.isCategoryLevel())
			{
				return bondRoot.getAlarm();
			}
			else if (key.isIssuerTypeLevel())
			{	// Issuer type node level of Bond tree is enough
				AlarmTreeNode issuerTypeNode = bondRoot.getChild(key.getIssuerType());
				return issuerTypeNode == null ? null : issuerTypeNode.getAlarm();
			}
			else if (key.isIssuerLevel())
			{
				// Issuer-level bond alarms are found by issuer name only; the issuer type in the
				// key is not consulted.
				AlarmTreeNode issuerNode = nodesByKey.get(key.getIssuerName());
				return issuerNode == null ? null : issuerNode.getAlarm();
			}
			else
			{	// bond contract alarms are found directly by combo id
				return Maps.getValue(comboAlarms, key.getCategory(), key.getComboId());
			}
		}
		// Combo keys are answered from comboAlarms before any level check, without walking the
		// tree.
		if (key.isCombo())
		{   // for the combos we have direct access - all other alarms are found in the regular tree
			return Maps.getValue(comboAlarms, key.getCategory(), key.getComboId());
		}
		if (key.isCategoryLevel())
		{
			AlarmTreeNode categoryNode = treeByCategory.get(key.getCategory());
			return categoryNode == null ? null : categoryNode.getAlarm();
		}
		// The underlying node is taken from alarmsByContract rather than from the category root;
		// both maps hold the same node.
		AlarmTreeNode underlyingNode = Maps.getValue(alarmsByContract, key.getCategory(), key.getUnderlyingId());
		if (key.isUnderlyingLevel())
		{
			return underlyingNode == null ? null : underlyingNode.getAlarm();
		}
		if (underlyingNode == null) 
		{
			return null;
		}
		// search in the node for expiration
		AlarmTreeNode expirationNode = underlyingNode.getChild(key.getExpiration());
		if (key.isExpirationLevel())
		{
			return expirationNode == null ? null : expirationNode.getAlarm();
		}
		if (expirationNode == null)
		{
			return null;
		}
		AlarmTreeNode contractNode = expirationNode.getChild(key.getContractId());
		if (key.isContractLevel())
		{
			return contractNode == null ? null : contractNode.getAlarm();
		}
		if (contractNode == null)
		{
			return null;
		}
		if (key.isLegLevel())
		{
			AlarmTreeNode legParentNode = expirationNode.getChild(key.getContractId());
			if (legParentNode == null)
				return null;
			AlarmTreeNode legNode = legParentNode.getChild(key.getLegName());
			return legNode == null ? null : legNode.getAlarm();
		}
		// A non-bond, non-combo key that matches none of the levels above ends here. It is logged
		// and treated as not found.
		LogWriter.Warn(this, new Object[] {"Unprocessed level for alarmKey", key.getLevel(), key.toString()});
		return null;
	}
	
	//------------------------------------------------------------------------------
	// A L A R M    Q U E R I E S
	//
	//---------------------------------------
	
	/**
     * {@inheritDoc}
     * @see com.solvirix.riskNav.model.alarm.AlarmQuery#isVisible(com.solvirix.riskNav.util.RiskNavConstants.TabCategory)  
     */
	@Override
	public boolean isVisible(TabCategory category)
	{
		// Bond never has an entry in treeByCategory, so its visibility depends on the bond root
		// not being empty.
		if (treeByCategory.containsKey(category))
			return true;
		if (TabCategory.Bond.equals(category))
			return !bondRoot.isEmptyNode();
		return false;
	}

	@Override
	public boolean hasCategoryAlarmFlag(TabCategory category)
	{
		AlarmTreeNode contractNode = (TabCategory.Bond.equals(category)) ? bondRoot : treeByCategory.get(category);
		if (contractNode == null)
			return false;
		// This is true only when the category root has child nodes; an alarm set only on the
		// category node itself does not count.
		return !contractNode.hasNoChildren();
	}

	@Override
	public boolean hasNameAlarm(String key)
	{
		AlarmTreeNode node = nodesByKey.get(key);
		int count = (node == null ? 0 : node.size());
		return count > 0;
	}

	@Override
	public boolean hasIssuerAlarm(IssuerType type) {
        AlarmTreeNode issucerNode = bondRoot.getChild(type);
        int count = (issucerNode == null ? 0 : issucerNode.size());
        return count > 0;
	}

	@Override
	public boolean hasContractAlarm(TabCategory category, ContractID contratcId)
	{
		AlarmTreeNode underlyingNode = Maps.getValue(alarmsByContract, category, contratcId);
		int count = (underlyingNode == null ? 0 : underlyingNode.size());
		return count > 0;
	}

	@Override
	public boolean hasAlarmsUnderCombo(TabCategory category, MemberKeys key)
	{
		AlarmTreeNode expirationNode = findNode(category, key);
		if (expirationNode == null)
			return false;
		return expirationNode.size() > 0;
	}

    //---------------------------------------
	@Override
	public boolean hasAlarmsUnderLeg(TabCategory category, MemberKeys key) 
	{
		AlarmTreeNode expirationNode = findNode(category, key);
		// This looks up the child of the node found for the combo name, keyed by the member's
		// underlying id.
		AlarmTreeNode legNode = expirationNode == null ? null : expirationNode.getChild(key.getUnderlyingId());
		return legNode == null ? false : legNode.size() > 0;
	}

	@Override
	public boolean hasAlarmsUnderExpiry(TabCategory category, MemberKeys key) 
	{
		AlarmTreeNode expirationNode = findNode(category, key);
		if (expirationNode == null) 
			return false;
		ContractID legConid = key.getUnderlyingId();
		if (legConid == null)
			legConid = ContractID.INVALID_CONID;
		// A missing leg contract id is looked up as INVALID_CONID, so the nodes for such keys sit
		// under that id.
		AlarmTreeNode measureTreeRoot = expirationNode.getChild(legConid);
		if (measureTreeRoot == null)
			return false;
		// find leg combo node
		AlarmTreeNode comboNode = measureTreeRoot.getChild(key.getExpirationName());
		return comboNode == null ? false : comboNode.size() > 0;
	}

	  //---------------------------------------
    @Override
	public AlarmGroup getAlarmForContractOnly(TabCategory category, ContractID contractId) 
	{
		// Only the alarm on the underlying node itself is returned; alarms deeper in that branch
		// are not.
		AlarmTreeNode node = Maps.getValue(alarmsByContract, category, contractId);
		if (node != null)
			return node.getAlarm();
		return null;
	}

	@Override
	public boolean hasContractAlarmFlag(TabCategory category, ContractID contractId) 
	{
		AlarmTreeNode node = Maps.getValue(alarmsByContract, category, contractId);
		if (node != null)
			return node.hasAlarm();
		return false;
	}

	//---------------------------------------
	public boolean isContractActive(TabCategory category, ContractID contractId)
	{
		AlarmGroup alarm = getAlarmForContractOnly(category, contractId);
		if (alarm == null)
			return false;
		return alarm.anyConditionActive();
	}

	//---------------------------------------
	public AlarmGroup getActiveContractAlarm(TabCategory category, ContractID contractId)
	{
		AlarmGroup alarm = getAlarmForContractOnly(category, contractId);
		// The underlying alarm is returned only while at least one of its conditions is active.
		return  (alarm == null || !alarm.anyConditionActive() ? null : alarm);
	}

	//---------------------------------------
	@Override
	public boolean hasContractMeasure(TabCategory category, ContractID contractId, RiskMeasure measure)
	{
		AlarmGroup alarm = getAlarmForContractOnly(category, contractId);
		if (alarm == null)
			return false;
		return alarm.containsMeasure(measure);
	}

	//---------------------------------------
	@Override
	public AlarmGroup getAlarmForContract(TabCategory category, ContractID contractId, String key) 
	{
		AlarmTreeNode expirationNode = findNode(category, contractId, key);
		if (expirationNode != null)
			return expirationNode.getAlarm();
		return null;
	}
	
	private AlarmTreeNode<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>>
			findNode(TabCategory category, ContractID contractId, String key)
	{
		AlarmTreeNode node = Maps.getValue(alarmsByContract, category, contractId);
		return (node == null ? null : node.getChild(Strings.notNull(key)));
	}

	private AlarmTreeNode<ContractID, AlarmTreeNode<String, AlarmTreeNode<ContractID, AlarmTreeNode<?,?>>>>
			findNode(TabCategory category, MemberKeys keys)
	{
		// The node is resolved from the contract id and combo name held in the member keys.
		return findNode(category, keys.getContractId(), keys.getComboName());
	}

    public AlarmGroup getAlarmFor(TabCategory category, MemberKeys keys)
    {
        return getAlarmForContract(category, keys.getContractId(), keys.getComboName());
    }

    //---------------------------------------
	@Override
    public AlarmGroup getAlarmForContractPair(TabCategory category, ContractID contractId, String key, ContractID leg)
	{
		// Q U I C K   R E J E C T
		if (!ContractID.isValidConId(leg)) return null;
		// p a i r    c o d e
		AlarmTreeNode expirationNode = findNode(category, contractId, key);
		if (expirationNode == null)
			return null;
		AlarmTreeNode legNode = expirationNode.getChild(leg);
		if (legNode == null)
			return null;
		return legNode.getAlarm();
	}

    //---------------------------------------
	@Override
    public AlarmGroup getAlarmForContractPairKey(TabCategory category,
			ContractID contractId, String key, ContractID leg, String pQuickKey)
	{
		// Q U I C K   R E J E C T
		if (pQuickKey == null)
			return null;
		// p a i r    c o d e
		AlarmTreeNode expirationNode = findNode(category, contractId, key);
		if (expirationNode == null) 
			return null;
		// A null leg is looked up as INVALID_CONID, matching hasAlarmsUnderExpiry.
		AlarmTreeNode legNode = expirationNode.getChild(leg == null ? ContractID.INVALID_CONID : leg);
		if (legNode == null)
			return null;
		AlarmTreeNode comboKeyNode = legNode.getChild(pQuickKey);
		if (comboKeyNode != null)   
			return comboKeyNode.getAlarm();
		return null;  // no alarms found
	}

	//---------------------------------------
	@Override
	public AlarmGroup getAlarmForCategory(TabCategory category)
	{
		if (TabCategory.Bond.equals(category))
			return bondRoot.getAlarm();
		AlarmTreeNode rootTree = treeByCategory.get(category);
		if (rootTree == null)
			return null;
		return rootTree.getAlarm();
	}

	@Override
	public boolean hasCategoryAlarmOnly(TabCategory alarmCategory)
	{
		if (TabCategory.Bond.equals(alarmCategory))
			return bondRoot.hasAlarm();
		AlarmTreeNode rootTree = treeByCategory.get(alarmCategory);
		if (rootTree == null)
			return false;
		return rootTree.hasAlarm();
	}

	//---------------------------------------
	public boolean getActiveAlarm(TabCategory category)
	{
		AlarmGroup alarm = getAlarmForCategory(category);
		if (alarm == null)
			return false;
		return alarm.anyConditionActive();
	}

	//---------------------------------------
	public AlarmGroup getAlarmIfActive(TabCategory category)
	{
		AlarmGroup alarm = getAlarmForCategory(category);
		if (alarm == null)
			return null;
		return  (alarm.anyConditionActive() ? alarm : null);
	}

    //---------------------------------------
	@Override
	public boolean hasCategoryMeasure(TabCategory category, RiskMeasure measure)
	{
		AlarmGroup alarm = getAlarmForCategory(category);
		if (alarm == null)
			return false;
		return alarm.containsMeasure(measure);
	}

	//---------------------------------------
    // Combo alarms are found directly by category and combo id.
    @Override
	public AlarmGroup getAlarmForCombo(TabCategory category, ComboConID comboId) 
	{
		return Maps.getValue(comboAlarms, category, comboId);
	}

    @Override
	public boolean hasComboAlarm(TabCategory category, ComboConID comboId)
	{
		Map<ComboConID, AlarmGroup> alarms = comboAlarms.get(category);
		return alarms == null ? false : alarms.containsKey(comboId);
	}

	@Override
	public boolean hasComboAlarmFlag(TabCategory category, ComboConID comboId) 
	{
		AlarmGroup result = Maps.getValue(comboAlarms, category, comboId);
		return result == null ? false : result.anyConditionActive();
	}

    //---------------------------------------
	@Override
	public AlarmGroup getComboAlarm(TabCategory category, ComboConID comboId)
	{
		AlarmGroup result = Maps.getValue(comboAlarms, category, comboId);
		// Unlike getAlarmForCombo, this reports an inactive combo alarm as null.
		return result == null ? null : (result.anyConditionActive() ? result : null);
	}

    @Override
    public boolean hasComboMeasure(TabCategory categ, ComboConID comboId, RiskMeasure measure)
    {
        AlarmGroup alarm = Maps.getValue(comboAlarms, categ, comboId);
        if (alarm == null)
            return false;
        return alarm.containsMeasure(measure);
    }

	//---------------------------------------
	@Override
	public AlarmGroup getAlarmForName(String key)
	{
		AlarmTreeNode contractNode = nodesByKey.get(key);
		return (contractNode == null ? null : contractNode.getAlarm());
	}

	@Override
	public boolean hasNameAlarmFlag(String key) 
	{
		// This checks for an alarm on the issuer node itself, whereas hasNameAlarm tests the
		// node's size.
		return getAlarmForName(key) != null;
	}


	//---------------------------------------
	public boolean isKeyActive(String key)
	{
		AlarmGroup alarm = getAlarmForName(key);
		if (alarm == null)
			return false;
		return alarm.anyConditionActive();
	}

    //---------------------------------------
	public AlarmGroup getActiveKeyAlarm(String key)
	{
		AlarmGroup alarm = getAlarmForName(key);
		return  (alarm == null || !alarm.anyConditionActive() ? null : alarm);
	}

	@Override
	public boolean hasNameMeasure(String key, RiskMeasure measure)
	{
		AlarmGroup alarm = getAlarmForName(key);
		if (alarm == null)
			return false;
		return alarm.containsMeasure(measure);
	}

	@Override
	public AlarmGroup getAlarmForIssuer(IssuerType type)
	{
        AlarmTreeNode issuerNode = bondRoot.getChild(type);
		return issuerNode == null ? null : issuerNode.getAlarm();
	}

	@Override
    public boolean hasIssuerAlarmFlag(IssuerType type)
	{
	    return getAlarmForIssuer(type) != null;
	}

	//---------------------------------------
	public boolean isIssuerActive(IssuerType type)
	{
		AlarmGroup alarm = getAlarmForIssuer(type);
		if (alarm == null)
			return false;
		return alarm.anyConditionActive();
	}

	//---------------------------------------
	public AlarmGroup getActiveIssuerAlarm(IssuerType type)
	{
		AlarmGroup alarm = getAlarmForIssuer(type);
		return  (alarm == null || !alarm.anyConditionActive() ? null : alarm);
	}

	//---------------------------------------
    @Override
	public boolean hasIssuerMeasure(IssuerType type, RiskMeasure measure)
	{
		AlarmGroup alarm = getAlarmForIssuer(type);
		if (alarm == null)
			return false;
		return alarm.containsMeasure(measure);
	}
	
	/** @return <code>true</code> if no alarms are present <code>false</code> otherwise */
	public boolean isEmpty() { return alarmsByKey.isEmpty(); }

	 //---------------------------------------
    /** Rebuilds the set of visible categories with empty trees excluded. */
	private void rebuildCategories()
	{
		categories.clear();
		// The order of these checks fixes the display order: Equity, Bond, Forex, Commodity,
		// MoneyMarket, VolatilityProducts. Categories outside this list are never shown.
		if (treeByCategory.containsKey(TabCategory.Equity))
		{
			categories.add(TabCategory.Equity);
		}
		// Bond is listed only when its root has children, so a bond category-level alarm alone
		// does not add it.
		if (!bondRoot.hasNoChildren())
		{
			categories.add(TabCategory.Bond);
		}
		if (treeByCategory.containsKey(TabCategory.Forex))
		{
			categories.add(TabCategory.Forex);
		}
		if (treeByCategory.containsKey(TabCategory.Commodity))
		{
			categories.add(TabCategory.Commodity);
		}
		if (treeByCategory.containsKey(TabCategory.MoneyMarket))
		{
			categories.add(TabCategory.MoneyMarket);
		}
		if (treeByCategory.containsKey(TabCategory.VolatilityProducts))
		{
			categories.add(TabCategory.VolatilityProducts);
		}
		// Because of this refresh, every add and every successful remove notifies the view.
		treeModel.refresh(); // notify the view
	}

    /**
     * Collects the keys of all leaf alarms below the node found for the given category, contract and name.
     *
     * @param category
     * @param conid
     * @param name
     * @return new list containing the keys found, or an empty list if no keys found.
     */
    public List<AlarmKey> getAlarmKeys(TabCategory category, ContractID conid, String name)
    {
        AlarmTreeNode catRoot = findNode(category, conid, name);
        List<AlarmKey> allAlarms = null;
        if (catRoot != null)
        {
            // This walks three levels below the found node and collects keys in reverse child
            // order.
            for (int expitr = catRoot.getChildCount()-1; expitr >= 0; expitr--)
            {
                AlarmTreeNode contractNode = (AlarmTreeNode)catRoot.getChildAt(expitr);
                for (int itr = contractNode.getChildCount()-1; itr >= 0; itr--)
                {
                    AlarmTreeNode legNode = (AlarmTreeNode)contractNode.getChildAt(itr);
                    int legCount = legNode.getChildCount();
                    for (int itr2 = legCount - 1; itr2 >= 0; itr2--)
                    {
                        AlarmGroup group = ((AlarmTreeNode)legNode.getChildAt(itr2)).getAlarm();
                        if (group != null)
                        {
                            if (allAlarms == null)
                                allAlarms = new ArrayList<AlarmKey>(legCount);
                            allAlarms.add(group.getKey());
                        }
                    }
                }
            }
        }
        // Collections.EMPTY_LIST is immutable and shared, so callers must not modify the result
        // when nothing was found. A list is allocated only once a key is found.
        return allAlarms == null ? Collections.EMPTY_LIST : allAlarms;
    }

	//---------------------------------------
	// Accessors used by the tree node and tree model of this store
	static List getCategories(AlarmStore store)
	{
		// These accessors return the live internal objects, so callers see later changes to the
		// store.
		return store.categories;
	}

	static AlarmTreeNode getBondRoot(AlarmStore store)
	{
		return store.bondRoot;
	}

	static Map getTreeByCategory(AlarmStore store)
	{
		return store.treeByCategory;
	}

	static TreeNode getRootNode(AlarmStore store)
	{
		return store.rootNode;
	}
}
