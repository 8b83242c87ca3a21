/*
 * Static helpers that tie a row or cell of a pivot table to the alarms kept under the table's
 * store key. On bond tabs a row is resolved in this order: through the first contract id, else
 * through names collected from the "[BondContractWithType]" or "[BondContract]" members, else
 * through the row's own member in the "[BondContractWithType]" column. Other tabs turn the row's
 * member in the contracts dimension into MemberKeys and search by its level. hasAlarmAt answers
 * display queries and canAlarm gates menu items. updateAlarm opens the editor and removeAlarm
 * deletes, and both repaint the table when done.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.db.BondRiskModel;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.olap.BondReport;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.alarm.AlarmDialog;

import java.util.List;

import riskfeed.api.IssuerITF;

/**
 * Utilities for alarm-evaluation on pivot tables.
 */
public class AlarmHelper
{
	/**
	 * NULL_MARKER_LENGTH is derived from the marker text, so both stay in step if the marker
	 * changes.
	 */
	public static final String NULL_MARKER = "#null"; //$NON-NLS-1$
	public static final int NULL_MARKER_LENGTH = NULL_MARKER.length();

	public static final int DEFAULT_LEVEL = 5;

	/**
	 * The class has only static members, so the private constructor keeps it from being
	 * instantiated.
	 */
	private AlarmHelper()
	{
		super();
	}

	/**
	 * For Profile-Pivot and for Bond-Pivot.
	 *
	 * @param row row in the pivot model
	 * @return TRUE if there a some alarms at this place.
	 */
	public static boolean hasAlarmAt(OlapModel model,
		AlarmStoreKey pivotStoreId, List<ContractID> conids, List<ContractID> ulconids, int row)
	{
		final RiskNavConstants.TabCategory category = model.getTabCategory();
		final AlarmContext portfolios = model.getPortfolios().getAlarmModel();
		final PivotTable table = model.getTable();

		boolean hasAlarm = false;
		if (RiskNavConstants.TabCategory.Bond.equals(category))
		{
			// When contract ids are given, only the first one is checked, as a combo alarm; any
			// further ids in the list are ignored.
			if (conids != null && conids.size() > 0)
			{
				ComboConID combo = ComboConID.of(conids.get(0));
				hasAlarm = portfolios.getQuery(pivotStoreId).hasComboAlarm(
					RiskNavConstants.TabCategory.Bond, combo);
				return hasAlarm;
			}

			// takeFirst keeps at most two of the collected member names, and only the first of
			// them is used below.
			final List<String> typedNames = Messages.takeFirst( //
				table.collectMemberNames("[BondContractWithType]", false), 2);

			final List<String> names;
			// has conid
			if (typedNames.isEmpty() == false)
				names = typedNames;
			else
			{
				final List<String> keys = Messages.takeFirst( //
					table.collectMemberNames("[BondContract]", false), 1);
				// Neither dimension yielded a name, so the decision falls to the member in this
				// row's "[BondContractWithType]" column.
				if (keys.isEmpty())
				{
		        	// index, not x,y !
		        	PivotModel pivotModel = table.getPivot().getPivotModel();
		    		// A negative index means the column is absent, which leads to the
		    		// category-wide check just like a missing member.
		    		final int colCompactName = pivotModel.getColumnIndex("[BondContractWithType]");
					final MyMember obaseCompactName = (colCompactName > -1) ? //
						pivotModel.getMemberAt(row, colCompactName) //
						: null;
						if (obaseCompactName == null)
							return portfolios.getQuery(pivotStoreId).hasCategoryAlarmOnly(RiskNavConstants.TabCategory.Bond);
					// A first-level member's name is read as an issuer type, and that type's alarm
					// flag gives the answer.
					if (obaseCompactName.getLevel() == 1)
					{
						IssuerITF.IssuerType ctp = IssuerITF.IssuerType.valueOf(obaseCompactName.getName());
						if (ctp != null)
						{
							return portfolios.getQuery(pivotStoreId).hasIssuerAlarmFlag(ctp);
						}
						return false;
					}
					// has alarm as flag for the category
					return portfolios.getQuery(pivotStoreId).hasCategoryAlarmOnly(RiskNavConstants.TabCategory.Bond);
				}

				names = keys;
			}

			// Example: names ["X", "Y"] from "[BondContractWithType]" means only the alarm flag of
			// name "X" is checked.
			final String issuerName = names.get(0);
			return portfolios.getQuery(pivotStoreId).hasNameAlarmFlag(issuerName);
		}

		final PivotModel pivotModel = table.getPivot().getPivotModel();
        // For non-bond tabs, a null member gives null keys, which findAlarm answers with the
        // category-wide alarm.
        final MyMember contractDim = pivotModel.getMemberAt(row, pivotModel.getColumnIndex(RiskNavConstants.contractsDimensionName));

        final MemberKeys map = (contractDim == null) ? null : new MemberKeys(contractDim);
        hasAlarm = AlarmHelper.hasAlarmFor(portfolios.getQuery(pivotStoreId), category, map);
		return hasAlarm;
	}

	/**
	 * Disable menu items if alarm is not possible (for Bond, Profile)
	 */
	public static boolean canAlarm(OlapModel model)
	{
		if (model == null)
			return false;

		final RiskNavConstants.TabCategory category = model.getTabCategory();
		final Report report = model.getReport();
		boolean isAlarm;

		// These five categories never offer alarms. Bond has its own test, and every other
		// category falls through to the Profile test below.
		switch (category)
		{
		case VAR:
		case PnL:
		case MarginSensitivity:
		case StructuredProducts:
		case MarginNotes:
			return false;
		case Bond:
			isAlarm = report instanceof BondReport;
			if (isAlarm)
			{
				BondRiskModel contexts = model.getPortfolios().getContexts().getBondModel();
				// The bond model must exist and list more than one issuer for all accounts, and
				// the report must hold a compact contract.
				if (contexts == null || contexts.getIssuersFor(Account.allAccounts).length <= 1) // 'all' alone: no issuer
					return false;
				return ((BondReport) report).hasCompactContract();
			}
			return false;
		}

		// A Profile report needs the category's context loaded and its position filters loaded;
		// any other report type gets no alarms.
		isAlarm = report instanceof Profile;
		if (isAlarm) {
			final NavContext ctx = model.getPortfolios().getContexts()
				.getContext(category);
			if (ctx == null || ctx.isLoaded() == false) {
				return false;
			}
			return ((Profile) report).getPositionFilters().isLoaded();
		}

		return false;
	}

	/**
	 * Bond-Only
	 * @param row row in the pivot model
	 * @return the key of the alarm or null if the issuer is not known
	 */
	private static AlarmKey buildAlarmKey(OlapModel model,
		final PivotTable table, AlarmStoreKey pivotStoreId, List<ContractID> conids, int row)
	{
		// With contract ids, the issuer comes from the contract cache for the first id. The result
		// is null when the contract or its issuer is missing, and a warning is logged only for a
		// missing contract.
		if (conids != null && conids.size() > 0)
		{
			ContractID conid = conids.get(0);
			// Lookup issuer from the contract
			TpsContract contract = Messages.getRiskApp().getContractCache()
				.getContract(conid);
			if (contract == null)
			{
				LogWriter.Warn(AlarmHelper.class, "Abortive trying to set/remove alarm because of missing contract for conid:", conid);
				return null;
			}
			IssuerITF issuer = contract.getIssuer();
			if (issuer == null)
			{
				return null;
			}
			return AlarmKey.create(issuer.getIssuerType(),
				issuer.getIssuerId(), conid, pivotStoreId);
		}

		final List<String> typedNames = Messages.takeFirst(
			table.collectMemberNames("[BondContractWithType]", false), 2);

		final List<String> names;
		// has conid
		if (typedNames.isEmpty() == false)
		{
			names = typedNames;
		}
		else
		{
			final List<String> keys = Messages.takeFirst( //
				table.collectMemberNames("[BondContract]", false), 1);
			if (keys.isEmpty())
			{
	        	// index, not x,y !
	        	PivotModel pivotModel = table.getPivot().getPivotModel();
	    		final int colCompactName = pivotModel
	    				.getColumnIndex("[BondContractWithType]");
				final MyMember obaseCompactName = (colCompactName > -1) ? //
						pivotModel.getMemberAt(row, colCompactName) //
						: null;
				// Without a member, or with a member below or above level 1, the key has a null
				// issuer type, which AlarmKey.create turns into a category-wide (PORTFOLIO level)
				// bond key.
				if (obaseCompactName == null)
				{
					return AlarmKey.create(null, null, null, pivotStoreId);
				}
				if (obaseCompactName.getLevel() != 1)
				{
					return AlarmKey.create(null, null, null, pivotStoreId);
				}

				final IssuerITF.IssuerType comboName = IssuerITF.IssuerType
					.valueOf(obaseCompactName.getName());
				if (comboName == null)
				{
					return null;
				}
				// A null issuer id makes this an ISSUERTYPE level key for the named type.
				return AlarmKey.create(comboName, null, null, pivotStoreId);
			}

			names = keys;
		}

		// The first collected name is looked up as an issuer in the bond model. The key then
		// carries issuer type and id but no contract, so its level is ISSUER.
		final String conid = names.get(0);
		IssuerITF issuer = model.getPortfolios().getContexts().getBondModel()
			.getIssuer(conid);
		if (issuer == null)
		{
			return null;
		}
		return AlarmKey.create(issuer.getIssuerType(), issuer.getIssuerId(),
			null, pivotStoreId);
	}

	/**
	 * Look up the alarm at the given cell, open it in the alarm editor
	 * and repaint the table.
	 *
	 * @param row row in the pivot model
	 * @param col column of the cell
	 */
	public static void updateAlarm(OlapModel model,
		AlarmStoreKey pivotStoreId, List<ContractID> conids, List<ContractID> ulconids, int row, int col, int measureOrdinal)
	{
		final RiskNavConstants.TabCategory category = model.getTabCategory();
		final AlarmContext portfolios = model.getPortfolios().getAlarmModel();
		final PivotTable table = model.getTable();
		AlarmGroup alarm = null;

		if (RiskNavConstants.TabCategory.Bond.equals(category))
		{
			// A bond key is only looked up and never created here, so the alarm may stay null. A
			// key that cannot be built ends the call without opening the editor.
			AlarmKey property = buildAlarmKey(model, table, pivotStoreId, conids, row);
			if (property == null)
				return;

			alarm = portfolios.getAlarm(property);
		}
		else
		{
			// Other categories get or create the alarm for the row's member keys. A null category
			// or a missing member leaves the alarm null.
			if (category != null)
			{
			final PivotModel pivotModel = table.getPivot().getPivotModel();
			final MyMember contractDim = pivotModel.getMemberAt(row,
					pivotModel.getColumnIndex(RiskNavConstants.contractsDimensionName));

			if (contractDim != null) {
				final MemberKeys map = new MemberKeys(contractDim);
				alarm = portfolios.getOrCreateAlarm(category, map, pivotStoreId);
			}
			}
		}
		// Only logged; the editor still opens with the null alarm below.
		if (alarm == null) {
			// The cell value is read only to put it in the error log.
			Object valueAt = table.getDataModel().getValueAt(row, col);
			LogWriter.Error(AlarmHelper.class,
					"Alarm not found!", category, col, pivotStoreId, valueAt, conids, ulconids);
		}

		// Open the alarm editor over the table.
		AlarmDialog dialog = new AlarmDialog(Messages.text("EditAlarm"), portfolios);
		dialog.showFor(alarm, table, null);

		// A new (empty) alarm gets a first condition: on the clicked cell's measure if the alarm
		// offers it, else on the first measure without one; then all states are refreshed.
		if (alarm != null && alarm.isEmpty())
		{
			// we check if this changes the general state of activeAlarm
		    final MyMember contract = table.getCellAt(row, col).getColumnMember();
		    // The column member's text is matched against risk measures, and a row is added only
		    // if that measure is among measuresFor(alarm).
		    if (contract != null) {
		        final RiskMeasure measure = RiskMeasure.getRiskMeasure(contract.toString());
	            if (measure != null) {
		            for (RiskMeasure measureNext : AlarmCondition
		                .measuresFor(alarm)) {
		                // we just handle the current visible measure
		                if (measure.equals(measureNext)) {
		                    dialog.getAlarmPanel().addRow(measure);
		                    portfolios.reload();
		                    break;
		                }
		            }
		        }
			}
			if (alarm.isEmpty())
			{
				// we wipe out all states
				dialog.getAlarmPanel().addMissingMeasures();
				portfolios.reload();
			}
		}

		// Revalidating and repainting lets the table redraw its alarm markers after the edit.
		table.revalidate();
		table.repaint();
	}

	public static void removeAlarm(OlapModel model,
		AlarmStoreKey pivotStoreId, List<ContractID> conids,
		List<ContractID> ulconids, int row)
	{
		final RiskNavConstants.TabCategory category = model.getTabCategory();
        final AlarmContext portfolios = model.getPortfolios().getAlarmModel();
        final PivotTable table = model.getTable();
        AlarmKey map = null;

		if (RiskNavConstants.TabCategory.Bond.equals(category))
		{
			// A null bond key means nothing is removed, apart from the repaint.
			map = buildAlarmKey(model, table, pivotStoreId, conids, row);
		}
		else
		{
        	// index, not x,y !
        	PivotModel pivotModel = table.getPivot().getPivotModel();
    		final MyMember contractDim = pivotModel
    			.getMemberAt(row, pivotModel.getColumnIndex(RiskNavConstants.contractsDimensionName));
    		final AlarmQuery query = portfolios.getQuery(pivotStoreId);

			// A row without a member counts as level -1. When isLevelReached accepts the level,
			// the existing alarm is found and removed directly, and map stays null.
			final int level = (contractDim == null) ? -1 //
					: contractDim.getLevel();
            if (MemberKeys.isLevelReached(level)) {

                final AlarmGroup alarm = findAlarm(query, category,
					(contractDim == null) ? null : new MemberKeys(contractDim));
                if (alarm != null)
                    portfolios.removeAlarm(alarm);
            }
            else {
                final String comboName = MemberKeys.getComboName(contractDim);
		        // Otherwise a key is built. The first underlying id with the combo name gives an
		        // UNDERID or COMBO key. Contract ids use the member keys. With neither, the null
		        // underlying makes AlarmKey.create return a PORTFOLIO key for the category.
		        if (MoreCollections.isNonEmpty(ulconids))  {
		            map = AlarmKey.create(category, ulconids.get(0),
		                null, null, null,
		                comboName,
		                pivotStoreId);
		        } else if (MoreCollections.isNonEmpty(conids))  {
		            map = AlarmKey.create(category, new MemberKeys(contractDim),
		                pivotStoreId);
		        } else
		            map = AlarmKey.create(category, null, null, null, null,
					comboName,
					pivotStoreId);
            }
		}
		if (map != null)
			portfolios.removeAlarm(map);

		table.revalidate();
		table.repaint();
	}


	/**
	 * True whenever findAlarm yields any alarm for the position, including the category-wide one.
	 */
	public static boolean hasAlarmFor(AlarmQuery model,
		RiskNavConstants.TabCategory selectedCategory, MemberKeys position)
	{
		final AlarmGroup alarm = findAlarm(model, selectedCategory, position);
		return (alarm != null);
	}


	/**
	 * @param model (not null)
	 * @param selectedCategory (not null)
	 * @param position (may be null: alarm of the category)
	 * @return the alarm for the position or null if not found.
	 */
	public static AlarmGroup findAlarm(AlarmQuery model,
		RiskNavConstants.TabCategory selectedCategory, MemberKeys position)
	{
		// No position, or a position that has a contract, is answered with the category's alarm,
		// before the level is looked at.
		if (position == null)
		{
			return model.getAlarmForCategory(selectedCategory);
		}
		if (position.hasContract())
		{
			return model.getAlarmForCategory(selectedCategory);
		}

		AlarmGroup alarm;
		// Each level adds one key to the lookup: 1 uses the contract id, 2 adds the combo name, 3
		// the underlying id and 4 the expiration name. Level 5 looks up by combo con id alone, and
		// any other level logs a warning and yields null.
		switch (position.getLevel())
		{
		default:
			LogWriter.Warn(AlarmHelper.class,
					"Alarm level not implemented", position.getLevel());
			return null;
		case 1:
			alarm = model.getAlarmForContractOnly(selectedCategory,
					position.getContractId());
			return alarm;
		case 2:
			alarm = model.getAlarmForContract(selectedCategory,
					position.getContractId(),
					position.getComboName());
			return alarm;
		case 3:
			alarm = model.getAlarmForContractPair(selectedCategory,
					position.getContractId(),
					position.getComboName(),
					position.getUnderlyingId());
			return alarm;
		case 4:
			alarm = model.getAlarmForContractPairKey(selectedCategory,
					position.getContractId(), position.getComboName(),
					position.getUnderlyingId(), position.getExpirationName());
			return alarm;
	    case 5:
	        alarm = model.getAlarmForCombo(selectedCategory,
	            position.getComboConId());
	        return alarm;
		}
	}

}
