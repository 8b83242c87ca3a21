package com.solvirix.riskNav.model.alarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * A node in an alarm tree.
 */
public class AlarmTreeNode<K, N extends AlarmTreeNode<?, ?>> implements TreeNode {

	/**
	 * A null parent makes this node a root for the tree model.
	 */
	private TreeNode            parent;
	private Object              userObject;
	private boolean             alarmLeaf;
	private final Map<K, N> children;
	/**
	 * Keeps the child keys in comparator order so getChildAt has a stable index; it must hold the
	 * same keys as children.
	 */
	private List<K>             childOrder;

	private AlarmGroup          alarm = null;

	public AlarmTreeNode(TreeNode parent, Object userObject) {
		this.children =  new HashMap<K, N>(4);
		this.childOrder = new ArrayList<K>(4);
		this.alarmLeaf = false;
		this.parent = parent;
		this.userObject = userObject;
	}

	public AlarmTreeNode(TreeNode parent, Object userObject, AlarmGroup alarm) {
		// This constructor starts with empty children and an empty childOrder.
		this.children =  new HashMap<K, N>(0);
		this.childOrder = new ArrayList<K>(0);
		// The flag marks a node created for an alarm; getAllowsChildren reports its inverse.
		this.alarmLeaf = true;
		this.userObject = userObject;
		this.alarm = alarm;
		this.parent = parent;
	}

	public AlarmGroup getAlarm() {
		return alarm;
	}

	public AlarmGroup getValue() {
		return getAlarm();
	}

	public AlarmGroup detachAlarm() {
		AlarmGroup a = alarm;
		this.alarm = null;
		return a;
	}

	public void setAlarm(AlarmGroup a) {
		// Setting the same alarm again is a no-op; replacing a different alarm requires
		// detachAlarm first.
		if (a != alarm) {
			if (alarm != null) {
				throw new IllegalArgumentException("It's not allowed to overwrite existing alarm!");
			}
			alarm = a;
		}
	}

	public boolean hasAlarm() {
		return alarm != null;
	}

	/**
	 * @return number of children plus one if an alarm is set
	 */
	public int getNodeCount() {
	    // The alarm counts as one extra node, so a node with two children and an alarm reports 3.
	    return children.size() + ( alarm != null ?  1 : 0);
	}
	
    /**
     * @return true if the node has neither an alarm nor children
     */
    public boolean isEmptyNode() {
        return alarm == null && children.isEmpty();
    }
         
	public Object getUserObject() {
        return userObject;
    }

    @Override
    public String toString() {
        return userObject + " | " + alarm + " | " + children.size();
    }

// Children management //////////////////////////////////////////////////////////
	
	public N putChild(final K key, final N child) {
		final N prev = children.put(key, child);
        // Re-sorting happens only when a new key is added; replacing an existing child keeps the
        // current order.
        if ( prev == null) {
        	sortChildren();
        }
        return prev;
    }

    public N getChild(K key) {
        return children.get(key);
    }
    
    public boolean hasChild(K key) {
        return children.containsKey(key);
    }
    
    public boolean hasNoChildren() {
    	return children.isEmpty();
    }
    
    public N removeChild(K key) {
    	final N child = children.remove(key);
    	childOrder.remove(key);
    	return child;
    }
    
    /**
     * @return size of children
     */
    public int size() {
    	return children.size();
    }

	/**
	 * Called after a node is added to re-sort all the child nodes.
	 */
	private void sortChildren() {
		// Sorts a copy of the keys, so childOrder is replaced in full and never half-sorted.
		ArrayList<K> order = new ArrayList<K>( children.keySet() );
		Collections.sort(order, new ContractComparator(this));
		childOrder.clear();
		childOrder.addAll(order);
	}
    
    public void clearChildren() {
        children.clear();
        childOrder.clear();
    }
    
// TreeNode interface ///////////////////////////////////////////
    
    @Override
	public Enumeration<N> children() {
		// The enumeration follows HashMap order, not childOrder, so it can differ from the order
		// given by getChildAt.
		return new ChildEnumeration(this, children.values().iterator());
	}

	/**
	 * @return true unless this node was created for an alarm
	 */
	@Override
	public boolean getAllowsChildren() {
		return !alarmLeaf;	
	}

	/**
	 * @param index
	 * @return the child at the index
	 */
	@Override
	public TreeNode getChildAt(int index) {
		// The index refers to the sorted childOrder, not to the map.
		return children.get(childOrder.get(index));
	}

	/**
	 * @return number of children
	 */
	@Override
	public int getChildCount() {
		return children.size();
	}

	/**
	 * @param node
	 * @return always -1
	 */
	@Override
	public int getIndex(TreeNode node) {
		// Always -1, so tree code that looks up a child's index will not find it.
		return -1;
	}

	/**
	 * @return this nodes parent
	 */
	@Override
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * @return true if this node has no children
	 */
	@Override
	public boolean isLeaf() {
		return children.size() == 0;
	}

}
