/*
 * Source of a single Date, read through getDate.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.Date;

public interface DateProvider {
   Date getDate();
}
