/* Stand-in for the pivot-grid library (com.solvirix.pivot): View, the Swing grid that shows a PivotModel (row headers, data cells, expand/collapse, sorting, the program's stylers and editors). */
package com.solvirix.pivot.view;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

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
				if (col >= getPivotModel().getHeaderColumnCount() && e.getClickCount() == 2) {
					AxisModelIf.OS s = getPivotModel().getSortOrder(col);
					getPivotModel().sort(col, s == AxisModelIf.OS.NONE ? AxisModelIf.OS.DESC
							: s == AxisModelIf.OS.DESC ? AxisModelIf.OS.ASC : AxisModelIf.OS.NONE);
				}
			}
		});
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
		for (TableCellEditor e : editors) {
			if (e instanceof com.solvirix.pivot.util.PivotCellEditor
					&& !((com.solvirix.pivot.util.PivotCellEditor) e).accepts(this, row, column)) {
				continue;
			}
			return e;
		}
		return null;
	}

	private final DefaultTableCellRenderer plain = new DefaultTableCellRenderer();

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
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
				String text = memberRenderer == null ? m.getCaption() : memberRenderer.renderMemberCaption(m);
				AxisModelIf.MS s = getPivotModel().getMemberState(row, column);
				String mark = s == AxisModelIf.MS.OPENED ? "- " : s == AxisModelIf.MS.CLOSED ? "+ " : "  ";
				l.setText(indent(m) + mark + text);
				l.setHorizontalAlignment(JLabel.LEFT);
				if (memberRenderer != null) {
					l.setToolTipText(memberRenderer.getToolTip(m));
				}
			} else if (v instanceof MyCell) {
				l.setText(((MyCell) v).getFormattedValue());
				l.setHorizontalAlignment(JLabel.RIGHT);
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

	private static String indent(MyMember m) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < m.getDepth(); i++) {
			sb.append("   ");
		}
		return sb.toString();
	}
}
