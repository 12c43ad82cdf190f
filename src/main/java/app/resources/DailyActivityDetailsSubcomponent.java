/*
 * Holds four int arrays of one, three, three and two ids; final fixes each reference, not the
 * entries.
 */
package app.resources;

public final class DailyActivityDetailsSubcomponent {
  public static final int[] attrGroupA = { 2130969410 };

  public static final int[] attrGroupB = { 2130968633, 2130969456, 2130969460 };

  public static final int[] attrGroupC = { 2130969412, 2130969580, 2130969587 };

  public static final int[] attrGroupD = { 2130969457, 2130969463 };
}
