/* Stand-in for the pivot-grid library (com.solvirix.pivot): View, the Swing grid that shows a PivotModel (row headers, data cells, expand/collapse, sorting, the program's stylers and editors). */
package com.solvirix.pivot.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.AxisTableModel;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;

public class View extends JTable {

	private final List<CellRenderer> stylers = new ArrayList<>();
	private MemberRendererIf memberRenderer;
	private final List<TableCellEditor> editors = new ArrayList<>();
	private CellStyleProvider styleProvider;
	private CellStyler cellStyler;
	private java.text.NumberFormat format;
	private riskenv.ia.FormatToolsIf formats;

	public View(PivotModel model) {
		super(model);
		setAutoCreateRowSorter(false);
		getTableHeader().setReorderingAllowed(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				if (row >= 0 && col >= 0 && col < getPivotModel().getHeaderColumnCount() && e.getClickCount() == 2) {
					getPivotModel().getAxisModel().toggle(row, col);
				}
			}
		});
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				if (sortingEnabled && col >= getPivotModel().getHeaderColumnCount() && e.getClickCount() == 2) {
					AxisModelIf.OS s = getPivotModel().getSortOrder(col);
					AxisModelIf.OS next = s == AxisModelIf.OS.NONE ? AxisModelIf.OS.DESC
							: s == AxisModelIf.OS.DESC ? AxisModelIf.OS.ASC : AxisModelIf.OS.NONE;
					getPivotModel().sort(col, next);
					if (sortListener != null) {
						sortListener.applySort(getPivotModel().getColumnName(col), next);
					}
				}
			}
		});
	}

	/** The grid leaves out the columns of the measures the schema declares invisible (the model keeps them last, so the shown ones keep their index). */
	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		if (getModel() instanceof PivotModel) {
			for (int c = getColumnModel().getColumnCount() - 1; c >= 0 && !getPivotModel().isColumnShown(c); c--) {
				removeColumn(getColumnModel().getColumn(c));
			}
			for (int c = 0; scaleSuffixes != null && c < getColumnModel().getColumnCount(); c++) {
				String suffix = scaleSuffixes.get(measureOf(c));
				if (suffix != null) {
					getColumnModel().getColumn(c).setHeaderValue(getColumnName(c) + " " + suffix);
				}
			}
		}
	}

	/** The scale suffix of a measure (by unique name), shown after its caption in the column header. */
	private final java.util.Map<String, String> scaleSuffixes = new java.util.HashMap<>();

	public java.util.Map<String, String> getScaleSuffixes() {
		return scaleSuffixes;
	}

	/** The format of the numeric cells; null: the cube's formatted values. */
	public void setFormat(java.text.NumberFormat format) {
		this.format = format;
		repaint();
	}

	/** The host's format tools: a numeric cell is shown in the pattern of its format string through them (else the cube's text). */
	public void setFormats(riskenv.ia.FormatToolsIf formats) {
		this.formats = formats;
		repaint();
	}

	/** A cell whose format string is a number pattern (#,##0.00, 0.00%: the user's digits of its measure) keeps it: the table's number format is for the other numbers. */
	private static boolean hasPattern(MyCell cell) {
		Object pattern = cell.getPropertyValue("FORMAT_STRING");
		return pattern instanceof String && ((String) pattern).matches("[#,0.]*0[#,0.%]*");
	}

	private String formatted(MyCell cell, Object value) {
		Object pattern = cell.getPropertyValue("FORMAT_STRING");
		if (formats != null && value instanceof Number && pattern instanceof String) {
			try {
				return formats.getNumberFormat((String) pattern).format(value);
			} catch (IllegalArgumentException e) {
				// a named format (e.g. Standard), not a number pattern: the cube's text
			}
		}
		return cell.getFormattedValue();
	}

	public PivotModel getPivotModel() {
		return (PivotModel) getModel();
	}

	public AxisTableModel getRowAxis() {
		return getPivotModel().getRowAxis();
	}

	public void addCellRenderer(CellRenderer r) {
		if (r != null) {
			stylers.add(r);
			stylers.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
		}
	}

	/** Replaces the stylers by one (none for null). */
	public void setCellRenderer(CellRenderer r) {
		for (CellRenderer s : stylers) {
			s.reset();
		}
		stylers.clear();
		addCellRenderer(r);
		repaint();
	}

	public List<CellRenderer> getCellRenderers() {
		return stylers;
	}

	public void setCellStyleProvider(CellStyleProvider p) {
		styleProvider = p;
		repaint();
	}

	public void setCellStyler(CellStyler s) {
		cellStyler = s;
		repaint();
	}

	public void setMemberRenderer(MemberRendererIf r) {
		memberRenderer = r;
		repaint();
	}

	public MemberRendererIf getMemberRenderer() {
		return memberRenderer;
	}

	/** Adds an editor; a cell is edited by the first editor that accepts it. */
	public void addCellEditor(TableCellEditor e) {
		editors.add(e);
	}

	public List<TableCellEditor> getCellEditors() {
		return editors;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return editorFor(row, column) != null;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor e = editorFor(row, column);
		return e != null ? e : super.getCellEditor(row, column);
	}

	/** The first plugged editor that accepts the cell. */
	protected TableCellEditor editorFor(int row, int column) {
		if (registry != null) {
			TableCellEditor r = registry.getEditor(measureOf(column));
			if (r != null && accepts(r, row, column)) {
				return r;
			}
		}
		for (TableCellEditor e : editors) {
			if (accepts(e, row, column)) {
				return e;
			}
		}
		return null;
	}

	/** Whether the editor says it edits the cell at a view row and column. */
	private boolean accepts(TableCellEditor e, int row, int column) {
		if (e instanceof com.solvirix.pivot.util.PivotCellEditor) {
			return ((com.solvirix.pivot.util.PivotCellEditor) e).accepts(this, row, column);
		}
		int r = convertRowIndexToModel(row);
		int c = convertColumnIndexToModel(column);
		if (e instanceof com.solvirix.pivot.util.CellEditFilter) {
			return ((com.solvirix.pivot.util.CellEditFilter) e).canEditCell(r, c, new com.solvirix.pivot.util.CellMapper(getPivotModel(), r, c));
		}
		if (e instanceof com.solvirix.pivot.util.CellModelEditor) {
			return ((com.solvirix.pivot.util.CellModelEditor<?>) e).canEditCell(r, c, new com.solvirix.pivot.util.CellMapper(getPivotModel(), r, c));
		}
		return true;
	}

	private final DefaultTableCellRenderer plain = new DefaultTableCellRenderer();

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		Class<?> c = registry == null ? null : registry.getCellClass(measureOf(column));
		if (c != null) {
			TableCellRenderer r = getDefaultRenderer(c);
			if (r != null && r != getDefaultRenderer(Object.class)) {
				return r;
			}
		}
		return plain;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		Object v = getValueAt(row, column);
		if (c instanceof JLabel) {
			JLabel l = (JLabel) c;
			l.setIcon(null);
			l.setToolTipText(null);
			if (v instanceof MyMember) {
				MyMember m = (MyMember) v;
				MemberRendererIf mr = registry == null ? null : registry.getRenderer(m);
				if (mr == null) {
					mr = memberRenderer;
				}
				String text = getCellText(row, column);
				AxisModelIf.MS s = getPivotModel().getMemberState(row, column);
				String mark = s == AxisModelIf.MS.OPENED ? "- " : s == AxisModelIf.MS.CLOSED ? "+ " : "  ";
				l.setText(indent(m) + mark + text);
				l.setHorizontalAlignment(JLabel.LEFT);
				if (mr != null) {
					l.setToolTipText(mr.getToolTip(m));
				}
			} else if (v instanceof MyCell) {
				l.setText(getCellText(row, column));
				l.setHorizontalAlignment(JLabel.RIGHT);
				Color fg = colorProvider == null || measureOf(column) == null ? null : colorProvider.getCellColor(measureOf(column), 0);
				if (fg != null) {
					l.setForeground(fg);
				}
			} else {
				l.setText(v == null ? "" : v.toString());
			}
			int mr = convertRowIndexToModel(row);
			int mc = convertColumnIndexToModel(column);
			for (CellRenderer s : stylers) {
				s.buildCellStyle(mr, mc, isCellSelected(row, column)).applyTo(l);
			}
			if (styleProvider != null) {
				CellStyle st = styleProvider.getCellStyle(mr, mc, isCellSelected(row, column));
				if (st != null) {
					st.applyTo(l);
				}
			}
			if (cellStyler != null) {
				BranchFlags f = new BranchFlags();
				cellStyler.styleCell(mr, mc, mc < getPivotModel().getHeaderColumnCount(), f);
				f.applyTo(l);
			}
		}
		return c;
	}

	/** The text the grid shows in a cell (a member's as its renderer writes it, without the tree's marks). */
	public String getCellText(int row, int column) {
		Object v = getValueAt(row, column);
		if (v instanceof MyMember) {
			MyMember m = (MyMember) v;
			MemberRendererIf mr = registry == null ? null : registry.getRenderer(m);
			mr = mr == null ? memberRenderer : mr;
			return mr != null ? mr.renderMemberCaption(m) : registry != null ? registry.getMemberText(m) : m.getCaption();
		}
		if (v instanceof MyCell) {
			TableCellRenderer r = getCellRenderer(row, column);
			Component own = r == plain ? null : r.getTableCellRendererComponent(this, v, false, false, row, column);
			if (own != getDefaultRenderer(Object.class) && (own instanceof JLabel || own instanceof AbstractButton)) { // a renderer's own label or check box
				return own instanceof JLabel ? ((JLabel) own).getText() : ((AbstractButton) own).getText();
			}
			String empty = registry == null ? null : registry.getEmptyText(measureOf(column));
			Object value = ((MyCell) v).getValue();
			return empty != null && value == null ? empty
					: format != null && value instanceof Number && !hasPattern((MyCell) v) ? format.format(value) : formatted((MyCell) v, value);
		}
		return v == null ? "" : v.toString();
	}

	private static String indent(MyMember m) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < m.getDepth(); i++) {
			sb.append("   ");
		}
		return sb.toString();
	}

	private com.solvirix.pivot.model.CellEditorRegistry registry;
	private CellColorProvider colorProvider;

	public void setColorProvider(CellColorProvider p) {
		colorProvider = p;
		repaint();
	}
	private boolean sortingEnabled = true;
	private com.solvirix.pivot.model.SortListener sortListener;
	private final ColumnHeader columnHeader = new ColumnHeader(this);

	public void setEditorRegistry(com.solvirix.pivot.model.CellEditorRegistry r) {
		registry = r;
		repaint();
	}

	public void setSortingEnabled(boolean b) {
		sortingEnabled = b;
	}

	public void setSortListener(com.solvirix.pivot.model.SortListener l) {
		sortListener = l;
	}

	/** Unique name of the measure of a view column, null for a header column. */
	public String measureOf(int column) {
		if (column < 0 || column >= getColumnCount()) {
			return null;
		}
		for (MyMember m : getPivotModel().getColumnMembers(convertColumnIndexToModel(column))) {
			if (m.isMeasure()) {
				return m.getUniqueName();
			}
		}
		return null;
	}

	public ColumnHeader getColumnHeader() {
		return columnHeader;
	}

	/** The editor that would edit the cell, null if none. */
	public TableCellEditor getEditorAt(int row, int column) {
		return editorFor(row, column);
	}

	public TableCellEditor getActiveEditor() {
		return getCellEditor();
	}

	public TableCellEditor getCurrentEditor() {
		return getCellEditor();
	}

	/** The table that shows the row (the grid itself). */
	public JTable getTableForRow(int row) {
		return this;
	}

	/** Selects a row and scrolls to it; a row outside the grid clears the selection. */
	public void selectRow(int row) {
		if (row < 0 || row >= getRowCount()) {
			clearSelection();
		} else {
			setRowSelectionInterval(row, row);
			scrollRectToVisible(getCellRect(row, 0, true));
		}
	}

	public int toModelRow(int row) {
		return row < 0 || row >= getRowCount() ? -1 : convertRowIndexToModel(row);
	}

	/** The sort order of a table column (the header row is unused: one header row). */
	public AxisModelIf.OS getSortState(int headerRow, int column) {
		return getPivotModel().getSortOrder(column);
	}

	/** Puts the column into the given sort order (NONE unsorts it), as a click on its header does. */
	public void moveToAxis(AxisModelIf.OS order, int headerRow, int column) {
		getPivotModel().sort(column, order);
		if (sortListener != null) {
			sortListener.applySort(getPivotModel().getColumnName(column), order);
		}
	}

	/** The cell of the row in the column of the measure <code>measure</code>, null if none. */
	public MyCell getCell(int row, String measure) {
		int c = getPivotModel().getMeasureIndex(measure);
		return c < 0 || row < 0 || row >= getRowCount() ? null : getPivotModel().getCell(convertRowIndexToModel(row), c);
	}
}
