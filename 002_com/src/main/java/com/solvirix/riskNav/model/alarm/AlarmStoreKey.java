package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.util.data.Tuple2;
import com.ib.jolt.util.data.Tuple3;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotAxis;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskFeedCompatibility;

import java.util.List;

import riskenv.Directory;
import riskenv.IaAdapterIf;

import riskfeed.api.AccountITF;

/**
 * Key of an alarm store.
 * <p>The key is a 3 String tuple of {@code clearing}, {@code account} and {@code model}.</p>
 */
public class AlarmStoreKey extends Tuple3<String, String, String> {

  /**
   * <p>Default key, returned when no key can be built from a table.</p>
   */
  public static final AlarmStoreKey DEFAULT_KEY = new AlarmStoreKey("IB", AlarmContext.DEFAULT_ACCOUNT, AlarmContext.DEFAULT_MODEL);

  /**
   * Create a new Alarm store key using a {@link PivotTable}.
   * <p>The key will be built using the portfolio and the pivot table data at the given {@code rowIndex}.</p>
   * <p>If the portfolio's context is not ready or disables the alarm cache, {@link #DEFAULT_KEY} is returned.</p>
   * @param portfolio the portfolio
   * @param table used for its row component to build the key
   * @param rowIndex the index of the row in the table to build the key
   * @return an AlarmStoreKey based on the provided portfolio and pivotTable
   */
  public static AlarmStoreKey fromStoreTable(Portfolio portfolio, PivotTable table, int rowIndex) {
    RiskNavContext risknavContext = portfolio.getContext();
    return fromStoreAndTable(risknavContext, portfolio, table, rowIndex);
  }

  /**
   * Create a new Alarm store key using an {@link OlapModel}.
   * <p>The key will be built using the model's portfolio and pivot table at the given {@code rowIndex}.</p>
   * <p>If the model's context is not ready or disables the alarm cache, {@link #DEFAULT_KEY} is returned.</p>
   * @param olapModel used for its row component to build the key
   * @param rowIndex the index of the row in the table to build the key
   * @return an AlarmStoreKey based on the provided olapModel
   */
  public static AlarmStoreKey fromModel(OlapModel olapModel, int rowIndex) {
    return fromStoreAndTable(olapModel.getContext(), olapModel.getPortfolio(), olapModel.getPivotTable(), rowIndex);
  }

  /**
   * Create a new Alarm store key.
   *
   * @param risknavContext the risk nav context
   * @param portfolio the portfolio
   * @param pivotTable the pivot table
   * @param rowIndex the index of the row in the table
   * @return the alarm store key
   */
  private static AlarmStoreKey fromStoreAndTable(RiskNavContext risknavContext, Portfolio portfolio,
                                                 PivotTable pivotTable, int rowIndex) {

    // An empty or missing table, or a context present but not ready, yields the default key; a
    // null context skips both context checks and the key is still built.
    if (pivotTable == null || pivotTable.isEmpty() || (risknavContext != null && !risknavContext.isReady())) {
      return DEFAULT_KEY;
    }

    // With the alarm cache disabled every row shares the default key, so lookups never split by
    // clearing, account or model.
    if (risknavContext != null && risknavContext.isAlarmCacheDisabled()) {
      return DEFAULT_KEY;
    }

    PivotModel model = pivotTable.getModel();
    PivotAxis rowAxis = (model == null ? null : model.getRowAxis());
    if (rowAxis == null) {
      return DEFAULT_KEY;
    }

    // Raw lists from the row nodes at rowIndex and the column nodes; the clearing, account and
    // model names are all read from these two lists.
    List rows = rowAxis.getNodes(rowIndex);
    List cols = model.getColumnNodes();

    String clearingName = DbUtils.getClearingName(portfolio.getAlarmModel(), rows, cols);

    String account = null;
    String modelName = null;

    // With partitions, account and model come from the partition pair, and each missing half falls
    // back to its own default independently.
    if(RiskFeedCompatibility.hasPartitions()) {
      Tuple2<String, String> partitionsData = DbUtils.getPartitions(rows, cols);
      if (partitionsData == null || partitionsData.first() == null) {
        account = AlarmContext.DEFAULT_ACCOUNT;
      } else {
        account = partitionsData.first();
      }
      if (partitionsData == null || partitionsData.second() == null) {
        modelName = AlarmContext.DEFAULT_MODEL;
      } else {
        modelName = partitionsData.second();
      }
    } else {
      // Without partitions the account comes from the rows when the portfolio has row accounts,
      // otherwise from the portfolio's own account.
      Portfolio customerPortfolio = portfolio;
      if(customerPortfolio.hasRowAccounts()) {
        // the account is taken from the table rows and columns
        account = DbUtils.getAccountName(customerPortfolio, rows, cols);
      } else {
        // use the portfolio's own account
        AccountITF accountItf = customerPortfolio.getAccountItf();
        // An empty string, not null, is used when there is no account interface or its id matches
        // its display name; create treats empty as a real account and skips the fallback path.
        account = accountItf == null || Account.namesMatch(accountItf.account(), accountItf.displayName())
                ? "" : accountItf.account();
      }
      modelName = DbUtils.getModelName(rows, cols);
    }

    // May return null when account is set but clearing or model is missing.
    return create(clearingName, account, modelName);
  }

  /**
   * Create a new key from a {@link AlarmKey}.
   *
   * @param alarmKey the alarm key
   * @return the store key
   */
  public static AlarmStoreKey fromKey(AlarmKey alarmKey) {
    return create(alarmKey.getClearingName(), alarmKey.getAccountName(), alarmKey.getModelName());
  }

  /**
   * Create a new key from a {@link AccountScope}.
   * @return the store key
   */
  public static AlarmStoreKey fromRecord(AccountScope scope) {
    // Every step of the chain must be non-null here, or a NullPointerException is thrown.
    return create(scope.getClearing().getClearingName(), scope.getAccount().account(), scope.getAccountFilter().getName());
  }

  /**
   * Creates a new store key.
   * <p>If {@code account} is null, a fallback account is used. If {@code account} is set but
   * another parameter is null, null is returned.</p>
   * @param clearingName clearing
   * @param account account
   * @param modelName model
   * @return a new store key, or null if it cannot be built
   */
  public static AlarmStoreKey create(String clearingName, String account, String modelName) {
    // Only a fully non-null triple becomes a key.
    if (clearingName != null && account != null && modelName != null) {
      return new AlarmStoreKey(clearingName, account, modelName);
    }
    // A known account with a missing clearing or model is treated as an error; the stack trace
    // shows the caller.
    if (account != null) {
      LogWriter.Warn(AlarmStoreKey.class, new Object[]{"All the parameters should be non-null. Clearing was: "
                     + clearingName + ", Account was: " + account + ", model was: " + modelName,
                     new Exception("Stack trace")});
      return null;
    }

    LogWriter.Debug(AlarmStoreKey.class, new Object[]{"Creating alarm store with fallback account.",
                    "clearing: " + clearingName, "account is missing! ", "model: " + modelName});
    // Only reached when account is null; clearing and model may still be null.
    return createWithFallback(clearingName, modelName);
  }

  private static AlarmStoreKey createWithFallback(String clearingName, String modelName) {
    // The fallback account is non-null, so the recursive create cannot loop back here; it returns
    // a key or logs and returns null.
    String account = defaultClearing();
    if (account == null) {
      LogWriter.Warn(AlarmStoreKey.class, new Object[]{"Cannot create fallback account"});
      return null;
    }
    return create(clearingName, account, modelName);
  }

  /**
   * Get the fallback account.
   * @return {@link #defaultModelName()} or the current account if there is none.
   */
  private static String defaultClearing() {
    String modelName = defaultModelName();
    // The first portfolio's alarm model account id wins over the current account.
    return modelName != null ? modelName : defaultAccount();
  }

  /**
   * Get the account id of the first portfolio's alarm model.
   * @return the account id, or null if there is none
   */
  private static String defaultModelName() {
    RiskNavHost host = Messages.getHost();
    List<Portfolio> allAccounts = host == null ? null : host.getPortfolios();
    // Only the first portfolio is consulted; an empty list gives null.
    Portfolio acc = allAccounts == null ? null : (allAccounts.isEmpty() ? null : allAccounts.get(0));
    AlarmContext alarmModel = (acc == null ? null : acc.getAlarmModel());
    return alarmModel == null ? null : alarmModel.getAccountId();
  }

  /**
   * Get the default account.
   * @return the current account.
   */
  private static String defaultAccount() {
    IaAdapterIf iai = Directory.getInstance().getIaAdapter();
    // Only the adapter is null-checked; a null query tool adapter or current account throws.
    return iai == null ? null : iai.getJConQueryToolAdapter().getCurrentAccount().account();
  }

  /**
   * Private tuple constructor.
   * @param p1 the 1st item or null
   * @param p2 the 2nd item or null
   * @param p3 the 3rd item or null
   */
  private AlarmStoreKey(String p1, String p2, String p3) {
    super(p1, p2, p3);
  }

  /**
   * Gets the clearing name
   * @return the clearing name
   */
  public String getClearing() {
    return a();
  }

  /**
   * Gets the account name
   * @return the account name
   */
  public String getAccount() {
    return b();
  }

  /**
   * Gets the model name
   * @return the model name
   */
  public String getModel() {
    return c();
  }

  @Override
  public String toString() {
    return "AlarmStoreKey: " + super.toString();
  }

}
