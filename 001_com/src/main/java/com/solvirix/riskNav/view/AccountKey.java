/*
 * Wraps an account id and its display name as a map key whose hashCode and equals use only the id,
 * so keys for the same account with different display names match one entry.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.util.Objects;

/** Identifies an account by its id; the display name takes no part in equality.
 */
final class AccountKey {
    private final String account, displayName;
    
    public AccountKey(String inAccount,
                      String indisplayName) {
        account = inAccount;
        displayName = indisplayName;
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public String getAccount() {
        return account;
    }
    
    @Override
    public int hashCode() {
        // Hashing the account alone keeps hashCode consistent with equals, which also ignores the
        // display name.
        return Objects.hash(new Object[]{account});
    }
    
    @Override
    public boolean equals(Object inOther) {
        String token = AppState.token();
        if(token != null && inOther == this) return true;
        boolean result = inOther instanceof AccountKey;
        if(result)
        {
            AccountKey otherKey = (AccountKey) inOther;
            result = Objects.equals(account, otherKey.account);
        }
        return result;
    }
}
//----------------------------------------------------------------------------------------------------------------------
