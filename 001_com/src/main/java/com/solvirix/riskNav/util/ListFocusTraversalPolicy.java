package com.solvirix.riskNav.util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Focus traversal policy that orders components by their position in a fixed list, falling back to
 * the layout comparator when that order does not decide.
 */
public class ListFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
   private final List<Component>  components;

   public ListFocusTraversalPolicy(List<Component> components)
   {
      // Works from a copy, so later changes to the caller's list have no effect here.
      this.components = Collections.<Component> unmodifiableList(new ArrayList<Component>(components));
      setComparator(wrapComparator(getComparator()));
   }


   private Comparator<? super Component> wrapComparator(final Comparator<? super Component> comparator)
   {
      return new ComponentOrderComparator(this, comparator);
   }

   /**
    * Search up the ancestor path until we find a component that is in our list of components in the desired order. If
    * we don't find one, we are off somewhere unexpected, and it's OK if the comparison fails
    */
   private int findIndex(Component component)
   {
      while (component != null)
      {
         if (components.contains(component))
         {
            break;
         }

         component = component.getParent();
      }
      // Returns -1 when neither the component nor any of its ancestors is in the list.
      return (component == null) ? -1 : components.indexOf(component);
   }


   static int indexOf(ListFocusTraversalPolicy policy, Component component)
   {
      return policy.findIndex(component);
   }
}
