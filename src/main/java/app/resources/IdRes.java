/*
 * ID_A through ID_S and ID_LOW_A through ID_LOW_Z hold view id values as plain static ints, so
 * code can read them without an instance. They are not final, so any code could also reassign
 * them.
 */
package app.resources;

/**
 * View id resources.
 */
public abstract class IdRes {
  /**
   * ID_A to ID_G are consecutive values, ID_H to ID_P are consecutive, and ID_Q to ID_S are
   * consecutive; each field holds a fixed literal, so reordering the fields does not change it.
   */
  public static int ID_A = 2131230763;
  public static int ID_B = 2131230764;
  public static int ID_C = 2131230765;
  public static int ID_D = 2131230766;
  public static int ID_E = 2131230767;
  public static int ID_F = 2131230768;
  public static int ID_G = 2131230769;
  public static int ID_H = 2131231528;
  public static int ID_I = 2131231529;
  public static int ID_J = 2131231530;
  public static int ID_K = 2131231531;
  public static int ID_L = 2131231532;
  public static int ID_M = 2131231533;
  public static int ID_N = 2131231534;
  public static int ID_O = 2131231535;
  public static int ID_P = 2131231536;
  public static int ID_Q = 2131231538;
  public static int ID_R = 2131231539;
  public static int ID_S = 2131231540;

  /**
   * ID_LOW_A to ID_LOW_Z are 26 consecutive values rising by one per letter, and ID_LOW_Z is one
   * below ID_A.
   */
  public static int ID_LOW_A = 2131230737;
  public static int ID_LOW_B = 2131230738;
  public static int ID_LOW_C = 2131230739;
  public static int ID_LOW_D = 2131230740;
  public static int ID_LOW_E = 2131230741;
  public static int ID_LOW_F = 2131230742;
  public static int ID_LOW_G = 2131230743;
  public static int ID_LOW_H = 2131230744;
  public static int ID_LOW_I = 2131230745;
  public static int ID_LOW_J = 2131230746;
  public static int ID_LOW_K = 2131230747;
  public static int ID_LOW_L = 2131230748;
  public static int ID_LOW_M = 2131230749;
  public static int ID_LOW_N = 2131230750;
  public static int ID_LOW_O = 2131230751;
  public static int ID_LOW_P = 2131230752;
  public static int ID_LOW_Q = 2131230753;
  public static int ID_LOW_R = 2131230754;
  public static int ID_LOW_S = 2131230755;
  public static int ID_LOW_T = 2131230756;
  public static int ID_LOW_U = 2131230757;
  public static int ID_LOW_V = 2131230758;
  public static int ID_LOW_W = 2131230759;
  public static int ID_LOW_X = 2131230760;
  public static int ID_LOW_Y = 2131230761;
  public static int ID_LOW_Z = 2131230762;
}
