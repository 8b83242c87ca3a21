package com.solvirix.riskNav.model;

import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.util.IssuerScope;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskFeedCompatibility;
import com.solvirix.riskNav.util.SelectionItem;

import java.util.Objects;

import riskfeed.api.AccountITF;

/**
 * Account that includes an alias for display.
 */
public final class Account implements AccountITF, SelectionItem, IssuerScope, Comparable<Account> {
    /** Static instance to use for "ALL" */
    public static final Account allAccounts = new Account(null, Messages.get("AllAccounts"), true);

    /**
     * Ensure the specified {@link Account} is nonnull; if not, {@link #allAccounts}
     * is specified.
     *
     * @param account an account
     * @return {@link #allAccounts} if <code>account == null</code>; <code>account</code> otherwise
     */
    public static Account orDefault(Account account) {
        return account == null ? allAccounts : account;
    }

    /** The name the callers of the 001 copy use for {@link #allAccounts}. */
    public static final Account ALL_ACCOUNTS = allAccounts;

    public static Account nullToAll(Account acct) {
        return orDefault(acct);
    }

    public static Account ofAccount(String account) {
        return of(account, account);
    }

    /**
     * Ensure the specified {@link AccountITF} is an {@link Account}.
     *
     * @param itf an account, or <code>null</code>
     * @return <code>itf</code> itself if it is <code>null</code> or already an {@link Account};
     *    otherwise an {@link Account} instance for <code>itf</code>
     */
    public static Account of(AccountITF itf) {
        if (itf == null || itf instanceof Account) {
            // A null argument passes through as null, not as allAccounts; use orDefault to map
            // null to allAccounts.
            return (Account) itf;
        }
        // create may still return allAccounts if the interface reports a blank code or the display
        // name "All".
        return create(itf.account(), itf.displayName(), RiskFeedCompatibility.allowClientTrading(itf));
    }

    /**
     * Ensure the specified code is an {@link Account}.
     *
     * @param accountAndCode null, {@link Strings#isWhitespace(String) whitespace}, or <code>"All"</code>
     *    for {@link #allAccounts}
     * @return a nonnull {@link Account} instance for <code>accountAndCode</code>
     */
    public static Account of(String accountAndCode) {
        return of(accountAndCode, accountAndCode);
    }

    /**
     * Ensure the specified code is an {@link Account}.
     *
     * @param code null or {@link Strings#isWhitespace(String) whitespace}
     *        for {@link #allAccounts}; the account code
     * @param displayName <code>"All"</code> for {@link #allAccounts}; the preferred name for display
     * @return a nonnull {@link Account} instance for <code>code</code> and <code>displayName</code>
     */
    public static Account of(String code, String displayName) {
        return create(code, displayName, true);
    }

    /**
     * Factory for an {@link Account} instance.
     *
     * @param code null or {@link Strings#isWhitespace(String) whitespace}
     *        for {@link #allAccounts}; the account code
     * @param displayName <code>"All"</code> for {@link #allAccounts}; the name for display
     * @param allowTrading true if trading is allowed in this account
     * @return {@code new Account(code, displayName, allowTrading)}, or {@link #allAccounts} if <code>isAllName(code,displayName) == true</code>
     */
    private static Account create(String code, String displayName, boolean allowTrading) {
        // Returns the shared allAccounts instance whenever isAllName matches, so "All" is never
        // built twice and identity checks keep working.
        return isAllName(code, displayName) ? allAccounts : new Account(Strings.notNull(code), displayName, allowTrading);
    }

    /**
     * Determine whether the specified <code>code</code> and <code>displayName</code>
     * are interpretted as {@link #allAccounts}.
     *
     * @param code null or {@link Strings#isWhitespace(String) whitespace}
     *    for {@link #allAccounts}
     * @param displayName <code>"All"</code> for {@link #allAccounts}
     * @return true if the specified <code>code</code> and <code>displayName</code> are
     *    interpretted to represent all accounts (i.e., {@link #allAccounts})
     */
    public static boolean isAllName(String code, String displayName) {
        // Either test alone is enough: a blank code, or a display name of exactly "All"
        // (case-sensitive), yields allAccounts even when the code is real.
        return Strings.isWhitespace(code) || "All".equals(displayName);
    }
    /** Whether the account's id and its display name are the same. */
    public static boolean namesMatch(String code, String displayName) {
        return Objects.equals(code, displayName);
    }
    /**
     * Instantiate a new instance.  This constructor is private; use {@link #create(String,String,boolean)} instead.
     */
    private Account(String code, String displayName, boolean allowTrading) {
        accountId = code;
        String alias = RiskFeedCompatibility.getAccountAlias(code, null);
        // An alias wins only when it is non-blank and differs from the code; otherwise the given
        // display name is kept.
        this.displayName = Strings.isWhitespace(alias) || Objects.equals(code, alias) ? Strings.notNull(displayName) : alias;
        this.allowTrading = allowTrading;
    }
    @Override
    public String account() {
        return accountId;
    }
    @Override
    public String displayName() {
        return displayName;
    }
    @Override
    public boolean allowClientTrading() {
        return allowTrading;
    }

    @Override
    public int compareTo(Account a) {
        // Equality is by account code only, so two accounts with the same code but different names
        // compare as 0.
        if (equals(a)) {
            return 0;
        }
        // allAccounts sorts before every other account; the rest sort by display name, ignoring
        // case.
        if (a.isAll()) {
            return 1;
        }
        if (isAll()) {
            return -1;
        }
        return displayName.compareToIgnoreCase(a.displayName);
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccountITF)) {
            return false;
        }
        AccountITF itf = (AccountITF) o;
        // Any AccountITF with the same code counts as equal, whatever its class, display name or
        // trading flag. This must stay in step with hashCode.
        return Objects.equals(account(), itf.account());
    }
    @Override
    public int hashCode() {
        return Objects.hashCode(account());
    }
    /**
     * Determine whether this is an "ALL Accounts" account.
     *
     * @return true if this is The "ALL Accounts" account instance
     */
    @Override
    public boolean isAll() {
        // This is an equality test on the account code, not an identity check on the instance.
        return allAccounts.equals(this);
    }
    /**
     * Determine whether this account matches (i.e., is equivalent to or encompasses)
     * the specified <code>accountId</code>.
     *
     * @param accountId code for an account
     * @return true if this account encompasses the indicated account
     */
    public boolean matchesAccount(String accountId) {
        // allAccounts matches every code, including null.
        return isAll() || Objects.equals(this.accountId, accountId);
    }
    /**
     * Determine whether this account matches (i.e., is equivalent to or encompasses)
     * the specified <code>otherAccount</code>.
     *
     * @param otherAccount an account
     * @return  true if this account encompasses the indicated account
     */
    public boolean matchesAccount(AccountITF otherAccount) {
        return isAll() || equals(otherAccount);
    }
    @Override
    public String toString() {
        return displayName;
    }

    private final String accountId;

    private final String displayName;

    private final boolean allowTrading;
}
