package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This listener, which swaps the link's border when the mouse enters or exits it and
 * forwards clicks to the link's click listener.
 */
 class  HoverBorderAdapter extends MouseAdapter
{
final LinkLabel owner ;

HoverBorderAdapter (LinkLabel owner)
{
  this.owner = owner ;
}

  @Override
  public void mouseEntered ( MouseEvent e )
  {
    // Revalidate is needed because the new border may change the size; repaint redraws it.
    owner.setBorder( LinkLabel.getUnderlineBorder( owner ) ) ;
    owner.revalidate();
    owner.repaint();
  }

  @Override
  public void mouseExited ( MouseEvent e )
  {
    owner.setBorder( LinkLabel.getEmptyBorder( owner ) ) ;
    owner.revalidate();
    owner.repaint();
  }

  @Override
  public void mouseClicked ( MouseEvent e )
  {
    // The mouse button number is passed as the event id.
    LinkLabel.getClickListener( owner ).actionPerformed( new ActionEvent( owner, e.getButton(), null )) ;
  }
}
