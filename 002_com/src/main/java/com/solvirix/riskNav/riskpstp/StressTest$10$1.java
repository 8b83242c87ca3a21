package com.solvirix.riskNav.riskpstp;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class StressTest$10$1 implements Runnable {
  final String summaryString;
  final StressTest$10 outer;

  StressTest$10$1(StressTest$10 o, String s) {
    outer = o;
    summaryString = s;
  }

  public void run() {
    JTextArea info = new JTextArea();
    // Tabs after commas line up the CSV-style summary columns in the text area, and the "#"
    // markers used in the log file are dropped.
    info.setText(summaryString.replace(",", ",\t").replace("#", ""));
    JScrollPane scrollPane = new JScrollPane(info);
    JPanel panel = new JPanel(new BorderLayout());
    Dimension preferredSize = new Dimension(640, 480);
    panel.setPreferredSize(preferredSize );
    panel.add(scrollPane, BorderLayout.CENTER);
    // Runs on the event thread, posted with invokeLater, so the modal dialog never blocks the
    // executor that built the summary.
    JOptionPane.showMessageDialog(outer.stressTest, panel , "Test Summary", JOptionPane.INFORMATION_MESSAGE);
    System.out.println("\n -------------- Summary ------------- \n");
    System.out.println(summaryString);
  }
}
