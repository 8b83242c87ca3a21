/*
 * Swing file-chooser filter that shows directories and any file whose name ends in .csv, in any
 * letter case.
 */
package com.solvirix.riskNav.view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class CsvFileFilter extends FileFilter {
	
	final ChargedExposureFeeContent parent;
	
	CsvFileFilter(ChargedExposureFeeContent parent) {
		this.parent = parent;
	}

	@Override
	public String getDescription() {
		return "*.csv";
	}

	@Override
	public boolean accept(File f) {
		// Null is rejected, and directories always pass so the user can still browse into folders.
		return f == null ? false : f.isDirectory() ? true : f.getName().toLowerCase().endsWith(".csv") ? true : false;
	}
}
