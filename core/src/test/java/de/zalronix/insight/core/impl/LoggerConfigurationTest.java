/*
 * Tests LoggerConfiguration and DefaultInsightConfigurationProvider. LoggerConfiguration reads
 * flags from properties keyed "insight" and "insight.<logger name>", and the provider builds one
 * from a file path, a URL, a stream, Properties or an existing configuration. A logger is expected
 * to take the flag of its nearest dotted ancestor that has one, with "insight" as the root. It is
 * expected to be disabled when no flag applies or when insight.Logger.Disabled is set.
 */
package de.zalronix.insight.core.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.junit.Test;

public class LoggerConfigurationTest {

   private static Properties properties(String... keyValues) {
      Properties properties = new Properties();
      // Reads the arguments as key and value pairs; with an odd count, the last key reaches past
      // the array and throws.
      for (int i = 0; i < keyValues.length; i += 2) {
         properties.setProperty(keyValues[i], keyValues[i + 1]);
      }
      return properties;
   }

   @Test
   public void flagsAreInheritedDownTheDottedNames() {
      LoggerConfiguration config = new LoggerConfiguration(properties("insight", "true", "insight.a", "false",
            "insight.a.b", "true", "other.a", "false"));

      // Neither z nor z.y has a flag, so the root flag applies; a null name is expected to read
      // the root flag as well.
      assertTrue(config.isLoggerEnabled("z.y"));
      assertTrue(config.isLoggerEnabled(null));
      assertFalse(config.isLoggerEnabled("a"));
      // Neither a.c.d nor a.c has a flag, so a.c.d inherits false from insight.a.
      assertFalse(config.isLoggerEnabled("a.c.d"));
      assertTrue(config.isLoggerEnabled("a.b"));
      assertTrue(config.isLoggerEnabled("a.b.x"));

      config.setLoggerEnabled("a.c", true);
      assertTrue(config.isLoggerEnabled("a.c.d"));
      // The name "insight" is expected to set the root flag. a.b.x stays enabled because a.b is a
      // nearer ancestor with its own flag.
      config.setLoggerEnabled("insight", false);
      assertFalse(config.isLoggerEnabled("z.y"));
      assertTrue(config.isLoggerEnabled("a.b.x"));
   }

   @Test
   public void globalSwitchAndEmptyConfigurationDisableEveryLogger() {
      // The value TRUE in capitals is expected to count, and this switch wins over a flag set
      // later at runtime.
      LoggerConfiguration disabled = new LoggerConfiguration(properties("insight", "true", "insight.Logger.Disabled", "TRUE"));
      disabled.setLoggerEnabled("a", true);
      assertFalse(disabled.isLoggerEnabled("a"));

      assertFalse(new LoggerConfiguration().isLoggerEnabled("a"));
   }

   @Test
   public void providerReadsEachSourceAndFallsBackToTheClasspathFile() throws Exception {
      File file = File.createTempFile("insight", ".properties");
      file.deleteOnExit();
      Files.write(file.toPath(), Collections.singletonList("insight.file=true"));

      // The no-argument provider, and each provider below whose source is missing, is expected to
      // fall back to a properties file on the test class path that enables "classpath".
      assertTrue(new DefaultInsightConfigurationProvider().isLoggerEnabled("classpath"));
      assertTrue(new DefaultInsightConfigurationProvider(file.getPath()).isLoggerEnabled("file"));
      assertTrue(new DefaultInsightConfigurationProvider(file.toURI().toURL()).isLoggerEnabled("file"));
      assertTrue(new DefaultInsightConfigurationProvider(
            new ByteArrayInputStream("insight.stream=true".getBytes(StandardCharsets.ISO_8859_1))).isLoggerEnabled("stream"));
      assertTrue(new DefaultInsightConfigurationProvider(properties("insight.props", "true")).isLoggerEnabled("props"));

      DefaultInsightConfigurationProvider missingFile = new DefaultInsightConfigurationProvider(file.getPath() + ".missing");
      assertTrue(missingFile.isLoggerEnabled("classpath"));
      // The missing file adds no flags, so "file" stays disabled.
      assertFalse(missingFile.isLoggerEnabled("file"));
      assertTrue(new DefaultInsightConfigurationProvider(new File(file.getPath() + ".missing").toURI().toURL())
            .isLoggerEnabled("classpath"));
      assertTrue(new DefaultInsightConfigurationProvider((java.io.InputStream) null).isLoggerEnabled("classpath"));

      LoggerConfiguration shared = new LoggerConfiguration();
      // The provider is expected to use the given configuration itself, not a copy, so flags set
      // through the provider show up in shared.
      DefaultInsightConfigurationProvider provider = new DefaultInsightConfigurationProvider(shared);
      provider.setLoggerEnabled("runtime", true);
      assertTrue(shared.isLoggerEnabled("runtime"));
      assertSame(shared, provider.getLoggerConfiguration());
   }
}
