/*
 * Works out the font, background, text colour, outline and icons of each pivot-table cell whose
 * row sits on a bond hierarchy: bond, an optional issuer-type level, issuer, then contract.
 * applyFlags sets up the per-row state and then sends each cell to one painter chosen by the
 * member's level. It first refreshes the alarm key, the bond column and the level offset, then
 * works out the portfolio context. The painters read the alarm store for alarms, fired flags and
 * measure alarms, and the rules root node for matches. The fields bondColumn and typeOffset are
 * shared by all methods and rewritten on every applyFlags call.
 */
package com.solvirix.riskNav.view.color;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.pivot.view.BranchFlags;
import com.solvirix.pivot.view.BranchFlagsProvider;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmStoreKey;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;

import riskfeed.api.IssuerITF;

public class BondContractRenderer extends BaseCellRenderer implements BranchFlagsProvider {

	/**
	 * Index of the hierarchy column on the axis model. It is -1 when neither hierarchy name is
	 * found.
	 */
	private int bondColumn = 0;
	/**
	 * Either 0 or 1. It shifts the issuer and contract levels down by one when the issuer-type
	 * level is present.
	 */
	private int typeOffset = 0;
	
	public BondContractRenderer(Portfolio p) {
		super(p);
	}
	
	/* Branch levels
	 * 
	 * Bond                     - level 0
	 *   (Issuer type)          - level typeOffset, only with [BondContractWithType]
	 *     Issuer               - level 1 + typeOffset
	 *       Contract           - level 2 + typeOffset
	 */

	@Override
	public void applyFlags(int row, int column, boolean isSelected, BranchFlags f) {
		
		// Rebuilt for each row before painting, because the rule lookups in the paint methods read
		// alarmKey.
		alarmKey = AlarmStoreKey.fromStoreTable(store, getTable(), row);
		
		// Must run before any level comparison, since it also sets typeOffset, which the issuer
		// and contract checks depend on.
		bondColumn = resolveBondColumn();
		
		clearCaches();
		
		// Column header 
		if ((isSelected  && column == headerColumn) ) {
			f.setFont(LayoutConstants.HEADER_STYLE.getFont());
			return; // column header
		}
		
		if (isSelected && isCellHidden(row, column)) {
			return;
		}
		
		// The member always comes from the bond column, not the painted column, so every cell in a
		// row is styled by that row's hierarchy member. A non-member value leaves m null, and then
		// only the opened-font rule can apply.
		Object t_obj = getTable().getTableModel().getValueAt(row, bondColumn);
		MyMember m = (t_obj instanceof MyMember ? (MyMember)t_obj : null);
		boolean isTopLevel = true;
		boolean hasPortfolio = false;
		// Selected cells are never treated as top level, and the portfolio scan is skipped for
		// them.
		if (isSelected) {
			isTopLevel = false;
		} else {
			PivotCell pc = getTable().getCell(row, column); 
			if (pc != null) {
				Iterable<MyMember> myMemberSet = pc.getMembers();
				for(MyMember member: myMemberSet) {
					if ("[Portfolio]".equals(member.getDimension().toString())) {
						isTopLevel = false;
						break;
					}
				}
				// With no [Portfolio] member in the cell itself, the context members decide. A
				// context portfolio whose text holds the Regular prefix keeps isTopLevel true, and
				// any other portfolio makes it false. With no portfolio anywhere, isTopLevel stays
				// true and hasPortfolio stays false.
				if (isTopLevel) {
					myMemberSet = pc.getContextMembers();
					for(MyMember member: myMemberSet) {
						if ("[Portfolio]".equals(member.getDimension().toString())) {
							isTopLevel = member.toString().indexOf(OsaType.Regular.getPrefix()) > -1 ? true : false;
							hasPortfolio = true;
							break;
						}
					}
				}
			}
		}
		AxisModelIf.MS s = getTable().getAxisModel().getRowAxis().getState(row, bondColumn); 
		if (null != m) {
			// The node key is taken at the issuer depth, 1 + typeOffset. Its sign picks the
			// negative or normal node backgrounds in the issuer and contract painters.
			int node_key = getTable().getAxisModel().getRowAxis().getNodeKey(row, bondColumn, (1+typeOffset));
			if (m.getLevel() == 0) {   // root i.e. bond
				paintBondCell(f, row, column, isSelected, isTopLevel, s);
			} else if (m.getLevel() == (1+typeOffset)) {			// issuer
				paintIssuerCell(f, column, isSelected, m, isTopLevel, node_key, s);
			} else if ( m.getLevel()  == (2+typeOffset)) {			// contract
				paintContractCell(f, column, isSelected, m, isTopLevel, hasPortfolio, node_key);						
			} 
			// Only runs when typeOffset is 1, and then only for level 1 members. With the type
			// level present, the levels are bond 0, type 1, issuer 2 and contract 3, so this never
			// overlaps the branches above.
			if (typeOffset > 0 && m.getLevel() == typeOffset) {
				paintAlarmIcons(f, column, isSelected, m, s);
			}
		}
		// Expanded rows get the opened font, except bond-root cells that lie left of the bond
		// column.
		if (s == AxisModelIf.MS.OPENED && !isTopLevel(column, m)) {
			f.setFont(LayoutConstants.OPENED_STYLE.getFont());
		}
	}		

	public boolean isTopLevel(int column, MyMember m) {
		// Null members count as not top level. For example, a level-0 member in column 0 with
		// bondColumn 2 returns true.
		return ((m == null) ? false : m.getLevel() == 0 && column < bondColumn);
	}
	
		
	/**
	 * Paints the issuer type level: alarm icons when selected, measure alerts otherwise.
	 */
	private void paintAlarmIcons(BranchFlags f, int column, boolean isSelected, MyMember m, AxisModelIf.MS s) {
		// The selected branch below looks the type up with valueOf, while the unselected branch
		// uses valueOfDsplyName, which may return null.
		f.setBackground( isSelected ? RiskNavConstants.BG_DEFAULT : RiskNavConstants.BG_OPEN);
		f.setTextColor(Color.BLACK);
		
		if (isSelected) {
			if (column != bondColumn) {
				return;
			}
			IssuerITF.IssuerType type = IssuerITF.IssuerType.valueOf(m.getName());
			AlarmGroup ag = getAlarmStore().getAlarmForIssuer(type);
			if (ag != null) {
				if (ag.isFired()) {
					f.setTextColor(RiskNavConstants.ALERT_FIRED_COLOR);
					f.setOutlineColor(RiskNavConstants.ALERT_FIRED_COLOR);
					f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
				} else {										
					f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alerts_36x36.png"));
				}
			}
			// The down-arrow icon appears only while the row is collapsed and the issuer type has
			// an alarm.
			if (s == AxisModelIf.MS.CLOSED) {
				if (getAlarmStore().hasIssuerAlarm(type))
					f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
			}
			return;
		}
		
		// Measure level alerts
		RiskMeasure measure = MeasureRegistry.measureAt(getTable(), column);
		if (measure != null) {
			IssuerITF.IssuerType type = IssuerITF.IssuerType.valueOfDsplyName(m.getName());
			if (type != null) {
				// miss stops the rule check below from replacing a direct measure-alarm
				// background.
				boolean miss = false;
				if (getAlarmStore().hasIssuerMeasure(type, measure)) {
					f.setBackground(RiskNavConstants.BG_MEASURE_ALERT);
					f.setHighlightColor(RiskNavConstants.MEASURE_ALERT_HIGHLIGHT);
					miss = true;
				}
				if (!miss && s == AxisModelIf.MS.CLOSED) {
					if (getRules().getRootNode(alarmKey).matchesIssuer(type, measure)) {
						f.setBackground(RiskNavConstants.BG_MEASURE_FIRED);
						f.setHighlightColor(RiskNavConstants.MEASURE_ALERT_HIGHLIGHT);
					}
				}
			}
		}
	}

	/**
	 * Paints the contract level: alert icons when selected, measure alerts otherwise.
	 */
	private void paintContractCell(BranchFlags f, int column, boolean isSelected, MyMember m, boolean isLeaf, boolean notNA, int node_key) {
		f.setTextColor(Color.BLACK);
		
		if(isSelected) {
			// The background is set before the column check, so selected cells outside the bond
			// column still get the node colour.
			f.setBackground(node_key < 0 ? RiskNavConstants.BG_NODE_NEG : RiskNavConstants.BG_NODE);
			
			if (column != bondColumn) {
				return;
			}
			
			ContractID contractId = null;
			// Names that do not parse as integers leave contractId null. Then no contract
			// decoration is added, and isValidConId decides whether the alarm queries run.
			try {
				contractId = new ContractID(Integer.parseInt(m.getName()));
			} catch (Exception e) {
				// not a numeric contract id
			}
			
			if (contractId != null)  {
				decorateContract(f, contractId);
			}
			
			ComboConID conid = ComboConID.of(contractId);
					
			// Contract level Alerts
			if (ContractID.isValidConId(contractId)) {
				boolean hasGenericAlertSet = getAlarmStore().hasComboAlarm(RiskNavConstants.TabCategory.Bond, conid);
				if (hasGenericAlertSet) {
					boolean hasGenericAlertFired = getAlarmStore().hasComboAlarmFlag(RiskNavConstants.TabCategory.Bond, conid);
					if (hasGenericAlertFired) {
						f.setTextColor(RiskNavConstants.ALERT_FIRED_COLOR);
						f.setOutlineColor(RiskNavConstants.ALERT_FIRED_COLOR);
						f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
					} else {
						f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alerts_36x36.png"));
					}
				}
			}
			return;
		}

		// Item level
		if (notNA && isLeaf) {
			f.setBackground(RiskNavConstants.BG_CONTRACT_PORTFOLIO);
			return;
		}
		
		f.setBackground(RiskNavConstants.BG_CONTRACT);
		RiskMeasure measure = MeasureRegistry.measureAt(getTable(), column);
		if (measure != null ) {
			ContractID contractId = null;
			try {
				contractId = new ContractID(Integer.parseInt(m.getName()));
			} catch (Exception e) {
				// not a numeric contract id
			}
			// This parse repeats the selected branch's parse, because that branch returns before
			// reaching here.
			ComboConID conid = ComboConID.of(contractId);
			if (ContractID.isValidConId(contractId)) {
				if (getAlarmStore().hasComboMeasure(RiskNavConstants.TabCategory.Bond, conid, measure)) {
					f.setBackground(RiskNavConstants.BG_MEASURE_ALERT);
					f.setHighlightColor(RiskNavConstants.MEASURE_ALERT_HIGHLIGHT);
				}
			}
		}
	}

	/**
	 * Paints the issuer level with alarm/alert icons and measure alerts.
	 */
	private void paintIssuerCell(BranchFlags f, int column, boolean isSelected, MyMember m, boolean isLeaf, int node_key, AxisModelIf.MS s) {
		f.setTextColor(Color.BLACK);
		
		// Alarm icons are added before the switch, so they stay whatever background the expansion
		// state then picks.
		if (isSelected && column == bondColumn) {
			AlarmGroup ag = getAlarmStore().getAlarmForName(m.getName());
			if (ag != null) {
				if (ag.isFired()) {
					f.setTextColor(RiskNavConstants.ALERT_FIRED_COLOR);
					f.setOutlineColor(RiskNavConstants.ALERT_FIRED_COLOR);
					f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
				} else {										
					f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alerts_36x36.png"));
				}
			}
		}
		
		switch (s) {
		case OPENED:
			if (isSelected) {
				f.setBackground(RiskNavConstants.BG_OPEN);
				if (column == bondColumn) {
					if (getAlarmStore().hasNameAlarm(m.getName())) {
					    f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
					}
				}
			}  else if (isLeaf) {
				f.setBackground(RiskNavConstants.BG_OPEN);
			} else {
				f.setBackground(RiskNavConstants.BG_ISSUER_OPEN);
			}
			// Opened issuer rows always get this foreground, whatever their selection.
			f.setForeground("#dddddd");
			break;
		case CLOSED:
			if (isSelected || isLeaf) {
				f.setBackground(node_key < 0 ? RiskNavConstants.BG_NODE_ALT_NEG : RiskNavConstants.BG_NODE_ALT);
			} else {
				f.setBackground(node_key < 0 ? RiskNavConstants.BG_NODE_NEG : RiskNavConstants.BG_NODE);
			}
			// Called after the closed-state background is chosen, with the same node key.
			AlertCellStyler.applyBackground(f, node_key);
			break;
		default:
			break;
		}
		
		// Selected and top-level issuer cells stop here and never get a measure-alert background.
		if (isSelected || isLeaf) {
			return;
		}

		RiskMeasure measure = MeasureRegistry.measureAt(getTable(), column);
		if (measure != null) {
			boolean miss = false;
			// The assignment inside the condition records a direct measure alarm, so the rule
			// match below is only tried when there is none.
			if ( (miss = getAlarmStore().hasNameMeasure(m.getName(), measure)) ) {
				f.setBackground(RiskNavConstants.BG_MEASURE_ALERT);
				f.setHighlightColor( RiskNavConstants.MEASURE_ALERT_HIGHLIGHT);
			}
			if (!miss && s == AxisModelIf.MS.CLOSED) {
				// The issuer is found by member name in the bond tab. An unknown name skips the
				// rule match.
				IssuerITF issuer = store.getTabbedRiskData().getBondTab().getIssuer(m.getName());
				if (issuer != null) {
					miss = getRules().getRootNode(alarmKey).matchesIssuerAndName(issuer.getIssuerType(), issuer.getIssuerId(), measure);
					if (miss) {
						f.setBackground(RiskNavConstants.BG_MEASURE_FIRED);
						f.setHighlightColor( RiskNavConstants.MEASURE_ALERT_HIGHLIGHT);
					}
				}
			}
		}
	}

	/**
	 * Paints the bond level with alarm/alert icons and measure alerts.
	 */
	private void paintBondCell(BranchFlags f, int row, int column, boolean isSelected, boolean miss, AxisModelIf.MS s) {
		// The miss parameter carries the caller's isTopLevel. When the row is not highlighted,
		// only the plain default or open styling below applies.
		boolean b = isHighlighted(bondColumn, row);
		if (b) {
			f.setTextColor(Color.WHITE); // measure text color
			if (isSelected) {
				f.setBackground(RiskNavConstants.BG_BOND_SELECTED); 
				if (column == bondColumn) {
					AlarmGroup ag = getAlarmStore().getAlarmForCategory(RiskNavConstants.TabCategory.Bond);
					if (ag != null) {
						if (ag.isFired()) {
							f.setTextColor(RiskNavConstants.ALERT_FIRED_SELECTED_COLOR);
							f.setOutlineColor(RiskNavConstants.ALERT_FIRED_COLOR);
							f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
						} else {										
							f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alerts_36x36.png"));
						}
					}
					if (s == AxisModelIf.MS.CLOSED && getAlarmStore().hasCategoryAlarmFlag(RiskNavConstants.TabCategory.Bond)) {
						f.addIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
					}
				}
			} else {
				// Top-level bond cells get the top background and skip all measure checks.
				f.setBackground( miss ? RiskNavConstants.BG_BOND_TOP : RiskNavConstants.BG_DEFAULT);
				if (!miss) {
					RiskMeasure measure = MeasureRegistry.measureAt(getTable(), column);
					if (measure != null) {
						// Checks run in order: a direct measure alarm on the root id, then, only
						// while collapsed, a category rule match, then a measure mark on the row.
						// The first hit wins, and the last two share the fired background.
						if (getAlarmStore().hasNameMeasure(store.getRootId(), measure)) {
							f.setBackground(RiskNavConstants.BG_MEASURE_ALERT);
							f.setHighlightColor(RiskNavConstants.MEASURE_ALERT_HIGHLIGHT);
						} else if (s == AxisModelIf.MS.CLOSED) {
							miss = getRules().getRootNode(alarmKey).matchesCategory(RiskNavConstants.TabCategory.Bond, measure);
							if (miss) {
								f.setBackground(RiskNavConstants.BG_MEASURE_FIRED);
								f.setHighlightColor(RiskNavConstants.MEASURE_ALERT_HIGHLIGHT);
							} else {
								miss = hasMeasureMark(row, measure);
								if (miss) {
									f.setBackground(RiskNavConstants.BG_MEASURE_FIRED);
									f.setHighlightColor(RiskNavConstants.MEASURE_ALERT_HIGHLIGHT);
								}
							}
						}
					}
				}
			}
		} else  {
			if (isSelected || miss) {
				f.setBackground(RiskNavConstants.BG_DEFAULT);
			} else {
				f.setBackground(RiskNavConstants.BG_OPEN);
			}
			f.setTextColor(Color.BLACK);
			f.setForeground("#dddddd");
		}
	}

	/**
	 * Resolve the BondContract column, falling back to the column with issuer type.
	 * 
	 * @return bondColumn
	 */
	public int resolveBondColumn() {
		// Example: if [BondContract] is missing and [BondContractWithType] is at index 3,
		// bondColumn becomes 3 and typeOffset becomes 1, so contracts sit at level 3. If both
		// names are missing, bondColumn becomes -1 while typeOffset is still set to 1.
		bondColumn = getTable().getAxisModel().indexOf("[BondContract]");
		if (bondColumn == -1) {
			bondColumn = getTable().getAxisModel().indexOf("[BondContractWithType]");
			typeOffset = 1;
		} else {
			typeOffset = 0;
		}
		return bondColumn;
	}

	@Override
	protected boolean isCellVisible(int row, int col) {
		// Every cell reports as visible to the base renderer.
		return true;
	}

}
