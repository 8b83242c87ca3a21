/*
 * Builds a panel with a single-selection JTable, backed by a DTableModel, for showing portfolio
 * positions and, in editing mode, entering new ones. The constructor wires the model, striped
 * renderer, column-move listener, pivot header renderer and header mouse handler. Editing mode
 * adds a text-field cell editor, a listener that starts editing row 0, a table UI that paints the
 * "new" text, and a hint label. Package-level static accessors let helper classes such as
 * PositionTableUI reach the table, model, editor, font type and texts. updateFonts resizes rows
 * and the symbol column; release drops references.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.util.PivotUtil;
import com.solvirix.pivot.view.HeaderMouseHandler;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.pivot.view.PivotHeaderRenderer;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.ColumnMenuActions;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;

import ji18n.RiskNavLanguage;

public class PositionInsertPanel extends JPanel implements ConfigurableFontsIf {

	private transient DTableModel tableModel;
	private JTable table;
	private JTextField editor;
	private JTableHeader header;

	/**
	 * Translated symbol header; updateFonts also uses it as the identifier when looking up the
	 * symbol column.
	 */
	private static final String symbolText = RiskNavLanguage.getInstance().translate(
			"Pivot.symbol");
	private static final String newText = RiskNavLanguage.getInstance().translate("Pivot.NEW");

	private PivotHeaderRenderer headerRenderer;

	private transient PivotUtil pivotUtil;
	private transient HeaderMouseHandler mouseHandler;


	private transient PivotModel pivotModel;

	private transient RiskNavContext riskNavContext;

	/**
	 * Font type used for painting the "new" text and for the header height; replaced through
	 * setFontType.
	 */
	private FontTypeIf fontType = LayoutConstants.defaultFontType;

	/**
	 * Created only in editing mode, so it stays null for a read-only panel.
	 */
	private JLabel emptyLabel;

	public PositionInsertPanel(Portfolio portfolio, boolean isEditing) {
		super(new BorderLayout());

		setName("RN-PositionInsertPanel");

		riskNavContext = portfolio.getContext();
		pivotModel = new ColumnMenuActions(portfolio);

		table = new JTable();
		table.setName("RN-PositionInsertTable");
		pivotUtil = portfolio.getPivotUtil();
		// The model and the cell renderer both receive this panel as their owner.
		tableModel = new DTableModel(this);
		table.setModel(tableModel);
		table.setDefaultRenderer(Object.class, new StripedCellRenderer(this, isEditing));
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		header = table.getTableHeader();
		header.setBackground(DialogFactory.headerBackground);
		table.getColumnModel().addColumnModelListener(new ColumnMoveListener(this));

		// Background and grid colors
		Color c = DialogFactory.panelBackground;
		setBackground(c);
		table.setBackground(c);
		table.setGridColor(DialogFactory.gridColor);
		table.setShowGrid(true);
		table.setShowVerticalLines(true);

		header.setReorderingAllowed(true);
		headerRenderer = new PivotHeaderRenderer(portfolio.getPivotConfig(), null);
		headerRenderer.setCompactMode(true);
		header.setDefaultRenderer(headerRenderer);

		// The header is added by hand because the table is not inside a JScrollPane, which is what
		// normally places a table header.
		add(header, BorderLayout.NORTH);
		add(table, BorderLayout.CENTER);

		if (isEditing) {
			initEditing();
		} else {
			// Removing the Object editor leaves getDefaultEditor with nothing to fall back to, so
			// cells of Object-typed columns get no editor.
			table.setDefaultEditor(Object.class, null);
		}

        // Attach the header mouse handler
		mouseHandler = PivotHeaderMouseHandler.create(this, header);
        headerRenderer.setMouseHandler(mouseHandler);
        header.addMouseMotionListener(mouseHandler);
        header.addMouseListener(mouseHandler);

		// Called last because it applies fonts to the table and editor and sizes the symbol
		// column, which all must already exist.
		updateFonts(); // normal fonts
	}

	/**
	 * Sets up cell editing: a placeholder-painting editor, auto-edit of row 0 on selection, the
	 * "new" text painter and the empty-table hint.
	 */
	private void initEditing() {
		// Set-up editor
		editor = new JTextField();
		editor.setUI(new PlaceholderTextFieldUI2(this));
		table.setDefaultEditor(Object.class, new DefaultCellEditor(editor));

		table.getSelectionModel().addListSelectionListener(this::onSelectionChanged);
		table.addMouseListener(new EditCellMouseListener(this));
		table.setUI(new PositionTableUI(this));

		emptyLabel = new JLabel(RiskNavConstants.hintAddNewPosition);
		emptyLabel.setName("RN-PositionInsert-Empty");
		emptyLabel.setHorizontalAlignment(SwingConstants.LEFT);
		emptyLabel.setVerticalAlignment(SwingConstants.TOP);
		emptyLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		emptyLabel.setForeground(RiskNavConstants.colorTabDisabledForeground);
		add(emptyLabel, BorderLayout.SOUTH);
	}

	private void updateHeaderHeight() {
		// Only change height
		header.setPreferredSize(new Dimension(header.getPreferredSize().width, fontType.getLabelHeight()));
	}

	@Override
	public void updateFonts() {
		// change table row fonts
		JLabel tmp = new JLabel(symbolText);
		// The throwaway label gets the table font so its preferred width measures the symbol text
		// as the table draws it.
		MenuItemFactory.tableFont.applyFont(new Component[]{table, editor, tmp});

		MenuItemFactory.hintFont.applyFont(new Component[]{emptyLabel});

		table.setRowHeight(LayoutConstants.defaultFontType.getLabelHeight());

		// column width shall be at least this width
		final int aMinimalColumnWidth = 40;
		// The symbol text width plus 10 px padding, raised to 40 if smaller: a 25 px text gives
		// 35, which becomes 40.
		int preferredWidth = tmp.getPreferredSize().width + 10;
		if (preferredWidth < aMinimalColumnWidth)
			preferredWidth = aMinimalColumnWidth;
		
		// getColumn throws when no column has this identifier; the exception is swallowed so fonts
		// still update before the symbol column exists.
		try {
			table.getColumn(symbolText);
			// change table column width
			tmp.setText(table.getColumn(symbolText).getHeaderValue().toString());
			int width = tmp.getPreferredSize().width + 10;
			if (width < preferredWidth)
				width = preferredWidth;
			table.getColumn(symbolText).setPreferredWidth(width);
		} catch (Exception e) {
		}
		DTableModel.refresh(tableModel);
	}

	/**
	 * Explicitly free any resources used by this panel.
	 */
	public void release() {
		// After this the panel must not be used again: the table and model are gone, so
		// addMouseListener and isRowExcluded can no longer work.
		pivotUtil = null;
		editor = null;
		table = null;
		tableModel = null;
		riskNavContext = null;
		pivotModel = null;
		mouseHandler = null;
		if (headerRenderer != null) {
			headerRenderer.dispose();
			headerRenderer = null;
		}
	}

    /**
     * Adds the specified mouse listener to receive mouse events from this panel.
     * The listener is added to the panel, the table and the table header.
     */
	@Override
	public synchronized void addMouseListener(MouseListener l) {
		// The listener is registered on the panel, the table and the header, so clicks anywhere in
		// the panel reach it.
		super.addMouseListener(l);
		table.addMouseListener(l);
		header.addMouseListener(l);
	}

	/**
	 * Update the table's data model
	 */
	public void refresh() {
		DTableModel.refresh(tableModel);
	}

	/**
	 * Returns the pivot model.
	 */
	public PivotModel getPivotModel() {
		return pivotModel;
	}

	public boolean isRowExcluded(int rnum) {
		// Inverts the model's inclusion flag for that row.
		return !tableModel.isRowIncluded(rnum);
	}

	public RiskMeasure getRiskMeasure(int row) {
		// The null check lets callers ask after release and get null instead of a failure.
		return tableModel == null ? null : tableModel.getRiskMeasure(row);
	}

	public String getRowLabel(int row) {
		return tableModel == null ? "" : tableModel.getRowLabel(row);
	}

	public boolean isPositionInsertEnabled() {
		// The flag is read from the context's configuration on every call, so a settings change
		// takes effect without rebuilding the panel.
		return riskNavContext.getConfig().getPositionSettings().isEnabled();
	}

	// Starts editing the first cell when the first row is selected
	private void onSelectionChanged(ListSelectionEvent ignored) {
		int selRow = table.getSelectedRow();
		// Only row 0 starts an edit, and not while one is already running, so the selection events
		// that editing itself fires do not restart it.
		if (selRow != 0 || table.isEditing()) {
			return;
		}
		table.editCellAt(0, 0);
		// Moves keyboard focus into the editor so that typing goes straight into cell (0, 0).
		editor.grabFocus();
	}

	static DTableModel tableModelOf(PositionInsertPanel panel) {
		return panel.tableModel;
	}

	static JTextField editorOf(PositionInsertPanel panel) {
		return panel.editor;
	}

	static FontTypeIf fontTypeOf(PositionInsertPanel panel) {
		return panel.fontType;
	}

	static String getSymbolText() {
		return symbolText;
	}

	static JTable tableOf(PositionInsertPanel panel) {
		return panel.table;
	}

	static String getNewText() {
		return newText;
	}

	static PivotUtil pivotUtilOf(PositionInsertPanel panel) {
		return panel.pivotUtil;
	}

	static RiskNavContext contextOf(PositionInsertPanel panel) {
		return panel.riskNavContext;
	}

	static FontTypeIf setFontType(PositionInsertPanel panel, FontTypeIf fontType) {
		// Returns the type it was given so callers can use it right away.
		panel.fontType = fontType;
		return fontType;
	}

	static void refreshHeaderHeight(PositionInsertPanel panel) {
		panel.updateHeaderHeight();
	}
}
