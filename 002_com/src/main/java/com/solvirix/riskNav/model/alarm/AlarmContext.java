/*
 * Binds an AlarmManager (the alarm groups and their tree models) and an AlarmStoreCache of fired
 * measures to one portfolio. It registers as that portfolio's listener when constructed. Every
 * change to alarms goes through the manager and then alarmsChanged, which reloads every tree
 * model. reload checks each enabled, non-empty alarm with RiskDatabase.isAlarmTriggered, records
 * the measures that fired between beginUpdate and endUpdate of the cache, and then gives the
 * alarms to pop up to the OLAP model's updateRows. Many public methods are extra names for the
 * same operations, kept for the alarm views.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.ComboPositionKey;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import riskenv.Directory;
import riskenv.risknav.AlarmCallbackException;
import riskfeed.api.RiskPositionITF;

/**
 * The alarms of one portfolio: the stores of alarm groups by clearing, account and model
 * ({@link AlarmManager}), and the measures of the alarms that fired ({@link AlarmStoreCache}), which are
 * evaluated against the portfolio's risk database on {@link #reload()}.
 */
public class AlarmContext implements PortfolioListenerIf
{
	/** Account of the alarms not bound to an account. */
	public static final String DEFAULT_ACCOUNT = "All";
	/** Model of the alarms not bound to a model. */
	public static final String DEFAULT_MODEL = "Default";
	/** Clearing of the default store, skipped once a category choice is made. */
	public static final String KEY_NAME = "IB";
	/** Account node skipped once a category choice is made. */
	public static final String MEASURE_KEY = DEFAULT_ACCOUNT;
	/** Model node skipped once a category choice is made. */
	public static final String ROOT_CONFIG = DEFAULT_MODEL;

	/**
	 * Must not be null: the constructor calls addListener on it, and most getters use it without a
	 * check.
	 */
	private final Portfolio portfolio;

	private final AlarmManager manager = new AlarmManager();

	private final AlarmStoreCache fired = new AlarmStoreCache();

	public AlarmContext(Portfolio portfolio)
	{
		this.portfolio = portfolio;
		// Field initialisers run before this line, so manager and fired are ready if an event
		// arrives during registration.
		portfolio.addListener(this);
	}

	/** The database took the portfolio's changed positions or risk: the alarms are evaluated again. */
	@Override
	public void onPortfolioEvents(Portfolio source, Set<PoEvent> events)
	{
		// Only event sets holding a database-synchronised event trigger reload. An empty set does
		// nothing.
		if (events.stream().anyMatch(PoEvent::isDbSynchronized))
			reload();
	}

	//---------------------------------------
	public Portfolio getDbPortfolio()
	{
		return portfolio;
	}

	public String getPortfolioName()
	{
		return portfolio.getName();
	}

	/** @return the id of the portfolio's account, the fallback account of the store keys */
	public String getAccountId()
	{
		return portfolio.getId();
	}

	//---------------------------------------
	// A L A R M S
	//---------------------------------------
	public AlarmGroup getAlarm(AlarmKey key)
	{
		// A null key returns null without asking the manager.
		return key == null ? null : manager.getAlarm(key);
	}

	public AlarmGroup getOrCreateAlarm(AlarmKey key)
	{
		AlarmGroup alarm = manager.getOrCreateAlarm(key);
		// Trees are reloaded even when the alarm already existed.
		alarmsChanged();
		return alarm;
	}

	public AlarmGroup getOrCreateAlarm(TabCategory category, MemberKeys member, AlarmStoreKey storeKey)
	{
		return getOrCreateAlarm(AlarmKey.create(category, member, storeKey));
	}

	public boolean removeAlarm(AlarmKey key)
	{
		// Trees are reloaded only when something was actually removed.
		boolean removed = manager.removeAlarm(key, true);
		if (removed)
			alarmsChanged();
		return removed;
	}

	public boolean removeAlarm(AlarmGroup alarm)
	{
		return removeAlarm(alarm.getKey());
	}

	public boolean containsAlarm(AlarmGroup alarm)
	{
		// Compares by identity: a different instance stored under the same key gives false.
		return alarm != null && manager.getAlarm(alarm.getKey()) == alarm;
	}

	public List<AlarmGroup> getAlarms()
	{
		return manager.getAlarms();
	}

	/** @return the alarm queries of the store, or the empty query when the store holds no alarms */
	public AlarmQuery getQuery(AlarmStoreKey key)
	{
		AlarmStore store = manager.findStore(key);
		// A missing store is replaced by the NullAlarmRuleSource instance, so callers never get
		// null.
		return store == null ? NullAlarmRuleSource.getInstance() : store;
	}

	public Set<DefaultTreeModel> getTreeModels()
	{
		return manager.getTreeModels();
	}

	/** Clears the fired state of the alarm at the key. */
	public void resetAlarm(AlarmKey key)
	{
		AlarmGroup alarm = getAlarm(key);
		// An unknown key changes nothing and reloads no trees.
		if (alarm != null)
		{
			alarm.setAlerting(false);
			alarmsChanged();
		}
	}

	/** @return the text naming the alarm: its portfolio (when asked) and its key */
	public String getAlarmLabel(AlarmGroup alarm, boolean withPortfolio)
	{
		String text = describe(alarm.getKey());
		// For a portfolio named "P1" and key text "X", the label is "P1: X".
		return withPortfolio ? getPortfolioName() + ": " + text : text;
	}

	/** @return where the alarm is set: its contract's label (with its expiry), else its issuer, else its tab */
	private static String describe(AlarmKey key)
	{
		// The key's con id is preferred over its contract id.
		com.ib.jolt.ref.contract.ContractID cid = key.hasConId() ? key.getConId() : key.getContractId();
		// An invalid id skips the position cache, and the name falls back to the issuer or the
		// tab.
		com.solvirix.riskNav.model.tps.ContractPosition contract = com.ib.jolt.ref.contract.ContractID.isValidConId(cid)
				? com.solvirix.riskNav.util.Messages.getServices().getPositionCache().getPosition(cid) : null;
		if (contract != null)
			return key.hasConId() || key.getExpiry() == null ? contract.getLabel() : contract.getLabel() + " " + key.getExpiry();
		return key.hasIssuerId() ? key.getIssuerId() : key.getCategory().getCaption();
	}

	//---------------------------------------
	// The names the alarm views call
	//---------------------------------------
	public Portfolio getPortfolio()
	{
		return portfolio;
	}

	public Portfolio getSession()
	{
		return portfolio;
	}

	/** @return the connection of the portfolio's risk database, which the alarm queries run on */
	public Connection getConnection()
	{
		RiskDatabase db = portfolio.getDatabase();
		// No database gives a null connection.
		return db == null ? null : db.getConnection();
	}

	/** @return the alarm tree of each store */
	public Map<AlarmStoreKey, TreeModel> getTrees()
	{
		// A new map is returned, so callers can change it without touching the manager's map. The
		// tree models inside are shared.
		return new HashMap<AlarmStoreKey, TreeModel>(manager.getTreeModelMap());
	}

	public String describeAlarm(AlarmGroup alarm)
	{
		return getAlarmLabel(alarm, false);
	}

	public String describeAlarm(AlarmGroup alarm, boolean withPortfolio)
	{
		return getAlarmLabel(alarm, withPortfolio);
	}

	public String getLabel(AlarmGroup alarm)
	{
		return getAlarmLabel(alarm, false);
	}

	/** @return the formats of the portfolio window's measures, which the conditions are described with (fromRiskSession has none while the session holds no what-if sizes) */
	public MeasureFormatSettings getFormat()
	{
		OlapModel model = portfolio.getContext() == null ? null : portfolio.getContext().getOlapModel();
		// A missing context or OLAP model gives null.
		return model == null ? null : model.getReportModel().getScaleRegistry();
	}

	public MeasureFormatSettings getFormatter()
	{
		return getFormat();
	}

	public MeasureFormatSettings getFormatProvider()
	{
		return getFormat();
	}

	public MeasureFormatSettings getOperatorIndex()
	{
		return getFormat();
	}

	/** @return the default Greek aggregation of the user's settings, the one a new condition on the measure starts with */
	public GreekAggregationMethod getDefaultAggregation(RiskMeasure measure)
	{
		RiskNavContext context = portfolio.getContext();
		OlapModel model = context == null ? null : context.getOlapModel();
		RiskNavSettings settings = model == null ? null : model.getSettings();
		// Any missing link in the chain gives null.
		return settings == null ? null : settings.getGreekAggregationDefault();
	}

	public void toggleActive(AlarmGroup alarm)
	{
		alarm.setActive(!alarm.isActive());
		// Every toggle reloads all trees.
		alarmsChanged();
	}

	/** Opens the host's option-portfolio-query editor on the alarm. */
	public void editOptionPortfolioQuery(AlarmGroup alarm)
	{
		try
		{
			// On AlarmCallbackException the editor does not open and a warning is logged. Other
			// exceptions propagate.
			Directory.getInstance().getIaAdapter().editOptionPortfolioQuery(AlarmCallbacks.createAlarmCallback(alarm, this));
		}
		catch (AlarmCallbackException e)
		{
			LogWriter.Warn(this, new Object[] { "Option portfolio query not edited", alarm, e });
		}
	}

	/** Opens the host's single-order editor on the alarm. */
	public void editSingleOrder(AlarmGroup alarm)
	{
		try
		{
			Directory.getInstance().getIaAdapter().editSingleOrder(AlarmCallbacks.createAlarmCallback(alarm, this));
		}
		catch (AlarmCallbackException e)
		{
			LogWriter.Warn(this, new Object[] { "Single order not edited", alarm, e });
		}
	}

	public void deleteOptionPortfolioQuery(AlarmGroup alarm)
	{
		alarm.clearPortfolioName();
		alarmsChanged();
	}

	public void removeSingleOrder(AlarmGroup alarm)
	{
		alarm.takeSingleOrder();
		alarmsChanged();
	}

	//---------------------------------------
	// E V A L U A T I O N
	//---------------------------------------
	/** @return true if an alarm of the category fired on the measure */
	public boolean isTriggered(TabCategory category, RiskMeasure measure)
	{
		return measure != null && fired.hasMeasure(category, measure);
	}

	/**
	 * Evaluates the armed alarms (enabled, as a new alarm starts) against the portfolio's risk database: an alarm alerts when one of its
	 * conditions holds; the measures that fired are published for the cells, and the window's alarm notification
	 * lists the alarms to pop up (a fresh fired condition with the popup flag, active, on; none closes it).
	 */
	public void reload()
	{
		// Read once. Without a database every alarm is skipped, the trees are still reloaded, and
		// updateRows gets an empty list.
		RiskDatabase db = portfolio.getDatabase();
		List<AlarmGroup> popups = new ArrayList<>();
		// endUpdate runs in finally, so the cache's update is closed even when evaluation throws.
		fired.beginUpdate();
		try
		{
			for (AlarmGroup alarm : manager.getAlarms())
			{
				if (!alarm.isEnabled() || alarm.isEmpty() || db == null)
					continue;
				Set<RiskMeasure> measures = new HashSet<>();
				// The database adds the measures that fired to the set.
				boolean triggered = db.isAlarmTriggered(alarm, getPortfolioName(), measures);
				// The alerting flag is written only when it changes.
				if (triggered != alarm.isAlerting())
					alarm.setAlerting(triggered);
				if (triggered)
					fired.configure(alarm.getKey(), measures);
				// The popup choice uses anyConditionTriggered, not the triggered result above.
				if (alarm.anyConditionTriggered())
					popups.add(alarm);
			}
		}
		catch (RuntimeException e)
		{
			// A RuntimeException stops the loop. Alarms checked before it keep their new state,
			// and the popups gathered so far are still passed on below.
			LogWriter.Warn(this, new Object[] { "Alarm evaluation failed", getPortfolioName(), e });
		}
		finally
		{
			fired.endUpdate();
		}
		alarmsChanged();
		OlapModel model = portfolio.getContext() == null ? null : portfolio.getContext().getOlapModel();
		if (model != null)
			model.updateRows(popups);
	}

	/** Evaluates the alarms of the context's portfolio again. */
	public static void refresh(NavContext context)
	{
		// Any missing link means no evaluation.
		Portfolio owner = context == null ? null : context.getOwner();
		AlarmContext alarms = owner == null ? null : owner.getAlarmModel();
		if (alarms != null)
			alarms.reload();
	}

	/** A position of the product portfolio changed or went away: the alarms are evaluated again. */
	public void update(ProductPortfolio source, ComboPositionKey key, RiskPositionITF position)
	{
		// The event's arguments are not used: every alarm is evaluated again.
		reload();
	}

	/** Clears the fired state of every alarm. */
	public void resetAlarms()
	{
		for (AlarmGroup alarm : manager.getAlarms())
			alarm.setAlerting(false);
		alarmsChanged();
	}

	/** Evaluates the alarms with the edits made. */
	public void applyChanges()
	{
		reload();
	}

	/** Keeps the dialog's edits: the alarms left without conditions are dropped. */
	public void saveChanges()
	{
		// Removal here skips removeAlarm, so the trees are reloaded once after the loop.
		for (AlarmGroup alarm : manager.getAlarms())
			if (alarm.isEmpty())
				manager.removeAlarm(alarm.getKey(), true);
		alarmsChanged();
	}

	/** The dialog closed unset: the alarm is dropped if it holds no conditions. */
	public void discardChanges(AlarmGroup alarm)
	{
		// An alarm that holds conditions is kept.
		if (alarm != null && alarm.isEmpty())
			removeAlarm(alarm);
	}

	/** @return the text naming the alarms' portfolio in the log */
	public String describe()
	{
		return getPortfolioName();
	}

	/** Repaints the alarm trees after the alarms changed. */
	public void alarmsChanged()
	{
		// Every tree is reloaded on each change, even trees the change did not touch.
		for (DefaultTreeModel model : manager.getTreeModels())
			model.reload();
	}
}
