package com.solvirix.riskNav.model;

import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.util.RiskFeedCompatibility;
import com.solvirix.riskNav.view.plotslicer.SlicerValue;

/** Specifies the selected account(s) for which the scan is performed. */
public class AccountSelection extends SlicerValue<String> {

  /**
   * Shared instance for the group selection; isAll compares against it through equals.
   */
  public static final AccountSelection ALL = new AllAccountsSelection("");

  private final String alias;

  /**
   * Creates an instance for the specified account.
   *
   * @param account account ID; may be blank or "All" for a group selection
   * @return instance
   */
  public static AccountSelection of(String account) {
    // Blank, whitespace-only or "All" input always returns ALL, so no second all-accounts instance
    // is created here.
    return !isAllOrBlank(account) ? new AccountSelection(account) : AccountSelection.ALL;
  }

  public static boolean isAllOrBlank(String account) {
    return Strings.isWhitespace(account) || "All".equals(account);
  }

  /**
   * Initializes {@code this}.
   *
   * @param acct account ID; may be blank or "All" for a group selection
   */
  private AccountSelection(String acct) {
    super(acct);
    // The display alias falls back to the raw account ID when the lookup gives a blank or "All"
    // alias.
    if (!isAllOrBlank(acct)) {
      String alias = RiskFeedCompatibility.getAccountAlias(null, getValue());
      this.alias = !isAllOrBlank(alias) ? alias : getValue();
    } else {
      this.alias = getValue();
    }
  }

  @Override
  public boolean isAll() {
    return AccountSelection.ALL.equals(this);
  }

  @Override
  public String toString() {
    return alias;
  }

  public String getAlias() {
    return alias;
  }

  /**
   * @param acctSel account selection to test
   * @return the argument if it is non-null; otherwise {@link AccountSelection#ALL}
   */
  public static AccountSelection nullToAll(AccountSelection acctSel) {
    return acctSel != null ? acctSel : AccountSelection.ALL;
  }

  /**
   * @param selected account selection for which to test
   * @return true if the specified account selection object is within the scope of this selection
   */
  public boolean includes(AccountSelection selected) {
    // With a guard present, a match or ALL returns true and any other account returns false;
    // without a guard only ALL includes others.
    int[] guard = TabModel.getGuard();
    boolean incl = isAll();
    if (guard != null) {
      if (!incl) {
        incl = equals(selected);
        if (guard != null) {
          if (!incl) {
            return false;
          }
        }
      }
      return true;
    }
    return incl;
  }

  /**
   * Package-visible path that lets AllAccountsSelection reach the private constructor; the marker
   * is ignored.
   */
  AccountSelection(String acct, AllAccountsSelection marker) {
    this(acct);
  }
}
