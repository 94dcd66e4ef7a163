/*
 * Loads a Spring XML context from every classpath resource named insight-contex-logger.xml, takes
 * its InsightFactory bean, and forwards getLogger and getIndex to it.
 */
package de.zalronix.insight.core.impl;

import de.zalronix.insight.api.InsightFactory;
import de.zalronix.insight.api.InsightLogger;
import de.zalronix.insight.api.InsightMessageIndex;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Insight factory using Spring beans to delegate to, configured within spring xml.
 * 
 */
public class SpringDelegateInsightFactory implements InsightFactory {

   private final InsightFactory delegate;

   public SpringDelegateInsightFactory() {
      ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("classpath*:/insight-contex-logger.xml");
      // The shutdown hook closes the context and its beans when the JVM exits. getBean by type
      // throws when no InsightFactory bean exists, or when several exist and none is primary.
      ctx.registerShutdownHook();
      delegate = ctx.getBean(InsightFactory.class);
   }

   @Override
   public InsightLogger getLogger(String name) {
      return delegate.getLogger(name);
   }

   @Override
   public InsightMessageIndex getIndex() {
      return delegate.getIndex();
   }

}
