// Stand-in for the host's toolkit (com.ib.jolt): a contract id together with the key of the combo it belongs to.
// Not the host's code; written from the plug-in's calls.
package com.ib.jolt.ref.contract;

import java.io.Serializable;
import java.util.Objects;

/** A contract id plus the combo key id (null for a plain contract). Equal when both parts are equal. */
public final class ComboConID implements Comparable<ComboConID>, Serializable {
    private static final long serialVersionUID = 1L;

    /** No contract. */
    public static final ComboConID NULL = new ComboConID(ContractID.INVALID_CONID, null);

    private final ContractID conid;
    private final String comboKeyId;

    private ComboConID(ContractID conid, String comboKeyId) {
        this.conid = conid;
        this.comboKeyId = comboKeyId;
    }

    public static ComboConID of(ContractID conid) {
        return new ComboConID(conid, null);
    }

    public static ComboConID of(ContractID conid, String comboKeyId) {
        return new ComboConID(conid, comboKeyId);
    }

    public static ComboConID of(int conid, String comboKeyId) {
        return of(new ContractID(conid), comboKeyId);
    }

    public ContractID getConid() {
        return conid;
    }

    public String getComboKeyId() {
        return comboKeyId;
    }

    public boolean isCombo() {
        return comboKeyId != null && !comboKeyId.isEmpty();
    }

    @Override
    public int compareTo(ComboConID o) {
        int c = conid.compareTo(o.conid);
        if (c != 0) return c;
        if (comboKeyId == null) return o.comboKeyId == null ? 0 : -1;
        return o.comboKeyId == null ? 1 : comboKeyId.compareTo(o.comboKeyId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComboConID)) return false;
        ComboConID that = (ComboConID) o;
        return Objects.equals(conid, that.conid) && Objects.equals(comboKeyId, that.comboKeyId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(conid, comboKeyId);
    }

    @Override
    public String toString() {
        return comboKeyId == null ? String.valueOf(conid) : conid + "@" + comboKeyId;
    }
}
