/*
 * Holds two public constant int arrays of attribute ids: seven in the primary set and two in the
 * secondary set.
 */
package app.image.glide;

/**
 * The values/attrs ids.
 */
public final class AttrIds {
  public static final int[] attrIdsPrimary = new int[] {
    2130969060,
    2130969061,
    2130969062,
    2130969063,
    2130969064,
    2130969065,
    2130969066,
  };
  public static final int[] attrIdsSecondary = new int[] {
    2130969364,
    2130969365,
  };
}
