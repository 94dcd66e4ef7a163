package de.zalronix.insight.contex.elasticsearch;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.insight.core.InsightConfigurationProvider;
import de.zalronix.insight.core.impl.LoggerConfiguration;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation of an <code>InsightConfigurationProvider</code> delegates the logger enabled check to a fallback
 * configuration provider, but takes into account whether the <code>ExecutionContext</code> contains the attribute
 * <code>Insight.Logger.Enabled</code> set to <code>true</code> (logging is always enabled), whether insight logging is
 * disabled globally by the JVM system property <code>Insight.Logger.Disabled</code> set to <code>true</code>, and
 * whether the <code>ExecutionContext</code> contains a {@link LoggerConfiguration} in the attribute
 * <code>Insight.Logger.Configuration</code>, which is then used instead of the fallback provider.
 */
public class ExecutionContextConfigurationProvider implements InsightConfigurationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionContextConfigurationProvider.class);
    /**
     * Read once when the class loads, so setting the system property later has no effect in this
     * JVM.
     */
    private static final boolean DISABLED = Boolean.getBoolean("Insight.Logger.Disabled");

    private InsightConfigurationProvider fallbackProvider;

    @Override
    public boolean isLoggerEnabled(final String loggerName) {

        // Checked before the global switch, so a context flag enables logging even when the system
        // property disables it. Only Boolean.TRUE or the exact string "true" count; "TRUE" or
        // other values fall through.
        final Serializable overrideValue = ExecutionContextHolder.get().get("Insight.Logger.Enabled");
        final boolean override = (overrideValue != null && (Boolean.TRUE.equals(overrideValue) || "true".equals(overrideValue)));
        if (override) {
            LOGGER.debug("Overriding insight configuration due to 'INSIGHT_LOGGER_ENABLED=true' in ExecutionContext");
            return true;
        }

        if (DISABLED) {
            LOGGER.debug("Insight logger is globally disabled due to 'Insight.Logger.Disabled=true' in system properties.");
            return false;
        }

        final Object configObject = ExecutionContextHolder.get().get("Insight.Logger.Configuration");
        // A value of any other type under this key is ignored and the fallback provider decides.
        if (configObject != null && (configObject instanceof LoggerConfiguration)) {
            LOGGER.debug("Internal configuration overridden due to insight configuration found in ExecutionContext");
            LoggerConfiguration config = (LoggerConfiguration) configObject;
            final boolean loggerEnabled = config.isLoggerEnabled(loggerName);
            LOGGER.debug("Overridden configuration for logger [{}]: [{}]", loggerName, loggerEnabled);
            return loggerEnabled;
        }

        // Requires setFallbackProvider to have been called; otherwise this throws a
        // NullPointerException.
        final boolean loggerEnabled = fallbackProvider.isLoggerEnabled(loggerName);
        LOGGER.debug("Insight configuration for logger [{}]: [{}]", loggerName, loggerEnabled);
        return loggerEnabled;

    }

    /**
     * @param fallbackProvider the fallbackProvider to set
     */
    public void setFallbackProvider(final InsightConfigurationProvider fallbackProvider) {

        this.fallbackProvider = fallbackProvider;

    }

    @Override
    public void setLoggerEnabled(final String loggerName, final boolean enabled) {

        // Writes go only to the fallback; a LoggerConfiguration in the context is left unchanged.
        fallbackProvider.setLoggerEnabled(loggerName, enabled);

    }

}
