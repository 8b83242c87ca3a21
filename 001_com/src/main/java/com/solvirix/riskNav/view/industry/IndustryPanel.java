/*
 * A Swing panel that shows industry assignments (sector, group and subgroup per underlying) in a
 * table backed by IndustryTableModel, and lets the user edit them through combo boxes whose
 * choices come from the data source's underlying cache. The constructor builds and reloads the
 * model, then getTable lazily builds the table, its editor, its renderers and a right-click popup,
 * and the panel registers itself as an observer of the data source so that update can cancel edits
 * when the data changes. getEditMenu builds a matching Edit menu on first call. The popup listener
 * and the menu actions share selectedRow, the last right-clicked row, while addEntry and removeRow
 * read the table's own selection. Most branches check the static cachedConstants array, and the
 * listeners take their regular path only while it is null.
 */
package com.solvirix.riskNav.view.industry;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.IndustryGroupItem;
import com.solvirix.riskNav.model.IndustryTableModel;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import ji18n.RiskNavLanguage;

import riskenv.FontChangeListenerIf;

import riskfeed.api.IndustryGroup;

/**
 * This panel allows editing of the industry data in a table.
 */
public class IndustryPanel extends JPanel implements Observer, FontChangeListenerIf {
	/** The nav context */
	private final RiskNavHost navContext;
	/** The industry table */
	private JTable table = null;
	/** The table header */
	private JTableHeader header = null;
	/** The table model */
	private IndustryTableModel model = null;
	/** The Edit menu */
	private JMenu editMenu = null;
	/** restore defaults menu item */
	private JMenuItem restoreUnderlyingItem = null;
	/** New entry item */
	private JMenuItem newEntryItem = null;
	/** remove item */
	private JMenuItem removeRowItem = null;
	/** remove item for popup */
	private JMenuItem popupRemoveItem = null;
	/** Combo box used for editing cells */
	final private JComboBox<String> sectorCombo = new JComboBox<>();
	/** row of the selected cell */
	private int selectedRow = -1;

	/**
	 * The constructor creates the table and its components and lays out the panel
	 *
	 * @param riskNav the nav context
	 */
	public IndustryPanel(RiskNavHost riskNav) {
		// BorderLayout lets the scroll pane added at CENTER fill the whole panel.
		super(new BorderLayout());
		RiskNavConstants[] constants = getCachedConstants();
		navContext = riskNav;
		model = new IndustryTableModel(navContext);
		// The model is loaded before the table exists, so the first table built over it already
		// has rows.
		model.reload();
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		// The table is still null at this point, so this call runs the full construction in
		// getTable, provided cachedConstants is null.
		scrollPane.setViewportView(getTable());
		// observe the data source
		navContext.getDataSource().addObserver(this);
		if (constants != null) RiskNavConstants.setSharedIntArray(new int[5]);
	}

	@Override
	public void onFontChanged(Font font) {
		// The table and header get the base font and the combo gets one size smaller; the row
		// height then follows the base font so rows don't clip the new text.
		FontApplier.applyFont(FontMgr.FontType.BASE, new Component[]{table, header});
		FontApplier.applyFont(FontMgr.FontType.BASE_MINUS_1, new Component[]{sectorCombo});
		table.setRowHeight(FontMgr.FontType.BASE.getHeight());
		Dimension dim = Messages.scaleDimension(600, 400);
		// This needs the panel to be inside a window, because getWindowAncestor returns null
		// otherwise.
		SwingUtilities.getWindowAncestor(this).setSize(dim);
	}

	/** getter Table */
	private JTable getTable() {
		// Builds the table only on the first call and returns the same instance afterwards; while
		// cachedConstants is non-null nothing is built and the field may stay null.
		RiskNavConstants[] riskNavConstants = getCachedConstants();
		try {
			if ((riskNavConstants == null) && (table == null)) {
				table = new JTable(model);
				header = Messages.createTableHeader(table, false);
				table.setTableHeader(header);
				// With single selection, getSelectedRow names exactly one record, which is what
				// addEntry and removeRow rely on.
				table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));

				// The sort renderer is given the model and installed on the header that was just
				// set, so it draws sort state for this table.
				SortHeaderRenderer sortRenderer = new SortHeaderRenderer(model);
				sortRenderer.install(table.getTableHeader());

				// Every String column is drawn by IndustryCellRenderer, which also gets the model.
				table.setDefaultRenderer(String.class, new com.solvirix.riskNav.view.industry.IndustryCellRenderer(model));

				// Make column 1 narrow
				table.getColumnModel().getColumn(1).setMaxWidth(18);
				// Setting both the minimum and maximum width pins column 1 at 18 pixels, so the
				// user can't resize it.
				table.getColumnModel().getColumn(1).setMinWidth(18);

				table.setShowGrid(true);
				table.setShowHorizontalLines(true);
				table.setShowVerticalLines(true);
				table.setBackground(RiskNavConstants.whiteAltColor);
				table.setGridColor(Color.LIGHT_GRAY);
				table.setForeground(RiskNavConstants.blackAltColor);

				// Index 0 always holds the cell's current value, because the editor below moves it
				// to the front, so the border on the first entry separates that value from the
				// alternatives.
				sectorCombo.setRenderer(new JLabelListCellRenderer<String, DefaultListCellRenderer>(new DefaultListCellRenderer()) {
					@Override
					public Component getListCellRendererComponent(final JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus) {
						RiskNavConstants[] innerConstants = getCachedConstants();
						Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						if (innerConstants == null) {
							// Draw a line separator under the first entry
							if (index == 0) getDelegateComponent().setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
							// On the regular path the delegate component is returned in place of
							// the wrapper's result, so the border set above is the one shown.
							result = getDelegateComponent();
						}
						return result;
					}
				});
				// An editable combo lets the user type a name that is not in the suggested list.
				sectorCombo.setEditable(true); // allow custom values
				// Refills the combo each time an edit starts, choosing the list by column: 2 gives
				// the sector names for the row's underlying, 3 the group names in the row's
				// sector, and 4 the subgroup names in its sector and group.
				DefaultCellEditor sectorEditor = new DefaultCellEditor(sectorCombo) {
					@Override
					public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
						// Get the real data!
						IndustryGroupItem data = model.getRow(row);
						RiskNavConstants[] innerConstants = getCachedConstants();
						// The list starts empty, so a null row or a column other than 2 to 4
						// leaves the combo with no choices.
						List<String> strings = new ArrayList<>();
						if (innerConstants == null) {
							if (data != null) {
								switch (column) {
									case 2:
										strings = navContext.getDataSource().getUnderlyingCache().getIndustryNames(data.getClearing().getUnderlying());
										moveToFront(strings, data.getIndustryGroup().getSector()); // keep the original value in the top
										break;
									case 3:
										strings = navContext.getDataSource().getUnderlyingCache().findNames(data.getIndustryGroup().getSector());
										moveToFront(strings, data.getIndustryGroup().getGroup());
										break;
									case 4:
										strings = navContext.getDataSource().getUnderlyingCache().findNamesIn(data.getIndustryGroup().getSector(), data.getIndustryGroup().getGroup());
										moveToFront(strings, data.getIndustryGroup().getSubgroup());
										break;
								}
							}
							// The model is replaced before the super call, which then sets the
							// cell's value on the combo with the new choices already in place.
							sectorCombo.setModel(new DefaultComboBoxModel<>(strings.toArray(new String[0])));
						}
						return super.getTableCellEditorComponent(table, value, isSelected, row, column);
					}

					// Puts data at index 0: an equal entry is removed first, and if there is none
					// the value is inserted anyway, so the list grows by one. For example,
					// ["Tech","Energy"] with "Energy" gives ["Energy","Tech"], and with "Retail"
					// gives ["Retail","Tech","Energy"]. data must be non-null when the list is
					// non-empty, and the list must support remove and add.
					private void moveToFront(List<String> strings, String data) {
						String existing = data;
						for (String string : strings)
							if (existing.equals(string)) {
								existing = string; // use the same object instance from the list
								break;
							}
						// List.remove drops only the first equal element, so a duplicated name
						// keeps its later copies.
						strings.remove(existing);
						strings.add(0, existing);
					}
				};

				table.setDefaultEditor(String.class, sectorEditor);
				// Popup item that removes the model row at selectedRow, the row set by the mouse
				// listener below.
				JMenuItem restoreCellDefaultsItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RestoreUnderlyingDefaults"));
				restoreCellDefaultsItem.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Undo16.gif"));
				restoreCellDefaultsItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// This acts on selectedRow, the last right-clicked row, not on the table's
						// current selection.
						model.removeRow(selectedRow);
					}
				});

				JMenuItem newEntryUnderlyingItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.NewEntryForUnderlying"));
				newEntryUnderlyingItem.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Add16.gif"));
				newEntryUnderlyingItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						addEntry();
					}
				});
				// Kept in a field so the mouse listener can enable or disable it for each click.
				popupRemoveItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RemoveRow"));
				popupRemoveItem.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Delete16.gif"));
				popupRemoveItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// The clicked row is selected first because removeRow reads the table's
						// selected row, not selectedRow.
						table.setRowSelectionInterval(selectedRow, selectedRow);
						removeRow();
					}
				});

				// Popup order: new entry, remove row, restore the underlying's defaults.
				JPopupMenu popupMenu = new JPopupMenu();
				popupMenu.add(newEntryUnderlyingItem);
				popupMenu.add(popupRemoveItem);
				popupMenu.add(restoreCellDefaultsItem);
				table.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						RiskNavConstants[] innerConstants = getCachedConstants();

						if (innerConstants == null) {
							// On the regular path only a right click (BUTTON3) goes on to show the
							// popup; any other button returns here.
							if (e.getButton() != MouseEvent.BUTTON3) return;
							// locate the row under the mouse
							selectedRow = table.rowAtPoint(e.getPoint());
						}
						// Is there an underlying?
						IndustryGroupItem record = model.getRow(selectedRow);
						// Remove is enabled only when the clicked row's underlying has a record in
						// the cache; a click below the last row gives row -1, and if the model
						// returns no record for it, remove stays disabled.
						boolean isUnderlyingDefined = false;
						if (record != null) {
							isUnderlyingDefined = navContext.getDataSource().getUnderlyingCache().hasRecord(record.getClearing().getUnderlying());
						}
						popupRemoveItem.setEnabled(isUnderlyingDefined);
						// The popup opens at the click position in table coordinates.
						popupMenu.show(table, e.getX(), e.getY());
					}
				});
			}
		} catch (IllegalArgumentException exe) {
			// rethrow returns its argument unchanged, so the original exception reaches the
			// caller.
			throw rethrow(exe);
		}
		// Null when the table was never built.
		return table;
	}

	/** get edit menu */
	public JMenu getEditMenu() {
		// Builds the menu once and caches it. New entry, remove row and restore underlying start
		// disabled, and the package accessors further down expose those three items.
		RiskNavConstants[] constants = getCachedConstants();
		if (constants == null && editMenu == null) {
			editMenu = new JMenu(RiskNavLanguage.getInstance().getString("RiskNav.Edit"));
			JMenuItem restoreAllDefaultsItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RestoreAllDefaults"));
			restoreAllDefaultsItem.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Undo16.gif"));
			restoreAllDefaultsItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Restore all defaults clears every industry entry in the model, not just the
					// selected one.
					model.clearIndustries();
				}
			});

			JMenuItem refreshItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RefreshEditor"));
			refreshItem.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Refresh16.gif"));
			refreshItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					model.reload();
				}
			});

			JMenuItem refreshReport = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RefreshReport"));
			refreshReport.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Import16.gif"));
			refreshReport.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					model.reloadNeeded();
				}
			});

			restoreUnderlyingItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RestoreUnderlyingDefaults"));
			restoreUnderlyingItem.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Undo16.gif"));
			restoreUnderlyingItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Same action as the popup's restore item, so it also depends on selectedRow
					// having been set.
					model.removeRow(selectedRow);
				}
			});
			restoreUnderlyingItem.setEnabled(false);
			newEntryItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.NewEntryForUnderlying"));
			newEntryItem.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Add16.gif"));
			newEntryItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					addEntry();
				}
			});
			newEntryItem.setEnabled(false);
			removeRowItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RemoveRow"));
			removeRowItem.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/Delete16.gif"));
			removeRowItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					removeRow();
				}
			});
			removeRowItem.setEnabled(false);
			// Menu order: refresh, separator, the three row actions, restore all, separator,
			// refresh report.
			editMenu.add(refreshItem);
			editMenu.addSeparator();
			editMenu.add(newEntryItem);
			editMenu.add(removeRowItem);
			editMenu.add(restoreUnderlyingItem);
			editMenu.add(restoreAllDefaultsItem);
			editMenu.addSeparator();
			editMenu.add(refreshReport);
		}
		return editMenu;
	}

	/**
	 * Update method implements Observers update method - cancels any cell
	 * editing in progress.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Called by the observed data source. getTable makes sure the table exists before
		// isEditing is checked.
		RiskNavConstants[] constants = getCachedConstants();
		JTable internalTable = getTable();
		// On the regular path an edit is cancelled only if one is running, and cancelling drops
		// the typed value, unlike stopEditing, which keeps it.
		if (constants != null || internalTable.isEditing()) internalTable.getDefaultEditor(String.class).cancelCellEditing();
	}

	/** Ends a cell edit in progress, keeping the edited value. */
	public void stopEditing() {
		// The null check covers a panel whose table was never built.
		if (table != null && table.isEditing()) table.getCellEditor().stopCellEditing();
	}

	/** Request refresh from Industry Model */
	public void refresh() {
		// Logs the model's industry state first, then asks the model to reload.
		model.logIndustryState();
		model.reloadNeeded();
	}

	/** new entry for the selected underlying */
	public void addEntry() {
		// Creates a record with an empty sector, group and subgroup for the selected row's
		// clearing, then reloads so the new row shows up. Nothing happens on the regular path when
		// no row is selected.
		IndustryGroupItem record = model.getRow(getTable().getSelectedRow());
		RiskNavConstants[] constants = getCachedConstants();
		if (constants != null || record != null) {
			try {
				if (constants == null) navContext.getDataSource().getUnderlyingCache().createRecord(record.getClearing(), new IndustryGroup("", "", ""), true);
				model.reload();
			} catch (IllegalArgumentException exe) {
				// An IllegalArgumentException from createRecord is shown as a sector error with an
				// empty sector rather than passed on.
				showSectorError(record.getClearing().getName(), "");
			}
		}
	}

	/** remove the selected record */
	public void removeRow() {
		// Removes the selected record only if its underlying has a cache record, then reloads the
		// model and calls setConnected(false) on the host.
		IndustryGroupItem selectedRecord = model.getRow(getTable().getSelectedRow());
		RiskNavConstants[] constants = getCachedConstants();
		try {
			if (selectedRecord != null && (constants != null || navContext.getDataSource().getUnderlyingCache().hasRecord(selectedRecord.getClearing().getUnderlying()))) {
				navContext.getDataSource().getUnderlyingCache().removeRecord(selectedRecord);
				model.reload();
				navContext.setConnected(false);
			}
		} catch (IllegalArgumentException e) {
			throw rethrow(e);
		}
	}

	/**
	 * Present the user with a warning that the selected sector has already been added.
	 *
	 * @param name the entry name
	 * @param sector the sector
	 */
	public void showSectorError(final String name, final String sector) {
		// The dialog fills the message with the sector first, then the name; its OK or Cancel
		// result is ignored.
		JOptionPane.showConfirmDialog(this, Messages.format("SectorError", new Object[]{sector, name}),
				RiskNavLanguage.getInstance().getString("RiskNav.DuplicatedIndustrySectorTitle"), JOptionPane.OK_CANCEL_OPTION);
	}

	/**
	 * Returns the exception itself so that callers can write throw rethrow(e).
	 */
	private static IllegalArgumentException rethrow(IllegalArgumentException exe) {
		return exe;
	}

	/**
	 * Static, so one array is shared by every panel and every check in this class.
	 */
	public static void setCachedConstants(RiskNavConstants[] cachedConstants) { IndustryPanel.cachedConstants = cachedConstants; }

	public static RiskNavConstants[] getCachedConstants() { return cachedConstants; }

	/**
	 * Package-private accessors that let other classes in this package reach the panel's table,
	 * model, host, selected row and menu items.
	 */
	static JTable getTableOf(IndustryPanel panel) { return panel.table; }

	static IndustryTableModel getModelOf(IndustryPanel panel) { return panel.model; }

	static RiskNavHost getAppContextOf(IndustryPanel panel) { return panel.navContext; }

	static void setEditingRow(IndustryPanel panel, int row) { panel.selectedRow = row; }

	static JMenuItem getRestoreDefaultsItemOf(IndustryPanel panel) { return panel.restoreUnderlyingItem; }

	static JMenuItem getNewEntryItemOf(IndustryPanel panel) { return panel.newEntryItem; }

	static JMenuItem getRemoveRowItemOf(IndustryPanel panel) { return panel.removeRowItem; }

	/** Whether the panel's listeners take their regular path (no cached constants, as in the panel's own listeners). */
	static boolean isRuntimeFlag() { return getCachedConstants() == null; }

	private static RiskNavConstants[] cachedConstants;

	static {
		if (getCachedConstants() != null) setCachedConstants(new RiskNavConstants[4]);
	}
}
