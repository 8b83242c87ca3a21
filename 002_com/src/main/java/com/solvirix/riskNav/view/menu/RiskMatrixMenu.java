/*
 * Builds the scenario risk matrix menu with three submenus: column axis, row axis and a slicer
 * whose values depend on the axes. An axis item writes its type into a RiskMatrixQueryBuilder and
 * disables the same type on the other axis, so both axes always hold different types. It then
 * rebuilds the slicer list, and slicer items write their member name into the same builder. The
 * builder arrives only through update, so clicks do nothing until a Profile with a slicer has been
 * reported. Two menus can be linked, so one copies the other's state and sends back its next
 * change once.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavView;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMatrixModel;
import com.solvirix.riskNav.model.olap.RiskMatrixQueryBuilder;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;

public class RiskMatrixMenu extends AbstractReportMenu implements ActionListener {

    /**
     * The slicer menu always begins with a label and a separator, so a count above 4 means at
     * least three value items exist and the list is reused.
     */
    private static final int MAX_SLICER_ITEMS = 4;

    /**
     * Member names are parsed with six decimals and shown with two, so a member "5.000000" is
     * shown as "5.00 %" when the formatter uses a period as the decimal separator.
     */
    private static NumberFormat preciseFormat = Messages.getFormatter().getNumberFormat("0.000000");
    private static NumberFormat shortFormat = Messages.getFormatter().getNumberFormat("0.00");

    private JMenu columnMenu = null;
    private JMenu rowMenu = null;
    private JMenu slicerMenu = null;

    private JRadioButtonMenuItem columnPriceItem = null;
    private JRadioButtonMenuItem columnVolatilityItem = null;
    private JRadioButtonMenuItem columnRateItem = null;

    private JRadioButtonMenuItem rowPriceItem = null;
    private JRadioButtonMenuItem rowVolatilityItem = null;
    private JRadioButtonMenuItem rowRateItem = null;

    /**
     * A single label is reused: each rebuild sets its text and adds it again as the first slicer
     * entry.
     */
    private JLabel slicerLabel = new JLabel();

    /**
     * Slicer type the list was last built for; UNKNOWN at start, so the reuse shortcut is skipped
     * unless the builder also resolves to UNKNOWN.
     */
    private RiskMatrixModel.CT currentType = RiskMatrixModel.CT.UNKNOWN;
    /**
     * Set by update or copyState; while it is null, actionPerformed returns at once.
     */
    private RiskMatrixQueryBuilder model = null;
    /**
     * Set only through linkFrom; after this menu's next action the link target gets this menu's
     * state and the field is cleared.
     */
    private RiskMatrixMenu linkedMenu = null;

    public RiskMatrixMenu(RiskNavView controller) {
        super(controller);

        setText(Messages.getMessage("ScenarioRiskMatrixMenu"));

        // create main menu parts
        columnMenu = new JMenu(Messages.getMessage("ColumnMenu"));
        rowMenu = new JMenu(Messages.getMessage("RowMenu"));
        slicerMenu = new JMenu(Messages.getMessage("SlicerMenu"));

        add(columnMenu);
        add(rowMenu);
        add(slicerMenu);

        // describe X axis items
        columnPriceItem = MenuItemFactory.createRadioItem(Messages.getMessage("PriceChangePercent"));
        columnVolatilityItem = MenuItemFactory.createRadioItem(Messages.getMessage("VolatilityChangePercent"));
        columnRateItem = MenuItemFactory.createRadioItem(DialogFactory.label("InterestRateChangeBasisPoints"));
        columnMenu.add(columnPriceItem);
        columnMenu.add(columnVolatilityItem);
        columnMenu.add(columnRateItem);

        ButtonGroup colGroup = new ButtonGroup();
        colGroup.add(columnPriceItem);
        colGroup.add(columnVolatilityItem);
        colGroup.add(columnRateItem);

        // Start state is volatility on columns and price on rows; each type held by one axis is
        // disabled on the other.
        columnVolatilityItem.setSelected(true);
        columnPriceItem.setEnabled(false);

        columnPriceItem.addActionListener(this);
        columnVolatilityItem.addActionListener(this);
        columnRateItem.addActionListener(this);

        // describe Y axis items
        rowPriceItem = MenuItemFactory.createRadioItem(Messages.getMessage("PriceChangePercent"));
        rowVolatilityItem = MenuItemFactory.createRadioItem(Messages.getMessage("VolatilityChangePercent"));
        rowRateItem = MenuItemFactory.createRadioItem(DialogFactory.label("InterestRateChangeBasisPoints"));
        rowMenu.add(rowPriceItem);
        rowMenu.add(rowVolatilityItem);
        rowMenu.add(rowRateItem);

        ButtonGroup rowGroup = new ButtonGroup();
        rowGroup.add(rowPriceItem);
        rowGroup.add(rowVolatilityItem);
        rowGroup.add(rowRateItem);

        rowPriceItem.setSelected(true);
        rowVolatilityItem.setEnabled(false);

        rowPriceItem.addActionListener(this);
        rowVolatilityItem.addActionListener(this);
        rowRateItem.addActionListener(this);

        // Fonts are refreshed each time the menu becomes selected, see onItemStateChanged.
        addItemListener(this::onItemStateChanged);
    }

    @Override
    public void update(Report rep) {
        // A null report leaves visibility, builder and slicer items unchanged.
        if (rep == null) {
            return;
        }
        // Shown only for equity views given a Profile; without a slicer it becomes visible but
        // keeps its previous builder and slicer items.
        if (isEquity() && rep instanceof Profile) {
            setVisible(true);
            Profile rm = (Profile) rep;
            if (rm.hasSlicer()) {
                model = rm.getSlicer();
                rebuildSlicerMenu();
            }
            return;
        }
        setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (model == null) {
            return;
        }
        // act on selection changes; the type chosen on one axis is disabled on the other
        if (e.getSource() == columnPriceItem) {
            rowPriceItem.setEnabled(false);
            rowVolatilityItem.setEnabled(true);
            rowRateItem.setEnabled(true);

            model.setColumnType(RiskMatrixModel.CT.PRICE);
            rebuildSlicerMenu();
            lock();

        } else if (e.getSource() == columnVolatilityItem) {
            rowPriceItem.setEnabled(true);
            rowVolatilityItem.setEnabled(false);
            rowRateItem.setEnabled(true);

            model.setColumnType(RiskMatrixModel.CT.VOLATILITY);
            rebuildSlicerMenu();
            lock();

        } else if (e.getSource() == columnRateItem) {
            rowPriceItem.setEnabled(true);
            rowVolatilityItem.setEnabled(true);
            rowRateItem.setEnabled(false);

            model.setColumnType(RiskMatrixModel.CT.INTERESTRATE);
            rebuildSlicerMenu();
            lock();

        } else if (e.getSource() == rowPriceItem) {
            columnPriceItem.setEnabled(false);
            columnVolatilityItem.setEnabled(true);
            columnRateItem.setEnabled(true);

            model.setRowType(RiskMatrixModel.CT.PRICE);
            rebuildSlicerMenu();
            lock();

        } else if (e.getSource() == rowVolatilityItem) {
            columnPriceItem.setEnabled(true);
            columnVolatilityItem.setEnabled(false);
            columnRateItem.setEnabled(true);

            model.setRowType(RiskMatrixModel.CT.VOLATILITY);
            rebuildSlicerMenu();
            lock();

        } else if (e.getSource() == rowRateItem) {
            columnPriceItem.setEnabled(true);
            columnVolatilityItem.setEnabled(true);
            columnRateItem.setEnabled(false);

            model.setRowType(RiskMatrixModel.CT.INTERESTRATE);
            rebuildSlicerMenu();
            lock();
        } else {
            // Any other source is a slicer value item, whose name holds the full member string
            // from rebuildSlicerMenu; it is passed to setInterestRateMember whatever the slicer
            // type.
            model.setInterestRateMember(((JComponent) e.getSource()).getName());
            notifyChanged();
        }

        // post-synchronize
        if (null != linkedMenu) {
            linkedMenu.copyState(this, false);
            linkedMenu = null;
        }
    }

    /**
     * Rebuilds the slicer list for the type the builder resolves for its rows, then resets the
     * builder's member to that type's default "0".
     */
    private void rebuildSlicerMenu() {
        // keep the menu only if the slicer type is unchanged and it already holds values
        RiskMatrixModel.CT rowType = model.resolveRowType();

        boolean sameAsLast = rowType == currentType;
        if (sameAsLast) {
            if (slicerMenu.getItemCount() > MAX_SLICER_ITEMS) {
                return;
            }
        }
        // remove old menu items
        currentType = rowType;
        clearMenu(slicerMenu);

        // get values to insert
        List<String> values = null;
        String valuePrefix = null;
        String labelText = null;
        String defaultValue = null;

        // Without a scenario updater values stays null: the menu then holds only the label, with
        // null text, and a separator, and the builder's member is not reset.
        ScenarioRiskUpdater updater = Messages.getSession().getStore()
            .getScenarioUpdater();
        if (null != updater) {
            switch (currentType) {
                case PRICE:
                    // Each item's name is prefix plus value plus "]", e.g. price member "0" gives
                    // "[Price Change].[All Price Changes].[0]".
                    valuePrefix = "[Price Change].[All Price Changes].[";
                    labelText = Messages.getMessage("PriceChangePercent");
                    defaultValue = "0";
                    values = updater.getPriceMembers();
                    break;

                case VOLATILITY:
                    valuePrefix = "[Volatility Change].[All Volatility Changes].[";
                    labelText = Messages.getMessage("VolatilityChangePercent");
                    defaultValue = "0";
                    values = updater.getVolatilityMembers();
                    break;

                case INTERESTRATE:
                    valuePrefix = "[Interest Rate Change].[All Interest Rate Changes].[";
                    labelText = DialogFactory.label("InterestRateChangeBasisPoints");
                    defaultValue = "0";
                    values = updater.getInterestRateMembers();
                    break;
            }
        }

        // populate the slicer menu
        // add the axis label
        slicerLabel.setText(labelText);
        slicerMenu.add(slicerLabel);
        slicerMenu.addSeparator();

        ButtonGroup valuesGroup = new ButtonGroup();
        if (values == null) {
            return;
        }
        for (String value : values) {
            String label = value;
            switch (currentType) {
                case PRICE:
                case VOLATILITY:
                    // A value that does not parse keeps its raw text as the label with no percent
                    // sign; interest rate values are always shown raw.
                    try {
                        Number parsedValue = preciseFormat.parse(value);
                        label = shortFormat.format(parsedValue);
                        label += " %";
                    } catch (ParseException ex) {}
                    break;
            }

            JRadioButtonMenuItem r = MenuItemFactory.createRadioItem(label);
            r.setName(valuePrefix + value + "]");
            slicerMenu.add(r);
            valuesGroup.add(r);
            // Only a member string exactly equal to "0" starts selected; otherwise no slicer item
            // is selected.
            if (defaultValue != null && defaultValue.equals(value)) {
                r.setSelected(true);
            }
            r.addActionListener(this);
        }
        // The builder is reset to the default member whether or not an item for it exists.
        model.setInterestRateMember(valuePrefix + defaultValue + "]");
    }

    /**
     * Links this menu with a second risk matrix menu: the state of the other
     * menu is copied, and the next change made in this menu is copied back
     * to the other one.
     */
    public void linkFrom(RiskMatrixMenu otherMenu) {
        copyState(otherMenu, true);
    }

    /**
     * Will copy state properties from the other menu instance.
     * @param linkMenus If true, the other menu is remembered and receives
     *                  the state of this menu on its next change.
     */
    private void copyState(RiskMatrixMenu other, boolean linkMenus) {

        // Most settings just can be overwritten
        syncItem(other.columnPriceItem, columnPriceItem);
        syncItem(other.columnVolatilityItem, columnVolatilityItem);
        syncItem(other.columnRateItem, columnRateItem);
        syncItem(other.rowPriceItem, rowPriceItem);
        syncItem(other.rowVolatilityItem, rowVolatilityItem);
        syncItem(other.rowRateItem, rowRateItem);
        // The builder becomes the very object the other menu uses, so both menus then drive one
        // builder, and the next rebuild compares against the other menu's slicer type.
        currentType = other.currentType;
        model = other.model;

        // The slicer menu needs some work:
        // It doesn't exactly look the same, depending on the row type,
        // but the currently selected slicer item should persist.
        syncSelection(other.slicerMenu, slicerMenu);

        // Mark changes to be synced once they happen
        if (linkMenus) {
            linkedMenu = other;
        }
    }

    /**
     * Makes the selection state of target's items equal to that of the items
     * in from with the same name. Items of target without a match are deselected.
     */
    private static void syncSelection(JMenu from, JMenu target) {

        // Target radio items are keyed by component name; items sharing a name keep only the last
        // one.
        Map<String, JRadioButtonMenuItem> targetItems = new HashMap<>(target.getPopupMenu().getComponentCount());
        for (int i = 0; i < target.getPopupMenu().getComponentCount(); ++i) {
            Component comp = target.getPopupMenu().getComponent(i);
            if (comp instanceof JRadioButtonMenuItem) {
                JRadioButtonMenuItem item = (JRadioButtonMenuItem) comp;
                targetItems.put(item.getName(), item);
            }
        }

        for (int i = 0; i < from.getPopupMenu().getComponentCount(); ++i) {
            Component comp = from.getPopupMenu().getComponent(i);
            if (comp instanceof JRadioButtonMenuItem) {
                JRadioButtonMenuItem item = (JRadioButtonMenuItem) comp;
                // Matched entries are removed, so the map ends up holding the target items with no
                // counterpart in the source, and those are deselected below.
                if (targetItems.containsKey(item.getName())) {
                    targetItems.get(item.getName())
                                    .setSelected(item.isSelected());
                    targetItems.remove(item.getName());
                }
            }
        }

        targetItems.values().stream().forEach(RiskMatrixMenu::deselect);
    }

    /** Copies enabled and selected state. */
    private static void syncItem(JRadioButtonMenuItem from, JRadioButtonMenuItem to) {
        to.setEnabled(from.isEnabled());
        to.setSelected(from.isSelected());
    }

    /** Removes all items from the menu. */
    private static void clearMenu(JMenu menu) {
        Component comp = menu;
        if (menu.getMenuComponentCount() > 0) {
            comp = menu.getMenuComponent(0);
        }
        if (comp instanceof JScrollBar) {
            comp = null;
        }
        // This also drops the reused slicer label; rebuildSlicerMenu adds it back right
        // afterwards.
        menu.removeAll();
    }

    private static void deselect(JRadioButtonMenuItem btnItem) {
        btnItem.setSelected(false);
    }

    private void onItemStateChanged(ItemEvent event) {
        // Only the change to SELECTED triggers the refresh; deselecting the menu does nothing.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            slicerLabel.setFont(MenuItemFactory.fontSource.getFont());
            Messages.refreshFonts(this);
        }
    }
}
