/*
 * Builds the industry editor: a single-selection table over an IndustryTableModel, with
 * IndustryCellRenderer for its cells, SortHeaderRenderer for its header, an editable sector combo
 * as the cell editor, a right-click popup and an Edit menu whose listeners all receive this panel.
 * The constructor loads the model, builds the table and registers with the host's database as an
 * Observer, so a database notification cancels any cell edit in progress. The entry actions read
 * the selected row, change the feed's records through the host database and then reload the model.
 * Menu icons are kept in a map so that font changes can reapply them.
 */
package com.solvirix.riskNav.view.industry;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.fonts.FontChangeListenerIf;
import com.ib.jolt.gui.fonts.FontMgrIf;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.IndustryGroupItem;
import com.solvirix.riskNav.model.IndustryTableModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import ji18n.RiskNavLanguage;

import riskfeed.api.IndustryGroup;

public class IndustryPanel extends JPanel implements Observer, FontChangeListenerIf {

    /**
     * Host that gives access to the database and its feed; removeRow also sets its active flag.
     */
    private final RiskNavHost appContext;

    /**
     * Created once by getTable and null until then; onFontChanged uses it directly.
     */
    private JTable table = null;
    private JTableHeader tableHeader = null;
    private IndustryTableModel model = null;

    /**
     * Menu items kept as fields; the three Edit items are created only on the first getEditMenu
     * call and start disabled.
     */
    private JMenu editMenu = null;
    private JMenuItem restoreDefaultsItem = null;
    private JMenuItem newEntryItem = null;
    private JMenuItem removeRowItem = null;
    private JMenuItem popupRemoveItem = null;

    /**
     * Combo shown as the String cell editor; its preferred height also sets the table row height
     * when fonts change.
     */
    private final FontAwareComboBox<String> sectorCombo = DialogFactory.comboBoxBuilder(String.class).fontType(MenuItemFactory.comboFont).build();
    private int editingRow = -1;

    /**
     * Each menu item with its icon resource path; icons are applied from this map in
     * onFontChanged.
     */
    private Map<JMenuItem, String> iconPaths = new HashMap<>();

    /**
     * Create the panel
     */
    public IndustryPanel(RiskNavHost appContext) {
        super(new BorderLayout());
        this.appContext = appContext;
        // The model must exist and be loaded before getTable builds the JTable over it.
        model = new IndustryTableModel(appContext);
        model.reload();

        JScrollPane jsp = new JScrollPane();
        add(jsp, BorderLayout.CENTER);
        jsp.setViewportView(getTable());

        // From here on, each database notification reaches update.
        appContext.getDatabase().addObserver(this);
    }

    @Override
    public void onFontChanged(FontMgrIf fontMgr) {
        // Applies the table font to the table and its header, then sizes rows from the combo so
        // the editor fits inside a row.
        LayoutConstants.tableFont.applyFont(new Component[]{table, tableHeader});

        sectorCombo.updateFonts();
        iconPaths.forEach((m, p) -> setMenuIcon(m, p));

        table.setRowHeight(sectorCombo.getPreferredSize().height);
        
        Dimension di = Messages.scaledDimension(600, 400);
        // getWindowAncestor returns null while the panel is not inside a window, so this handler
        // expects the panel to be shown already.
        SwingUtilities.getWindowAncestor(this).setSize(di);
    }

    /**
     * Builds the table on the first call and returns the same instance after that; renderers, the
     * editor, listeners and the popup are attached only during that first call.
     */
    private JTable getTable() {
        if (table == null) {
            table = new JTable(model);
            tableHeader = JoltGuiTools.createIgnoreUITableHeader(table, false);
            table.setTableHeader(tableHeader);
            table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));

            SortHeaderRenderer sortHeaderRenderer = new SortHeaderRenderer(model);
            sortHeaderRenderer.install(table.getTableHeader());
            // Only String-class cells use this renderer, and the combo editor below is registered
            // for the same String type.
            table.setDefaultRenderer(String.class, new IndustryCellRenderer(model));

            // Column #1 is just an Icon. Keep its width appropriately small
            table.getColumnModel().getColumn(1).setMaxWidth(18);
            table.getColumnModel().getColumn(1).setMinWidth(18);

            // Table Colors
            table.setShowGrid(true);
            table.setShowHorizontalLines(true);
            table.setShowVerticalLines(true);
            table.setBackground(RiskNavConstants.colorWhiteAltTwo);
            table.setGridColor(Color.LIGHT_GRAY);
            table.setForeground(RiskNavConstants.colorBlackAltThree);

            sectorCombo.setRenderer(new IndustryListRenderer(this, new DefaultListCellRenderer()));
            sectorCombo.setEditable(true);
            // update cancels edits through getDefaultEditor(String.class), which returns this
            // editor.
            SectorComboEditor comboEditor = new SectorComboEditor(this, sectorCombo);
            table.setDefaultEditor(String.class, comboEditor);

            JMenuItem restoreDefaults = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.RestoreUnderlyingDefaults"));
            restoreDefaults.addActionListener(new DeleteRowListener(this));
            iconPaths.put(restoreDefaults, "com/solvirix/riskNav/icons/Undo16.gif");

            JMenuItem newEntry = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.NewEntryForUnderlying"));
            newEntry.addActionListener(new ExportListener(this));
            iconPaths.put(newEntry, "com/solvirix/riskNav/icons/Add16.gif");

            popupRemoveItem = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.RemoveRow"));
            popupRemoveItem.addActionListener(new PrintListener(this));
            iconPaths.put(popupRemoveItem, "com/solvirix/riskNav/icons/Delete16.gif");

            // The popup lists new entry, then remove row, then restore defaults, and
            // PopupMouseListener receives it for the table.
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.add(newEntry);
            popupMenu.add(popupRemoveItem);
            popupMenu.add(restoreDefaults);

            table.addMouseListener(new PopupMouseListener(this, popupMenu));
        }
        return table;
    }

    /**
     * Builds the Edit menu on the first call and caches it; the three row-level items are stored
     * in fields and start disabled, while the other items stay local.
     */
    public JMenu getEditMenu() {
        if (editMenu == null) {
            editMenu = new JMenu(RiskNavLanguage.getInstance().translate("RiskNav.Edit"));

            JMenuItem restoreAll = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.RestoreAllDefaults"));
            restoreAll.addActionListener(new ReloadListener(this));
            iconPaths.put(restoreAll, "com/solvirix/riskNav/icons/Undo16.gif");

            JMenuItem refreshEditor = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.RefreshEditor"));
            refreshEditor.addActionListener(new ApplyListener(this));
            iconPaths.put(refreshEditor, "com/solvirix/riskNav/icons/Refresh16.gif");

            JMenuItem refreshReport = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.RefreshReport"));
            refreshReport.addActionListener(new ClearListener(this));
            iconPaths.put(refreshReport, "com/solvirix/riskNav/icons/Import16.gif");

            restoreDefaultsItem = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.RestoreUnderlyingDefaults"));
            restoreDefaultsItem.addActionListener(new RemoveRowListener(this));
            restoreDefaultsItem.setEnabled(false);
            iconPaths.put(restoreDefaultsItem, "com/solvirix/riskNav/icons/Undo16.gif");

            newEntryItem = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.NewEntryForUnderlying"));
            newEntryItem.addActionListener(new AddListener(this));
            newEntryItem.setEnabled(false);
            iconPaths.put(newEntryItem, "com/solvirix/riskNav/icons/Add16.gif");

            removeRowItem = new JMenuItem(RiskNavLanguage.getInstance().translate("RiskNav.RemoveRow"));
            removeRowItem.addActionListener(new RefreshListener(this));
            removeRowItem.setEnabled(false);
            iconPaths.put(removeRowItem, "com/solvirix/riskNav/icons/Delete16.gif");

            editMenu.add(refreshEditor);
            editMenu.addSeparator();
            editMenu.add(newEntryItem);
            editMenu.add(removeRowItem);
            editMenu.add(restoreDefaultsItem);
            editMenu.add(restoreAll);
            editMenu.addSeparator();
            editMenu.add(refreshReport);
        }
        return editMenu;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Cancelling rather than stopping the edit discards the value being edited, so it is not
        // written while the database changes.
        if (getTable().isEditing()) {
            getTable().getDefaultEditor(String.class).cancelCellEditing();
        }
    }

    /**
     * Refreshes the table model.
     */
    public void reload() {
        // Logs the model state before asking the model to refresh.
        model.logIndustryState();
        model.requestRefresh();
    }

    @SuppressWarnings("unused")
    public void addEntry() {
        // Does nothing when getRow returns null for the selected row.
        int viewRow = getTable().getSelectedRow();
        IndustryGroupItem ig = model.getRow(viewRow);
        if (ig == null) {
            return;
        }

        try {
            // Creates a record for the selected row's clearing with an IndustryGroup of three
            // empty strings; an IllegalArgumentException from createRecord is reported as a
            // duplicate that names the clearing, with an empty type.
            appContext.getDatabase().getFeed().createRecord(ig.getClearing(), new IndustryGroup("", "", ""), true);
            model.reload();
        } catch (IllegalArgumentException ex) {
            showDuplicateError(ig.getClearing().getName(), "");
        }
    }

    /**
     * This removes the selected row's record.
     */
    public void removeRow() {
        int selectedRow = getTable().getSelectedRow();
        IndustryGroupItem item = model.getRow(selectedRow);
        // Returns without change when the row has no item or the feed holds no record under the
        // clearing key, so only a row backed by its own record is removed.
        if ((item == null) || (appContext.getDatabase().getFeed().hasRecord(item.getClearing().getKey()) == false)) {
            return;
        }

        appContext.getDatabase().getFeed().removeRecord(item);
        model.reload();

        appContext.setActive(false);
    }

    public void showDuplicateError(String dupValue, String ddlType) {
        // The message arguments go in type-then-value order, the reverse of this method's
        // parameter order.
        DialogFactory.showError(this, DialogFactory.createMessage("SectorError", new String[]{ddlType, dupValue}), Messages.getString("DuplicatedIndustrySectorTitle"));
    }

    /**
     * Looks the icon up through IconRegistry on every call, so reapplying after a font change uses
     * whatever icon the registry returns at that moment.
     */
    private static void setMenuIcon(JMenuItem mi, String iconPath) {
        mi.setIcon(IconRegistry.getIcon(iconPath));
    }
}
