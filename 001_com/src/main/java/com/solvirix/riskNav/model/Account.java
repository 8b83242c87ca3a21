/*
 * Wraps an account number together with a display name, taking a known alias over the given name,
 * and keeps one shared ALL_ACCOUNTS instance, whose account is null, to stand for every account.
 * The factories ofAccount, ofNamed and of all go through create, which returns that shared
 * instance whenever the input looks like the "All" account. Equality and hashing use only the
 * account number, so any AccountITF with the same number is equal. Sorting puts the All instance
 * first, then the rest by alias, ignoring case.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.util.IssuerScope;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskFeedCompatibility;

import java.util.Objects;

import riskfeed.api.AccountITF;

/**
 * Small wrapper around an account number. Retains current feed's display name
 * as well. Provides special handling of the 'ALL_ACCOUNTS' instance.
 *
 */
public final class Account implements AccountITF, IssuerScope, Comparable<Account> {

    /**
     * Special value for 'All' accounts.
     */
    public static final Account ALL_ACCOUNTS = new Account(null, Messages.getString("AllAccounts"), true);

    private final String account;
    private final String alias;
    private final boolean clientTradingAllowed;

    private Account(String account, String displayName, boolean clientTradingAllowed){
        this.account = account;

        // A known alias replaces the given display name unless it is blank or just the account itself
        String aka = RiskFeedCompatibility.getAccountAlias(account, null);

        // Falls back to the given display name when the alias is blank or just repeats the number,
        // e.g. an alias "U123" for account "U123".
        if(Strings.isWhitespace(aka) || Objects.equals(account, aka)){
            aka = Strings.notNull(displayName);
        }

        this.alias = aka;
        this.clientTradingAllowed = clientTradingAllowed;
    }

    @Override
    public boolean allowClientTrading() {
        return clientTradingAllowed;
    }

    public static Account nullToAll(Account acct) {
        return acct != null ? acct : ALL_ACCOUNTS;
    }

    @Override
    public String account() {
        return account;
    }

    @Override
    public String displayName() {
        return alias;
    }

    public static Account of(AccountITF acct) {
        if(acct == null || acct instanceof Account) {
            // Null gives null, not ALL_ACCOUNTS (use nullToAll for that), and an existing Account
            // is returned as it is, without a new lookup.
            return (Account)acct;
        }
        return create(acct.account(), acct.displayName(), RiskFeedCompatibility.allowClientTrading(acct));
    }

    @Override
    public int compareTo(Account other) {
        // Returns -1 when only this is All and 1 when only the other is, so All sorts first. Two
        // accounts whose aliases differ only in case compare as 0 even if their numbers differ.
        return other.isAll()
                ? (this.isAll() ? 0 : 1)
                : this.isAll()
                        ? -1
                        : this.alias.compareToIgnoreCase(other.alias);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        // Any AccountITF can be equal to this, not just Account, as long as account() matches;
        // hashCode uses the same field, which keeps the two consistent.
        if(obj == null || !(obj instanceof AccountITF)) {
            return false;
        }

        AccountITF other = (AccountITF)obj;
        return Objects.equals(this.account(), other.account());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.account());
    }

    @Override
    public boolean isAll() {
        // Works because ALL_ACCOUNTS has a null account, so any instance whose account() is null
        // counts as All.
        return ALL_ACCOUNTS.equals(this);
    }

    public static boolean isAllAccount(String account, String displayName) {
        // The "All" name test is exact and case-sensitive; a blank account number alone is also
        // enough.
        return Strings.isWhitespace(account) || "All".equals(displayName);
    }

    /**
     * The All account matches every model string, including null.
     */
    public boolean matchesAccount(String model) {
        return isAll() || Objects.equals(this.account, model);
    }

    public boolean matches(AccountITF acct) {
        return isAll() || equals(acct);
    }

    @Override
    public String toString() {
        return alias;
    }

    public static Account ofAccount(String account) {
        return ofNamed(account, account);
    }

    public static Account ofNamed(String account, String displayName) {
        return create(account, displayName, true);
    }

    private static Account create(String account, String displayName, boolean clientTradingAllowed) {
        // The isAllAccount test comes first, so a blank number or the name "All" never produces a
        // second All-like instance.
        return isAllAccount(account, displayName) ? ALL_ACCOUNTS : new Account(Strings.notNull(account), displayName, clientTradingAllowed);
    }
}
