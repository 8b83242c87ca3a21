package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.Underlying;

import riskfeed.api.RiskPositionITF;

/**
 * Key of a combo position.
 * 
 *  Note this class is immutable.
 *
 */
public class ComboPositionKey {
    //Class Variables
    private final ComboConID                comboId;
    private final String                  label;
    private final int                     legIndex;
    private final AccountScope      session;

    /**
     * Creates a key with leg index 0.
     */
    public ComboPositionKey(final ComboConID comboId, final String label, final AccountScope session) {
        this(comboId, label, 0, session);
    }

    /**
     * A null session is replaced by the scope covering all accounts.
     */
    public ComboPositionKey(final ComboConID comboId, final String label, final int legIndex,
            final AccountScope session) {
        this.comboId = comboId;
        this.label = label;
        this.legIndex = legIndex;
        // The stored scope is never null, so the account, clearing and group getters can read it
        // directly.
        this.session = AccountScope.nullToAll(session);
    }

    /**
     * @return This method returns the ContractID
     */
    public ContractID getContractId() {
        return comboId.getConid();
    }

    /**
     * @return This returns the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the legIndex
     */
    public int getLegIndex() {
        return legIndex;
    }

    /**
     * @return account name, or empty string if "all" accounts
     */
    public String getAccount() {
        return Strings.notNull(session.getAccount().account());
    }

    /**
     * Returns the clearing name from a position key, or an empty string if "all" clearing values.
     */
    public String getClearingName2() {
        return Strings.notNull(session.getClearing().getClearingName());
    }

    /**
     * @return group name, or empty string if no group
     */
    public String getGroupName() {
        return Strings.notNull(session.getAccountFilter().getModelName());
    }

    public String getComboKeyId() {
        return comboId.getComboKeyId();
    }
    /**
     * @return This method returns the session
     */
    public AccountScope getSession() {
        return session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Based on toString, so two keys with the same combo, label, leg index and scope text hash
        // the same, and equals compares the same text.
        return toString().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return toString().equals(obj.toString());
    }


    /**
     * @return a copy of this key with the given leg index
     */
    public ComboPositionKey withLegIndex(final int legIndex) {
        return new ComboPositionKey(comboId, label, legIndex, session);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Each of the four parts contributes its own toString, so any change to this format also
        // changes hashCode.
        return comboId + "/" + label + "/" + legIndex + "/" + session;
    }

    /**
     * Creates a key from the given risk position.
     */
    public static ComboPositionKey fromPosition(final RiskPositionITF p, final String key) {
        // The given key string becomes the label, and the leg index is 0.
        return new ComboPositionKey(DbUtils.getComboConId(p), key, DbUtils.getAccountScope(p));
    }

    /**
     * Creates the key of a report row's contract (all accounts, leg index 0).
     */
    public static ComboPositionKey fromRow(final Underlying row, final String key) {
        return new ComboPositionKey(ComboConID.of(row.getConid()), key, AccountScope.ALL);
    }

    /**
     * Creates a key from the given combo key record.
     */
    public static ComboPositionKey fromRecord(final com.solvirix.riskNav.db.ComboPositionKey key,
            final String comboKeyId) {
        // The record's category is passed as the account scope, and the leg index is 0.
        return new ComboPositionKey(key.getComboConId(), comboKeyId, key.getCategory());
    }

}
