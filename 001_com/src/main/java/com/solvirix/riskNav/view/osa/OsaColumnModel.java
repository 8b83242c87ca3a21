package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaChangeListener;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import riskfeed.api.ScenarioScalar;

/**
 * One section of the custom scenario panel: a table of the OSA scenario's rows (underlyings or
 * underlying/expiry keys) with their fixed text columns followed by the scenario value and type.
 * Subclasses say which rows there are and where their scalar is read and written; edited rows are
 * marked until the scenario is applied or reset.
 */
public abstract class OsaColumnModel<K> extends JPanel implements OsaChangeListener {

	/** Set: the regular flow of the panels (never null). */
	private static final String[] FLOW = new String[0];

	/** Toggle buttons take their background through the builder. */
	public static boolean legacyBackground = false;

	protected final Portfolio portfolio;
	protected final TabCategory category;
	private final JComponent owner;

	/**
	 * Replaced by a new list on each refresh, so a list taken through getScenarios earlier keeps
	 * the old rows.
	 */
	private List<K> rows = new ArrayList<>();
	/**
	 * Edited rows, held as row objects; both sets are emptied once the scenario is applied or
	 * reset.
	 */
	private final Set<Object> changedValueRows = new HashSet<>();
	private final Set<Object> changedTypeRows = new HashSet<>();

	private final ScenarioTableModel tableModel;
	private final JTable table;

	public OsaColumnModel(Portfolio p, JComponent owner, TabCategory category) {
		super(new BorderLayout());
		this.portfolio = p;
		this.owner = owner;
		this.category = category;
		tableModel = new ScenarioTableModel(this);
		table = new JTable(tableModel);
		table.setRowSelectionAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		add(table.getTableHeader(), BorderLayout.NORTH);
		add(table, BorderLayout.CENTER);
		setOpaque(false);

		// Runs in the constructor, so an override of getSubscription runs before the subclass's
		// own fields are set and may rely only on portfolio and category.
		OsaSubscriptionModel osa = getSubscription();
		if (osa != null) {
			osa.addListener(this);
		}
	}

	protected abstract List<K> loadRows();

	protected abstract ScenarioScalar getScalar(K row);

	protected abstract void setScalar(K row, ScenarioScalar value);

	/** @return true when the event changes the rows or their values */
	protected abstract boolean affectsRows(OsaChangeEvent event);

	protected abstract String columnText(K row, int col);

	/** @return the number of fixed text columns before the value and type columns */
	protected abstract int columnCount();

	protected abstract String columnTitle(int col);

	protected abstract int columnWidth(int column);

	/** @return the title of the value column */
	protected abstract String titleText();

	/** @return true when the type of the given row can be edited */
	protected abstract boolean isColumnEditable(int row);

	/** @return true when the event can change the columns as well, so the table is rebuilt */
	protected boolean affectsRowsOnly(OsaChangeEvent event) {
		return false;
	}

	/** @return the subscription model of this section's portfolio and tab category */
	protected OsaSubscriptionModel getSubscription() {
		return portfolio.getTabs().getPanel(category);
	}

	/** @return the OSA tab of this section's category */
	protected OsaPortfolio getPortfolioData() {
		return portfolio.getTabs().findVolatilityTab(category);
	}

	protected JComponent getOwner() {
		return owner;
	}

	/** @return the row shown at the index, null out of range */
	protected K getRow(int i) {
		// An index outside the current rows, for example one still held from before a reload,
		// gives null.
		return (i < 0 || i >= rows.size()) ? null : rows.get(i);
	}

	@Override
	public void onOsaChanged(OsaSubscriptionModel source, OsaChangeEvent event) {
		// Listeners may be told on any thread; the call is posted to the event thread so the table
		// and the edit sets are only touched there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> onOsaChanged(source, event));
			return;
		}
		// Applied or reset values are no longer pending edits.
		if (event == OsaChangeEvent.Subscribed || event == OsaChangeEvent.Reseted) {
			changedValueRows.clear();
			changedTypeRows.clear();
			table.repaint();
		}
		if (affectsRows(event)) {
			// A true affectsRowsOnly rebuilds the columns as well, as its doc says.
			refresh(affectsRowsOnly(event));
		}
	}

	/**
	 * Reloads the rows; with columns set the table's columns are built again (their count may
	 * have changed).
	 */
	public void refresh(boolean columns) {
		// A pending edit is dropped, not written into the reloaded rows.
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		// Copied, so later changes to the list returned by loadRows do not reach the table.
		rows = new ArrayList<>(loadRows());
		if (columns) {
			// A structure change makes the JTable create its columns anew, which drops their
			// renderers, editors and widths; setupColumns puts them back.
			tableModel.fireTableStructureChanged();
			setupColumns();
		} else {
			tableModel.fireTableDataChanged();
		}
		refreshLayout();
	}

	/** Sizes the table to its rows and the current font. */
	public void refreshLayout() {
		table.setFont(getFont());
		table.getTableHeader().setFont(getFont());
		// Two pixels above the font's line height, for example a 15-pixel font gives 17-pixel
		// rows.
		int rowHeight = table.getFontMetrics(table.getFont()).getHeight() + 2;
		table.setRowHeight(rowHeight);
		setupColumns();
		revalidate();
		repaint();
	}

	private void setupColumns() {
		int fixed = getFixedColumnCount();
		// Only a table with the fixed columns plus the value and type columns is set up; any other
		// count is left as it is.
		if (table.getColumnModel().getColumnCount() != fixed + 2) {
			return;
		}
		for (int i = 0; i < fixed; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(columnWidth(i));
			table.getColumnModel().getColumn(i).setCellRenderer(new LeftAlignedRenderer(this));
		}
		TableColumn value = table.getColumnModel().getColumn(fixed);
		value.setCellRenderer(new ValueCellRenderer(this));
		value.setCellEditor(new TextFieldCellEditor(new JTextField()));
		TableColumn type = table.getColumnModel().getColumn(fixed + 1);
		type.setCellRenderer(new TypeCellRenderer(this));
		type.setCellEditor(new ScenarioTypePanel());
	}

	int getFixedColumnCount() {
		return columnCount();
	}

	String getFixedColumnName(int column) {
		return columnTitle(column);
	}

	String getValueColumnName() {
		return titleText();
	}

	@SuppressWarnings("unchecked")
	String getFixedCellValue(Object row, int column) {
		return columnText((K) row, column);
	}

	boolean isRowEditable(int row) {
		return isColumnEditable(row);
	}

	/**
	 * The fixed columns, then the value and the type column.
	 */
	static int getScenarioColumnCount(OsaColumnModel<?> model) {
		return model.getFixedColumnCount() + 2;
	}

	static List<?> getScenarios(OsaColumnModel<?> model) {
		return model.rows;
	}

	static Set<Object> getChangedValueRows(OsaColumnModel<?> model) {
		return model.changedValueRows;
	}

	static Set<Object> getChangedTypeRows(OsaColumnModel<?> model) {
		return model.changedTypeRows;
	}

	/** @return the flow flags of the OSA views (the regular flow: never null) */
	static String[] flags() {
		return FLOW;
	}
}
