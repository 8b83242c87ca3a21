// Stand-in for the host's toolkit (com.ib.jolt): the contract identifier. Not the host's code.
package com.ib.jolt.ref.contract;

import java.io.Serializable;

/** Identifies a contract by its integer id; ids above zero are valid. Ordered by id. */
public class ContractID implements Comparable<ContractID>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final ContractID INVALID_CONID = new ContractID(0);

    private final int conid;

    public ContractID(int conid) {
        this.conid = conid;
    }

    public static ContractID create(int conid) {
        return new ContractID(conid);
    }

    /** Parses the decimal id; throws NumberFormatException for text that is no id. */
    public static ContractID valueOf(String s) {
        return create(Integer.parseInt(s));
    }

    public static boolean isValidConId(ContractID id) {
        return id != null && id.isValid();
    }

    public int getConid() {
        return conid;
    }

    public boolean isValid() {
        return conid > 0;
    }

    @Override
    public int compareTo(ContractID o) {
        return Integer.compare(conid, o.conid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContractID && ((ContractID) o).conid == conid;
    }

    @Override
    public int hashCode() {
        return conid;
    }

    @Override
    public String toString() {
        return Integer.toString(conid);
    }
}
