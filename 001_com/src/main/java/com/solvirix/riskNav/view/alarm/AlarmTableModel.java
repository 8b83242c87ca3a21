/*
 * Keeps the alarm table dialog's flat row list in step with its alarm tree models. Every tree
 * change schedules rebuildRows after the session context's timeout. The rebuild clears the owner's
 * list and walks each tree depth-first, gathering AlarmGroup values under their nearest
 * TabCategory ancestor. It then writes each category followed by its alarms and refreshes column
 * visibility, and getValueAt reads that shared list.
 */
package com.solvirix.riskNav.view.alarm;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmTreeNode;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * Model that provides data for relevant {@link AlarmGroup} elements and auxiliary strings
 */
class AlarmTableModel extends AbstractTableModel implements TreeModelListener {

    final AlarmTableDialog owner;

    AlarmTableModel(AlarmTableDialog owner) {
        this.owner = owner;
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    @Override
    public int getRowCount() {
        return AlarmTableDialog.getAlarms(owner).size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Rows mix TabCategory headers and AlarmGroup entries, so columns other than 2 are blank for
        // alarms and null for headers.
        Object alarmObject = AlarmTableDialog.getAlarms(owner).get(rowIndex);

        switch (columnIndex) {
            case 2:
                return alarmObject;
            default:
                if (alarmObject instanceof AlarmGroup) { return ""; }
                return null;
        }
    }

    @Override
    public void treeNodesChanged(TreeModelEvent evt) {
        scheduleRefresh();
    }

    @Override
    public void treeNodesInserted(TreeModelEvent evt) {
        scheduleRefresh();
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent evt) {
        scheduleRefresh();
    }

    @Override
    public void treeStructureChanged(TreeModelEvent evt) {
        scheduleRefresh();
    }

    /**
     *  Schedules a rebuild of the rows after the context's delay
     */
    public void scheduleRefresh() {
        // With no context the change is dropped, and no rebuild runs until a later event finds
        // one. Each event schedules its own rebuild, but the rebuild clears the list first, so
        // repeated runs do not duplicate rows.
        RiskNavContext context = AlarmTableDialog.getAlarmModel(owner).getSession().getContext();
        if (context == null) {
            return;
        }
        Messages.schedule((Runnable) this::rebuildRows, context.getTimeoutMillis());
    }

    private void collectAlarms(Map<TabCategory, List<AlarmGroup>> target, TabCategory currentGroup,
                          javax.swing.tree.DefaultTreeModel model, Object node) {

        if (node instanceof AlarmTreeNode) {
            AlarmTreeNode alarmTreeNode = (AlarmTreeNode) node;
            Object uo = alarmTreeNode.getUserObject();
            if (uo instanceof TabCategory) {
                // currentGroup is a parameter, so a category set here applies only to this node's
                // subtree; siblings keep the category they inherited.
                currentGroup = (TabCategory) uo;
                // The containsKey check keeps one list per category, so a category found in two
                // trees, or twice in one tree, merges into a single list.
                if (!target.containsKey(currentGroup)) {
                    target.put(currentGroup, new ArrayList<>());
                }
            }

            AlarmGroup alarm = alarmTreeNode.getValue();
            if (alarm != null) {
                // An alarm with no category above it is logged and left out of the rows.
                if (currentGroup == null || !target.containsKey(currentGroup)) {
                    LogWriter.Warn(owner, "Couldn't add alarm to tab category: "
                            + currentGroup + " because it wasn't added to the result map");
                }
                else {
                    target.get(currentGroup).add(alarm);
                }
            }
        }

        // Children are visited even under nodes that are not AlarmTreeNode, so categories and
        // alarms below them are still found.
        if (model.isLeaf(node)) { return; }
        int count = model.getChildCount(node);
        for (int i = 0; i < count; i++) {
            collectAlarms(target, currentGroup, model, model.getChild(node, i));
        }
    }

    /**
     *  Rebuild all rows by flattening hierarchical list of {@link AlarmGroup} elements
     */
    private void rebuildRows() {

        AlarmTableDialog.getAlarms(owner).clear();
        // LinkedHashMap keeps categories in first-seen order across trees: category A with a1, a2
        // and category B with b1 give rows A, a1, a2, B, b1. Here getValueAt(0, 0) is null and
        // getValueAt(1, 0) is "". A category with no alarms still gets a header row.
        Map<TabCategory, List<AlarmGroup>> categories = new LinkedHashMap<>();
        for (javax.swing.tree.DefaultTreeModel model : AlarmTableDialog.getAlarmModel(owner).getTreeModels()) {
            collectAlarms(categories, null, model, model.getRoot());
        }

        /* Flatten into rows */
        for (Map.Entry<TabCategory, List<AlarmGroup>> entry : categories.entrySet()) {
            AlarmTableDialog.getAlarms(owner).add(entry.getKey());
            for (AlarmGroup alarm : entry.getValue()) { AlarmTableDialog.getAlarms(owner).add(alarm); }
        }

        AlarmTableDialog.updateColumnVisibilityOf(owner);
    }
}
