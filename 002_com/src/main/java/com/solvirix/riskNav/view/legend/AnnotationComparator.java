/*
 * Sorts chart text annotations by y coordinate, and breaks ties by each annotation's position in
 * the owner's full annotation list, so labels at equal height keep list order.
 */
package com.solvirix.riskNav.view.legend;

import java.util.Comparator;

import org.jfree.chart.annotations.XYTextAnnotation;

class AnnotationComparator
  implements Comparator<XYTextAnnotation>
{
  final PriceScanAnnotations owner;
  
  AnnotationComparator(PriceScanAnnotations owner)
  {
    this.owner = owner;
  }
  
  // Orders by y value, ties keep the order of the owner's annotation list
  @Override
  public int compare(XYTextAnnotation ann1, XYTextAnnotation ann2)
  {
    int result = Double.compare(
      ann1.getY(), ann2
      .getY());
    if (result == 0)
    {
      // An annotation not in the list gets index -1 and so sorts before listed ones at the same y;
      // each tie costs two linear scans.
      int ann1Index = PriceScanAnnotations.allAnnotationsOf(owner)
        .indexOf(ann1);
      int ann2Index = PriceScanAnnotations.allAnnotationsOf(owner)
        .indexOf(ann2);
      
      result = Integer.compare(ann1Index, ann2Index);
    }
    return result;
  }
}
