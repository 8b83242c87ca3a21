package com.solvirix.riskNav.util;

import javax.swing.event.AncestorListener;

// marker base class that lets the debug binding code find the ancestor listeners it added to panels

abstract class PanelAncestorListenerBase implements AncestorListener
{
}
