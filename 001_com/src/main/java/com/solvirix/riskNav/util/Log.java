package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

/**
 * The util classes' log: a class registers itself when it loads, and lines are written through the
 * host's log on behalf of a source object.
 */
final class Log
{
   private Log()
   {}


   static void register(Class<?> type)
   {
      // Registering only writes a trace line naming the class.
      LogWriter.Trace(type, "registered with the log");
   }


   static void write(Object source, Object[] lines)
   {
      // All the lines go to the host's log as one info entry for the source.
      LogWriter.Info(source, lines);
   }
}
