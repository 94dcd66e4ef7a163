/*
 * Pairs a text key with any value in two final public fields; the class is Serializable, and
 * toString gives the form "InsightProperty [key=k1, value=0.33]".
 */
package de.zalronix.insight.api.data;

import java.io.Serializable;

/**
 * Key and value attached to an {@link InsightMessage}.
 * 
 */
public class InsightProperty implements Serializable {

  private static final long serialVersionUID = 3079421867290561537L;

  public final String key;

  public final Object value;

  public InsightProperty(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public String toString() {
    return "InsightProperty [key=" + key + ", value=" + value + "]";
  }

}
