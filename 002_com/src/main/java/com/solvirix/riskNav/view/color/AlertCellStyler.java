/*
 * Works out the colours, fonts, icons and tooltips for each cell of a risk pivot table, and flags
 * cells that are tied to alarms. styleCell is the entry point. It resets the flags, decides
 * whether the cell counts as a member cell, then picks one of four style methods by the level of
 * the member in the contracts column of that row. Last, it dims the text for frozen or mixed
 * prices. The fields columnIndex and currentMember are refreshed at the start of every styleCell
 * call, and the style methods and isCellVisible read them, so they reflect the cell most recently
 * passed to styleCell. Alarm lookups go through the inherited alarm store and the rule tree keyed
 * by alarmKey, and they run only when alerts are enabled.
 */
package com.solvirix.riskNav.view.color;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.pivot.view.BranchFlags;
import com.solvirix.pivot.view.CellStyler;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmHelper;
import com.solvirix.riskNav.model.alarm.AlarmRule;
import com.solvirix.riskNav.model.alarm.AlarmStoreKey;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.AppLog;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Color;
import java.util.Iterator;

import riskfeed.api.ComboKeyITF;

public class AlertCellStyler extends BaseCellRenderer implements CellStyler {
	/**
	 * The host is fetched once, when the object is built, and only if combo keys are enabled;
	 * otherwise it stays null. setComboDescription checks the same flag before it dereferences
	 * this field.
	 */
	private final RiskNavHost comboKeys = FeatureFlags.comboKeysEnabled ? AppLog.getRiskNavHost() : null;
	
	/**
	 * Position of the contracts dimension in the table model, recomputed on every styleCell call.
	 * A cell counts as the contract column when col equals this value.
	 */
	private int columnIndex = 0;
	/**
	 * Member read from the contracts column of the row being styled, or null when that value is
	 * not a MyMember. It is cleared for each cell, so no member carries over from an earlier row.
	 */
	private MyMember currentMember;

	public AlertCellStyler(Portfolio store) {
		super(store);
	}
	
	@Override
	public void styleCell(final int row, final int col, boolean rowHeader, BranchFlags f) {
		// Row key, member, column index and caches are all refreshed before any early return.
		// Later alarm lookups and isCellVisible then never use state left over from the previous
		// cell.
		alarmKey = AlarmStoreKey.fromStoreTable(store, getTable(), row);
		currentMember = null;
		columnIndex = resolveColumnIndex();
		clearCaches();

		// Reset comes first, so the early returns below leave the cell with default styling plus
		// at most a font.
		f.reset();
		
		if (rowHeader && col == headerColumn) {
			f.setFont(MenuItemFactory.baseFontSource.getFont());
			return;
		}
		
		if (rowHeader && isCellHidden(row, col)) {
			return;
		}

		// The value is read at columnIndex rather than col, so every cell in a row is styled from
		// the same member.
		Object cellValue = getTable().getCellModel().getValueAt(row, columnIndex);
		
		if (cellValue instanceof MyMember) {
			currentMember = (MyMember) cellValue;
		}
		
		// Row headers are never member cells. In a data cell, a Portfolio member on the column
		// side makes it false. Otherwise a Portfolio row member decides: true only if its text
		// contains the Regular OSA prefix, and rowOsaEligible is set either way. With no Portfolio
		// member at all, the flag stays true. isCellEligible can still force it true.
		boolean isMember = true;
		boolean rowOsaEligible = false;
		if (rowHeader) {
			isMember = false;
		}
		else {
			PivotCell cell = getTable().getCell(row, col);
			if (cell != null) {
				// a Portfolio member on the column side makes this a non-member cell
				Iterator columnMembers = cell.getColumnMembers().iterator();
				while (columnMembers.hasNext()) {
					if ("[Portfolio]".equals(((Object) ((MyMember) columnMembers.next()).getDimension()).toString())) {
						isMember = false;
						break;
					}
				}
				
				// otherwise the row's Portfolio member decides, by its OSA prefix
				if (isMember) {
					Iterator rowMembers = cell.getRowMembers().iterator();
					while (rowMembers.hasNext()) {
						MyMember member = (MyMember) rowMembers.next();
						if ("[Portfolio]".equals(((Object) member.getDimension()).toString())) {
							isMember = ((Object) member).toString().indexOf(OsaType.Regular.getPrefix()) > -1;
							rowOsaEligible = true;
							break;
						}
					}
				}
				
				isMember = isMember || isCellEligible(cell);
			}
		}
		
		// Price state is read before styling but applied only at the end, so it overrides the
		// foreground chosen by the level-specific method.
		RiskNavConstants.FrozenPriceState priceState = AppLog.getFrozenPriceState(getTable(), row);
		if (currentMember != null) {
			// the sign of the axis level picks the background shade
			int level = getTable().getModel().getAxisModel().getLevelAt(row, columnIndex, 1);
			int mlevel = currentMember.getLevel();
			
			// Level 0 goes to the value style, 1 to the row style, 2 through 4 to the member style
			// and 5 to the leaf style. Any other level keeps only the reset flags. The predicates
			// are protected, so a subclass can remap the levels.
			if (isTopLevel(mlevel)) {
				applyValueStyle(f, row, col, rowHeader, isMember);
			}
			else if (isFirstLevel(mlevel)) {
				applyRowStyle(f, row, col, rowHeader, currentMember, isMember, level);
			}
			else if (isThirdOrFourthLevel(mlevel) || isSecondLevel(mlevel)) {
				applyMemberStyle(f, row, col, rowHeader, currentMember, isMember, level);
			}
			else if (isFifthLevel(mlevel)) {
				applyLeafStyle(f, col, rowHeader, currentMember, isMember, rowOsaEligible, level);
			}
		}

		// Only data cells are affected. A flagged row turns light red and stops there; otherwise
		// the text turns grey unless the background is white.
		if (!rowHeader && (priceState == RiskNavConstants.FrozenPriceState.FROZEN || priceState == RiskNavConstants.FrozenPriceState.MIXED)) {
			
			boolean priceStale = AppLog.isPriceFlagged(getTable(), row);
			if (priceStale) {
				f.setForeground(RiskNavConstants.colorLightRed);
				return;
			}
			
			// grey out the text unless it is white
			if (!Color.WHITE.equals(f.getBackground())) {
				f.setForeground(RiskNavConstants.colorGrey120);
			}
		}
	}
	
	/**
	 * Hook that lets a subclass mark extra cells as member cells; here it adds none.
	 */
	protected boolean isCellEligible(PivotCell cell) {
		return false;
	}
	
	protected boolean isTopLevel(int mlevel) {
		return mlevel == 0;
	}
	
	protected boolean isFirstLevel(int mlevel) {
		return mlevel == 1;
	}
	
	protected boolean isSecondLevel(int mlevel) {
		return mlevel == 2;
	}
	
	protected boolean isThirdOrFourthLevel(int mlevel) {
		return mlevel == 3 || mlevel == 4;
	}
	
	protected boolean isFifthLevel(int mlevel) {
		return mlevel == 5;
	}
	
	/**
	 * Row headers get cyan for a negative level and light green otherwise. In the contract column
	 * they also get contract decoration, an alarm icon and a combo tooltip. A data cell that is
	 * both OSA eligible and a member gets plain grey and no alarm check. Any other data cell turns
	 * salmon with a peach border when the store holds an alarm for this combo and the column's
	 * measure.
	 */
	private void applyLeafStyle(BranchFlags f, int col, boolean rowHeader, MyMember cell, boolean isMember, boolean rowOsaEligible, int level) {
		f.setForeground(Color.BLACK);
		if (rowHeader) {
			f.setBackground(level < 0 ? RiskNavConstants.colorCyan : RiskNavConstants.colorLightGreen);
			
			if (col == columnIndex) {
				MemberKeys keys = new MemberKeys(cell);
				ContractID conId = keys.getContract();
				if (ContractID.isValidConId(conId)) {
					decorateContract(f, conId);
				}
				
				// The combo alarm lookup needs only a non-null contract, unlike decorateContract
				// above, which needs a valid one. A fired alarm turns text and accent red; an
				// armed but quiet alarm shows only the plain alert icon.
				if(isAlertsEnabled() && conId != null) {
					AlarmGroup alarms = getAlarmStore().getAlarmForCombo(store.getCategory(), keys.getComboConId());
					if (alarms != null) {
						if (alarms.anyConditionActive()) {
							f.setForeground(RiskNavConstants.colorRed);
							f.setAccentColor(RiskNavConstants.colorRed); 
							f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
						}
						else {
							f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alerts_36x36.png"));
						}
					}
				}
				setComboDescription(f, keys.getComboName());
			}
		}
		else {
			if (rowOsaEligible && isMember) {
				f.setBackground(RiskNavConstants.colorGrey229);
				return;
			}
			f.setBackground(RiskNavConstants.colorGrey238);

			if(isAlertsEnabled()) {
				// alerts: measure columns
				
				RiskMeasure rm = MeasureRegistry.getMeasure(getTable(), col);
				if (rm != null) {
					MemberKeys keys = new MemberKeys(cell);
					ContractID conId = keys.getContract();
					if (ContractID.isValidConId(conId)) {
						
						boolean hasAlert = getAlarmStore().hasComboMeasure(store.getCategory(), keys.getComboConId(), rm);
						if (hasAlert) {
							f.setBackground(RiskNavConstants.colorSalmon);
							f.setBorderColor(RiskNavConstants.colorPeach);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets the tooltip to the combo key's description, and only when the flag is on and a name
	 * exists. An unknown name leaves the tooltip untouched.
	 */
	private void setComboDescription(BranchFlags f, String conIdOrName) {
		if (FeatureFlags.comboKeysEnabled) {
			if (conIdOrName != null) {
				ComboKeyITF combo = comboKeys.getComboKey(conIdOrName);
				if (combo != null) {
					f.setTooltip(combo.getDescription());
				}
			}
		}
	}
	
	/**
	 * Root rule node for the row key that styleCell stored in alarmKey.
	 */
	AlarmRule getAlarmHolder() {
		return getRules().getRootNode(alarmKey);
	}
	
	/**
	 * formatIt is true when the member matches level 2, and it swaps which pair of header or
	 * non-member shades is used. In non-member data cells, salmon means the alarm group found for
	 * the member's keys includes this column's measure. Light salmon is shown only on closed rows,
	 * when the root rule matches the category group.
	 */
	private void applyMemberStyle(BranchFlags f, int row, int col, boolean rowHeader, MyMember cell, boolean isMember, int level) {
		f.setForeground(Color.BLACK);

		AxisModelIf.MS drillState = getTable().getModel().getAxisModel().getState(row, columnIndex);
		boolean formatIt = matchesLevel(2, cell);
		final int mlevel = cell.getLevel();
		
		MemberKeys keys = new MemberKeys(cell);

		RiskNavConstants.TabCategory cat = store.getCategory();
		
		if (rowHeader) {
			if (formatIt) {
				f.setBackground(level < 0 ? RiskNavConstants.colorCyan : RiskNavConstants.colorLightGreen);
			}
			else {
				f.setBackground(level < 0 ? RiskNavConstants.colorLightBlue : RiskNavConstants.colorGreen153);
				setComboDescription(f, keys.getComboName());
			}
			
			if(isAlertsEnabled() && col == columnIndex) {
				
				AlarmGroup alarms = AlarmHelper.findAlarm(getAlarmStore(), cat, keys);
				if (alarms != null) {
					if (alarms.anyConditionActive()) {
						f.setForeground(RiskNavConstants.colorRed);
						f.setAccentColor(RiskNavConstants.colorRed); 
						f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
					}
					else {
						f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alerts_36x36.png"));
					}
				}
			}
		}
		else if (isMember) {
			f.setBackground(level < 0 ? RiskNavConstants.colorLightBlue : RiskNavConstants.colorGreen153);
		}
		else {
			if (formatIt) {
				f.setBackground(RiskNavConstants.colorGrey238);
			}
			else {
				f.setBackground(level < 0 ? RiskNavConstants.colorCyan : RiskNavConstants.colorLightGreen);
			}

			// alerts: measure columns
			
			RiskMeasure rm = MeasureRegistry.getMeasure(getTable(), col);
			
			boolean hasDefinition = (isAlertsEnabled() && rm != null);
			if (hasDefinition) {
				AlarmGroup alarms = AlarmHelper.findAlarm(getAlarmStore(), cat, keys);
				if (alarms != null) {
					if (alarms.containsMeasure(rm)) {
						f.setBackground(RiskNavConstants.colorSalmon);
						f.setBorderColor(RiskNavConstants.colorPeach);
					}
					else if (drillState == AxisModelIf.MS.CLOSED) {
						if (getAlarmHolder().matchesCategoryGroup(cat, keys, rm)) {
							f.setBackground(RiskNavConstants.colorLightSalmon);
							f.setBorderColor(RiskNavConstants.colorPeach);
						}
					}
				}
				else if (drillState == AxisModelIf.MS.CLOSED) {
					if (getAlarmHolder().matchesCategoryGroup(cat, keys, rm)) {
						f.setBackground(RiskNavConstants.colorLightSalmon);
						f.setBorderColor(RiskNavConstants.colorPeach);
					}
				}
			}
		}
		
		// Every branch ends in applyBackground with the axis level. Only OPENED switches to the
		// emphasis font.
		switch (drillState) {
		
		case OPENED:
			f.setFont(MenuItemFactory.emphasisFontSource.getFont());
			applyBackground(f, level);
			break;
			
		case CLOSED:
			boolean hasChildren = false;
			
			// The drill-down icon belongs only to the contract-column header, so every other cell
			// returns early after its background is applied.
			if (!rowHeader || col != columnIndex) {
				applyBackground(f, level);
				return;
			}
			
			if(isAlertsEnabled()) {
				
				// each level has its own alarm check
				if (mlevel == 2) {
					hasChildren = getAlarmStore().hasAlarmsUnderCombo(cat, keys);
				}
				else if (mlevel == 3) {
					hasChildren = getAlarmStore().hasAlarmsUnderLeg(cat, keys);
				}
				else if (mlevel == 4) {
					hasChildren = getAlarmStore().hasAlarmsUnderExpiry(cat, keys);
				}
			}
			
			if (hasChildren) {
				f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
			}
			applyBackground(f, level);

			break;
			
		default:
			applyBackground(f, level);
			break;
		}
	}
	
	/**
	 * The contract is resolved from the symbol only for the contract-column header with alerts
	 * enabled. The CLOSED branch reuses it, so the drill-down icon can appear only there. For
	 * example, a closed data cell keeps contract null and gets no icon.
	 */
	private void applyRowStyle(BranchFlags f, int row, int col, boolean rowHeader, MyMember cell, boolean isMember, int level) {
		f.setForeground(Color.BLACK);
		
		ContractID contract = null;
		
		RiskNavConstants.TabCategory cat = store.getCategory();
		
		if (isAlertsEnabled() && rowHeader && col == columnIndex) {
			contract = MemberKeys.getSymbolId(cell);
		
			if (contract != null) {
				AlarmGroup alarms = getAlarmStore().getAlarmForContractOnly(cat, contract);
				if (alarms != null) {
					if (alarms.anyConditionActive()) {
						f.setForeground(RiskNavConstants.colorRed);
						f.setAccentColor(RiskNavConstants.colorRed); 
						f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
					}
					else {
						f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alerts_36x36.png"));
					}
				}
			}
		}
		AxisModelIf.MS drillState = getTable().getModel().getAxisModel().getState(row, columnIndex);
		switch (drillState) {
		default:
			break;

		case OPENED:
			if (!rowHeader && isMember) {
				f.setBackground(level < 0 ? RiskNavConstants.colorBlue140 : RiskNavConstants.colorGreen140);
			} else {
				f.setBackground(level < 0 ? RiskNavConstants.colorLightBlue : RiskNavConstants.colorGreen153);
			}

			applyBackground(f, level);
			f.setFont(MenuItemFactory.emphasisFontSource.getFont());
			break;

		case CLOSED:
			if (rowHeader || isMember) {
				f.setBackground(RiskNavConstants.colorGrey179);
				
				if(isAlertsEnabled() && contract != null && getAlarmStore().hasContractAlarm(cat, contract)) {
					f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
				}
				
			} else {
				f.setBackground(RiskNavConstants.colorGrey204);
			}
			f.setBackground("#dddddd");
			break;
		}
		
		// alerts
		if(isAlertsEnabled()) {
			if (rowHeader || isMember) {
				return;
			}
		}
		else {
			return;
		}
		
		// alerts: measure columns
		
		RiskMeasure rm = MeasureRegistry.getMeasure(getTable(), col);
		// A direct contract-measure alarm gives salmon. Failing that, a closed row whose root rule
		// matches the category group gives light salmon.
		if (rm != null) {

			MemberKeys keys = new MemberKeys(cell);
			ContractID conId = keys.getContractId();
			if (ContractID.isValidConId(conId)) {
				boolean foundAlert = hasMeasureAlert(conId, rm);
				if (foundAlert) {
					f.setBackground(RiskNavConstants.colorSalmon);
					f.setBorderColor(RiskNavConstants.colorPeach);
				}
				
				else if (drillState == AxisModelIf.MS.CLOSED) {
					if (getAlarmHolder().matchesCategoryGroup(cat, keys, rm)) {
						f.setBackground(RiskNavConstants.colorLightSalmon);
						f.setBorderColor(RiskNavConstants.colorPeach);
					}
				}
			}
		}
	}
	
	private boolean hasMeasureAlert(ContractID conId, RiskMeasure rm) {
		return getAlarmStore().hasContractMeasure(store.getCategory(), conId, rm);
	}

	/**
	 * Highlighted rows get white text. Their header shows the category alarm state, plus a
	 * drill-down icon when the value is highlighted and the category carries an alarm flag. Their
	 * non-member data cells turn salmon when the category has an alarm for the measure. They turn
	 * light salmon when the value is highlighted and either the root rule matches or
	 * hasMeasureMark finds the measure on the row. Rows that are not highlighted get black text.
	 */
	private void applyValueStyle(BranchFlags f, int row, int col, boolean rowHeader, boolean isMember) {
		boolean cellHighlighted = isHighlighted(columnIndex, row);
		if (cellHighlighted) {
			f.setForeground(Color.WHITE);
			RiskNavConstants.TabCategory cat = store.getCategory();
			if (rowHeader) {
				f.setBackground(RiskNavConstants.colorGrey89);
				
				if (isAlertsEnabled() && col == columnIndex) {
					AlarmGroup alarms = getAlarmStore().getAlarmForCategory(cat);
					if (alarms != null) {
						if (alarms.anyConditionActive()) {
							f.setForeground(RiskNavConstants.colorPink);
							f.setAccentColor(RiskNavConstants.colorRed);
							f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
						}
						else {
							f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alerts_36x36.png"));
						}
					}

					if (isValueHighlighted(row, columnIndex)) {
						if (getAlarmStore().hasCategoryAlarmFlag(cat)) {
							f.setIcon(IconRegistry.getIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
						}
					}
				}
			}
			else {
				f.setBackground(isMember ? RiskNavConstants.colorMemberHighlight : RiskNavConstants.colorGrey153b);
				
				// alerts
				if(isAlertsEnabled() && !isMember) {
					RiskMeasure rm = MeasureRegistry.getMeasure(getTable(), col);
					if (rm != null) {
						boolean foundAlert = getAlarmStore().hasCategoryMeasure(cat, rm); 
						
						if (foundAlert) {
							f.setBackground(RiskNavConstants.colorSalmon);
							f.setBorderColor(RiskNavConstants.colorPeach);
						}
						else if (isValueHighlighted(row, columnIndex)) {
							if(getRules().getRootNode(alarmKey).matchesCategory(cat, rm)) {
								f.setBackground(RiskNavConstants.colorLightSalmon);
								f.setBorderColor(RiskNavConstants.colorPeach);
							}
							else if (hasMeasureMark(row, rm)) {
								f.setBackground(RiskNavConstants.colorLightSalmon);
								f.setBorderColor(RiskNavConstants.colorPeach);
							}
						}
					}
				}
			}
		}
		else	{
			if (rowHeader || isMember) {
				f.setBackground(RiskNavConstants.colorGrey153b);
			} else {
				f.setBackground(RiskNavConstants.colorGrey179);
			}

			f.setForeground(Color.BLACK);
			f.setBackground("#dddddd");
		}
		
		// An opened row gets the emphasis font only in the contract column and the columns to its
		// right.
		if (getTable().getModel().getAxisModel().getState(row, columnIndex) == AxisModelIf.MS.OPENED) {
			if (col >= columnIndex) {
				f.setFont(MenuItemFactory.emphasisFontSource.getFont());
			}
		}
	}
	
	/**
	 * Stores the result in the field as well as returning it, so calling this also updates the
	 * state that the style methods read.
	 */
	public int resolveColumnIndex() {
		// note: if contract column is at zero, this value is zero.
		columnIndex = getTable().getModel().findDimension(RiskNavConstants.contractsDimensionName);
		return columnIndex;
	}

	/**
	 * Columns with no measure are always visible. PnL is shown only for a member at level 3 or
	 * deeper. For example, a level 2 row hides it and a level 3 row shows it, and a null member
	 * hides it too.
	 */
	@Override
	protected boolean isCellVisible(int row, int col) {
		RiskMeasure rm = MeasureRegistry.getMeasure(getTable(), col);
		if (rm == null) {
			return true;
		}
		
		switch(rm) {
		
		case PnL:
			if (currentMember == null) {
				return false;
			}
			
			int level = (currentMember.getLevel());
			return (level >= 3);
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected boolean isStyleEnabled() {
		return true;
	}
	
	/**
	 * A negative level gives the lighter grey; zero or positive gives the darker one. For example,
	 * -1 gives #dddddd and 0 gives #b3b3b3.
	 */
	public static void applyBackground(BranchFlags f, int level) {
		f.setBackground(level < 0 ? "#dddddd" : "#b3b3b3");
	}
}
