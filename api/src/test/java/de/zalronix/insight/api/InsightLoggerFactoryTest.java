/*
 * Checks how InsightLoggerFactory picks its binding. With the test's own class path it is expected
 * to give the NOP logger and index. With exactly one InsightFactory service entry it should use
 * that binding's logger. With two entries, or with an entry whose constructor throws, it should
 * fall back to the NOP logger and print a warning on stderr. Each discovery run loads the factory
 * in a fresh class loader that sees a temporary service file, so nothing the test's own copy of
 * the class has set up carries over.
 */
package de.zalronix.insight.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalronix.insight.api.nop.NOPInsightLogger;
import de.zalronix.insight.api.nop.NOPInsightLoggerFactory;
import de.zalronix.insight.api.nop.NOPInsightMessageIndex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

public class InsightLoggerFactoryTest {

  /** A binding whose logger is a NOP logger of its own class. */
  public static class WorkingFactory extends NOPInsightLoggerFactory {
    /**
     * Returns an anonymous NOPInsightLogger subclass, so its class name WorkingFactory$1 shows
     * that this binding's logger was handed out and not the default one.
     */
    @Override
    public InsightLogger getLogger(String name) {
      return new NOPInsightLogger() {
      };
    }
  }

  /**
   * A binding whose constructor always throws, for the case where creating the listed provider
   * fails.
   */
  public static class FailingFactory extends NOPInsightLoggerFactory {
    public FailingFactory() {
      throw new IllegalStateException("broken binding");
    }
  }

  @Test
  public void withoutBindingGivesNopLoggerAndIndex() {
    // assertEquals compares the exact runtime class, so the plain NOP classes are expected here,
    // not subclasses of them.
    assertEquals(NOPInsightLogger.class, InsightLoggerFactory.getLogger("a.b").getClass());
    assertEquals(NOPInsightMessageIndex.class, InsightLoggerFactory.getIndex().getClass());
  }

  @Test
  public void discoveryUsesTheOneBindingAndFallsBackOtherwise() throws Exception {
    assertEquals(WorkingFactory.class.getName() + "$1", discover(WorkingFactory.class.getName())[0]);

    // Two service entries are expected to count as ambiguous, so neither binding is used.
    String[] several = discover(WorkingFactory.class.getName(), NOPInsightLoggerFactory.class.getName());
    assertEquals(NOPInsightLogger.class.getName(), several[0]);
    assertTrue(several[1].contains("Multiple Insight logger bindings dicovered!"));

    String[] failing = discover(FailingFactory.class.getName());
    assertEquals(NOPInsightLogger.class.getName(), failing[0]);
    assertTrue(failing[1].contains("Error while discovering Insight logger binding! Set -Dinsight.debug=true"));
  }

  /**
   * Loads InsightLoggerFactory afresh with the given service entries and returns the class of the
   * logger it hands out and what it printed on stderr.
   */
  private static String[] discover(String... providers) throws Exception {
    Path dir = Files.createTempDirectory("bindings");
    // The file follows the ServiceLoader layout: it is named after the service interface and each
    // line names one provider class.
    Path services = dir.resolve("META-INF/services/" + InsightFactory.class.getName());
    Files.createDirectories(services.getParent());
    Files.write(services, Arrays.asList(providers));
    URL[] urls = { InsightFactory.class.getProtectionDomain().getCodeSource().getLocation(),
        InsightLoggerFactoryTest.class.getProtectionDomain().getCodeSource().getLocation(), dir.toUri().toURL() };
    ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();
    PrintStream previousErr = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // A null parent stops the loader from delegating to the application class loader.
    // InsightLoggerFactory, InsightFactory and the test factories are therefore all defined anew
    // by this loader and share one InsightFactory type.
    try (URLClassLoader loader = new URLClassLoader(urls, null)) {
      // This loader is the context class loader only during the call; the finally block restores
      // the previous loader and stderr, so later tests are unaffected.
      Thread.currentThread().setContextClassLoader(loader);
      System.setErr(new PrintStream(err, true));
      // Reflection is needed because the freshly loaded class is not the InsightLoggerFactory this
      // test was compiled against; the static method is invoked with a null target.
      Object logger = loader.loadClass(InsightLoggerFactory.class.getName()).getMethod("getLogger", String.class)
          .invoke(null, "a.b");
      return new String[] { logger.getClass().getName(), err.toString() };
    } finally {
      System.setErr(previousErr);
      Thread.currentThread().setContextClassLoader(previousLoader);
    }
  }
}
