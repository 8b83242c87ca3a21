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
import com.solvirix.pivot.view.CellRenderer;

public class PivotTable extends JPanel {

	private PivotSource connection;
	private final PivotTableCallbacks callbacks;
	private final Map<String, Color> colors = new HashMap<>();
	private final PivotModel model = new PivotModel();
	private final PivotGrid grid = new PivotGrid(model);
	private Query query;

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
		final MyResult r = connection.execute(query.toString());
		if (SwingUtilities.isEventDispatchThread()) {
			model.setResult(r);
		} else {
			SwingUtilities.invokeLater(() -> model.setResult(r));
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
