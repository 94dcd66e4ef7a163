/*
 * Decides whether a named logger is enabled using a tree of Nodes keyed by the dot-separated
 * segments of the name. Each node holds an explicit true or false, or null. A lookup walks down as
 * far as the tree goes, then climbs back to the nearest explicit value, and defaults to false when
 * none is found. A global disable flag, taken from the Insight.Logger.Disabled system property or
 * property key, overrides every lookup.
 */
package de.zalronix.insight.core.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerConfiguration implements Serializable {

   /**
    * Serial version UID
    */
   private static final long serialVersionUID = -7053121753551607134L;

   private static final Logger LOGGER = LoggerFactory.getLogger(LoggerConfiguration.class);

   private static final String INSIGHT_PREFIX = "insight";

   private static final String INSIGHT_DELIMITER = ".";

   private final Node rootNode = new Node(null);

   /**
    * Read from the system property when the object is created; a matching key in the constructor's
    * properties replaces it, because init runs after field initialization.
    */
   private boolean disabledGlobal = Boolean.getBoolean("Insight.Logger.Disabled");

   public LoggerConfiguration() {
   }

   public LoggerConfiguration(Properties properties) {
      init(properties);
   }

   private void init(Properties properties) {
      String split = Pattern.quote(INSIGHT_DELIMITER);
      Set<String> keys = properties.stringPropertyNames();
      for (String key : keys) {
         if ("Insight.Logger.Disabled".equalsIgnoreCase(key)) {
            disabledGlobal = Boolean.parseBoolean(properties.getProperty(key));
         } else {
            // Keys must start with the insight segment, which is skipped by starting at index 1,
            // so insight.a.b=true sets node a and then its child b. Other keys only produce a
            // warning.
            String[] path = key.split(split);
            if (INSIGHT_PREFIX.equals(path[0])) {
               boolean enabled = Boolean.parseBoolean(properties.getProperty(key));
               if (path.length == 1) {
                  rootNode.setEnabled(enabled);
               } else {
                  rootNode.set(path, 1, enabled);
               }
            } else {
               LOGGER.warn("Invalid property [{}={}] in insight.properties", key, properties.getProperty(key));
            }
         }
      }
   }

   /**
    * Lookups start at index 0 of the logger name, so the name a.b resolves against the key
    * insight.a.b. Example with insight=true and insight.a=false: a.b finds node a, which has no
    * child b, and returns false; c finds no child and returns the root's true. While the global
    * flag is set, the answer is false whatever values are stored.
    */
   public boolean isLoggerEnabled(String loggerName) {
      if (disabledGlobal) {
         return false;
      }
      String logger = null != loggerName ? loggerName.trim() : null;
      if (null == logger || logger.isEmpty() || INSIGHT_PREFIX.equals(logger)) {
         return rootNode.isEnabled();
      } else {
         String[] path = logger.split(Pattern.quote(INSIGHT_DELIMITER));
         return rootNode.isEnabled(path, 0);
      }
   }

   public void setLoggerEnabled(String loggerName, boolean enabled) {
      String logger = null != loggerName ? loggerName.trim() : null;
      if (null == logger || logger.isEmpty() || INSIGHT_PREFIX.equals(logger)) {
         rootNode.setEnabled(enabled);
      } else {
         String[] path = logger.split(Pattern.quote(INSIGHT_DELIMITER));
         rootNode.set(path, 0, enabled);
      }
   }

   private class Node implements Serializable {

      /**
       * Serial version UID
       */
      private static final long serialVersionUID = -217522383197483816L;

      private final Map<String, Node> children = new HashMap<>();

      private final Node parent;

      private Boolean enabled = null;

      public Node(Node parent) {
         this.parent = parent;
      }

      /**
       * Creates missing children on the way down, so setting a deep name also adds its
       * intermediate nodes, which hold null and therefore inherit their value.
       */
      public void set(String[] path, int index, Boolean enabled) {
         if (index < path.length) {
            String element = path[index];
            Node node = children.get(element);
            if (node == null) {
               node = new Node(this);
               children.put(element, node);
            }
            node.set(path, index + 1, enabled);
         } else {
            this.enabled = enabled;
         }
      }

      public void setEnabled(Boolean enabled) {
         this.enabled = enabled;
      }

      public boolean isEnabled(String[] path, int index) {
         if (index < path.length) {
            Node node = children.get(path[index]);
            if (node == null) {
               return isEnabled();
            } else {
               return node.isEnabled(path, index + 1);
            }
         } else {
            return isEnabled();
         }
      }

      private boolean isEnabled() {
         if (enabled != null) {
            return enabled.booleanValue();
         } else {
            if (parent != null) {
               return parent.isEnabled();
            } else {
               // if no setting defined insight will be disabled per default!
               return Boolean.FALSE.booleanValue();
            }
         }
      }
   }

}
