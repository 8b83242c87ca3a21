package com.solvirix.riskNav.db;

import com.ib.jolt.util.Strings;
import com.ib.jolt.util.data.Tuple3;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.AccountSelection;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.util.IssuerScope;

import riskfeed.api.AccountITF;

/**
 * Key made of an account, a clearing and a segment.
 */
public final class AccountKey extends Tuple3<Account, Clearing, AccountSelection> implements IssuerScope {

  /**
   * All selected values.
   */
  public static final AccountKey ALL = new AccountKey(Account.ALL_ACCOUNTS, Clearing.All, AccountSelection.ALL);
  /**
   * All with Clearing IB.
   */
  public static final AccountKey IB_CLEARING = new AccountKey(Account.ALL_ACCOUNTS, Clearing.IB, AccountSelection.ALL);
  /**
   * Cached string representation of the key.
   */
  private String cachedString;

  /**
   * Create an {@link AccountKey} from the given names.
   *
   * @param account      Name of the account.
   * @param clearingName {@link Clearing#getClearingName()}.
   * @param segmentName  Name of the segment.
   * @return {@link #ALL} or {@link #IB_CLEARING} for their values, else a new {@code AccountKey}.
   */
  public static AccountKey of(String account, String clearingName, String segmentName) {

    return create(
        Account.ofAccount(account),
        Clearing.getClearingFromClearingName(clearingName),
        AccountSelection.of(segmentName));
  }

  /**
   * @return {@link #ALL} or {@link #IB_CLEARING} for their values, else a new {@code AccountKey}.
   *
   * @see #of(String, String, String)
   */
  public static AccountKey of(final AccountITF account, final Clearing clearing, final AccountSelection segment) {

    return create(Account.of(account), clearing, segment);
  }

  /**
   * @return {@link #ALL} or {@link #IB_CLEARING} for their values, else a new {@code AccountKey}.
   */
  private static AccountKey create(final Account a,
      final Clearing c,
      final AccountSelection s) {

    // Shared instances are returned for the two common keys, so these keys compare by identity as
    // well as equality.
    if (IssuerScope.isSelectedAll(a) && IssuerScope.isSelectedAll(c) && IssuerScope.isSelectedAll(s)) {
      return ALL;
    } else if (IssuerScope.isSelectedAll(a) && c == Clearing.IB && IssuerScope.isSelectedAll(s)) {
      return IB_CLEARING;
    } else {
      return new AccountKey(a, c, s);
    }
  }

  /**
   * @return a key with the given account and the clearing and segment of this key.
   */
  public AccountKey withAccount(final Account a) {

    // Goes through create, so the result may be the shared ALL or IB_CLEARING instance.
    return create(a, getClearing(), getSegment());
  }

  /**
   * @return a key with the given clearing and the account and segment of this key.
   */
  public AccountKey withClearing(final Clearing c) {

    return create(getAccount(), c, getSegment());
  }

  /**
   * @return a key with the given segment and the account and clearing of this key.
   */
  public AccountKey withSegment(final AccountSelection s) {

    return create(getAccount(), getClearing(), s);
  }

  private AccountKey(final AccountITF theAccount, final Clearing theClearing, final AccountSelection theSegment) {

    // Null clearing and segment are normalized here, so the getters do not return null for them.
    super(Account.of(theAccount), Clearing.notNull(theClearing), AccountSelection.nullToAll(theSegment));
  }

  public Account getAccount() {

    return a();
  }

  public Clearing getClearing() {

    return b();
  }

  public AccountSelection getSegment() {

    return c();
  }

  @Override
  public boolean isAll() {

    // Equality with ALL rather than identity, since a key built directly with all three values
    // would be equal but a separate instance.
    return ALL.equals(this);
  }

  /**
   * @return true, if the clearing is not aggregated and neither the account nor the segment is set to all.
   **/
  public boolean isSpecific() {

    // A key is specific only if all three parts are specific; any aggregate or all part makes it
    // false.
    return !getClearing().isAggregated() &&
        !getAccount().isAll() &&
        !getSegment().isAll();
  }

  /**
   * Check, whether provided {@code AccountKey} is included.
   *
   * @param anotherKey Another key, which will be compared with this {@link AccountKey}.
   * @return true, if <code>anotherKey != null</code> and the account, clearing and segment of this key include
   * the corresponding ones of {@code anotherKey}.
   */
  public boolean includes(final AccountKey anotherKey) {

    // Inclusion is checked part by part, e.g. ALL includes any non-null key whose parts each
    // report inclusion.
    return anotherKey != null &&
        getAccount().matchesAccount(anotherKey.getAccount()) &&
        getClearing().includes(anotherKey.getClearing()) &&
        getSegment().includes(anotherKey.getSegment());
  }

  /**
   * @return the given {@code key}, if it isn't {@code null}, else {@link #ALL}.
   */
  public static AccountKey orDefault(final AccountKey key) {

    return key != null ? key : ALL;
  }

  /**
   * String representation of the Account Key.
   *
   * @return One string with the account, clearing and segment: {@code (account|clearing|segment)}.
   */
  @Override
  public String toString() {

    // The string is built lazily and cached; unsynchronized threads may build it twice, but they
    // always produce the same value.
    if (cachedString == null) {
      StringBuilder sb = new StringBuilder("(");
      // Null names are passed through Strings.notNull, so a null part does not appear as "null".
      sb.append(Strings.notNull(getAccount().account())).append("|");
      sb.append(Strings.notNull(getClearing().getClearingName())).append("|");
      sb.append(Strings.notNull(getSegment().getAlias())).append(')');
      cachedString = sb.toString();
    }
    return cachedString;
  }
}
