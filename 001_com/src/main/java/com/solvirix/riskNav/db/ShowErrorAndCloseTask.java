/*
 * Shows an error with the title and the portfolio's name, then disposes the portfolio's frame if
 * it is visible and detaches it.
 */
package com.solvirix.riskNav.db;

import javax.swing.JFrame;

import com.solvirix.riskNav.util.Messages;

class ShowErrorAndCloseTask implements Runnable {

  final String title;
  final Portfolio portfolio;

  ShowErrorAndCloseTask(final Portfolio portfolio, final String title) {

    this.portfolio = portfolio;
    this.title = title;
  }

  @Override
  public void run() {

    Messages.showError(this, new Object[]{title, Portfolio.nameOf(portfolio)});
    // A frame must be set when this runs; a null frame would throw at isVisible.
    JFrame oldFrame = Portfolio.getFrame(portfolio);
    if (oldFrame.isVisible()) {
      oldFrame.dispose();
    }
    Portfolio.setFrame(portfolio, null);
  }
}
