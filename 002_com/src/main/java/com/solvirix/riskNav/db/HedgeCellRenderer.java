/*
 * Draws each pivot-table cell either as a checkbox or as a blank label. Acting as a mouse
 * listener, it flips the matching contract's selection in the portfolio's subscription controller
 * when a click lands on a checkbox. A single checkBox and a single label are reused for every
 * cell, so each render first copies colors and border from the table's default renderer.
 * mouseClicked re-runs the render logic for the clicked cell and acts only if the checkbox comes
 * back, which keeps click handling in step with what is drawn.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.mondrian.MondrianCell;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.pivot.view.EditableTable;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.ContractKey;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import ji18n.RiskNavLanguage;

/** Renders hedge checkboxes in the pivot table and toggles the contract selection when one is clicked. */
public class HedgeCellRenderer extends MouseAdapter implements TableCellRenderer {
	private final Portfolio owner;
	/**
	 * This one instance serves every checkbox cell, so its tooltip, selected state and colors are
	 * overwritten on each render that returns it.
	 */
	private final JCheckBox checkBox;
	private final JLabel label;

	public HedgeCellRenderer(Portfolio owner) {
		this.owner = owner;
		checkBox = MenuItemFactory.createCheckBox("");
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		label = new JLabel();
		label.setOpaque(true);
	}

	/**
	 * Falls back to Equity when the portfolio has no context; otherwise it uses the account
	 * model's category.
	 */
	private RiskNavConstants.TabCategory getTabCategory() {
		RiskNavContext ctx = owner.getContext();
		return (ctx == null) ? RiskNavConstants.TabCategory.Equity : ctx.getAccountModel().getCategory();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
		// Pivot lookups use this model row, while the calls back into the JTable keep the view
		// row.
		int modelRow = DbUtils.modelRow((JComponent)table, row);
		// The default renderer's result is used only as a source of background, foreground and
		// border, so the returned label or checkbox matches neighboring cells.
		JComponent component = (JComponent)table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
		// Any value that is not a MondrianCell renders as an empty styled label.
		if (!(value instanceof MondrianCell)) {
			label.setBackground(component.getBackground());
			label.setForeground(component.getForeground());
			label.setBorder(component.getBorder());
			return label;
		}
		MondrianCell cell = (MondrianCell)value;
		// below the first row, cells without a value or text get no checkbox
		if ((cell.getValue() == null || cell.getText().trim().length() == 0) && modelRow != 0) {
			label.setBackground(component.getBackground());
			label.setForeground(component.getForeground());
			label.setBorder(component.getBorder());
			return label;
		}
		// getCell can return null; in that case m stays null and the else branch yields a plain
		// label.
		PivotCell pCell = owner.getPivot().getCell(modelRow, column);
		MyMember m = pCell == null ? null : pCell.getMemberByLevel(RiskNavConstants.contractsDimensionName);
		if (m != null) {
			// Members whose q() is 4 or above never get a checkbox.
			if (m.q() >= 4) {
				label.setBackground(component.getBackground());
				label.setForeground(component.getForeground());
				label.setBorder(component.getBorder());
				return label;
			}
			// A checkbox is only possible for a hedge cell in a scenario row. isScenarioRow treats
			// a row as a scenario row when it has no scenario member, or when that member has f()
			// true or m() equal to "0".
			boolean unExpandedCell = isScenarioRow(pCell) && DbUtils.isHedgeCell(pCell);
			if (unExpandedCell) {
				// id starts as INVALID_CONID for f() members and as the symbol id otherwise; when
				// q() is 3 it is replaced by the underlying id.
				ContractID id = m.f() ? ContractID.INVALID_CONID : MemberKeys.getSymbolId(m);
				if (m.q() == 3) id = MemberKeys.getUnderlyingId(m);
				RiskNavConstants.TabCategory category = getTabCategory();
				// If no volatility tab set exists for the category, the cell stays a plain label.
				OsaPortfolio set = owner.getCategorySets().findVolatilityTab(category);

				if (set != null) {
					final String label = DbUtils.cellLabel(owner, pCell);
					RiskNavContext context = owner.getContext();
					// visible requires a context plus any one of these: the context is ready, the
					// feature flag is off, or the set's lookup matches the cell label.
					boolean visible = context != null && (context.isReady() || FeatureFlags.isFeatureOn() == false || set.getLookup().matches(label));
					boolean showCheckBox = false;
					if (visible) {
						boolean selectAll = owner.isSelectAllEnabled();
						// The select-all box appears only for q() 0 in model row 0 of an Equity
						// tab, and only when the set covers all contracts or select-all is
						// enabled. Its tooltip adds the select-all contract's label when
						// select-all is on, and otherwise shows the translated "RiskNav.SelectAll"
						// text.
						if (m.q() == 0 && modelRow == 0 && (set.isAllContracts() || selectAll) && getTabCategory() == RiskNavConstants.TabCategory.Equity) {
							showCheckBox = true;
							checkBox.setToolTipText(selectAll ? cell.getText() + " " + getContractLabel(owner.getSelectAllContractId()) : RiskNavLanguage.getInstance().translate("RiskNav.SelectAll"));
							// Select-all state is stored under ContractKey.EMPTY rather than a
							// real contract.
							checkBox.setSelected(owner.getSubscriptionController().isItemSelected(ContractKey.EMPTY));
						} else if (id != null && set.contains(id)) {
							// While select-all is on, per-contract boxes are hidden even for ids
							// in the set. Each per-contract selection is keyed by cell label plus
							// id.
							if (selectAll == false) {
								ContractKey contract = new ContractKey(label, id);
								showCheckBox = true;
								// When q() is 3 the tooltip names the underlying contract; other
								// levels show the member's m().
								checkBox.setToolTipText(cell.getText() + " " + (m.q() == 3 ? getContractLabel(id) : m.m()));
								checkBox.setSelected(owner.getSubscriptionController().isItemSelected(contract));
							}
						}
					}
					if (showCheckBox) {
						checkBox.setBackground(component.getBackground());
						checkBox.setForeground(component.getForeground());
						checkBox.setBorder(component.getBorder());
						// The font comes from LayoutConstants.defaultComponent rather than from
						// the table.
						checkBox.setFont(LayoutConstants.defaultComponent.getFont());
						return checkBox;
					}
				}
			}
			// Scenario or hedge cells that fail any of the checks above fall through to the styled
			// label.
			label.setBackground(component.getBackground());
			label.setForeground(component.getForeground());
			label.setBorder(component.getBorder());
		} else {
			label.setBackground(component.getBackground());
			label.setForeground(component.getForeground());
			label.setBorder(component.getBorder());
		}
		return label;
	}

	/**
	 * Uses the TpsRegistry label when the id is registered, and id.toString() otherwise.
	 */
	private static String getContractLabel(ContractID id) {
		TpsContract contract = TpsRegistry.find(id);
		return (contract == null) ? id.toString() : contract.getLabel();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks do nothing unless a volatility tab set exists for the current category.
		OsaPortfolio set = owner.getCategorySets().findVolatilityTab(getTabCategory());
		if (set != null) {
			EditableTable table = (EditableTable)e.getComponent();
			int modelRow = DbUtils.modelRow(table, e.getPoint());
			int column = table.columnAtPoint(e.getPoint());
			// columnAtPoint returns -1 when the click is outside every column; such clicks are
			// ignored.
			if (column == -1) return;
			int row = table.rowAtPoint(e.getPoint());
			Object value = table.getValueAt(row, column);
			// The cell is rendered again with selected and focus both false, only to learn whether
			// it shows a checkbox; a click on a label stops here.
			Component c = getTableCellRendererComponent(table, value, false, false, row, column);
			if (c != checkBox) return;

			PivotCell pCell = owner.getPivot().getCell(modelRow, column);
			if (pCell == null) return;
			MyMember mem = pCell.getMember();
			// Only cells whose member m() equals the translated "RiskNav.Hedge" text can toggle.
			if (mem == null || !RiskNavLanguage.getInstance().translate("RiskNav.Hedge").equals(mem.m())) return;

			MyMember m = pCell.getMemberByLevel(RiskNavConstants.contractsDimensionName);
			if (m != null) {
				if (!isScenarioRow(pCell) || !DbUtils.isHedgeCell(pCell)) return;
				ContractID id = m.f() ? ContractID.INVALID_CONID : MemberKeys.getSymbolId(m);
				// For q() 1 or 2 the member's own id is toggled, and for q() 3 the underlying id
				// is toggled. Both cases then return at the q() check below.
				if (m.q() == 1 || m.q() == 2) toggleContract(set, pCell, id);
				if (m.q() == 3) toggleContract(set, pCell, MemberKeys.getUnderlyingId(m));
				// Only q() of 0 in the first model row can be the select-all toggle.
				if (m.q() != 0) return;
				// The q() 0 cell in model row 0 of an Equity tab, with all contracts or select-all
				// enabled, flips the ContractKey.EMPTY entry. Any other q() 0 cell toggles its own
				// contract, matching the render branches.
				if (modelRow == 0 && getTabCategory() == RiskNavConstants.TabCategory.Equity && (set.isAllContracts() || owner.isSelectAllEnabled())) toggleSelection(ContractKey.EMPTY);
				else toggleContract(set, pCell, id);
			}
		}
	}

	/**
	 * Null ids and ids outside the set are ignored. The key pairs the cell label with the id, the
	 * same key the renderer reads.
	 */
	private void toggleContract(OsaPortfolio set, PivotCell pCell, ContractID id) {
		if (id != null && set.contains(id)) {
			final String label = DbUtils.cellLabel(owner, pCell);
			toggleSelection(new ContractKey(label, id));
		}
	}
	
	/**
	 * Finds the first member whose dimension g() is "[Risk Scenario]". With no such member the row
	 * counts as a scenario row; otherwise it counts only if that member's f() is true or its m()
	 * is "0".
	 */
	private static boolean isScenarioRow(PivotCell pc) {
		MyMember scenario = null;
		for (Object o : pc.getMembers()) {
			MyMember m = (MyMember)o;
			if (m.d().g().equals("[Risk Scenario]")) {
				scenario = m;
				break;
			}
		}
		return (scenario == null) ? true : (scenario.f() || "0".equals(scenario.m()));
	}

	/**
	 * Reads the current selection and stores its inverse, so a selected key becomes unselected and
	 * the reverse. revalidate and repaint then redraw the checkbox in its new state.
	 */
	private void toggleSelection(ContractKey contract) {
		final PivotView view = owner.getPivot().getView();
		RiskSubscriptionController controller = owner.getSubscriptionController();
		boolean oldState = owner.getSubscriptionController().isItemSelected(contract);
		controller.setItemSelected(contract, !oldState);
		view.revalidate();
		view.repaint();
	}
}
