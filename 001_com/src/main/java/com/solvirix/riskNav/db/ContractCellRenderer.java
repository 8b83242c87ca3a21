/*
 * Draws the contracts column of the pivot table as either a plain label or a selection checkbox,
 * and turns clicks on that checkbox into subscription toggles. A cell shows the box only when all
 * of these hold: its value is a Mondrian member, the registry holds a contracts member shallower
 * than depth 4, the risk scenario passes, the row is a hedge member, the tab has a portfolio and
 * the permission check passes. mouseClicked calls getTableCellRendererComponent to learn whether
 * the box was drawn, so clicks act only where the box is visible. The same label and checkbox
 * instances serve every cell.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.mondrian.MondrianMember;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.pivot.view.PivotTable2;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.ContractKey;
import com.solvirix.riskNav.model.olap.MemberContracts;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Permissions;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import ji18n.RiskNavLanguage;

public class ContractCellRenderer extends MouseAdapter implements TableCellRenderer {

	/**
	 * Supplies the registry, subscriptions, tab context and per-category portfolios to both
	 * rendering and click handling.
	 */
	private final Portfolio context;
    /**
     * Each call copies colours and border onto these shared components before returning them, so
     * one cell's styling does not leak into the next.
     */
    private final JCheckBox checkBox;
    private final JLabel label;

    public ContractCellRenderer( final Portfolio context) {
        this.context = context;
        checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment( SwingConstants.CENTER);
        label = new JLabel();
        // Made opaque so the background copied from the default renderer is actually painted.
        label.setOpaque( true);
    }

	/**
	 * Falls back to Equity when no context is attached.
	 */
	private TabCategory getCategory()
	{	RiskNavContext ctx = context.getRiskNavContext();
		return ctx == null ? TabCategory.Equity : ctx.getTabModel().getTabCategory();
	}

    @Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
    	// The registry is keyed by model row, so the view row is converted first; after sorting or
    	// filtering, the view row would pick the wrong member.
    	final int MODEL_ROW = DbUtils.modelIndex( (JComponent)table, row);

        // The default renderer is asked only for its selection-aware colours and border, which are
        // copied onto whichever component is returned.
        final JComponent def = (JComponent)table.getDefaultRenderer(Object.class).
                getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
        if( !(value instanceof MondrianMember)) {
            label.setBackground( def.getBackground() );
            label.setForeground( def.getForeground() );
            label.setBorder(def.getBorder());
			return label;
        }
        final MondrianMember mm = (MondrianMember)value;
        // an empty member outside the first row never shows a checkbox
        if( (mm.getMember() == null || mm.getCaption().trim().length() == 0) && MODEL_ROW != 0) {
            label.setBackground( def.getBackground() );
            label.setForeground( def.getForeground() );
            label.setBorder(def.getBorder());
			return label;
        }
        
        // Cells with no registry entry, no member on the contracts dimension, or a member at depth
        // 4 or deeper get a plain label.
        final MemberRegistry reg = context.getRegistry().find( MODEL_ROW, column);
        final MyMember mem = reg == null ? null : reg.getMember( RiskNavConstants.contractsDimensionName);       

        if( mem == null || mem.getDepth() >= 4) { 
            label.setBackground( def.getBackground() );
            label.setForeground( def.getForeground() );
            label.setBorder(def.getBorder());
			return label;
        }

        final boolean selectSet = isRiskScenarioSelected( reg);
        if( !selectSet) {
            label.setBackground( def.getBackground() );
            label.setForeground( def.getForeground() );
            label.setBorder(def.getBorder());
			return label;
        } 

        final boolean isHedge = DbUtils.isHedgeMember( reg);
        if( !isHedge ) {
            label.setBackground( def.getBackground() );
            label.setForeground( def.getForeground() );
            label.setBorder(def.getBorder());
			return label;
        }

        // The all member maps to INVALID_CONID. At depth 3 the box acts on the futures underlying
        // instead of the symbol contract, so a depth-3 row uses getFutUnderContract(mem) as c2.
        final ContractID c = mem.isAllMember() ? ContractID.INVALID_CONID : 
            MemberContracts.getSymbolContract( mem);
        ContractID c2 = c;
        if( mem.getDepth() == 3) {
            c2 = MemberContracts.getFutUnderContract( mem);
        }

        final TabCategory category = getCategory();
        // Each tab category has its own portfolio; with none registered for the current tab there
        // is nothing to toggle.
        final OsaPortfolio osaPort = context.getOsaPortfolios().get( category);
        if( osaPort == null) {
            label.setBackground( def.getBackground() );
            label.setForeground( def.getForeground() );
            label.setBorder(def.getBorder());
			return label;
        }

        final String accountName = DbUtils.accountName( context, reg);
        final RiskNavContext ctx = context.getRiskNavContext();
        // Editable only with a context and when any one holds: the context is unrestricted,
        // permissions are not restricted, or the tab's selection accepts this row's account.
        final boolean isEnabled = ctx != null && ( ctx.isUnrestricted() || !Permissions.isRestricted()
                || osaPort.getSelection().accepts( accountName));
        boolean showCheckBox = false;
        if( isEnabled) {
            final boolean strict = context.isStrict();
            // the top-level first row of the equity tab holds the select-all checkbox
            if( mem.getDepth() == 0 && MODEL_ROW == 0 && ( osaPort.isRealPortfolio() || strict)
                    && getCategory() == TabCategory.Equity) {
                showCheckBox = true;
                // In strict mode the tooltip joins the caption with the currently selected
                // contract; otherwise it is the localized select-all text. The box state is read
                // from the subscription entry under ContractKey.EMPTY.
                final String toolTip = strict 
                        ? mm.getCaption() + " " + describeContract( context.getSelectedContract())
                        : RiskNavLanguage.getInstance().getString( "RiskNav.SelectAll");
                checkBox.setToolTipText( toolTip);
                checkBox.setSelected( context.getSubscriptions().isPortfolioSelected( ContractKey.EMPTY));
            } else if( c2 != null && osaPort.canToggle( c2) && !strict) {
                final ContractKey locate = new ContractKey( accountName, c2);
                showCheckBox = true;
                checkBox.setToolTipText( mm.getCaption() + " " + 
                    (mem.getDepth() == 3 ? describeContract( c2) : mem.getName()));
                checkBox.setSelected( context.getSubscriptions().isPortfolioSelected( locate));
            }
        }
        if( showCheckBox) {
            checkBox.setBackground( def.getBackground() );
            checkBox.setForeground( def.getForeground() );
            checkBox.setBorder(def.getBorder());
            return checkBox;
        }
 

        label.setBackground( def.getBackground() );
        label.setForeground( def.getForeground() );
        label.setBorder(def.getBorder());
        return label;
    }

    /**
     * Prefers the position's label and falls back to the contract id's string when the lookup
     * finds no position.
     */
    private static String describeContract( final ContractID id) {
        final ContractPosition p = ContractLookup.findPosition( id);
        return p == null ? id.toString() : p.getLabel();
    }

    @Override
	public void mouseClicked( MouseEvent e) {
        // With no portfolio for the current tab, clicks are ignored.
        final OsaPortfolio osaPort = context.getOsaPortfolios().get( getCategory());
        if( osaPort == null) {
        	return;
        }
        // Assumes the listener is registered on a PivotTable2; any other source component would
        // fail this cast.
        final PivotTable2 tableSource = (PivotTable2)e.getComponent();
        final Point pt = e.getPoint();
        // The model row feeds the registry lookup, while the view row feeds getValueAt and the
        // rebuilt renderer; both come from the same point.
        final int modelRow = DbUtils.modelIndexAt( tableSource, pt);
        final int column = tableSource.columnAtPoint( pt);
        if( column == -1) {
        	return;
        }
        final int row = tableSource.rowAtPoint( pt);
        final Object value = tableSource.getValueAt( row, column);
        // Re-rendering the clicked cell decides whether the click counts, so clicks on cells drawn
        // as labels do nothing.
        final Component cell = getTableCellRendererComponent( tableSource, value,
                false, false, row, column);
        if( cell != checkBox) {
            return;
        }

        final MemberRegistry reg = context.getRegistry().find( modelRow, column);
        if( reg == null) {
            return;
        }
        
        final MyMember m = reg.getItem();
        // Beyond the rendering checks, toggling also requires the registry item's name to equal
        // the localized hedge text.
        if( m != null && RiskNavLanguage.getInstance().getString( "RiskNav.Hedge").equals( m.getName() )) {
            final MyMember mem = reg.getMember( RiskNavConstants.contractsDimensionName);
            if( mem != null ) {
                final boolean selectH = isRiskScenarioSelected( reg);
                if( selectH) {
                    final boolean isHedge = DbUtils.isHedgeMember( reg);
                    if( isHedge) {
                        // Depths 0 to 2 toggle the symbol contract, depth 3 its futures underlying, and
                        // the top row of the equity tab toggles select-all where it draws that box.
                        final ContractID c = mem.isAllMember() ? ContractID.INVALID_CONID : MemberContracts.getSymbolContract( mem);
                        if( mem.getDepth() == 1 || mem.getDepth() == 2) {
                            toggleContract( osaPort, reg, c);
                            return;
                        }
                        if( mem.getDepth() == 3) {
                            final ContractID c2 = MemberContracts.getFutUnderContract( mem);
                            toggleContract( osaPort, reg, c2);
                            return;
                        }
                        if( (mem.getDepth() == 0 && modelRow == 0 && getCategory() == TabCategory.Equity) && ( osaPort.isRealPortfolio() || context.isStrict()) ) {
                            toggleSelection( ContractKey.EMPTY);
                        } else if( mem.getDepth() == 0) {
                            toggleContract( osaPort, reg, c);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores a null contract or one the tab portfolio refuses to toggle. The key pairs the row's
     * account with the contract, the same key rendering reads.
     */
    private void toggleContract( final OsaPortfolio osaPort, final MemberRegistry reg, final ContractID c) {
        if( c != null && osaPort.canToggle( c) ) {
            final String accountName = DbUtils.accountName( context, reg);
            final ContractKey locate = new ContractKey( accountName, c);
            toggleSelection( locate);
        }
    }

	/**
	 * Uses the first registry member on level [Risk Scenario]; if there is none, the cell counts
	 * as selected. Otherwise only the all member or a member named "0" passes, so a scenario named
	 * "3" returns false and hides the box.
	 */
	private boolean isRiskScenarioSelected( final MemberRegistry reg) {
		MyMember m = null;
        for( final MyMember item : (List<MyMember>)(List)reg.getMembers() ) {
            if( item.getLevel().getName().equals( "[Risk Scenario]")) {
                m = item;
                break;
            }
        }
        if( m == null ) {
            return true;
        }
		boolean isAll = m.isAllMember();
        if( !isAll) {
            isAll = "0".equals( m.getName());
            if(!isAll) {
                return false;
            }
        }
		return true;
	}

    /**
     * Flips the stored selection for the key, then revalidates and repaints the pivot view so
     * every cell re-reads its checkbox state.
     */
    private void toggleSelection( final ContractKey locate) {
		final PivotView pv = context.getRegistry().getPivotView();
        context.getSubscriptions().setPortfolioSelected( locate, 
                !context.getSubscriptions().isPortfolioSelected( locate) );
        pv.revalidate();
        pv.repaint();
    }
}
