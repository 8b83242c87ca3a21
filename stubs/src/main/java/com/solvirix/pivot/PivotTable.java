/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTable, a panel that runs a report's MDX on its connection and shows the result in a grid. */
package com.solvirix.pivot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.PivotGrid;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyCube;
import com.solvirix.pivot.olap.MyDimension;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.pivot.query.Query;
import com.solvirix.pivot.util.CellSelection;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.pivot.util.Task;
import com.solvirix.pivot.view.CellColorer;
import com.solvirix.pivot.view.CellRenderer;
import com.solvirix.pivot.view.CellStyleProvider;
import com.solvirix.pivot.view.CellStyler;

public class PivotTable extends JPanel {

	private PivotSource connection;
	private final PivotTableCallbacks callbacks;
	private final Map<String, Color> colors = new HashMap<>();
	private final PivotModel model = new PivotModel();
	private final PivotGrid grid = new PivotGrid(model);
	private Query query;
	private int pageIndex;
	private int pageSize;
	private long latency = 200;
	private Object selectedCell;
	private CellStyleProvider cellColorer;
	private CellStyler cellStyler;
	private final Queue updateQueue = new Queue();

	public PivotTable(PivotSource connection) {
		this(connection, null, null);
	}

	public PivotTable(PivotSource connection, PivotTableCallbacks callbacks, Map<String, Color> colors) {
		super(new BorderLayout());
		this.connection = connection;
		this.callbacks = callbacks;
		if (colors != null) {
			this.colors.putAll(colors);
		}
		add(new JScrollPane(grid), BorderLayout.CENTER);
		grid.setEditorRegistry(editorRegistry);
		model.getAxisModel().setRequery(this::refresh);
	}

	public PivotTableCallbacks getCallbacks() {
		return callbacks;
	}

	public PivotSource getPivotConnection() {
		return connection;
	}

	public void setPivotConnection(PivotSource c) {
		connection = c;
	}

	public PivotSource getOlapConnection() {
		return connection;
	}

	public void setOlapConnection(PivotSource c) {
		connection = c;
	}

	public Query getQuery() {
		return query;
	}

	/** Sets the query and runs it; null clears the grid and the members opened on it. */
	public void setQuery(Query query) {
		this.query = query;
		refresh();
		if (query != null) {
			long ts = System.currentTimeMillis();
			queryListeners.forEach(l -> l.scheduleReset(ts, getName()));
		} else {
			model.getAxisModel().expandTo(-1);
		}
	}

	private final List<com.solvirix.pivot.query.QueryListener> queryListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	public void addQueryListener(com.solvirix.pivot.query.QueryListener l) {
		queryListeners.add(l);
	}

	/** Runs the query again (with the view as its rows, if one is set) and shows the new result. */
	public void refresh() {
		if (query == null || connection == null) {
			model.setResult(null);
			return;
		}
		String mdx = query.toString(model.getAxisModel().drillDown(rowView == null ? query.getRows() : rowView));
		long ts = System.currentTimeMillis();
		queryListeners.forEach(l -> l.captureEditor(ts, getName()));
		final MyResult r = connection.execute(mdx);
		Runnable show = () -> {
			model.setResult(r);
			queryListeners.forEach(l -> l.scheduleApply(ts, getName()));
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeLater(show);
		}
	}

	/** Runs the MDX (null: the query again) after <code>delayMillis</code>. */
	public void executeQueryAfter(String mdx, long delayMillis) {
		javax.swing.Timer t = new javax.swing.Timer((int) delayMillis, e -> {
			if (mdx == null) {
				refresh();
			} else {
				executeQuery(mdx);
			}
		});
		t.setRepeats(false);
		t.start();
	}

	public long getLatency() {
		return latency;
	}

	/** The measures' raw twins are set again by replaceMeasure. */
	public void initMeasures() {
	}

	/** The column of measure <code>from</code> stays; its raw values (the sort's) are <code>to</code>'s, as setSortMeasure. */
	public void replaceMeasure(String from, String to) {
		model.setSortMeasure(from, to);
	}

	public void setPageIndex(int i) {
		pageIndex = i;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageSize(int n) {
		pageSize = n;
	}

	public int getPageSize() {
		return pageSize;
	}

	public com.solvirix.pivot.model.AxisTableModel getRowHeaderModel() {
		return model.getRowAxis();
	}

	public CellSelection getCellSelection(int row, int column) {
		return new CellSelection(model, row, column);
	}

	public MyResult getCells() {
		return model.getResult();
	}

	/** Selects the cell (a MyCell or MyMember shown in the grid); null clears the selection. */
	public void setSelectedCell(Object cell) {
		selectedCell = cell;
		if (cell == null) {
			grid.clearSelection();
			return;
		}
		for (int r = 0; r < model.getRowCount(); r++) {
			for (int c = 0; c < model.getColumnCount(); c++) {
				if (cell.equals(model.getValueAt(r, c))) {
					grid.changeSelection(r, c, false, false);
					return;
				}
			}
		}
	}

	public Object getSelectedCell() {
		return selectedCell;
	}

	/** Selects a row and scrolls to it; -1 clears the selection. */
	public void setSelectedRow(int row) {
		grid.selectRow(row);
	}

	public void setCellColorer(CellColorer c) {
		setCellColorer((CellStyleProvider) c);
	}

	/** The colorer replaced is not released: its owner releases it (VarPivotTab keeps one to set again). */
	public void setCellColorer(CellStyleProvider c) {
		cellColorer = c;
		grid.setCellStyleProvider(c);
	}

	public void setCellStyle(CellStyler s) {
		cellStyler = s;
		grid.setCellStyler(s);
	}

	public Queue getUpdateQueue() {
		return updateQueue;
	}

	public Queue getResultQueue() {
		return updateQueue;
	}

	/** Runs the grid's tasks one after the other on the event thread. */
	public static class Queue {

		public void enqueue(Object task) {
			SwingUtilities.invokeLater(() -> {
				if (task instanceof Task) {
					((Task) task).execute();
				} else if (task instanceof Runnable) {
					((Runnable) task).run();
				}
			});
		}
	}

	public void executeQuery() {
		refresh();
	}

	public void reload() {
		refresh();
	}

	public MyResult getResult() {
		return model.getResult();
	}

	/** The measures of the cube the shown result comes from (null: no result yet). */
	public MyDimension getMeasures() {
		MyResult r = model.getResult();
		if (r == null) {
			return null;
		}
		mondrian.olap.Cube cube = r.getMondrianResult().getQuery().getCube();
		for (mondrian.olap.Dimension d : cube.getDimensions()) {
			if (d.isMeasures()) {
				return new MyDimension(d, new MyCube(cube, connection));
			}
		}
		return null;
	}

	public PivotModel getModel() {
		return model;
	}

	public PivotModel getPivotModel() {
		return model;
	}

	public PivotGrid getView() {
		return grid;
	}

	public PivotGrid getPivotView() {
		return grid;
	}

	public PivotGrid getTable() {
		return grid;
	}

	public PivotGrid getMainTable() {
		return grid;
	}

	/** The row axis: the members of each row, their expand state and the header column of a dimension. */
	public com.solvirix.pivot.model.AxisTableModel getAxisModel() {
		return model.getAxisModel();
	}

	/** The row headers as a table: the member of each row in each header column. */
	public com.solvirix.pivot.model.AxisTableModel getTableModel() {
		return model.getAxisModel();
	}

	public com.solvirix.pivot.model.AxisTableModel getCellModel() {
		return model.getAxisModel();
	}

	/** The cell at a row and column of the model with the members that locate it; null outside the grid. */
	public com.solvirix.pivot.util.PivotCell getCell(int row, int column) {
		return row < 0 || column < 0 || row >= model.getRowCount() || column >= model.getColumnCount() ? null
				: new com.solvirix.pivot.util.PivotCell(model, row, column);
	}

	public AxisModelIf.MS getMemberState(int row, int column) {
		return model.getMemberState(row, column);
	}

	public void setCellRenderer(CellRenderer r) {
		grid.setCellRenderer(r);
	}

	public void setHiddenMeasures(String[] measures) {
		hiddenMeasures = measures == null ? new String[0] : measures.clone();
		model.setHiddenMeasures(measures);
	}

	/** The format of the numeric cells; null: the formats of the cube. */
	public void setFormat(java.text.NumberFormat format) {
		grid.setFormat(format);
	}

	/** The host's format tools for the numeric cells (see {@link #setFormat}: a format set there comes first). */
	public void setFormats(riskenv.ia.FormatToolsIf formats) {
		grid.setFormats(formats);
	}

	/** Shows the MDX set as the rows (see {@link #setView(String)}). */
	public void setDefaultSet(String set) {
		defaultSet = set;
		setView(set);
	}

	public String getDefaultSet() {
		return defaultSet;
	}

	/** Shows the MDX set as the rows in place of the query's rows; null: the query's rows again. */
	public void setView(String set) {
		if (set == null ? rowView == null : set.equals(rowView)) {
			return;
		}
		rowView = set;
		refresh();
	}

	/**
	 * The state of the grid as report properties: <code>column.&lt;measure&gt;</code> is true for each measure
	 * of the result that is shown, false for a hidden one.
	 */
	public java.util.Properties getState() {
		java.util.Properties props = new java.util.Properties();
		MyResult r = model.getResult();
		if (r == null || r.getColumnAxis() == null) {
			return props;
		}
		java.util.Set<String> hidden = new java.util.HashSet<>(java.util.Arrays.asList(hiddenMeasures));
		for (com.solvirix.pivot.olap.MyPosition p : r.getColumnAxis().getPositions()) {
			for (MyMember m : p.getMembers()) {
				if (m.isMeasure()) {
					props.setProperty("column." + m.getName(), String.valueOf(!hidden.contains(m.getUniqueName())));
				}
			}
		}
		return props;
	}

	public void setNamedColor(String name, Color c) {
		colors.put(name, c);
	}

	public Color getColor(String name) {
		return colors.get(name);
	}

	private final com.solvirix.pivot.model.CellEditorRegistry editorRegistry = new com.solvirix.pivot.model.CellEditorRegistry();
	private final java.util.Set<String> fixedDimensions = new java.util.LinkedHashSet<>();
	private final Map<String, Boolean> instructions = new HashMap<>();
	private com.solvirix.pivot.model.RowKeyBuilder rowKeyBuilder;
	private com.solvirix.pivot.model.MeasureChangeListener measureListener;
	private com.solvirix.pivot.model.SortListener sortListener;
	private Object columnMenu;
	private String[] hiddenMeasures = new String[0];
	private String defaultSet;
	private String rowView;
	private String[] rowHeaderDimensions = new String[0];
	private String[] rowHeaderMeasures = new String[0];
	private boolean sortingEnabled = true;
	private boolean chartsVisible;
	private boolean riskVisible = true;
	private int expandLevel = -1;
	private int sliceIndex = -1;
	private PivotQuery equityHelper;
	private int fixedRows = -1;
	private Object pinnedRows;
	private Object highlight;
	private ControlPanel controlPanel;
	private ToggleAction toggleAction;

	/** The renderers and editors the program registers per dimension or measure. */
	public com.solvirix.pivot.model.CellEditorRegistry getEditorRegistry() {
		return editorRegistry;
	}

	public com.solvirix.pivot.model.CellEditorRegistry getEditors() {
		return editorRegistry;
	}

	public com.solvirix.pivot.model.CellEditorRegistry getCellEditors() {
		return editorRegistry;
	}

	public com.solvirix.pivot.model.CellEditorRegistry getCellHandlers() {
		return editorRegistry;
	}

	/** Cells of the measure that hold no value show <code>text</code>. */
	public void setMeasureDisplay(String measure, String text) {
		editorRegistry.setEmptyText(measure, text);
		grid.repaint();
	}

	/** Members of the dimension with an empty name show <code>caption</code>. */
	public void setEmptyMemberCaption(String dimension, String caption) {
		editorRegistry.setEmptyCaption(dimension, caption);
		grid.repaint();
	}

	/** Whether the members of the dimension show their caption (else their name). */
	public void setShowCaptions(String dimension, boolean captions) {
		editorRegistry.setShowCaptions(dimension, captions);
		grid.repaint();
	}

	/** Cells of the measure are drawn by the grid's default renderer registered for <code>c</code>. */
	public void setMeasureCellClass(String measure, Class<?> c) {
		editorRegistry.setCellClass(measure, c);
		grid.repaint();
	}

	/** Sorting by the measure uses the values of <code>sortMeasure</code>. */
	public void setSortMeasure(String measure, String sortMeasure) {
		model.setSortMeasure(measure, sortMeasure);
	}

	public void setSortingEnabled(boolean b) {
		sortingEnabled = b;
		grid.setSortingEnabled(b);
	}

	/** Sorts the rows by a table column; -1 ends the sort. */
	public void setSortColumn(int column) {
		model.sort(column, column < 0 ? AxisModelIf.OS.NONE : AxisModelIf.OS.DESC);
	}

	/** Sorts by the named measure's column, descending; null ends the sort. */
	public void sortBy(String measure) {
		setSortColumn(measure == null ? -1 : model.getMeasureIndex(measure));
	}

	/** Opens every member down to the level (-1: all open). */
	public void setExpandLevel(int level) {
		expandLevel = level;
		model.getAxisModel().expandTo(level);
	}

	public void setHighlight(Object o) {
		highlight = o;
		grid.repaint();
	}

	public Object getHighlight() {
		return highlight;
	}

	public void setSelection(Object o) {
		setSelectedCell(o);
	}

	public void addFixedDimension(String dimension) {
		fixedDimensions.add(dimension);
	}

	public java.util.Set<String> getFixedDimensions() {
		return fixedDimensions;
	}

	public void setRowHeaderDimensions(String[] d) {
		rowHeaderDimensions = d == null ? new String[0] : d;
	}

	public String[] getRowHeaderDimensions() {
		return rowHeaderDimensions;
	}

	public void setRowHeaderMeasures(String[] m) {
		rowHeaderMeasures = m == null ? new String[0] : m;
	}

	public String[] getRowHeaderMeasures() {
		return rowHeaderMeasures;
	}

	/** Builds the key of a grid row from its members. */
	public void setRowKeyBuilder(com.solvirix.pivot.model.RowKeyBuilder b) {
		rowKeyBuilder = b;
	}

	/** The key of a row, built by the row key builder from the row's members. */
	public String getRowKey(int row) {
		List<MyMember> ms = model.getRowAxis().getMembers(row);
		if (rowKeyBuilder != null) {
			return rowKeyBuilder.joinMemberLabels(ms);
		}
		StringBuilder sb = new StringBuilder();
		for (MyMember m : ms) {
			sb.append(m.getUniqueName());
		}
		return sb.toString();
	}

	public void setMeasureRefresher(com.solvirix.pivot.model.MeasureChangeListener l) {
		measureListener = l;
	}

	public void setSortModel(com.solvirix.pivot.model.SortListener l) {
		sortListener = l;
		grid.setSortListener(l);
	}

	public void setCellColorProvider(CellStyleProvider p) {
		setCellColorer(p);
	}

	public void setCellColorProvider(com.solvirix.pivot.view.CellColorProvider p) {
		grid.setColorProvider(p);
	}

	public void setColumnMenu(Object actions) {
		columnMenu = actions;
	}

	public Object getColumnMenu() {
		return columnMenu;
	}

	/** Members of the dimension are paths whose parts are separated by <code>separator</code>; the grid shows the last part. */
	public void setMemberPathSeparator(String dimension, char separator) {
		editorRegistry.setPathSeparator(dimension, separator);
		grid.repaint();
	}

	/** Sets the colours given to the constructor on the grid. */
	public void applyDefaults() {
		Color bg = colors.get("AXIS_PIVOT_BACKGROUND");
		if (bg != null) {
			setPivotBackground(bg);
		}
		Color grid = colors.get("AXIS_TABLE_GRID_COLOR");
		if (grid != null) {
			this.grid.setGridColor(grid);
		}
	}

	public void setPivotBackground(Color c) {
		setBackground(c);
		grid.setBackground(c);
		if (grid.getParent() != null) {
			grid.getParent().setBackground(c);
		}
	}

	public void setSelectionColor(Color c) {
		grid.setSelectionBackground(c);
	}

	public void setGridColors(Color rowHeader, Color columnHeader, Color table) {
		if (rowHeader != null) {
			colors.put("AXIS_ROW_HEADER_GRID_COLOR", rowHeader);
		}
		if (columnHeader != null) {
			colors.put("AXIS_COLUMN_HEADER_GRID_COLOR", columnHeader);
		}
		if (table != null) {
			colors.put("AXIS_TABLE_GRID_COLOR", table);
			grid.setGridColor(table);
		}
	}

	public void setExtraLineColor(Color c) {
		if (c != null) {
			colors.put("AXIS_ROW_HEADER_EXTRA_LINE_BG", c);
		}
	}

	public void setHighlightColor(Color c) {
		if (c != null) {
			colors.put("HIGHLIGHT", c);
		}
	}

	/** The scale suffix shown after the measure's caption in the column header. */
	public void setScaleSuffix(String measure, String suffix) {
		grid.getScaleSuffixes().put(measure, suffix);
	}

	public String getScaleSuffix(String measure) {
		return grid.getScaleSuffixes().get(measure);
	}

	/** Shows the column header again with the scale suffixes set. */
	public void rebuildSelections() {
		grid.getTableHeader().repaint();
		model.fireTableStructureChanged();
	}

	public void setInstruction(String instruction, boolean enabled) {
		instructions.put(instruction, enabled);
	}

	public boolean isInstructionEnabled(String instruction) {
		return Boolean.TRUE.equals(instructions.get(instruction));
	}

	/** Shows or hides the charts of the grid's rows: its listeners hear the property "chartsVisible" (the toggle button held down shows the grid alone). */
	public void setChartsVisible(boolean b) {
		boolean old = chartsVisible;
		chartsVisible = b;
		getToggleAction().getButton().setSelected(!b);
		firePropertyChange("chartsVisible", old, b);
	}

	public boolean isChartsVisible() {
		return chartsVisible;
	}

	public void setRiskVisible(boolean b) {
		riskVisible = b;
	}

	public boolean isRiskVisible() {
		return riskVisible;
	}

	public void setSliceIndex(int i) {
		sliceIndex = i;
	}

	public int getSliceIndex() {
		return sliceIndex;
	}

	/** The query the grid drills through with on a slice of the equity tab. */
	public void setEquityHelper(PivotQuery helper) {
		equityHelper = helper;
	}

	/** Keeps the first <code>n</code> rows in view while scrolling; -1 for none. */
	public void setFixedRows(int n) {
		fixedRows = n;
	}

	public int getFixedRows() {
		return fixedRows;
	}

	public void setPinnedRows(Object rows) {
		pinnedRows = rows;
	}

	public Object getPinnedRows() {
		return pinnedRows;
	}

	/** Shows the query again from the start: no sort, all members open, no selection. */
	public void reset() {
		model.sort(-1, AxisModelIf.OS.NONE);
		model.getAxisModel().expandTo(-1);
		grid.clearSelection();
		selectedCell = null;
	}

	/** Runs the query again and lays the grid out anew. */
	public void rebuild() {
		refresh();
		revalidate();
		repaint();
	}

	public void applyFonts() {
		com.solvirix.pivot.view.FontMgr.FontType.BASE.applyFont(grid, grid.getTableHeader());
		grid.setRowHeight(com.solvirix.pivot.view.FontMgr.FontType.PIVOT_ROW_HEIGHT.getHeight());
	}

	/** Selects a row (model index) and scrolls to it. */
	public void selectRow(int row) {
		setSelectedRow(row);
	}

	public void scrollToRow(int row) {
		if (row >= 0 && row < grid.getRowCount()) {
			grid.scrollRectToVisible(grid.getCellRect(row, 0, true));
		}
	}

	/** Scrolls the grid to a vertical position (pixels). */
	public void restoreScrollPosition(int y) {
		if (grid.getParent() instanceof javax.swing.JViewport) {
			javax.swing.JViewport vp = (javax.swing.JViewport) grid.getParent();
			vp.setViewPosition(new java.awt.Point(vp.getViewPosition().x, Math.max(0, y)));
		}
	}

	/** Selects in the row the cell of the header column of <code>dimension</code>; <code>term</code> is unused by the grid. */
	public void selectCell(String dimension, int row, String term) {
		int c = model.getColumnIndex(dimension);
		if (row >= 0 && row < grid.getRowCount()) {
			grid.changeSelection(row, Math.max(0, c), false, false);
		}
	}

	public boolean isEmpty() {
		return model.getResult() == null || model.getRowCount() == 0;
	}

	public PivotTable getPivot() {
		return this;
	}

	public PivotGrid getGrid() {
		return grid;
	}

	private java.awt.event.MouseListener mouseHandler;

	/** The grid's column header as the handler sees it: a view, placed on the header, that answers the grid's columns. */
	private final com.solvirix.pivot.view.PivotView headerView = new com.solvirix.pivot.view.PivotView(new PivotModel()) {
		@Override
		public int columnAtPoint(java.awt.Point point) {
			return grid.columnAtPoint(point);
		}
	};

	/** Hands the header's mouse presses and releases to the handler, from the header view. */
	private final java.awt.event.MouseAdapter headerForwarder = new java.awt.event.MouseAdapter() {
		@Override
		public void mousePressed(java.awt.event.MouseEvent e) {
			mouseHandler.mousePressed(SwingUtilities.convertMouseEvent(grid.getTableHeader(), e, headerView));
		}

		@Override
		public void mouseReleased(java.awt.event.MouseEvent e) {
			mouseHandler.mouseReleased(SwingUtilities.convertMouseEvent(grid.getTableHeader(), e, headerView));
		}
	};

	/** The program's mouse handler of the grid and its column header (its popup menu); other panels may listen with it too. */
	public void setMouseHandler(java.awt.event.MouseListener h) {
		grid.removeMouseListener(mouseHandler);
		mouseHandler = h;
		grid.addMouseListener(h);
		if (headerView.getParent() == null) {
			grid.getTableHeader().add(headerView);
			grid.getTableHeader().addMouseListener(headerForwarder);
		}
	}

	public java.awt.event.MouseListener getMouseHandler() {
		return mouseHandler;
	}

	public PivotGrid getFilterTable() {
		return grid;
	}

	public PivotGrid getSwingTable() {
		return grid;
	}

	public PivotGrid getDataTable() {
		return grid;
	}

	public PivotGrid getTableComponent() {
		return grid;
	}

	public PivotGrid getTableView() {
		return grid;
	}

	public PivotModel getDataModel() {
		return model;
	}

	public com.solvirix.pivot.model.AxisTableModel getHeaderModel() {
		return model.getRowAxis();
	}

	public com.solvirix.pivot.model.AxisTableModel getRowHeader() {
		return model.getRowAxis();
	}

	public com.solvirix.pivot.view.ColumnHeader getColumnHeader() {
		return grid.getColumnHeader();
	}

	/** The members that locate the cell at a row and column of the model. */
	public MemberRegistry getMember(int row, int column) {
		return new MemberRegistry(model, row, column);
	}

	public CellSelection getCellAt(int row, int column) {
		return getCellSelection(row, column);
	}

	public long getRefreshDelay() {
		return latency;
	}

	/** Runs an MDX text in place of the query. */
	public void executeQuery(String mdx) {
		setQuery(new Query(mdx));
	}

	public Host getHost() {
		return new Host();
	}

	/** The grid's models as the program's menus read them. */
	public class Host {

		public com.solvirix.pivot.model.PivotGridModel getGrid() {
			return new com.solvirix.pivot.model.PivotGridModel(model);
		}
	}

	/** The rows selected in the grid (model indices); all rows when none is selected. */
	private int[] selectedRows() {
		int[] rs = grid.getSelectedRows();
		if (rs.length == 0) {
			rs = new int[model.getRowCount()];
			for (int i = 0; i < rs.length; i++) {
				rs[i] = i;
			}
		}
		return rs;
	}

	/**
	 * The members of a row dimension in the given rows.
	 * @param distinct each member once
	 */
	private List<MyMember> membersOf(String dimension, boolean distinct, int[] rows) {
		List<MyMember> l = new java.util.ArrayList<>();
		int c = model.getDimensionIndex(dimension);
		if (c < 0) {
			return l;
		}
		for (int r : rows) {
			MyMember m = model.getMemberAt(r, c);
			if (m != null && !(distinct && l.contains(m))) {
				l.add(m);
			}
		}
		return l;
	}

	/** The values of a measure in the given rows (nulls left out). */
	private List<Object> valuesOf(String measure, boolean distinct, int[] rows) {
		List<Object> l = new java.util.ArrayList<>();
		int c = model.getMeasureIndex(measure);
		if (c < 0) {
			return l;
		}
		for (int r : rows) {
			MyCell cell = model.getCell(r, c);
			Object v = cell == null ? null : cell.getValue();
			if (v != null && !(distinct && l.contains(v))) {
				l.add(v);
			}
		}
		return l;
	}

	/** The members of a row dimension in the selected rows (all rows when none is selected). */
	public List<MyMember> getSelectedMembers(String dimension, boolean distinct) {
		return membersOf(dimension, distinct, selectedRows());
	}

	public List<String> collectMemberNames(String dimension, boolean distinct) {
		List<String> l = new java.util.ArrayList<>();
		for (MyMember m : getSelectedMembers(dimension, distinct)) {
			l.add(m.getName());
		}
		return l;
	}

	public List<MyMember> getRowMembers(String dimension, boolean distinct, int row) {
		return membersOf(dimension, distinct, new int[] { row });
	}

	/** The measure's values in the selected rows (all rows when none is selected). */
	public List<Object> getMeasureValues(String measure, boolean distinct) {
		return valuesOf(measure, distinct, selectedRows());
	}

	public List<Object> getSelectedMeasureValues(String measure, boolean distinct) {
		return valuesOf(measure, distinct, selectedRows());
	}

	public List<Object> getRowMeasureValues(String measure, boolean distinct, int row) {
		return valuesOf(measure, distinct, new int[] { row });
	}

	/** Runs tasks one after the other off the event thread. */
	public java.util.concurrent.ExecutorService getTaskRunner() {
		return TASKS;
	}

	private static final java.util.concurrent.ExecutorService TASKS = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "pivot-tasks");
		t.setDaemon(true);
		return t;
	});

	/** The button and action that show or hide the charts. */
	public ToggleAction getToggleAction() {
		if (toggleAction == null) {
			toggleAction = new ToggleAction();
		}
		return toggleAction;
	}

	public class ToggleAction extends javax.swing.AbstractAction {

		private final javax.swing.JToggleButton button = new javax.swing.JToggleButton(this);

		ToggleAction() {
			super("Charts");
		}

		public javax.swing.JToggleButton getButton() {
			return button;
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			setChartsVisible(!button.isSelected());
		}
	}

	/** A panel to read and run the query's MDX, with its own view of the result. */
	public ControlPanel getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new ControlPanel();
		}
		controlPanel.text.setText(query == null ? "" : query.toString());
		return controlPanel;
	}

	public class ControlPanel extends JPanel {

		private final javax.swing.JTextArea text = new javax.swing.JTextArea(6, 60);
		private final JScrollPane result = new JScrollPane(new com.solvirix.pivot.view.View(model));

		ControlPanel() {
			super(new BorderLayout());
			add(new JScrollPane(text), BorderLayout.CENTER);
			javax.swing.JButton run = new javax.swing.JButton("Execute");
			run.addActionListener(e -> executeQuery(text.getText()));
			add(run, BorderLayout.EAST);
		}

		public JScrollPane getResultComponent() {
			return result;
		}
	}

	private String designerTitle;

	/** The title of the query's design dialog (the control panel). */
	public void setDesignerTitle(String title) {
		designerTitle = title;
	}

	public String getDesignerTitle() {
		return designerTitle;
	}
}
