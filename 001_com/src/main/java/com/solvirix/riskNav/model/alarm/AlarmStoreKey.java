/*
 * Builds three-part alarm keys (clearing, account, model) from a pivot-table row, an AlarmSpec or
 * an AccountKey. A what-if context returns DEFAULT_KEY at once; every other path goes through
 * create, which builds a key only when all three parts are non-null. A missing account is replaced
 * by a fallback: the first host portfolio's clearing name, or else the IA adapter's current
 * account. Any other missing part logs a warning and yields null.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.util.data.Tuple2;
import com.ib.jolt.util.data.Tuple3;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskFeedCompatibility;

import java.util.List;

import riskenv.Directory;
import riskenv.IaAdapterIf;

/**
 * A Key that is used to store alarm items in hierarchical data structures.
 * The first element of an alarm key is the clearing name.
 * 
 *
 */
public class AlarmStoreKey
extends Tuple3<String, String, String>{

	/**
	 * The default key should be self contained (e.g. not depend on Jolt)
	 */
	public static final AlarmStoreKey DEFAULT_KEY = new AlarmStoreKey("IB", AlarmContext.DEFAULT_NAME, AlarmContext.FALLBACK_NAME);
	
	/**
	 * Uses the portfolio's own context and passes modelNo on as the pivot row index.
	 */
	public static AlarmStoreKey forContext(Portfolio port, PivotTable pt, int modelNo){
	    return resolve(port.getRiskNavContext(), port, pt, modelNo);
	}

	/**
	 * Context, portfolio and pivot table all come from the model.
	 */
	public static AlarmStoreKey forModel(OlapModel model, int row){
	    return resolve(model.getRiskNavContext(), model.getPortfolio(), model.getPivotTable(), row);
	}

	private static AlarmStoreKey resolve(
	    RiskNavContext context,
  	    Portfolio port,
  	    PivotTable pt,
  	    int row
	){
	    // A what-if context maps every row to the single default key and skips the pivot lookup
	    // entirely.
	    if(context != null && context.isWhatIf()) {
		return DEFAULT_KEY;
	    }
	    
	    // The row path depends on the row index, but the column path is the whole table's, so
	    // every row is resolved against the same columns.
	    List<String> rowData = pt.getModel().getRowAxis().getPath(row);
	    List<String> colData = pt.getModel().getColumnPath();
	    String clrName = DbUtils.clearingName(port.getAlarmContext(), rowData, colData);
	    final String act;
	    final String model;
	    // With partitions, a null pair or a null part falls back to DEFAULT_NAME for the account
	    // and FALLBACK_NAME for the model, so in this branch only clrName can still be null when
	    // create runs.
	    if(RiskFeedCompatibility.hasPartitions()) {
		final Tuple2<String,String> partitionKeys = DbUtils.partitionKeys(rowData, colData);
		act = partitionKeys == null || partitionKeys.a() == null ? AlarmContext.DEFAULT_NAME : partitionKeys.a();
		model = partitionKeys == null || partitionKeys.b() == null ? AlarmContext.FALLBACK_NAME : partitionKeys.b(); 
	    } else {
        	act = DbUtils.accountName(port, rowData, colData);
        	model = DbUtils.modelName(rowData, colData);
	    } 
	    AlarmStoreKey key = create(clrName, act, model);
	    return key;
	}
	
	public static AlarmStoreKey fromPosition(AlarmSpec alarm){
		return create(alarm.getClearing(), alarm.getAccount(), alarm.getModel());
	}
	
	public static AlarmStoreKey fromAccountInfo(AccountKey info){
		return create(info.getClearing().getClearingName(), info.getAccount().account(), info.getSegment().getName());
	}

	/**
	 * Example: create("X", null, "M") logs at debug level, finds a fallback account and calls
	 * create again with it; create(null, "A", "M") logs a warning with a stack trace and returns
	 * null.
	 */
	public static AlarmStoreKey create(String clrName, String account, String model){
		if(clrName != null && account != null && model != null){
			return new AlarmStoreKey(clrName, account, model);
		}
		
		if(account == null){
			LogWriter.Debug(AlarmStoreKey.class, "Creating alarm store with fallback account.",
					"clearing: " + clrName, "account is missing! ", "model: " + model);
			return createWithFallbackAccount(clrName, model);
		}
		
			
		LogWriter.Warn(AlarmStoreKey.class,
				"All the parameters should be non-null. " +
				"Clearing was: " + clrName + ", " + 
				"Account was: " + account + ", " +
				"model was: " + model, new Exception("Stack trace"));
		return null;
	}

	/**
	 * The nested create cannot recurse further, because the account it receives is non-null: it
	 * either builds the key or warns and returns null.
	 */
	private static AlarmStoreKey createWithFallbackAccount(String clrName, String model) {
		String account = defaultAccount();
		if(account == null){
			LogWriter.Warn(AlarmStoreKey.class, "Cannot create fallback account");
			return null;
		}
		return create(clrName, account, model);
	}

	/**
	 * The fallback account is the first portfolio's clearing name when one exists; only without it
	 * is the IA adapter's current account used.
	 */
	private static String defaultAccount() {
		String clrName = defaultClearingName();
		if(clrName == null){
			return currentAccountName();
		}
		
		return clrName;
	}

	/**
	 * Each step tolerates null, so no host, no positions, an empty list, no alarm context or no
	 * clearing name all give null.
	 */
	private static String defaultClearingName() {
		RiskNavHost observer = Messages.getObserver();
		List<Portfolio> positions = 
				observer != null ? observer.getPositions() : null; 
		Portfolio port =
				positions != null && !positions.isEmpty() ? positions.get(0) : null;
		AlarmContext ac = 
				port != null ? port.getAlarmContext() : null;
		String clearingName =
				ac != null ? ac.getClearingName() : null;
		return clearingName;
	}

	private static String currentAccountName() {
		IaAdapterIf iaAdapter = Directory.getInstance().getIaAdapter();
		if(iaAdapter == null){
			return null;
		}
		return iaAdapter.getJConQueryToolAdapter().getCurrentAccount().account();
	}

	/**
	 * Constructs a key.
	 */
	private AlarmStoreKey(String clearing, String account, String model){
		super(clearing, account, model);
	}
	
	/**
	 * Tuple slots a, b and c hold clearing, account and model, in the order that create and the
	 * constructor use.
	 */
	public String getClearing(){
		return a();
	}
	
	public String getAccount(){
		return b();
	}
	
	public String getModel(){
		return c();
	}
	
	@Override
	public String toString(){
		return "AlarmStoreKey: " +  super.toString();
	}
	

}
