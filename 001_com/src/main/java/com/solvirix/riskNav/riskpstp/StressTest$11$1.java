package com.solvirix.riskNav.riskpstp;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class StressTest$11$1 implements Runnable {
		/* fields */
		final StressTest$11	owner;
		final String		summaryText;

		/* constructors */
		StressTest$11$1(StressTest$11 owner, String summaryText) {
			this.owner = owner;
			this.summaryText = summaryText;
		}

		/* methods */
		@Override
		public void run() {
			JTextArea jta = new JTextArea();
			// Commas become comma plus tab for readable columns, and every "#" is removed,
			// including the separator marker written to the log.
			jta.setText(this.summaryText.replace(",", ",\t").replace("#", ""));
			JScrollPane jsp = new JScrollPane(jta);
			JPanel panel = new JPanel(new BorderLayout());
			panel.setPreferredSize(new Dimension(640, 480));
			panel.add(jsp, BorderLayout.CENTER);
			// The dialog is modal, so the console copy is printed only after the user closes it.
			JOptionPane.showMessageDialog(this.owner.owner, panel, "Test Summary", JOptionPane.INFORMATION_MESSAGE);
			
			System.out.println("\n -------------- Summary ------------- \n");
			System.out.println(this.summaryText);
		}
}
