package com.solvirix.riskNav.model.alarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * This is a generic tree node for alarms. The purpose is to allow clients to build a tree of nestable alarms.
 * <br>
 * NOTE; Keys that are ContractID instances sort by their contract position, other keys sort by their string form.
 */
public class AlarmTreeNode<Key, Node extends AlarmTreeNode<?, ?>> implements TreeNode  {
	/**
	 * The alarm held by this node, may be null.
	 */
	private Alarm value = null;
	/**
	 * Map of nested child nodes.
	 */
	private final Map<Key,Node> children;
	/*
	 * Sorted list of child keys.
	 */
	private List<Key> sortedKeys = null;
	
	/**
	 * @return the value, may be null.
	 */
	public Alarm getValue() {
		return value;
	}
	
	/**
	 * Removes and returns the value.
	 * @return the value, may be null.
	 */
	public Alarm takeValue() {
		Alarm value = this.value;
		this.value = null;
		return value;
	}
	
	public void setValue(Alarm value) {
		// Setting the same alarm again is allowed; replacing a different one throws.
		if (this.value  ==  null || this.value == value) {
			this.value = value;
		} else {
			throw new IllegalArgumentException("It's not allowed to overwrite existing alarm!");
		}
	}
	
	public boolean hasValue() {
		return value != null;
	}

	/**
	 * @return number of children, plus one if this node holds an alarm.
	 */
	public int countNodes() {
		if (value!=null) {
			return 1 + children.size();
		} else {
			return children.size();
		}
	}

	
	public boolean isEmptyNode() {
		if (value == null) {
			return children.isEmpty();
		}
		return false;
	}
	
	// Methods implementing TreeNode.
	
	private boolean alarmLeaf = false;
	private TreeNode parent;
	private Object userObject;
	
	/**
	 * Constructor for a normal alarm leaf node.
	 */
	public AlarmTreeNode(TreeNode parent, Object userObject, Alarm alarm) {
		this.children = new HashMap<Key,Node>(0);
		this.sortedKeys = new ArrayList<Key>(0);
		this.alarmLeaf = true;
		this.userObject = userObject;
		this.value = alarm;
		this.parent = parent;
	}
	
	/**
	 * Constructor for a plain, non-leaf node with no alarm.
	 */
	public AlarmTreeNode(TreeNode parent, Object userObject) {
		this.children = new HashMap<Key,Node>(4);
		this.sortedKeys = new ArrayList<Key>(4);
		// Stored inverted: getAllowsChildren returns true for this constructor and false for the
		// alarm one.
		this.alarmLeaf = false;
		this.parent = parent;
		this.userObject = userObject;
	}

	@Override
	public String toString() {
		return "" + userObject + " | " + value + " | " + children.size();
	}
	
	/**
	 * Inserts or replaces a child node with given key.
	 */
	public Node putChild(Key key, Node value) {
		// Replacing an existing key keeps the key order unchanged, so sorting runs only for new
		// keys.
		Node it = children.put(key, value);
		if (it==null) {
			sortChildKeys();
		}
		return it;
	}

	/**
	 * Removes and returns a child node with given key. 
	 */
	public Node removeChild(Key key) {
		Node it = children.remove(key);
		sortedKeys.remove(key);
		return it;
	}

	/**
	 * Removes all children.
	 */
	public void clearChildren() {
		children.clear();
		sortedKeys.clear();
	}


	/**
	 * Returns node with given key.
	 */
	public Node getChild(Key key) {
		return children.get(key);
	}

	/**
	 * Returns true if there is a child node with given key.
	 */
	public boolean hasChild(Key key) {
		return children.containsKey(key);
	}
	
	/**
	 * Returns true if there are no children.
	 */
	public boolean isChildrenEmpty() {
		return children.isEmpty();
	}
	
	public int size() {
		return children.size();
	}
	
	
	private void sortChildKeys() {
		// Every insert re-sorts all keys, so building n children costs n full sorts.
		List<Key> keySet = new ArrayList<Key>(children.keySet());
		Collections.sort(keySet, new ContractComparator(this));
		
		sortedKeys.clear();
		sortedKeys.addAll(keySet);
	}
	
	@Override
    public Enumeration<Node> children() {
        // Enumerates in hash map order, not the sorted key order used by getChildAt.
        final Iterator iterator = children.values().iterator();
        return new ChildEnumeration(this, iterator);
   }
    
	@Override
	public boolean getAllowsChildren() {
		return !alarmLeaf;
	}
	
	@Override
    public TreeNode getChildAt(int childIndex) {
       	// The index counts in sorted key order; an index out of range throws
       	// IndexOutOfBoundsException.
       	return children.get( sortedKeys.get(childIndex) );
    }
	
	@Override
	public int getChildCount() {
		return children.size();
	}
	
	@Override
	public int getIndex(TreeNode node) { // Not implemented here, returns -1
		return -1;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}
	
	@Override
	public boolean isLeaf() {
		return children.size()==0;
	}

	public Object getUserObject() {
		return userObject;
	}
	
}
