package com.solvirix.riskNav.model;

import com.solvirix.riskNav.util.Messages;

/** Special case where all accounts are included. */
final class AllAccountsSelection extends AccountSelection {

  /**
   * Initializes {@code this}.
   */
  AllAccountsSelection(String acct) {
    // Null marker only chooses the package constructor.
    super(acct, null);
  }

  @Override
  public String toString() {
    // Shows the localized "All" text rather than the raw account value.
    return Messages.getString("All");
  }
}
