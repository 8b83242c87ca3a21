package com.solvirix.riskNav.model;

import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

public class ExpirySelectionModel extends AbstractListModel<String>
{
   private boolean enabled = true;    /** is all selected */

   private boolean   allSelected  = false;


   List<String> items = new ArrayList<>();

   List<String> selectedItems = new ArrayList<>();


   /**
    * Sets the items and returns true if the items changed and the selected values differ from the previous ones
    * @param newValues the new items
    * @return true if the selection changed with the new items
    */
   public boolean setItems(String[] newValues)   {

      // Taken before the items are replaced, because getSelectedValues drops selections that are
      // no longer among the items.
      List<String> oldSelected = getSelectedValues();
      boolean fetch = false;
      // keep the old items to track which ones are gone
      List<String> fetchItems = items;

      // A fresh list, so fetchItems still holds the old items and ends up with only the removed
      // ones.
      items = new ArrayList<>();
      for (String val: newValues)   {
         items.add(val);
         //remove val from fetch items, a value not found there is new
         fetch = !fetchItems.remove(val) || fetch;
      }
      fireContentsChanged(this, 0, items.size());

      // if an item was added or removed
      fetch = fetch || !fetchItems.isEmpty();
      // Same items as before, order aside, so the selection cannot have changed.
      if( !fetch) {
         return false;
      }
      // a single all or default selection stays as it is
      if( oldSelected.size() <= 1 && (isAllSelected() || containsDefault())) {
         return false;
      }
      //or selection is different
      List<String> newSelected = getSelectedValues();
      // Compared in order, so the same values in a different order also count as a change.
      fetch = !Arrays.deepEquals(oldSelected.toArray(), newSelected.toArray());
      return fetch;
   }

   @Override
   public String getElementAt(int index)  {
      return items.get(index);
   }

   public int indexOf(String expiry)   {
      return items.indexOf(expiry);
   }

   public boolean containsDefault()  {
      return selectedItems.contains( RiskNavConstants.totalLabel );
   }

   /*
    * (non-Javadoc)
    * @see javax.swing.ListModel#getSize()
    */
   @Override
   public int getSize()
   {
      return items.size();
   }


   /**
    * The all index only sets the flag and is never stored. Any other index must lie within items.
    */
   public void setSelectedIndices(int[] indices)   {
      selectedItems.clear();
      allSelected = false;
      int allIndex = indexOfAll();
      for (int index: indices)   {
         if(index == allIndex) {
            allSelected = true;
         }else {
            selectedItems.add(items.get(index));
         }
      }
   }

   /**
    * Never empty: when disabled, or when nothing selected is still present, this is just the total
    * label.
    */
   public List<String> getSelectedValues()   {
      List<String> selected = new ArrayList<String>();
      if( isEnabled() ) {
         if( isAllSelected() ) {
            selected.addAll(items);
         }else {
            for (String item: selectedItems)   {
               if (items.contains(item))   {
                  selected.add(item);
               }
            }
         }
      }
      if (selected.size()==0)  {
         // use the default label
         selected.add( RiskNavConstants.totalLabel );
      }
      return selected;
   }

   public boolean isEnabled()
   {
      return enabled;
   }

   public void setEnabled( boolean enabled )
   {
      this.enabled = enabled;
   }


   public boolean isSelected(String expiry)
   {
      boolean isSelected = selectedItems.contains(expiry);
      // Selections no longer among the items are kept but reported unselected, so they count again
      // if the item comes back.
      return isSelected && items.contains(expiry);
   }


   public boolean isAllSelected()
   {
      // A single item never counts as all selected.
      return allSelected && items.size() > 1;
   }

   /**
    * Returns the index of all label or -1 if not found
    *
    * @return the index of the all label
    */
   public int indexOfAll()
   {
      return items.indexOf(RiskNavConstants.allLabel);
   }



   public int getItemCount()
   {
      return items.size();
   }


   /**
    * The row after the expiries, where the selector's combo adds its multiple-selection entry.
    */
   public int getSeparatorIndex()
   {
      return items.size();
   }


   /**
    * Total and all become null entries. Unparsable strings are logged and dropped, so the result
    * can be shorter than the input.
    */
   public static List<Expiry> parseExpiries(List<String> expiries )   {
      List<Expiry> parsed = new ArrayList<>();
      for (String exp: expiries)   {
         try   {
            if(RiskNavConstants.totalLabel.equals(exp) || RiskNavConstants.allLabel.equals(exp))   {
               // total and all labels stand for no specific expiry
               parsed.add(null);
               continue;
            }
            if(RiskNavConstants.spotLabel.equals(exp))   {
               parsed.add(Expiry.SPOTEXPIRY);
               continue;
            }
            exp = exp.replaceAll( "-", "");
            parsed.add(Expiry.valueOf(exp));
         }catch(IllegalArgumentException ex)   {//skip
            LogWriter.Warn(ExpirySelectionModel.class, new Object[]{ex});
         }
      }
      return parsed;
   }


   /**
    * Order is ignored. A list holding the same expiry twice never matches, since its second
    * removal fails.
    */
   public static boolean sameExpiries( List<Expiry> expiries1, List<Expiry> expiries2)   {
      if( expiries1 == null || expiries2 == null)   {
         return false;
      }
      if( expiries1.size() != expiries2.size())   {
         return false;
      }else   {
         Set<String> expi = new HashSet<>();
         for (Expiry exp1: expiries1)   {
            String yyyyMMDD = (exp1 == null) ? "null" : exp1.toYYYYMMDD();
            expi.add(yyyyMMDD);
         }
         for (Expiry exp2: expiries2)   {
            String yyyyMMDD = (exp2 == null) ? "null" : exp2.toYYYYMMDD();
            boolean removed = expi.remove(yyyyMMDD);
            if( !removed ) {
               return false;
            }
         }
         return expi.isEmpty();
      }
   }


}
