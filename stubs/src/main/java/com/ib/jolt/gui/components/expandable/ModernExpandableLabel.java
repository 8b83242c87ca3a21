// Stand-in for the host's toolkit (com.ib.jolt): the header label of an expandable panel, with an arrow telling whether it is open. Not the host's code.
package com.ib.jolt.gui.components.expandable;

import javax.swing.JLabel;

public class ModernExpandableLabel extends JLabel {
    private boolean expanded;

    public ModernExpandableLabel(String text) {
        super(text);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setIcon(javax.swing.UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
    }
}
