/*
 * Builds the margin chart's popup menu: a scenario submenu, check items that switch scenario rule
 * flags on the model, display toggles and a rescale item. Each check item pairs an action, which
 * gets the new check state, with a sync function kept in refreshActions that copies model state
 * back onto the item. Most items, the rescale action and the popup listener exist only when the
 * tag is set at construction. Static accessors let other package code run the refreshes and
 * rebuild the scenario submenu.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import riskenv.Directory;
import riskenv.ia.GuiToolsIf;

public class MarginPopupMenu extends JPopupMenu implements ConfigurableFontsIf {

    private final MarginModel model;
    private final MarginChartPanel scenarioController;
    private final JMenu scenarioMenu;
    private final JMenuItem rescaleItem;

    /**
     * Every check item and separator, kept so updateFonts can restyle them; scenario submenu
     * entries are not in it.
     */
    private final List<JMenuItem> menuItems;
    /**
     * One sync runnable per check item, in menu order.
     */
    private final List<Runnable> refreshActions;

    public MarginPopupMenu(MarginChartPanel marginChartPanel, MarginModel model) {
        super();

        scenarioMenu = new JMenu(Messages.getString("Scenarios"));

        rescaleItem = new JMenuItem(Messages.getString("Rescale"));
        menuItems = new LinkedList<>();
        refreshActions = new LinkedList<>();

        this.model = model;
        this.scenarioController = marginChartPanel;

        // Items are added in display order; without the tag only the title, the scenario submenu,
        // the first separator and the first check item are built.
        addSeparatorItem("MarginNotes.MarginPopupMenuTitle");
        add(scenarioMenu);
        addSeparatorItem("PlotMenu.Separator.PriceAndVolScenarios");
        addCheckItem("VolCoordScenarioLabel",
                this::applyTimeToExpiryAdjust,
                this::syncMostRecentItem);
        if (ScenarioKey.getTag() != null) {
            // This item is added only when the volatility scan feature flag is on, the same flag
            // that decides whether MarginDataset2 builds its summary scan dataset.
            if (FeatureFlags.isVolatilityScanEnabled()) {
                addCheckItem("VolatilityCoordinated2",
                        this::applyVolDownScenario,
                        this::syncTimeToExpiryItem);
            }
            addSeparatorItem("PlotMenu.Separator.PriceOnlyScenarios");
            addCheckItem("BasePrevCloseScenarioLabel",
                    this::applyVolDownAdjust,
                    this::syncVolDownItem);
            addCheckItem("BaseMostRecentScenarioLabel",
                    this::applyBasePrevCloseScenario,
                    this::syncBasePrevCloseItem);
            addCheckItem("VolUpPrevCloseScenarioLabel",
                    this::applyVolUpAdjust,
                    this::syncVolUpItem);
            addCheckItem("VolDownPrevCloseScenarioLabel",
                    this::applyPriceDownAdjust,
                    this::syncPriceDownItem);
            addCheckItem("ReducedTimeToExpiryPrevCloseScenarioLabel",
                    this::applyPriceUpAdjust,
                    this::syncPriceUpItem);
            addSeparatorItem("Tools");
            // Display toggles write straight to the model and, unlike the rule items, do not call
            // persistTpsSelection.
            addCheckItem("Tooltips",
                    this.model::setTooltips,
                    this::syncTooltipsItem);
            addCheckItem("Highlight_Data_Point",
                    this.model::setHighlight,
                    this::syncHighlightItem);
            addCheckItem("Crosshair",
                    this.model::setCrosshair,
                    this::syncCrosshairItem);
            add(rescaleItem);

            rescaleItem.addActionListener(this::onRescale);

            addPopupMenuListener(new PopupVisibilityListener(this));
        }
    }

    /**
     * On click the action receives the item's new selection state; the stored runnable later lets
     * stateUpdater set the check mark and enabled state from the model.
     */
    private void addCheckItem(String labeKey, Consumer<Boolean> action, Consumer<JCheckBoxMenuItem> stateUpdater) {
        JCheckBoxMenuItem result = MenuItemFactory.createCheckBoxItem(Messages.getString(labeKey));
        menuItems.add(result);

        result.addActionListener((e) -> {
            invokeWithState(action, result, e);
        });

        refreshActions.add(() -> {
            invokeWithItem(stateUpdater, result);
        });

        add(result);
    }

    /**
     * Titled separators come from the platform GUI tools and join menuItems so they get font
     * updates.
     */
    private void addSeparatorItem(String titleKey) {
        JMenuItem result = Directory.getInstance().getIaAdapter().getGuiTools().createSeparatorItem(Messages.getString(titleKey));
        add(result);

        menuItems.add(result);
    }

    /**
     * From the chart panel's items, builds a top-level "All scenarios" item, then per group a
     * label, a group "All scenarios" item and one check item per scenario. A group starts the
     * first time its name is seen, and starting one closes the previous group through
     * updateGroupItem.
     */
    private void rebuildScenarioMenu() {
        List<ScenarioItem> items = this.scenarioController.getItems();
        // An empty list disables the submenu and leaves its entries as they are.
        if (items.isEmpty()) {
            scenarioMenu.setEnabled(false);
            return;
        }

        GuiToolsIf guiTools = Directory.getInstance().getIaAdapter().getGuiTools();
        scenarioMenu.setEnabled(true);

        JCheckBoxMenuItem allItem = createScenarioItem(Messages.getString("AllScenarios"), null);
        Set<ScenarioKey> allScenarios = new HashSet<>();
        Set<ScenarioKey> selectedScenarios = null;

        boolean haveDeselection = false;

        Set<String> seenGroups = new HashSet<>();
        JCheckBoxMenuItem groupItem = null;
        int groupCount = 0;
        boolean selectedGroup = false;

        for (ScenarioItem item : items) {
            if (ScenarioKey.getTag() != null) {
                // On the first group, groupItem is still null, so the updateGroupItem call for the
                // previous group does nothing.
                boolean isNewGroup = seenGroups.add(item.getGroupName());
                if (isNewGroup) {
                    updateGroupItem(selectedGroup, groupItem, groupCount, selectedScenarios);
                    selectedScenarios = new HashSet<>();
                    groupItem = createScenarioItem(Messages.getString("AllScenarios"), null);
                    groupCount = 0;

                    JMenuItem groupLabel = guiTools.createSeparatorItem(item.getGroupName());
                    final Font font;

                    font = LayoutConstants.FONT_SOURCE.getFont();
                    groupLabel.setFont(font);

                    scenarioMenu.add(groupLabel);
                    scenarioMenu.add(groupItem);
                    selectedGroup = false;
                }
                ++groupCount;
                allScenarios.add(item);
                selectedScenarios.add(item);

                final JCheckBoxMenuItem sItem = createScenarioItem(item.getScenarioName(), item.getScenario().getDescription());
                sItem.setSelected(model.isApplicable(item));
                sItem.addActionListener(e -> {
                    onScenarioToggled(sItem, item, e);
                });

                // selectedGroup becomes true when any scenario in the group is unchecked, and
                // updateGroupItem then leaves the group item unchecked. Example: three scenarios
                // with one hidden give an unchecked group item; haveDeselection does the same for
                // the top-level item.
                boolean isSelected = sItem.isSelected();
                if (!isSelected) {
                    haveDeselection = true;
                    isSelected = true;
                    selectedGroup = isSelected;
                }
            }
        }
        // Closes the last group, then binds the top-level item to every scenario seen in any
        // group.
        updateGroupItem(selectedGroup, groupItem, groupCount, selectedScenarios);
        allItem.setSelected(!haveDeselection);
        bindGroupAction(allItem, allScenarios);

    }

    /**
     * A one-scenario group loses its group item and, with the tag set, gets no binding; otherwise
     * the item is bound to a copy of the set and checked only when isSelected is false.
     */
    public void updateGroupItem(boolean isSelected, JCheckBoxMenuItem groupItem, int scenarioCount, Set<ScenarioKey> scenarios) {
        if (groupItem != null) {
            if (scenarioCount == 1) { // there is no point to have all scenarios menuitem for group with 1 scenario
                scenarioMenu.remove(groupItem);
                if (ScenarioKey.getTag() != null) {
                    return;
                }
            }
            {
                // scenarios is part of abstract state which was passed as reference,
                // if we don't copy it here, then next group state update
                // will affect all created recently menu items
                bindGroupAction(groupItem, new HashSet<>(scenarios));

                groupItem.setSelected(!isSelected);
            }

        }
    }

    /**
     * The listener captures the set exactly as passed; group items get a copy from
     * updateGroupItem, while the top-level item gets allScenarios itself.
     */
    public void bindGroupAction(JCheckBoxMenuItem groupItem, Set<ScenarioKey> scenarios) {
        groupItem.addActionListener(e -> {
            onGroupToggled(groupItem, scenarios, e);
        });
    }

    /**
     * With the tag set and a tooltip, the text becomes an HTML table that shows the title and the
     * description side by side at the layout font size; items without a tooltip get the layout
     * font directly. Only with the tag set is the item added to scenarioMenu here.
     */
    private JCheckBoxMenuItem createScenarioItem(String title, String tooltip) {
        JCheckBoxMenuItem result;

        String text;
        text = title;
        if (ScenarioKey.getTag() != null) {
            if (tooltip != null) {
                text = "<html>" + HtmlTools.getHeadWithFontSize(HtmlTools.getHtmlFontSize(LayoutConstants.FONT_SOURCE.getFont().getSize())) + "<body>"
                        + "<table><tr><th>" + title + "</th><td >" + tooltip + "</td></tr></table>"
                        + "</body></html>";
            }
        }
        result = MenuItemFactory.createCheckBoxItem(text);

        if (ScenarioKey.getTag() != null) {
            if (tooltip == null) {
                result.setFont(LayoutConstants.FONT_SOURCE.getFont());
            }

            scenarioMenu.add(result);
        }
        return result;
    }

    /**
     * With the tag set, the layout font goes to every item in menuItems, then to the rescale item
     * and the submenu.
     */
    @Override
    public void updateFonts() {
        for (JMenuItem item : menuItems) {
            Font font = LayoutConstants.FONT_SOURCE.getFont();
            item.setFont(font);
            if (ScenarioKey.getTag() == null) {
                return;
            }
        }
        final Font font;

        font = LayoutConstants.FONT_SOURCE.getFont();
        rescaleItem.setFont(font);
        scenarioMenu.setFont(font);
    }

    /**
     * A checked group item passes its scenarios as the first argument of updateClearedSeries and
     * an empty set as the second; an unchecked one swaps them.
     */
    private void onGroupToggled(JCheckBoxMenuItem source, Set<ScenarioKey> scenarios, ActionEvent event) {
        model.updateClearedSeries(
                source.isSelected() ? scenarios : Collections.<ScenarioKey>emptySet(),
                source.isSelected() ? Collections.<ScenarioKey>emptySet() : scenarios);
    }

    private void onScenarioToggled(JCheckBoxMenuItem source, ScenarioItem item, ActionEvent event) {
        if (ScenarioKey.getTag() != null) {
            if (!source.isSelected()) {
                model.showSeries(Collections.singleton(item));
                return;
            }
            model.hideSeries(Collections.singleton(item));
        }

        if (ScenarioKey.getTag() != null) {
            return;
        }

        model.showSeries(Collections.singleton(item));
    }

    /**
     * The raw Consumer type lets one helper serve both the Boolean actions and the item sync
     * functions.
     */
    private static void invokeWithItem(Consumer consumer, JCheckBoxMenuItem result) {
        consumer.accept(result);
    }

    /**
     * The event is unused; the action receives only the item's selection state after the click.
     */
    private static void invokeWithState(Consumer consumer, JCheckBoxMenuItem result, ActionEvent e) {
        consumer.accept(result.isSelected());
    }

    private void onRescale(ActionEvent event) {
        scenarioController.rescale();
    }

    private void syncCrosshairItem(JCheckBoxMenuItem item) {
        item.setSelected(model.isVisible());
    }

    private void syncHighlightItem(JCheckBoxMenuItem item) {
        item.setSelected(model.isEnabled());
    }

    private void syncTooltipsItem(JCheckBoxMenuItem tooltipsMenuItem) {
        tooltipsMenuItem.setSelected(model.isReversed());
    }

    /**
     * With the tag set, the check mark follows the rule flag and the item is enabled only when the
     * model has a class group. Without the tag, the flag itself controls enablement. The sync
     * methods below follow the same pattern. Each item's flag is the one the datasets read for the
     * scan its label names (TheoreticalPriceDataset2, MarginContext.isAllowed): the base scan
     * isTradable, VOLCOORD isExercisable, PVU isShortable, PVD isSettled, PVT isPriced and the
     * second vol-coordinated (summary) view isExpired.
     */
    private void syncPriceUpItem(JCheckBoxMenuItem item) {
        boolean enabled = model.getRules().isPriced();
        if (ScenarioKey.getTag() != null) {
            item.setSelected(enabled);
            enabled = model.getClassGroup() != null;
        }
        item.setEnabled(enabled);
    }

    /**
     * Each rule setter below is followed by persistTpsSelection; applyBasePrevCloseScenario
     * instead calls setTpsNotesEnabled.
     */
    private void applyPriceUpAdjust(Boolean schenarioEnabled) {
        model.getRules().setValid(schenarioEnabled);
        model.persistTpsSelection();
    }

    private void syncPriceDownItem(JCheckBoxMenuItem item) {
        boolean enabled = model.getRules().isSettled();
        if (ScenarioKey.getTag() != null) {
            item.setSelected(enabled);
            enabled = model.getClassGroup() != null;
        }
        item.setEnabled(enabled);
    }

    private void applyPriceDownAdjust(Boolean schenarioEnabled) {
        model.getRules().setStale(schenarioEnabled);
        model.persistTpsSelection();
    }

    private void syncVolUpItem(JCheckBoxMenuItem item) {
        boolean enabled = model.getRules().isShortable();
        if (ScenarioKey.getTag() != null) {
            item.setSelected(enabled);
            enabled = model.getClassGroup() != null;
        }
        item.setEnabled(enabled);
    }

    private void applyVolUpAdjust(Boolean schenarioEnabled) {
        model.getRules().setDirty(schenarioEnabled);
        model.persistTpsSelection();
    }

    /**
     * Reads the model's compact flag rather than a rule flag.
     */
    private void syncBasePrevCloseItem(JCheckBoxMenuItem item) {
        boolean enabled = model.isCompact();
        if (ScenarioKey.getTag() != null) {
            item.setSelected(enabled);
            enabled = model.getClassGroup() != null;
        }
        item.setEnabled(enabled);
    }

    private void applyBasePrevCloseScenario(Boolean schenarioEnabled) {
        model.setTpsNotesEnabled(schenarioEnabled);
    }

    private void syncVolDownItem(JCheckBoxMenuItem item) {
        boolean enabled = model.getRules().isTradable();
        if (ScenarioKey.getTag() != null) {
            item.setSelected(enabled);
            enabled = model.getClassGroup() != null;
        }
        item.setEnabled(enabled);
    }

    private void applyVolDownAdjust(Boolean schenarioEnabled) {
        model.getRules().setOpen(schenarioEnabled);
        model.persistTpsSelection();
    }

    /**
     * This sync and syncMostRecentItem only set the check mark, never enablement, and act the same
     * with or without the tag.
     */
    private void syncTimeToExpiryItem(JCheckBoxMenuItem item) {
        boolean enabled = model.getRules().isExpired();

        item.setSelected(enabled);
    }

    private void applyVolDownScenario(Boolean schenarioEnabled) {
        model.getRules().setBusy(schenarioEnabled);
        model.persistTpsSelection();
    }

    private void syncMostRecentItem(JCheckBoxMenuItem item) {
        boolean enabled = model.getRules().isExercisable();

        item.setSelected(enabled);
    }

    private void applyTimeToExpiryAdjust(Boolean schenarioEnabled) {
        model.getRules().setReadOnly(schenarioEnabled);
        model.persistTpsSelection();
    }

    /**
     * Static hooks that give other package classes access to the private rebuild method, refresh
     * list and submenu.
     */
    static void rebuildFromOuter(MarginPopupMenu marginPopupMenu) {
        marginPopupMenu.rebuildScenarioMenu();
    }

    static List<Runnable> getRefreshActions(MarginPopupMenu marginPopupMenu) {
        return marginPopupMenu.refreshActions;
    }

    static JMenu getScenarioMenu(MarginPopupMenu marginPopupMenu) {
        return marginPopupMenu.scenarioMenu;
    }
}
