/*
 * Builds a submenu of check boxes, one per allowed risk measure, plus All and optional None
 * entries and an optional nested long/short submenu. update hides the boxes for measures the
 * report does not allow, tidies separators, and then checks each box from the report. While update
 * runs, the updating flag makes onMeasureToggled ignore events. A user toggle goes to the view's
 * setMeasureSelected and then to performUpdate. When any measure is in
 * MeasureRegistry.KNOWN_MEASURES, a popup listener is added and captions can be refreshed from the
 * OLAP model.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.RiskMeasure.RiskMeasureTextAccessor;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * A menu displaying risk measures for selection.
 */
public class RiskMeasureMenu extends AbstractReportMenu {

    private static final String ALL_LABEL = Messages.get("All");

    private static final String NONE_LABEL = Messages.get("None");

    private final boolean hasKnownMeasures; // whether captions are refreshed from the model

    private boolean updating = true; // "false" while the menu is updated programmatically, disabling the listener

    /**
     * The EnumMap iterates in enum declaration order, while the menu shows the items in the order
     * of the Iterable passed in.
     */
    private final Map<RiskMeasure, JCheckBoxMenuItem> measureItems;

    private final ActionListener itemListener = this::onMeasureToggled;

    public RiskMeasureMenu(ReportView riskNav, String tag, Iterable<RiskMeasure> mm) {
        this(riskNav, tag, mm, true);
    }

    public RiskMeasureMenu(ReportView riskNav, String tag, Iterable<RiskMeasure> mm, boolean none) {
        this(riskNav, tag, mm, Collections.<RiskMeasure>emptyList(), none);
    }

    public RiskMeasureMenu(ReportView riskNav, String tag, Iterable<RiskMeasure> mm, List<RiskMeasure> ls) {
        this(riskNav, tag, mm, ls, true);
    }

    public RiskMeasureMenu(ReportView riskNav, String tag, Iterable<RiskMeasure> mm, List<RiskMeasure> ls, boolean none) {
        super(riskNav);
        setText(tag);
        // The nested menu uses the three-argument constructor, so it gets its own All and None
        // entries but no further long/short submenu.
        if (ls != null && !ls.isEmpty() && FeatureFlags.isLongShortEnabled()) {
            add(new RiskMeasureMenu(riskNav, Messages.get("LongShort"), ls));
            addSeparator();
        }
        add(new AlwaysEnabledAction(this, ALL_LABEL));
        if (none) {
            add(new DeselectAction(this, NONE_LABEL));
        }
        addSeparator();

        Map<RiskMeasure, JCheckBoxMenuItem> items = new EnumMap<>(RiskMeasure.class);
        // A null entry marks a separator. Separators that end up leading, trailing or doubled are
        // hidden later by updateSeparators.
        for (RiskMeasure m : mm) {
            if (m == null) {
                addSeparator();
                continue;
            }
            // Disallowed measures get no item and never enter measureItems, unlike measures that
            // updateVisibility hides for a particular report.
            if (!m.isAllowed()) {
                continue;
            }
            JCheckBoxMenuItem item = MenuItemFactory.checkBoxItem(m.getCaption());
            String name = m.name();
            // The enum name is stored as the component name so that onMeasureToggled can recover
            // the measure with valueOf.
            item.setName(name);
            item.addActionListener(itemListener);
            items.put(m, item);
            add(item);
        }
        measureItems = Collections.unmodifiableMap(items);
        hasKnownMeasures = isAnyKnownMeasure(measureItems);
        // This runs after measureItems is assigned, because update reads its entries.
        update(getCurrentReport()); // sync the items with the report
        // The listener is registered only when captions can come from the model; refreshCaption
        // checks the same flag.
        if (hasKnownMeasures) {
            getPopupMenu().addPopupMenuListener(new OnPopupShowAdapter(this));
        }
    }

    private static boolean isAnyKnownMeasure(Map<RiskMeasure, JCheckBoxMenuItem> items) {
        if (items == null) {
            return Boolean.FALSE;
        }
        if (items.isEmpty()) {
            return Boolean.FALSE;
        }
        // EnumSet.copyOf needs a non-empty collection when its argument is not an EnumSet, which
        // the isEmpty check above guarantees.
        Set<RiskMeasure> intersection = EnumSet.copyOf(items.keySet()); // can't be empty (e.g. possibly no menu-items defined)
        intersection.retainAll(MeasureRegistry.KNOWN_MEASURES); // retain all known (!)
        return !intersection.isEmpty();
    }

    protected void setCaptions(Map<RiskMeasure, String> measureCaptions) {
        // Entries for measures with no item in this menu are skipped, so the map may cover more
        // measures than the menu shows.
        for (Entry<RiskMeasure, String> entry : measureCaptions.entrySet()) {
            JCheckBoxMenuItem item = measureItems.get(entry.getKey());
            if (item != null) {
                item.setText(entry.getValue());
            }
        }
    }

    protected void refreshCaption() {
        if (hasKnownMeasures) {
            setCaptions(MeasureRegistry.textsFor(getContext().getOlapModel(), RiskMeasureTextAccessor.CAPTION));
        }
    }

    private void applyToAll(final boolean enabled) {
        getContext().applyMeasureSelection(getCurrentReport(), enabled, measureItems.keySet());
    }

    @Override
    public void update(final Report report) {
        updating = false; // prevent listener (to catch model updates)
        try {
            updateVisibility(report);

            updateSeparators(getPopupMenu());
            // Separators are tidied before this return. Boxes are synced only for a visible menu
            // and a non-null report, and hidden or disabled boxes keep their last state.
            if (!isVisible() || report == null) { // hidden or suppressed
                return;
            }
            for (Entry<RiskMeasure, JCheckBoxMenuItem> entry : measureItems.entrySet()) {
                JCheckBoxMenuItem checkBox = entry.getValue();
                if (checkBox.isVisible() && checkBox.isEnabled()) {
                    checkBox.setSelected(report.isMeasureVisible(entry.getKey()));
                }
            }
        } finally {
            updating = true; // in any case
        }
    }

    /**
     * Does the update depending on the allowed risk measures for the report type.
     *
     * @param report the current report
     */
    protected void updateVisibility(final Report report) {
        // The menu is visible only if the report allows at least one of its measures. With a null
        // report, every box keeps its visibility and the menu is hidden.
        boolean any = false;
        if (report != null) {
            for (Map.Entry<RiskMeasure, JCheckBoxMenuItem> entry : measureItems.entrySet()) {
                boolean allowed = report.isMeasureAllowed(entry.getKey());
                entry.getValue().setVisible(allowed);
                any |= allowed;
            }
        }
        setVisible(any);
    }

    /**
     * Shows or hides the separators according to the visible menu items.
     */
    public static void updateSeparators(final JPopupMenu menuItem) {
        if (menuItem == null) {
            return;
        }
        // The first pass finds the last visible component, separators included, so a trailing
        // separator sits at index last and is hidden.
        int count = menuItem.getComponentCount();
        int last = -1;
        for (int i = count - 1; i >= 0; i--) {
            if (menuItem.getComponent(i).isVisible()) {
                last = i;
                break;
            }
        }
        if (last == -1) {
            return; // no visible items
        }

        // a separator is hidden when it is the first component, when it is at or after
        // the last visible item, or when the previous visible component is a separator
        boolean isLast = false;
        // isLast records whether the previous visible component was a separator, using visibility
        // read before setVisible. For example, All, separator, A hidden, separator, B gives last
        // 4: the separator at 1 stays, the one at 3 follows a visible separator and is hidden,
        // leaving one divider.
        for (int i = 0; i < count; i++) {
            Component item = menuItem.getComponent(i);
            final boolean isSeparator = item instanceof JPopupMenu.Separator;
            final boolean isVisible = item.isVisible();
            if (isSeparator) {
                item.setVisible(i != 0 && i < last && !isLast);
            }
            if (isVisible) {
                isLast = isSeparator;
            }
        }
    }

    private void onMeasureToggled(final ActionEvent event) {
        // Events that arrive while update is syncing the boxes are ignored.
        if (!updating) {
            return;
        }
        final JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) event.getSource();
        RiskMeasure m = RiskMeasure.valueOf(menuItem.getName()); // name set on initialization
        if (m == null) {
            return;
        }
        // The current report and the box's new checked state go to the view, and performUpdate
        // then propagates the change.
        getContext().setMeasureSelected(getCurrentReport(), menuItem.isSelected(), m);
        performUpdate(); // propagate change
    }

    /**
     * Gives other classes in this package access to applyToAll, which affects every measure of the
     * target menu, including ones hidden for the current report.
     */
    static void applyAllTo(final RiskMeasureMenu target, final boolean enabled) {
        target.applyToAll(enabled);
    }

}
