/*
 * Builds a LoggerConfiguration from one of several sources and answers enablement queries by
 * delegating to it. Every stream-based path ends in init(InputStream), which loads Java properties
 * and closes the stream afterwards. A null stream yields an empty configuration, under which every
 * logger is disabled. The URL, file-path and InputStream constructors fall back to
 * insight.properties from the context class loader when their own source cannot be used.
 */
package de.zalronix.insight.core.impl;

import de.zalronix.insight.core.InsightConfigurationProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Insight configuration provider implementation based on insight.properties file
 * located in classpath.
 * 
 */
public class DefaultInsightConfigurationProvider implements InsightConfigurationProvider {

   private static final Logger LOGGER = LoggerFactory.getLogger(DefaultInsightConfigurationProvider.class);

   private LoggerConfiguration config;

   public DefaultInsightConfigurationProvider() throws IOException {
      // Looks up insight.properties on the thread context class loader; when it is absent, an
      // empty Properties is used, which leaves all loggers disabled.
      InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("insight.properties");
      if (stream == null) {
         LOGGER.warn("No 'insight.properties' configuration file found! Please provide configuration file or specify configuration file path.");
         init(new Properties());
      } else {
         init(stream);
      }
   }

   public DefaultInsightConfigurationProvider(Properties properties) {
      init(properties);
   }

   public DefaultInsightConfigurationProvider(URL url) throws IOException {
      try {
         init(url.openStream());
         LOGGER.info("Using insight configuration from [{}]", url);
      } catch (Exception e) {
         LOGGER.warn("Unable to read configuration from [{}]! Using internal configuration. Cause: {}", url, e.getLocalizedMessage());
         initDefault();
      }
   }

   public DefaultInsightConfigurationProvider(String configFilePath) throws FileNotFoundException, IOException {
      File file = new File(configFilePath);
      // A directory or a missing path takes the classpath fallback rather than throwing.
      if (file.exists() && file.isFile()) {
         LOGGER.info("Using config file [{}]", configFilePath);
         init(new FileInputStream(file));
      } else {
         LOGGER.warn("Configuration file [{}] does not exist! Using internal configuration.", configFilePath);
         initDefault();
      }
   }

   public DefaultInsightConfigurationProvider(InputStream in) throws IOException {
      if (in == null) {
         LOGGER.warn("Provided InputStream is null! Using internal configuration.");
         initDefault();
      } else {
         init(in);
      }
   }

   /**
    * Uses the given object as is, so changes made through setLoggerEnabled are visible to anyone
    * else holding it, and getLoggerConfiguration returns this same instance.
    */
   public DefaultInsightConfigurationProvider(LoggerConfiguration config) {
      this.config = config;
   }

   private void initDefault() throws IOException {
      init(Thread.currentThread().getContextClassLoader().getResourceAsStream("insight.properties"));
   }

   private void init(InputStream stream) throws IOException {
      if (stream == null) {
         init(new Properties());
      } else {
         // closeQuietly in the finally block closes the stream even when load fails, while the
         // IOException still propagates to the caller.
         try {
            Properties properties = new Properties();
            properties.load(stream);
            init(properties);
         } finally {
            IOUtils.closeQuietly(stream);
         }
      }
   }

   private void init(Properties properties) {
      config = new LoggerConfiguration(properties);
   }

   @Override
   public boolean isLoggerEnabled(String loggerName) {
      return config.isLoggerEnabled(loggerName);
   }

   @Override
   public void setLoggerEnabled(String loggerName, boolean enabled) {
      config.setLoggerEnabled(loggerName, enabled);
   }

   public LoggerConfiguration getLoggerConfiguration() {
      return config;
   }

}
