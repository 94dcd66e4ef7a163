package de.zalronix.insight.api;

import de.zalronix.insight.api.nop.NOPInsightLogger;
import de.zalronix.insight.api.nop.NOPInsightLoggerFactory;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Determine and instantiate actual factory implementation.
 * 
 */
public class InsightLoggerFactory {

  /**
   * Boolean.getBoolean is true only when the system property insight.debug equals "true", ignoring
   * case. This decides whether logThrowable prints stack traces.
   */
  private static final Boolean debug = Boolean.getBoolean("insight.debug");

  /**
   * Created eagerly, so binding discovery runs once when this class initializes.
   */
  private static final InsightLoggerFactory INSTANCE = new InsightLoggerFactory();

  private InsightFactory factory;

  /**
   * Any failure during discovery falls back to the NOP factory, so class initialization itself
   * never fails because of a binding.
   */
  private InsightLoggerFactory() {
    try {
      initialize();
    } catch (Throwable t) {
      logThrowable("Error while discovering Insight logger binding!", t);
      factory = new NOPInsightLoggerFactory();
    }
  }

  private void initialize() {
    ServiceLoader<InsightFactory> sl = ServiceLoader.load(InsightFactory.class);
    Iterator<InsightFactory> factories = sl.iterator();

    if (factories.hasNext()) {
      // there is at least one factory on class path, pick first one...
      InsightFactory first = factories.next();

      // Two or more bindings are treated as ambiguous. None of them is used, and the NOP factory
      // is chosen regardless of classpath order.
      if (factories.hasNext()) {
        // there are even more factories, warn user about multiple
        // instance situation
        System.err.println("Multiple Insight logger bindings dicovered!");
        System.err.println("Found binding: " + first.getClass());

        // print additional bindings and ignore them
        while (factories.hasNext()) {
          // A broken provider can throw from next(). The error is caught per entry so the
          // remaining bindings are still listed.
          try {
            InsightFactory insightFactory = factories.next();
            System.out.println("Found binding: " + insightFactory.getClass());
          } catch (Throwable t) {
            logThrowable("Error while initializing Insight logger binding!", t);
          }
        }

        // ...and switch to NOP factory
        factory = new NOPInsightLoggerFactory();
        System.out.println("Using binding: " + factory.getClass());

      } else {
        // all was fine - set first found factory
        factory = first;
      }

    } else {
      System.err.println("No Insight logger binding discovered!");
      factory = new NOPInsightLoggerFactory();
    }
  }

  private static void logThrowable(String msg, Throwable t) {

    StringBuilder sb = new StringBuilder(msg);

    if (!debug) {
      sb.append(" Set -Dinsight.debug=true to see full error stacktrace.");
    }

    System.err.println(sb.toString());

    if (debug) {
      t.printStackTrace();
    }
  }

  private InsightFactory getFactory() {
    if (factory == null) {
      synchronized (InsightLoggerFactory.class) {
        if (factory == null) {
          initialize();
        }
      }
    }

    return factory;
  }

  /**
   * Factory access to {@link InsightLogger}.
   */
  public static InsightLogger getLogger(String name) {
    // Errors from the binding's getLogger produce a NOP logger instead of propagating. getIndex
    // has no such guard.
    try {
      return INSTANCE.getFactory().getLogger(name);
    } catch (Throwable t) {
      logThrowable("Unable to create insight logger with name [" + name + "]!", t);
      return new NOPInsightLogger();
    }
  }

  /**
   * Factory access to {@link InsightMessageIndex}.
   */
  public static InsightMessageIndex getIndex() {
    return INSTANCE.getFactory().getIndex();
  }
}
