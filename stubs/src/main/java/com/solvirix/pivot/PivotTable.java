/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTable, a panel that runs a report's MDX on its connection and shows the result in a grid. */
package com.solvirix.pivot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.PivotGrid;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.pivot.query.Query;
import com.solvirix.pivot.util.CellSelection;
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
	private final Map<String, String> measureReplacements = new HashMap<>();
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

	/** Sets the query and runs it; null clears the grid. */
	public void setQuery(Query query) {
		this.query = query;
		refresh();
	}

	/** Runs the query again and shows the new result. */
	public void refresh() {
		if (query == null || connection == null) {
			model.setResult(null);
			return;
		}
		String mdx = query.toString();
		for (Map.Entry<String, String> e : measureReplacements.entrySet()) {
			mdx = mdx.replace(e.getKey(), e.getValue());
		}
		final MyResult r = connection.execute(mdx);
		if (SwingUtilities.isEventDispatchThread()) {
			model.setResult(r);
		} else {
			SwingUtilities.invokeLater(() -> model.setResult(r));
		}
	}

	/** Runs the query again after <code>delayMillis</code>. */
	public void executeQueryAfter(String description, long delayMillis) {
		javax.swing.Timer t = new javax.swing.Timer((int) delayMillis, e -> refresh());
		t.setRepeats(false);
		t.start();
	}

	public long getLatency() {
		return latency;
	}

	/** Forgets the measure replacements. */
	public void initMeasures() {
		measureReplacements.clear();
	}

	/** From now on the query asks for measure <code>to</code> wherever it names <code>from</code>. */
	public void replaceMeasure(String from, String to) {
		measureReplacements.put(from, to);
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
		if (row < 0 || row >= grid.getRowCount()) {
			grid.clearSelection();
		} else {
			grid.setRowSelectionInterval(row, row);
			grid.scrollRectToVisible(grid.getCellRect(row, 0, true));
		}
	}

	public void setCellColorer(CellColorer c) {
		setCellColorer((CellStyleProvider) c);
	}

	public void setCellColorer(CellStyleProvider c) {
		if (cellColorer != null) {
			cellColorer.release();
		}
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

	public MyCell getCell(int row, int column) {
		return model.getCell(row, column);
	}

	public AxisModelIf.MS getMemberState(int row, int column) {
		return model.getMemberState(row, column);
	}

	public void setCellRenderer(CellRenderer r) {
		grid.setCellRenderer(r);
	}

	public void setHiddenMeasures(String[] measures) {
		model.setHiddenMeasures(measures);
	}

	public void setNamedColor(String name, Color c) {
		colors.put(name, c);
	}

	public Color getColor(String name) {
		return colors.get(name);
	}
}
