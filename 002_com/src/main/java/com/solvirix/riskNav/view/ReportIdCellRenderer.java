/*
 * Renders ReportId entries by delegating to the wrapped DefaultListCellRenderer, then tags the
 * returned component with a client property that marks some rows as simple separators for a
 * font-aware combo box.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.GenericListCellRenderer;
import com.solvirix.riskNav.model.olap.OlapViewDefaults;
import com.solvirix.riskNav.model.olap.ReportId;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

class ReportIdCellRenderer extends GenericListCellRenderer<ReportId,DefaultListCellRenderer>{
  final ComponentFactory   owner;


  ReportIdCellRenderer( final ComponentFactory initOwner, final DefaultListCellRenderer cellRenderer ) {
    super( cellRenderer );
    owner = initOwner;
  }



  @Override
  public Component getListCellRendererComponent( final JList<? extends ReportId> list, final ReportId value, final int index, final boolean isSelected, final boolean cellHasFocus ) {
    final JComponent comp = ( JComponent )super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );

    // Index 0 and the index -1 that a combo box uses for its selected-value display are never
    // flagged. Storing null rather than FALSE removes the property, so a reused component drops an
    // earlier row's flag.
    final boolean isSimpleSeparator = index > 0 && value != null && OlapViewDefaults.isPfStats( value );
    comp.putClientProperty( "FontAwareComboBox.IsSimpleSeparator", isSimpleSeparator ? Boolean.TRUE : null );
    return comp;
  }
}
