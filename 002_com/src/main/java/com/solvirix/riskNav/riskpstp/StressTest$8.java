package com.solvirix.riskNav.riskpstp;

/**
 * Adds one to a status counter cell, creating the row on first sight of a key.
 */
class StressTest$8 implements Runnable {
  final String key;
  final int column;
  final StressTest stressTest;

  StressTest$8(StressTest test, String s, int i) {
    stressTest = test;
    key = s;
    column = i;
  }

  @Override
  public void run() {
    Integer rowIndex = (Integer) StressTest._access$800(stressTest).get(key);
    if (rowIndex == null) {
      // A new row is sized to the column array, and its index is mapped to the key before the key
      // is written to column 0.
      StressTest._access$900(stressTest).addRow(new Object[StressTest._access$2400().length]);// Let's add a row.
      rowIndex = StressTest._access$900(stressTest).getRowCount() - 1;
      StressTest._access$800(stressTest).put(key, rowIndex);
      StressTest._access$900(stressTest).setValueAt(key, rowIndex, 0);
    }
    try {
      //Count
      Object o = StressTest._access$900(stressTest).getValueAt(rowIndex, column);
      Integer i = 0;
      // Empty or non-Integer cells count from zero.
      if (o != null && o instanceof Integer)
        i = ((Integer) o);
      i++;
      StressTest._access$900(stressTest).setValueAt(i, rowIndex, column);
    } catch (Exception e) {
    }
  }
}
