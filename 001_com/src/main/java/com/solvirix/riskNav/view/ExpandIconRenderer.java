/*
 * Tree cell renderer that gives branch nodes an expand or collapse icon matching their state and
 * never draws them selected or focused; leaves render with the default look.
 */
package com.solvirix.riskNav.view;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.solvirix.riskNav.util.IconRegistry;

class ExpandIconRenderer extends DefaultTreeCellRenderer
{
  final ReportTree host;

  ExpandIconRenderer(ReportTree host)
  {
    this.host = host;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    // These flags must be cleared before the super call, since that call applies selection colours
    // and the focus border.
    sel = !leaf ? false : sel;
    hasFocus = !leaf ? false : hasFocus;
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if (!leaf)
    {
      setIcon(IconRegistry.loadIcon(expanded?"com/solvirix/riskNav/icons/collapse.gif":"com/solvirix/riskNav/icons/expand.gif"));
    }
    return this;
  }
}
