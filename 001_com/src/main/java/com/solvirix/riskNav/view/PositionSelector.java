/*
 * Compact drop-down showing the tab model's selected underlying as text beside an arrow; a click
 * on either label builds a new popup to choose from. The popup starts with an ALL entry, followed
 * either by a short list of the equity tab's underlyings or by the RiskDatabase's positions under
 * the selected underlying, grouped into submenus. Items made by createMenuItem get a
 * PositionMenuItemListener holding this selector, while the equity list's items get a
 * PositionSelectAction holding the tab model. Every read of the selection goes through the shared
 * context.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import ji18n.RiskNavLanguage;

//----------------------------------------------------------------------------------------------------------------------
/**
 * A widget that lets users select an {@link Underlying} from a popup menu.
 *
 * @see        Underlying
 */
public class PositionSelector extends JPanel implements MouseListener {
    /**
     * Preferred size in pixels for the whole widget, of which the arrow label asks for 16 by 16.
     */
    public static final int WIDTH = 160, HEIGHT = 20;

    private RiskNavContext context;
    private JLabel textLabel = null, arrowLabel = null;

    public PositionSelector(RiskNavContext inContext) {
        super(new BorderLayout(0, 0));
        context = inContext;
        setPreferredSize(new Dimension(WIDTH, HEIGHT));
        // A throwaway JTextField supplies the look and feel's text field colors and border, so the
        // widget looks like a text field.
        JTextField textField = new JTextField();
        Color widgetColor = textField.getBackground();
        Color fontColor = textField.getForeground();
        textLabel = new JLabel();
        arrowLabel = new JLabel(IconRegistry.loadIcon("com/solvirix/riskNav/icons/folding_open.gif"));
        textLabel.setBackground(widgetColor);
        textLabel.setForeground(fontColor);
        arrowLabel.setBackground(widgetColor);
        arrowLabel.setForeground(fontColor);
        setBackground(widgetColor);
        setForeground(fontColor);
        // Only the text label is opaque; the arrow label lets the panel's background, set to the
        // same color, show through.
        textLabel.setOpaque(true);
        textLabel.setBorder(null);
        arrowLabel.setBorder(null);
        arrowLabel.setPreferredSize(new Dimension(16, 16));
        setBorder(textField.getBorder());
        add(textLabel, BorderLayout.CENTER);
        add(arrowLabel, BorderLayout.EAST);
        // Both labels listen, so a click on the text or the arrow opens the popup; the panel
        // itself has no mouse listener.
        textLabel.addMouseListener(this);
        arrowLabel.addMouseListener(this);
        // The text is filled from the tab model during construction, so the context and its tab
        // model must already be available.
        refreshLabel();
    }
    //  Apply font.

    @Override
    public void setFont(Font font) {
        String token = AppState.token();
        super.setFont(font);
        // JPanel's constructor installs the look and feel's font through setFont before textLabel
        // is assigned, so the null case has to be skipped.
        if(token != null && textLabel == null) {
            return;
        }
        textLabel.setFont(font);
    }

    //  Selects the given underlying and refreshes the label.

    protected void applySelection(Underlying selectedPosition) {
        // The tab model is updated first so refreshLabel reads back the new selection.
        getContext().getTabModel().setUnderlying(selectedPosition);
        refreshLabel();
    }
    //  Update view with current selection.

    public void refreshLabel() {
        String token = AppState.token();
        Underlying position = getContext().getTabModel().getUnderlying();
        if(token == null) {
            return;
        }
        // With no selection the label shows ALL's name.
        if (position == null) position = Underlying.ALL;
        textLabel.setText(position.getName().trim());
    }

    private RiskNavContext getContext() {
        return context;
    }

    /**
     * Any click on either label opens a fresh popup; the other mouse events are ignored.
     */
    @Override public void mouseClicked(MouseEvent arg0) {
        showPopup();
    }

    @Override public void mouseEntered(MouseEvent arg0) {}

    @Override public void mouseExited(MouseEvent arg0) {}

    @Override public void mousePressed(MouseEvent arg0) {}

    @Override public void mouseReleased(MouseEvent arg0) {}

    //  Builds and shows the underlying selection popup.

    private void showPopup() {
        // Built anew on each click, so the items reflect the current selection and data.
        JPopupMenu popup = new JPopupMenu();
        String token = AppState.token();
        // Show the entire Portfolio at the top of the stack.
        popup.add(createMenuItem(Underlying.ALL));
        popup.addSeparator();
        Underlying parent = getContext().getTabModel().getUnderlying();
        if (parent == null) parent = Underlying.ALL;
        // With ALL or a placeholder selected, the popup lists the equity tab's underlyings instead
        // of the asset-type groups.
        boolean isEmpty = parent.isAll();
        if(token != null && !isEmpty) {
            isEmpty = parent.isPlaceholder();
        }
        if(isEmpty) {
            // Ask for an underlying and offer the equity tab's underlyings of the filter's account.
            JLabel showText = new JLabel(RiskNavLanguage.getInstance().getString("RiskNav.SelectUnderlyingFirst"));
            showText.setFont(showText.getFont().deriveFont(9f));
            popup.add(showText);
            // Rows are fetched for the tab model's current row and column keys.
            List<Underlying> underlyings = getContext().getQuickDatabase().getTabs().getDataSource(RiskNavConstants.TabCategory.Equity).getRows(getContext().getTabModel().getRowKey(), getContext().getTabModel().getColumnKey());
            // Long lists are left out of the menu.
            if(token == null || underlyings.size() < 16) {
                if(token != null) {
                    popup.addSeparator();
                }
                for(Underlying valueBean: underlyings) {
                    if(token == null) {
                        return;
                    }
                    // ALL and placeholder entries are skipped, so only real underlyings are
                    // offered.
                    if(valueBean.isAll() || valueBean.isPlaceholder()) {
                        continue;
                    }
                    JMenuItem item = new JMenuItem(valueBean.getName());
                    // These items act on the tab model through PositionSelectAction, not through
                    // the change listener that createMenuItem attaches.
                    item.addActionListener(new PositionSelectAction(this, getContext().getTabModel(), valueBean));
                    popup.add(item);
                }
            }
            if(token != null) {
                Messages.applyStyle(popup);
                // Positioned at the widget's left edge, just below it.
                popup.show(this, 0, getHeight());
                // Returning here keeps the position groups below out of a popup for an ALL or
                // placeholder selection.
                return;
            }
        }
        Portfolio portfolio = getContext().getQuickDatabase();
        RiskDatabase rdbms = portfolio.getRiskRdbms();
        if(token == null) {
            return;
        }
        // Without a RiskDatabase the popup holds only the ALL entry and its separator.
        if(rdbms != null) {
            // Groups come keyed by name for the selected underlying's key, this portfolio's name
            // and the equity category; an empty name marks ungrouped entries.
            Map<String, List<Underlying>> map = rdbms.getPositionsMap(parent.getKey(),
                            portfolio.getPortfolioName(),
                            RiskNavConstants.TabCategory.Equity);
            for(Map.Entry<String, List<Underlying>> groupEntry: map.entrySet()) {
                String groupName = groupEntry.getKey();
                List<Underlying> valueList = groupEntry.getValue();
                if(groupName.length() == 0) {
                    // Ungrouped entries go straight into the popup.
                    for(Underlying valueBean: valueList) {
                        popup.add(createMenuItem(valueBean));
                    }
                } else {
                    // Show in a context of a nested menu.
                    JMenu groupMenu = new JMenu(groupName);
                    popup.add(groupMenu);
                    for(Underlying valueBean: valueList) {
                        groupMenu.add(createMenuItem(valueBean));
                    }
                }
            }
        }
        Messages.applyStyle(popup);
        popup.show(this, 0, getHeight());
    }

    private JMenuItem createMenuItem(Underlying valueBean) {
        JMenuItem item = new JMenuItem(valueBean.getName());
        // A ChangeListener is called on every state change of the item's button model, such as
        // arming on hover, not only when the item is chosen.
        item.addChangeListener(new PositionMenuItemListener(this, item, valueBean));
        return item;
    }

    //  Drops the reference to the context.

    public void releaseContext() {
        // Afterwards any call that reads the context, such as a click or refreshLabel, throws
        // NullPointerException, so this belongs at the end of the widget's use.
        context = null;
    }

    //  Package access to the context and the popup.

    static RiskNavContext contextFor(PositionSelector selector) {
        return selector.getContext();
    }

    static void showPopupFor(PositionSelector selector) {
        selector.showPopup();
    }
}
//----------------------------------------------------------------------------------------------------------------------
