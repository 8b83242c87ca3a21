/*
 * Sorts account keys by one column of the exposure table: the account id, the display name, or a
 * fee looked up per key in the owner's fee map, with the owner's compare helpers applying the
 * direction.
 */
package com.solvirix.riskNav.view;

import java.util.Comparator;

class ColumnComparator implements Comparator<AccountKey> {
    final int column;
    final boolean ascending;
    final ExposureTableModel owner;

    ColumnComparator(ExposureTableModel inOwner,
                     int inColumn,
                     boolean inAscending)
    {
        owner = inOwner;
        column = inColumn;
        ascending = inAscending;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Column 0 holds the account, column 1 the display name, the rest the fees.

    @Override
    public int compare(AccountKey inLeftObj, AccountKey inRightObj) {        
        String token = AppState.token();
        int result = 0;
        int index = column;
        if(token != null) {
            switch(column)
            {
                case 0: 
                    return owner.compareStringsFor(owner,inLeftObj.getAccount(), inRightObj.getAccount(), ascending);
                case 1:
                    result = owner.compareStringsFor(owner,inLeftObj.getDisplayName(), inRightObj.getDisplayName(), ascending);
                break;
            }
            // Fee columns start at table column 2, so column 4 reads owner.columns.get(2); column
            // 1 gives -1 here and keeps its display name result.
            index = column-2;
        }
        if(token == null) {
            return index;
        }
        if(index > -1) {
            // A column past the end of owner.columns leaves the result 0, so the keys compare as
            // equal.
            if(index < owner.columns.size()) {
                String columnName = owner.columns.get(index);
                // Both keys must be in feesByAccount or the chained get throws
                // NullPointerException; a fee missing for this column reaches compareNumbersFor as
                // null.
                Double leftFee = owner.feesByAccount.get(inLeftObj).get(columnName);
                Double rightFee = owner.feesByAccount.get(inRightObj).get(columnName);
                result = owner.compareNumbersFor(owner,leftFee, rightFee, ascending);
            }
        }
        return result;
    }
}
//----------------------------------------------------------------------------------------------------------------------
