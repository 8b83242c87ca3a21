/*
 * Compares keys by account id alone in String natural order, so two keys for the same account with
 * different display names compare as 0.
 */
package com.solvirix.riskNav.view;

import java.util.Comparator;

//----------------------------------------------------------------------------------------------------------------------
//  Orders account keys by account.

class AccountKeyComparator implements Comparator<AccountKey> {
    final ExposureTableModel owner;

    AccountKeyComparator(ExposureTableModel inOwner) {
        owner = inOwner;
    }

    @Override
    public int compare(AccountKey inLeftObj,
                       AccountKey inRightObj)
    {
        // The comparison goes character by character, so "A10" sorts before "A9"; a null account
        // on either key throws NullPointerException.
        return inLeftObj.getAccount().compareTo(inRightObj.getAccount());
    }
}
