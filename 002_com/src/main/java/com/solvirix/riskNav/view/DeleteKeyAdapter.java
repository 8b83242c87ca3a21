package com.solvirix.riskNav.view;

import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This listener, which triggers "delete" when the relevant key is released on its component
 * in the expected manner.
 */
class  DeleteKeyAdapter extends KeyAdapter
{
  final NotIncludedPositionsPane owner ;
  final Portfolio model ;

  DeleteKeyAdapter ( NotIncludedPositionsPane owner, Portfolio model )
  {
    this.owner = owner ;
    this.model = model ;
  }

  @Override
  public void keyReleased ( KeyEvent e )
  {
    // Delete and backspace both remove every selected position at once.
    switch ( e.getKeyCode() )
    {
      case KeyEvent.VK_DELETE :
      case KeyEvent.VK_BACK_SPACE :
      {
        // The indices are read on key release; an empty selection passes an empty array.
        int [] s = NotIncludedPositionsPane.listOf( owner ).getSelectedIndices() ;
        NotIncludedPositionsPane.removeSelected( owner, s, model ) ;
      }
    }
  }
}
