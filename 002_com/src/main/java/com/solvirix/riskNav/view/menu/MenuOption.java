/*
 * Key and label pair offered as a choice in a CountryEditorPanel. It is never the "all" choice,
 * and it displays and sorts by its label.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.IssuerScope;
import com.solvirix.riskNav.util.SelectionItem;

class MenuOption implements SelectionItem, IssuerScope, Comparable<MenuOption> {

    final CountryEditorPanel owner;
    /**
     * The key
     */
    private String key;

    /**
     * The label
     */
    private String label;

    public MenuOption(CountryEditorPanel owner, String newKey, String newLabel) {
        this.owner = owner;
        key = newKey;
        label = newLabel;
    }

    /**
     * @return false
     */
    @Override
    public boolean isAll() {
        return false;
    }

    /**
     * Compares the labels
     */
    @Override
    public int compareTo(MenuOption option) {
        // Case-sensitive String ordering on the labels alone: "B" sorts before "a", and two
        // options with equal labels but different keys compare as 0.
        return label.compareTo(option.label);
    }

    /**
     * @return the label
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }
}
