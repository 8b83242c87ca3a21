/*
 * A list item that pairs a stored key with a display label. toString shows the label, compareTo
 * orders entries by label, and isAll always reports false for the IssuerScope contract.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.IssuerScope;

class ListEntry
implements IssuerScope, Comparable<ListEntry> {
    public ListEntry( final CountryEditorDialog countryEditorDialog, final String key, final String label) {
        this.owner = countryEditorDialog;
        this.key = key;
        this.label = label;
    }
    @Override
    public int compareTo( final ListEntry rhs) {
        // String.compareTo is case-sensitive, so "Zambia" sorts before "albania".
        return label.compareTo( rhs.label);
    }
    public String getKey() {
        return key;
    }
    @Override
    public boolean isAll() {
        return false;
    }
    @Override
    public String toString() {
        return label;
    }
    private String key;
    private String label;
    private final CountryEditorDialog owner;
}
