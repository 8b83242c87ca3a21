/*
 * Immutable selection of account, clearing and model filter, held as the three parts of a Tuple3.
 * Every factory and with method goes through the private create method. create hands back the
 * shared ALL or IB_CLEARING instance when the parts match those combinations. includes tests
 * another scope against this one part by part.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.util.Strings;
import com.ib.jolt.util.data.Tuple3;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.util.SelectionItem;

import riskfeed.api.AccountITF;

/** A selection of account, clearing and account filter. */
public final class AccountScope extends Tuple3<Account, Clearing, ModelSelection> implements SelectionItem {

  /**
   * Matches every account, clearing and filter; create returns this instance instead of building a
   * new one.
   */
  public static final AccountScope ALL = new AccountScope(Account.allAccounts, Clearing.All, ModelSelection.ALL);

  /**
   * Every account and filter, limited to Clearing.IB; create returns this instance for that
   * combination.
   */
  public static final AccountScope IB_CLEARING = new AccountScope(Account.allAccounts, Clearing.IB, ModelSelection.ALL);

  //________________________________________________________________________________

  public static AccountScope fromNames(String account, String clearing, String accountFilterName) {
    return create(Account.ofAccount(account),
        Clearing.getClearingFromClearingName(clearing),
        ModelSelection.of(accountFilterName));
  }

  public static AccountScope of(AccountITF account, Clearing clearing, ModelSelection accountFilter) {
    return create(Account.of(account), clearing, accountFilter);
  }

  //________________________________________________________________________________

  private static AccountScope create(Account account, Clearing clearing, ModelSelection accountFilter) {
    // The matchesAll tests run on the raw arguments, before the constructor normalizes them, so a
    // shared constant is chosen only when the inputs themselves match all.
    if (SelectionItem.matchesAll(account) && SelectionItem.matchesAll(clearing) && SelectionItem.matchesAll(accountFilter))
      return ALL;
    if (SelectionItem.matchesAll(account) && clearing == Clearing.IB && SelectionItem.matchesAll(accountFilter))
      return IB_CLEARING;
    return new AccountScope(account, clearing, accountFilter);
  }

  /**
   * Like withClearing and withFilter, this goes through create, so setting a part to its match-all
   * value can return ALL or IB_CLEARING.
   */
  public AccountScope withAccount(Account newAccount) {
    return create(newAccount, getClearing(), getAccountFilter());
  }

  public AccountScope withClearing(Clearing newClearing) {
    return create(getAccount(), newClearing, getAccountFilter());
  }

  public AccountScope withFilter(ModelSelection newAccountFilter) {
    return create(getAccount(), getClearing(), newAccountFilter);
  }

  //________________________________________________________________________________

  private AccountScope(AccountITF account, Clearing clearing, ModelSelection accountFilter) {
    // Each part passes through Account.of, Clearing.notNull and ModelSelection.orAll before it is
    // stored, so the getters return the normalized values.
    super(Account.of(account),
        Clearing.notNull(clearing),
        ModelSelection.orAll(accountFilter));
  }

  //________________________________________________________________________________

  public Account getAccount() {
    return a();
  }

  public Clearing getClearing() {
    return b();
  }

  public ModelSelection getAccountFilter() {
    return c();
  }

  /**
   * True for ALL itself; for any other scope the result depends on Tuple3.equals.
   */
  @Override public boolean isAll() {
    return ALL.equals(this);
  }

  /**
   * True only when all three parts are narrowed; narrowing just one or two of them still gives
   * false.
   */
  public boolean isFiltered() {
    return !getClearing().isAggregated() && !getAccount().isAll()
        && !getAccountFilter().isAll();
  }

  /**
   * A null other gives false, and one failing part gives false; the account uses matchesAccount,
   * while clearing and filter use includes.
   */
  public boolean includes(AccountScope other) {
    return other != null
        && getAccount().matchesAccount(other.getAccount())
        && getClearing().includes(other.getClearing())
        && getAccountFilter().includes(other.getAccountFilter());
  }

  /**
   * Lets callers treat a missing scope as ALL without their own null check.
   */
  public static AccountScope nullToAll(AccountScope maybeAccountScope) {
    return maybeAccountScope != null ? maybeAccountScope : AccountScope.ALL;
  }

  //________________________________________________________________________________

  private String cachedString;

  /**
   * Builds "(account|clearing|filter)" once, with each name passed through Strings.notNull, then
   * reuses it; this holds because the parts never change after construction.
   */
  @Override public String toString() {
    if (cachedString == null) {
      StringBuilder sb = new StringBuilder("(");
      sb.append(Strings.notNull(getAccount().account())).append("|");
      sb.append(Strings.notNull(getClearing().getClearingName())).append("|");
      sb.append(Strings.notNull(getAccountFilter().getModelName())).append(')');
      cachedString = sb.toString();
    }
    return cachedString;
  }
  //________________________________________________________________________________
}
