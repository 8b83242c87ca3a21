package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.data.Tuple2;
import com.ib.jolt.util.log.LogWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pair of contract IDs with a bracketed text form and a parser for it.
 */
public class ContractIDPair extends Tuple2<ContractID, ContractID> {

    /** A regex for parsing string serialization */
    private static final Pattern PAIR_PATTERN = Pattern.compile("\\[(\\d+), ?(\\d+)\\]");

    public ContractIDPair(ContractID first, ContractID second) {
        super(first, second);
    }

    /**
     * The tuple's elements, by their role in the pair.
     */
    public ContractID first() { return a(); }
    public ContractID second() { return b(); }

    /**
     * Formatted representation as a bracketed comma-separated pair of integers.
     *
     * @return Formatted string
     */
    public String format() {
        // Writes no space after the comma; parse accepts the text with or without one.
        return "[" + a() + "," + b() + "]";
    }

    /**
     * Parses pair of integers from a string.
     *
     * @param text Formatted string
     * @return Pair of contract IDs
     */
    public static ContractIDPair parse(String text) {
        // Null or text shorter than three characters skips matching and gives the invalid pair.
        if (text != null && text.length() > 2) {
            Matcher matcher = PAIR_PATTERN.matcher(text);

            if (matcher.matches()) {
                try {
                    ContractID first = ContractID.valueOf(matcher.group(1));
                    ContractID second = ContractID.valueOf(matcher.group(2));

                    return new ContractIDPair(first, second);
                } catch (Exception e) {
                    LogWriter.Warn(ContractIDPair.class, new Object[]{e});
                }
            }
        }

        // Unmatched or unparsable input yields INVALID_CONID for both, never null.
        return new ContractIDPair(ContractID.INVALID_CONID, ContractID.INVALID_CONID);
    }
}
