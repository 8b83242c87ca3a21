package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

/**
 * This is a generic tree node for alarms. The purpose is to allow clients to build a tree of nestable alarms.
 * Children are keyed by name and listed in name order.
 */
public abstract class NamedAlarmNode<Content, Node extends NamedAlarmNode<?, ?>> implements TreeNode  {
	private static final int NO_INDEX = -1;

	/** Map of nested child nodes */
	protected final Map<String, Node> namedChildren;
	
	/**
	 * Content carried by this node.
	 */
	protected final Content content;
	
	/*
	 * Sorted list of child names (for TreeNode methods only)
	 */
	private List<String> childNames = new ArrayList<String>();
	private String name;
	
	/**
	 * Creates a node with no children yet.
	 */
	public NamedAlarmNode(String name, Content content) {
		// childNames must hold exactly the keys of namedChildren, in sorted order, for getChildAt
		// and getIndex.
		this.namedChildren = new HashMap<String,Node>(0);
		this.content = content;
		this.name = name;
	}
	
	public Content getContent() {
		return content;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Inserts or replaces a child node with given key.
	 */
	public Node putChild(String name, Node value) {
		// A replaced name is already listed, so only new names are added and sorted.
		Node it = namedChildren.put(name, value);
		if (it == null) {
			childNames.add(name);
			Collections.sort(childNames);
		}
		return it;
	}

	/**
	 * Removes and returns a child node with given key. 
	 */
	public Node removeChild(Object key) {
		Node it = namedChildren.remove(key);
		if (it != null) {
			// The key's string form is removed from the names, so keys should be the same strings
			// used in putChild.
			childNames.remove(key.toString());
			Collections.sort(childNames);
		}
		return it;
	}

	/**
	 * Removes all children.
	 */
	public void clearChildren() {
		namedChildren.clear();
		childNames.clear();
	}

	/**
	 * Returns true if there is a child node with given key.
	 */
	public boolean hasChild(String key) {
		return namedChildren.containsKey(key);
	}
	
	public Set<Map.Entry<String, Node>> getEntries() {
		// This is the live map view, so changes through it bypass childNames.
		return namedChildren.entrySet();
	}

	/**
	 * Returns node with given key.
	 */
	public Node getChild(String key) {
		return namedChildren.get(key);
	}

	/**
	 * Returns true if there are no children.
	 */
	public boolean isEmpty() {
		return namedChildren.isEmpty();
	}
	
	public Collection<Node> getChildren() {
		// A live view of the values in hash order, not name order.
		return namedChildren.values();
	}
	
	
	@Override
    public Enumeration<?> children() {
        final Iterator<String> iterator = childNames.iterator();
        // Enumerates child names, not child nodes, in sorted order.
        return new AlarmKeyEnumeration(this, iterator);
   }
    
	@Override
	public boolean getAllowsChildren() {
		return true;
	}
	
	@Override
    public TreeNode getChildAt(int childIndex) {
       	// Index in sorted name order; out of range throws IndexOutOfBoundsException.
       	return namedChildren.get( childNames.get(childIndex) );
    }
	
	@Override
	public int getChildCount() {
		int count = namedChildren.size();
		return count;
	}
	
	@Override
	public int getIndex(TreeNode node) {
        if (node == null) {
            return -1;
        }
        
        String targetKey = null;
        // Finds the child by identity, not equals, so an equal but distinct node gives -1.
        for (Map.Entry<String, Node> e : namedChildren.entrySet()) {
			if (node == e.getValue()) {
				targetKey = e.getKey();
				break;
			}
		}
		
        int index = NO_INDEX;
    	if (targetKey!=null) {
    		index = !childNames.contains(targetKey)
    				? NO_INDEX
    				: childNames.indexOf(targetKey);
    	}
    	return index;
	}

	@Override
	public TreeNode getParent() {
		// These nodes keep no parent link, so tree code cannot walk upward from them.
		return null;
	}
	
	@Override
	public boolean isLeaf() {
        boolean count = getChildCount()==0;
        return count;
	}

	public abstract boolean matchesCategoryFlagged(TabCategory category, RiskMeasure measure, boolean matchingFieldsOnly);

	public final boolean matchesCategory(TabCategory category, RiskMeasure measure) {
		// Same as the flagged match with matchingFieldsOnly false.
		return matchesCategoryFlagged(category, measure, false);
	}
	
}
