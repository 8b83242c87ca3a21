/*
 * Static helpers let a pivot-table cell check, show and toggle risk alarms for the contract,
 * combo, issuer or whole tab under its column. Lookup keys come from the column's member in the
 * contract or [BondContractWithType] dimension, from selected member names, or from passed conids
 * resolved through the shared position list. Bond tabs build issuer keys in buildAlarmTarget, and
 * other tabs use category keys resolved by findAlarm. The static values Alarm.getMode() and
 * Alarm.getDefaultFlag() pick the branches, and the calls that change the view end by revalidating
 * and repainting the table.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.MemberTree;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.db.BondRiskModel;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.model.olap.BondReport;
import com.solvirix.riskNav.model.olap.MemberContracts;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import riskfeed.api.IssuerITF;
import riskfeed.api.IssuerITF.IssuerType;

public class AlarmUtil {

	public static final int DEFAULT_LIMIT = 5;
	public static final String NULL_KEY = "#null";
	/**
	 * Derived from NULL_KEY, so it is 5 for "#null".
	 */
	public static final int NULL_KEY_LENGTH = NULL_KEY.length();

	/**
	 * Only static members, so the class is never instantiated.
	 */
	private AlarmUtil() {}

	/**
	 * Answers whether the column at colIndex carries an alarm in the store named by key, for the
	 * icon the table draws. Bond tabs with flag 0 decide here in order: combo, then selected
	 * contract name, then issuer, then tab. Every other case resolves the contract-dimension
	 * member and goes through hasAlarmFor.
	 */
	public static boolean hasAlarm(OlapModel model, AlarmStoreKey key, List<ContractID> parentConticsts, List<ContractID> contracts, int colIndex) {
		TabCategory cat = model.getTabCategory();
		int flag = Alarm.getDefaultFlag();

		AlarmContext context = model.getController().getAlarmContext();
		PivotTable table = model.getPivotTable();
		boolean hasAlarm = false;

		if (TabCategory.Bond.equals(cat)) {
			List parameters = parentConticsts;
			// With flag 0, a non-empty parentContracts means the cell belongs to a combo, which
			// takes precedence over any contract selection.
			if (flag == 0) {
				if (parameters != null && parameters.size() > 0) {
					//combo
					ComboConID comboConID = ComboConID.of(parentConticsts.get(0));
					return context.getAlarmSource(key).hasComboAlarm(comboConID);
				}
				// Names come from the selected [BondContractWithType] members (argument 2); if
				// none are found, the plain [BondContract] dimension is tried with argument 1.
				parameters = Messages.getMemberNames(table.getSelectedMembers("[BondContractWithType]", false), 2);
				if (parameters == null) {
					parameters = Messages.getMemberNames(table.getSelectedMembers("[BondContract]", false), 1);
				}
			}

			// the issuer is only checked when no contract was found (or when the flag is set)
			boolean checkIssuer = true;

			//contract
			if (flag != 0 || parameters != null) {
				String contractRoot = (String) (flag == 0 ? parameters.get(0) : parameters);
				hasAlarm = context.getAlarmSource(key).hasContractAlarm(contractRoot);
				// A contract match with flag 0 skips the issuer branch, so the contract result is
				// the answer.
				checkIssuer = flag != 0;
			}

			//issuer
			if (checkIssuer) {
				MemberTree tree = table.getPivotModel().getMemberTree();
				int index = tree.indexOf("[BondContractWithType]");
				// The member at this column in [BondContractWithType] decides the scope: none
				// gives the tab, depth 1 is an issuer-type node whose name is the issuer type, and
				// deeper nodes fall back to the tab.
				MyMember contractRoot = index > -1 ? tree.getMember(colIndex, index) : null;
				if (flag == 0 && contractRoot == null) {
					//tab
					hasAlarm = context.getAlarmSource(key).hasTabAlarm(TabCategory.Bond);
				} else {
					int depth = contractRoot.getDepth();

					if (flag != 0) {
						hasAlarm = depth != 0;
					} else if (depth == 1) {
						IssuerType issuerType = IssuerType.valueOf(contractRoot.getName());
						if (issuerType != null) {
							hasAlarm = context.getAlarmSource(key).hasIssuerAlarm(issuerType);
						}
					} else {
						//tab
						hasAlarm = context.getAlarmSource(key).hasTabAlarm(TabCategory.Bond);
					}
				}
			}

			// Flag 0 ends here; otherwise the bond result is overwritten by the generic member
			// lookup below.
			if (flag == 0) {
				return hasAlarm;
			}
		}

		MemberTree tree = table.getPivotModel().getMemberTree();
		MyMember msg = tree.getMember(colIndex, tree.indexOf(RiskNavConstants.CONTRACT_DIMENSION));

		AlarmSource alarmSource = context.getAlarmSource(key);
		MemberContracts relatedMembers = msg == null ? null : new MemberContracts(msg);
		hasAlarm = hasAlarmFor(alarmSource, cat, relatedMembers);

		return hasAlarm;
	}

	/**
	 * Decides whether alarms apply to this tab. With a non-zero mode, categories numbered 1 to 4
	 * are off, Bond (5) also needs a BondReport, an enabled position tab and the report's own
	 * alarm switch, and any unmapped category needs a Profile report, an enabled data source for
	 * the category and enabled alarm settings.
	 */
	public static boolean isAlarmEnabled(OlapModel model) {
		int mode = Alarm.getMode();
		boolean enabled;

		if (mode != 0 && model == null) {
			return false;
		}

		TabCategory cat = model.getTabCategory();
		Report report = model.getReport();

		// Translates the enum position into the fixed numbers of TabCategoryOrdinals. For example,
		// Bond gives 5, and with mode 0 it is enabled because 5 is odd, while PnL (2) is not.
		int ordinal = TabCategoryOrdinals.ORDINAL_MAP[cat.ordinal()];
		if (mode == 0) {
			// without the mode only the low bit of the category number decides
			return (ordinal & 1) != 0;
		}

		switch (ordinal) {
		case 1:
		case 2:
		case 3:
		case 4:
			enabled = false;
			break;
		case 5:
			enabled = report instanceof BondReport;
			if (!enabled) {
				return false;
			}

			BondRiskModel p = model.getController().getDataSources().getPositionTab();
			if (p == null) {
				return false;
			}

			enabled = p.isEnabled();
			if (!enabled) {
				return false;
			}

			enabled = ((BondReport)report).isAlarmEnabled();
			break;
		default:
			enabled = report instanceof Profile;
			if (!enabled) {
				return false;
			}
			TabDataSource p2 = model.getController().getDataSources().getDataSource(cat);
			if (p2 == null) {
				return false;
			}
			enabled = p2.isEnabled();
			if (!enabled) {
				return false;
			}
			enabled = ((Profile)report).getAlarmSettings().isEnabled();
		}

		return enabled;
	}

	/**
	 * Builds the issuer-based key used on Bond tabs. With a non-zero mode and a conid, it takes
	 * the issuer from the position list. Without a conid, it uses the issuer of the first selected
	 * contract name, or else the column member: a depth-1 node gives an issuer-type key, and any
	 * other member or no member gives an all-null, tab-wide key. A null return means no key could
	 * be formed, and callers then do nothing.
	 */
	private static AlarmKey buildAlarmTarget(OlapModel model, PivotTable table, AlarmStoreKey key, List<ContractID> contracts, int colIndex) {
		AlarmKey alarmKey = null;
		int mode = Alarm.getMode();
		List parameters = contracts;
		if (mode != 0) {
			if (parameters != null && parameters.size() > 0) {
				ContractID conid = contracts.get(0);

				ContractPosition position = Messages.getInstance().getPositions().getPosition(conid);
				if (position == null) {
					// A conid that is not in the position list cannot be mapped to an issuer, so
					// the request is logged and dropped.
					LogWriter.Warn(AlarmUtil.class, new Object[] {"Abortive trying to set/remove alarm because of missing contract for conid:", conid});
					return alarmKey;
				}
				IssuerITF issuer = position.getIssuer();
				if (issuer == null) {
					return alarmKey;
				}
				return AlarmKey.forIssuer(issuer.getIssuerType(), issuer.getIssuerId(), conid, key);
			}

			parameters = Messages.getMemberNames(table.getSelectedMembers("[BondContractWithType]", false), 2);
			if (parameters == null) {
				parameters = Messages.getMemberNames(table.getSelectedMembers("[BondContract]", false), 1);
			}

			if (parameters == null) {
				MemberTree tree = table.getPivotModel().getMemberTree();
				int index = tree.indexOf("[BondContractWithType]");
				MyMember contractRoot = index > -1 ? tree.getMember(colIndex, index) : null;
				if (contractRoot == null) {
					return AlarmKey.forIssuer(null,null,null,key);
				}

				if (contractRoot.getDepth() != 1) {
					return AlarmKey.forIssuer(null,null,null,key);
				}

				IssuerType issuerType = IssuerType.valueOf(contractRoot.getName());
				if (issuerType == null) {
					return alarmKey;
				}
				return AlarmKey.forIssuer(issuerType, null, null, key);
			}
		}

		String contractName = (String) (mode != 0 ? parameters.get(0) : parameters);
		// The issuer is looked up by contract name through the bond position tab; the key then has
		// issuer type and id but no conid.
		IssuerITF issuer = model.getController().getDataSources().getPositionTab().getIssuer(contractName);
		if (mode != 0 && issuer == null) {
			return alarmKey;
		}
		alarmKey = AlarmKey.forIssuer(issuer.getIssuerType(), issuer.getIssuerId(), null, key);

		return alarmKey;
	}

	/**
	 * Resolves the alarm for the clicked cell, opens the alarm popup near the selected row at
	 * xPosition, and on flag 0 prepares an empty alarm for editing. On a Bond tab with flag 0, a
	 * null target returns early and no popup is shown.
	 */
	public static void showAlarmPopup(OlapModel model, AlarmStoreKey key, List<ContractID> parentContracts, List<ContractID> contracts, int colIndex, int rowIndex, int xPosition) {
		TabCategory cat = model.getTabCategory();
		AlarmContext context = model.getController().getAlarmContext();
		Alarm alarm = null;
		int flag = Alarm.getDefaultFlag();
		PivotTable table = model.getPivotTable();
		if (flag == 0 && TabCategory.Bond.equals(cat)) {
			AlarmKey target = buildAlarmTarget(model, table, key, parentContracts, colIndex);
			if (target == null) {
				return;
			}
			alarm = context.getAlarm(target);
		} else if (flag != 0 || cat != null) {
			MemberTree tree = table.getPivotModel().getMemberTree();
			MyMember msg = tree.getMember(colIndex, tree.indexOf(RiskNavConstants.CONTRACT_DIMENSION));
			if (msg != null) {
				MemberContracts mc = new MemberContracts(msg);
				alarm = context.getAlarmFor(cat, mc, key);
			}
		}

		Point popUpPosition = null;
		int rowSelected = table.getMainTable().getSelectedRow();
		if (rowSelected > -1) {
			Rectangle rowSelectedBounds = table.getMainTable().getCellRect(rowSelected, 0, true);
			Dimension alarmPopUpSize = model.getAlarmPopup().getSize();
			// The popup is centred horizontally on the click and placed 20 pixels below the top of
			// the selected row, in the coordinates of the scroll table that holds the row, before
			// conversion to the screen.
			popUpPosition = new Point(xPosition - alarmPopUpSize.width / 2, rowSelectedBounds.y + 20);

			JTable scrollTable = table.getMainTable().getTableForRow(rowSelected);

			SwingUtilities.convertPointToScreen(popUpPosition, scrollTable);
			int edge = popUpPosition.y;
			if (flag == 0) {
				// not enough room below the row: open the popup above it
				if (edge > Toolkit.getDefaultToolkit().getScreenSize().height - alarmPopUpSize.height - 20) {
					popUpPosition = new Point(xPosition - alarmPopUpSize.width / 2, rowSelectedBounds.y - 1 - alarmPopUpSize.height);

					SwingUtilities.convertPointToScreen(popUpPosition, scrollTable);
				}
				edge = popUpPosition.x;
			}

			// On flag 0, edge now holds x, so a popup that would start left of the screen is
			// pinned at x 5.
			if (edge < 0) {
				popUpPosition.x = 5;
			}
		}

		model.getAlarmPopup().show(alarm, table, popUpPosition);

		if (flag == 0) {
			if (alarm != null) {
				// For a new, empty alarm, the editor preselects the clicked cell's measure if the
				// alarm's conditions allow it. If the alarm is still empty, one blank condition is
				// added so the user has something to fill in.
				boolean yBool = alarm.isEmpty();
				if (yBool) {
					MyMember summaryMember = table.getCell(colIndex, rowIndex).getMeasureMember();
					if (summaryMember != null) {
						RiskMeasure summaryMeasure = RiskMeasure.getRiskMeasure(summaryMember.toString());
						if (summaryMeasure != null) {
							for (RiskMeasure measure : AlarmCondition.getMeasuresFor(alarm)) {
								yBool = summaryMeasure.equals(measure);
								if (yBool) {
									model.getAlarmPopup().getEditor().selectMeasure(summaryMeasure);
									break;
								}
							}
						}
					}
				}
				yBool = alarm.isEmpty();
				if (yBool) {
					model.getAlarmPopup().getEditor().addCondition();
				}
			}

			table.revalidate();
			table.repaint();
		}
	}

	/**
	 * Toggles the alarm for the column. Bond tabs take their key from buildAlarmTarget. Other tabs
	 * first remove any alarm found at the member's depth; with a non-zero mode, that removal is
	 * the whole action. Otherwise, a category key is built from the first conid, from the position
	 * of the first parent conid, or for the whole category, and then passed to toggleAlarm.
	 */
	public static void updateAlarm(OlapModel model, AlarmStoreKey key, List<ContractID> parentContracts, List<ContractID> contracts, int colIndex) {
		TabCategory cat = model.getTabCategory();
		AlarmSource alarmSource = null;
		AlarmKey alarmKey = null;
		AlarmContext context = model.getController().getAlarmContext();
		int nLvl = 0;

		int mode = Alarm.getMode();
		PivotTable table = model.getPivotTable();
		if (TabCategory.Bond.equals(cat)) {
			alarmKey = buildAlarmTarget(model, table, key, parentContracts, colIndex);
		} else {

			MemberTree tree = table.getPivotModel().getMemberTree();
			MyMember msg = tree.getMember(colIndex, tree.indexOf(RiskNavConstants.CONTRACT_DIMENSION));

			alarmSource = context.getAlarmSource(key);
			if (mode != 0) {
				if (msg == null) {
					// No contract member with a non-zero mode gives depth -1, which isDepthInRange
					// decides on like any other depth.
					nLvl = -1;
				} else {
					nLvl = msg.getDepth();
				}
			} else {
				nLvl = msg.getDepth();
			}

			// an existing alarm on the member is removed instead of creating a new key
			boolean removed = false;
			if (MemberContracts.isDepthInRange(nLvl)) {
				final MemberContracts mc = msg == null ? null : new MemberContracts(msg);
				Alarm existing = findAlarm(alarmSource, cat, mc);
				if (existing != null) {
					context.removeAlarm(existing);
				}
				removed = existing != null && mode != 0;
			}

			if (!removed) {
				String alarmCombo = MemberContracts.getCombo(msg);

				boolean aBoolean2 = MoreCollections.isNonEmpty(contracts);
				// A direct conid in contracts gives a key on that contract alone, carrying the
				// member's combo string.
				if (mode != 0 && aBoolean2) {
					alarmKey = AlarmKey.forCategory(cat, contracts.get(0), null, null, null, alarmCombo, key);
				} else {
					if (mode != 0) {
						aBoolean2 = MoreCollections.isNonEmpty(parentContracts);
					}
					if (aBoolean2) {

						//need specified contract-level
						ContractID conid = parentContracts.get(0);

						ContractPosition position = Messages.getInstance().getPositions().getPosition(conid);
						if (position != null) {
							// The parent's position supplies the full root, future root, expiry
							// and conid path, so the key matches the member level that findAlarm
							// searches; an unknown position leaves the key null and nothing is
							// toggled.
							alarmKey = AlarmKey.forCategory(cat, position.getRootConid(), position.getFutureRootConid(), position.getExpiryLabel(), conid, alarmCombo, key);
						}
					} else {
						alarmKey = AlarmKey.forCategory(cat, null, null, null, null, alarmCombo, key);
					}
				}
			}
		}

		if (alarmKey != null) {
			context.toggleAlarm(alarmKey);
		}

		table.revalidate();
		table.repaint();
	}

	public static boolean hasAlarmFor(AlarmSource alarmSource, TabCategory cat, MemberContracts relatedMembers) {
		return findAlarm(alarmSource, cat, relatedMembers) != null;
	}

	/**
	 * Maps a member to the AlarmSource lookup of matching depth: 1 root, 2 adds the future root, 3
	 * the expiry label, 4 the conid, 5 the combo key. With mode 0, the level is only 1 for
	 * tab-level members or 0 otherwise, so a non-tab member reaches the warning and returns null.
	 */
	public static Alarm findAlarm(AlarmSource alarmSource, TabCategory cat, MemberContracts relatedMembers) {
		int mode = Alarm.getMode();
		if (mode != 0 && relatedMembers == null) {
			// A null member or a tab-level member with a non-zero mode means the alarm set on the
			// whole category.
			return alarmSource.findByCategory(cat);
		}
		int level = relatedMembers.isTabLevel() ? 1 : 0;
		if (mode != 0) {
			if (level != 0) {
				return alarmSource.findByCategory(cat);
			}
			level = relatedMembers.getLevel();
		}
		switch (level) {
		case 1:
			return alarmSource.findAlarm(relatedMembers.getRootConid());
		case 2:
			return alarmSource.findAlarm(relatedMembers.getRootConid(), relatedMembers.getFutureRootConid());
		case 3:
			return alarmSource.findAlarm(relatedMembers.getRootConid(), relatedMembers.getFutureRootConid(), relatedMembers.getExpiryLabel());
		case 4:
			return alarmSource.findAlarm(relatedMembers.getRootConid(), relatedMembers.getFutureRootConid(), relatedMembers.getExpiryLabel(), relatedMembers.getConid());
		case 5:
			return alarmSource.findAlarm(relatedMembers.getComboKey());
		default:
			break;
		}

		// Any level outside 1 to 5 is logged and treated as no alarm.
		LogWriter.Warn(AlarmUtil.class, new Object[]{"Alarm level not implemented", relatedMembers.getLevel()});
		return null;
	}
}
