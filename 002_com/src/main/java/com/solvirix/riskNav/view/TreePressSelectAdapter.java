package com.solvirix.riskNav.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * This listener, which passes the tree path under a single mouse press to its tree.
 */
 class  TreePressSelectAdapter extends MouseAdapter
{
final ReportTree owner ;

TreePressSelectAdapter (ReportTree owner)
{
  this.owner = owner ;
}

  @Override
  public void mousePressed ( MouseEvent e )
  {
    // Only the first press of a click sequence toggles, so a double click does not toggle twice.
    if ( e.getClickCount() == 1 )
    {
      // The path is null when the press hits no row.
      TreePath selPath = owner.getPathForLocation( e.getX(), e.getY() ) ;
      owner.toggleExpansion( selPath ) ;
    }
  }
}
