/*
 * A focus listener that switches the given list component out of search mode whenever the
 * component loses focus.
 */
package com.solvirix.riskNav.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DynamicListFocusHandler extends FocusAdapter
{
    final DynamicListComponent component;

    DynamicListFocusHandler( DynamicListComponent dynamicListComponent)
    {
        component = dynamicListComponent;
    }

    @Override
    public void focusLost( FocusEvent e ) {
        DynamicListComponent.switchSearchMode(component, false);
        }
}
