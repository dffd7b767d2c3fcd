/*
 * Holds three attribute resource ids as mutable static int fields.
 */
package app.resources;

/**
 * Attribute resource ids.
 */
public abstract class AttrRes {
  public static int ATTR_PRIMARY = 2130903098;
  public static int ATTR_SECONDARY = 2130903720;
  public static int ATTR_TERTIARY = 2130903970;
}
