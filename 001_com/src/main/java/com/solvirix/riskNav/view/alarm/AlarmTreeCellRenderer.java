package com.solvirix.riskNav.view.alarm;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.alarm.AlarmTreeNode;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer for alarm nodes, contract nodes and category nodes.
 * <p>
 * Writes different labels for contracts, alarms, and categories.
 */
public class AlarmTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * AlarmGroup model for contracts listed in the tree.
     */
    private final AlarmContext alarmModel;

    /**
     * Constructs a renderer for the given alarm context.
     *
     * @param model alarm context supplying alarm descriptions
     */
    public AlarmTreeCellRenderer(AlarmContext model) {
        this.alarmModel = model;
    }

    /**
     * Appends the contract ID to the displayed text.
     * <p>
     * For HTML text the ID is inserted before the closing tag; otherwise it is
     * appended to the end.
     *
     * @param text the base text (label or alarm description)
     * @param cid  the contract id to inject
     * @return the text with the contract id appended
     */
    private static String appendContractId(String text, ContractID cid) {
        // Both branches put " - " and the id in the text; with HTML, every closing tag gets it,
        // not just the last one.
        if (!text.contains("</html>"))
        {
            return (text + " - " + cid);
        }
        else
        {
            return (text.replace("</html>", " - " + cid + "</html>"));
        }
    }

    /**
     * Returns a properly configured component to paint the given cell with.
     * <p>
     * The node's value and user object determine the label.
     *
     * @param tree The {@code JTree} that is asking the renderer to draw
     * @param value The value of the cell to be rendered
     * @param selected True if the cell is to be rendered with the selection highlighted
     * @param expanded True if the node is expanded
     * @param leaf True if the cell is a leaf node
     * @param row The row of the cell being drawn
     * @param hasFocus Whether {@code tree} currently has focus.
     * @return The {@code Component} used to draw the cell
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Null is passed so the superclass sets no label; this method sets the text itself on
        // every path.
        super.getTreeCellRendererComponent(tree, null, selected, expanded, leaf, row, hasFocus);

        // Cleared first because the shared renderer would otherwise keep the alert icon from an
        // earlier alarm node.
        this.setIcon(null);
        if (!(value instanceof AlarmTreeNode)) {
            this.setText(null);
            return this;
        }

        // differentiate the type of node

        AlarmTreeNode node = (AlarmTreeNode) value;
        Object type = node.getUserObject();
        AlarmGroup item = node.getValue();

        // paint the alarm description

        if (item != null) {
            StringBuilder text = new StringBuilder();
            text.append(alarmModel.describeAlarm(node.getValue(), true));
            this.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts16.png"));

            // append the ContractId 

            ContractID cid = node.getValue().getContext().getContractId();

            // The id is appended only when it is a valid contract id; otherwise the description is
            // shown alone.
            if (ContractID.isValidConId(cid)) {
                text = new StringBuilder(appendContractId(text.toString(), cid));
            }

            this.setText(text.toString());
            return this;
        }

        // paint the position description for positions

        if (type instanceof ContractID) {
            ContractID cid = (ContractID) type;
            // The position is assumed to exist for the id; a null result would throw on the next
            // line.
            ContractPosition sec = Messages.getServices().getPositionCache().getPosition(cid);
            // With a valid id, the id ends up in the text twice: once from appendContractId and
            // again from the line below. Non-HTML labels are wrapped in html tags so the id lands
            // inside them.
            String label = ContractID.isValidConId(cid) ? appendContractId(sec.hasUnderlying() ? sec.getLabel() : "<html>" + sec.getDisplayKey() + "</html>", cid) : cid.toString();
            this.setText(label + " " + cid);
            return this;
        }

        // paint the category node label

        this.setText(type instanceof RiskNavConstants.TabCategory ? ((RiskNavConstants.TabCategory) type).getCaption() : type.toString());
        return this;
    }

}
