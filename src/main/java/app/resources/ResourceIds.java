/*
 * Names int ids so other code can refer to them by field instead of by number. Most fields are
 * literal values arranged by letter, in uppercase and lowercase groups, each with a bare field and
 * numbered suffixes, and no two literals are equal. The closing block instead takes its values
 * from the generated R.id class, some under names that differ from the resource entry. There are
 * no methods or mutable state; every field is a static final int, so nothing must be called or set
 * up before reading them.
 */
package app.resources;

public final class ResourceIds {
  /**
   * A static final int set from a literal is a compile-time constant, so Java copies the number
   * into each class that reads it; after changing a value here, every reader must be recompiled or
   * it keeps using the old number.
   */
  public static final int resourceIdA = 2131296451;

  /**
   * Within each uppercase letter the values rise with the suffix, bare first: for A they run
   * 2131296451, 2131296671, 2131296792 and 2131296946, and every other uppercase letter keeps the
   * same order.
   */
  public static final int resourceIdA0 = 2131296671;

  public static final int resourceIdA1 = 2131296792;

  public static final int resourceIdA2 = 2131296946;

  public static final int resourceIdB = 2131296452;

  public static final int resourceIdB0 = 2131296672;

  public static final int resourceIdB1 = 2131296793;

  public static final int resourceIdB2 = 2131296947;

  public static final int resourceIdC = 2131296453;

  public static final int resourceIdC0 = 2131296673;

  public static final int resourceIdC1 = 2131296794;

  public static final int resourceIdC2 = 2131296950;

  /**
   * Neighbouring letters are not always neighbouring numbers: resourceIdC is 2131296453 but
   * resourceIdD is 2131296467, so no id can be found from the one before it by adding one.
   */
  public static final int resourceIdD = 2131296467;

  public static final int resourceIdD0 = 2131296674;

  public static final int resourceIdD1 = 2131296795;

  public static final int resourceIdD2 = 2131296962;

  public static final int resourceIdE = 2131296491;

  public static final int resourceIdE0 = 2131296675;

  public static final int resourceIdE1 = 2131296796;

  public static final int resourceIdE2 = 2131296969;

  public static final int resourceIdF = 2131296492;

  public static final int resourceIdF0 = 2131296676;

  public static final int resourceIdF1 = 2131296797;

  public static final int resourceIdF2 = 2131296980;

  public static final int resourceIdG = 2131296493;

  /**
   * The suffix-0 series rises letter by letter too, from 2131296671 at A0 to 2131296760 at Z0,
   * with jumps such as F0 at 2131296676 to G0 at 2131296688.
   */
  public static final int resourceIdG0 = 2131296688;

  public static final int resourceIdG1 = 2131296798;

  public static final int resourceIdG2 = 2131296996;

  public static final int resourceIdH = 2131296494;

  public static final int resourceIdH0 = 2131296693;

  public static final int resourceIdH1 = 2131296799;

  public static final int resourceIdH2 = 2131296997;

  public static final int resourceIdI = 2131296496;

  public static final int resourceIdI0 = 2131296703;

  public static final int resourceIdI1 = 2131296800;

  /**
   * Every suffix-2 value, here 2131297004, lies above all bare, suffix-0 and suffix-1 values,
   * whose highest is resourceIdZ1 at 2131296874, so the slots never overlap in range.
   */
  public static final int resourceIdI2 = 2131297004;

  public static final int resourceIdJ = 2131296498;

  public static final int resourceIdJ0 = 2131296708;

  public static final int resourceIdJ1 = 2131296801;

  public static final int resourceIdJ2 = 2131297005;

  public static final int resourceIdK = 2131296499;

  public static final int resourceIdK0 = 2131296709;

  /**
   * resourceIdK1 jumps from J1's 2131296801 to 2131296824. Because all literals in this class are
   * distinct, any set of them can be case labels in one switch without a duplicate-label compile
   * error.
   */
  public static final int resourceIdK1 = 2131296824;

  public static final int resourceIdK2 = 2131297006;

  public static final int resourceIdL = 2131296500;

  public static final int resourceIdL0 = 2131296710;

  public static final int resourceIdL1 = 2131296826;

  public static final int resourceIdL2 = 2131297007;

  public static final int resourceIdM = 2131296501;

  public static final int resourceIdM0 = 2131296711;

  public static final int resourceIdM1 = 2131296827;

  public static final int resourceIdM2 = 2131297008;

  public static final int resourceIdN = 2131296502;

  public static final int resourceIdN0 = 2131296715;

  public static final int resourceIdN1 = 2131296828;

  public static final int resourceIdN2 = 2131297009;

  public static final int resourceIdO = 2131296503;

  public static final int resourceIdO0 = 2131296719;

  public static final int resourceIdO1 = 2131296829;

  public static final int resourceIdO2 = 2131297010;

  public static final int resourceIdP = 2131296504;

  public static final int resourceIdP0 = 2131296741;

  public static final int resourceIdP1 = 2131296830;

  public static final int resourceIdP2 = 2131297011;

  public static final int resourceIdQ = 2131296505;

  public static final int resourceIdQ0 = 2131296749;

  public static final int resourceIdQ1 = 2131296831;

  public static final int resourceIdQ2 = 2131297014;

  public static final int resourceIdR = 2131296506;

  public static final int resourceIdR0 = 2131296752;

  public static final int resourceIdR1 = 2131296832;

  public static final int resourceIdR2 = 2131297015;

  public static final int resourceIdS = 2131296507;

  public static final int resourceIdS0 = 2131296753;

  public static final int resourceIdS1 = 2131296833;

  public static final int resourceIdS2 = 2131297017;

  public static final int resourceIdT = 2131296508;

  public static final int resourceIdT0 = 2131296754;

  public static final int resourceIdT1 = 2131296834;

  public static final int resourceIdT2 = 2131297018;

  /**
   * resourceIdU at 2131296518 sits ten above resourceIdT at 2131296508; a constant added into such
   * a gap must take a number not already listed, or two names would share one id and clash as
   * switch labels.
   */
  public static final int resourceIdU = 2131296518;

  public static final int resourceIdU0 = 2131296755;

  public static final int resourceIdU1 = 2131296835;

  public static final int resourceIdU2 = 2131297019;

  public static final int resourceIdV = 2131296519;

  public static final int resourceIdV0 = 2131296756;

  public static final int resourceIdV1 = 2131296836;

  public static final int resourceIdV2 = 2131297020;

  public static final int resourceIdW = 2131296520;

  public static final int resourceIdW0 = 2131296757;

  public static final int resourceIdW1 = 2131296837;

  /**
   * resourceIdW2 jumps to 2131297057 from V2's 2131297020 while W's bare, 0 and 1 values sit just
   * one above V's, so each suffix slot is spaced on its own.
   */
  public static final int resourceIdW2 = 2131297057;

  public static final int resourceIdX = 2131296521;

  public static final int resourceIdX0 = 2131296758;

  public static final int resourceIdX1 = 2131296841;

  public static final int resourceIdX2 = 2131297059;

  public static final int resourceIdY = 2131296522;

  public static final int resourceIdY0 = 2131296759;

  public static final int resourceIdY1 = 2131296842;

  public static final int resourceIdY2 = 2131297060;

  /**
   * resourceIdZ at 2131296529 ends the uppercase bare series; the smallest suffixed value is
   * resourceIdLowerA0 at 2131296541, so all bare ids lie below all suffixed ones.
   */
  public static final int resourceIdZ = 2131296529;

  public static final int resourceIdZ0 = 2131296760;

  public static final int resourceIdZ1 = 2131296874;

  public static final int resourceIdZ2 = 2131297077;

  /**
   * The lowercase groups repeat the pattern, and in each slot they sit below the uppercase ones:
   * resourceIdLowerZ is 2131296450, one less than resourceIdA at 2131296451.
   */
  public static final int resourceIdLowerA = 2131296339;

  public static final int resourceIdLowerA0 = 2131296541;

  public static final int resourceIdLowerA1 = 2131296763;

  public static final int resourceIdLowerA2 = 2131296881;

  /**
   * Suffix 3 exists only for lowercase a to r, and it is the highest slot, starting here at
   * 2131297078, one above resourceIdZ2 at 2131297077; names such as resourceIdLowerS3 or
   * resourceIdA3 do not exist and will not compile.
   */
  public static final int resourceIdLowerA3 = 2131297078;

  public static final int resourceIdLowerB = 2131296355;

  public static final int resourceIdLowerB0 = 2131296542;

  public static final int resourceIdLowerB1 = 2131296764;

  public static final int resourceIdLowerB2 = 2131296884;

  public static final int resourceIdLowerB3 = 2131297079;

  public static final int resourceIdLowerC = 2131296356;

  public static final int resourceIdLowerC0 = 2131296543;

  public static final int resourceIdLowerC1 = 2131296766;

  public static final int resourceIdLowerC2 = 2131296886;

  public static final int resourceIdLowerC3 = 2131297080;

  public static final int resourceIdLowerD = 2131296358;

  public static final int resourceIdLowerD0 = 2131296544;

  public static final int resourceIdLowerD1 = 2131296767;

  public static final int resourceIdLowerD2 = 2131296887;

  public static final int resourceIdLowerD3 = 2131297081;

  public static final int resourceIdLowerE = 2131296360;

  public static final int resourceIdLowerE0 = 2131296545;

  public static final int resourceIdLowerE1 = 2131296768;

  public static final int resourceIdLowerE2 = 2131296888;

  public static final int resourceIdLowerE3 = 2131297082;

  public static final int resourceIdLowerF = 2131296361;

  public static final int resourceIdLowerF0 = 2131296546;

  public static final int resourceIdLowerF1 = 2131296769;

  public static final int resourceIdLowerF2 = 2131296889;

  public static final int resourceIdLowerF3 = 2131297083;

  public static final int resourceIdLowerG = 2131296362;

  /**
   * resourceIdLowerG0 jumps from F0's 2131296546 to 2131296605; order holds across the series,
   * even spacing does not.
   */
  public static final int resourceIdLowerG0 = 2131296605;

  public static final int resourceIdLowerG1 = 2131296770;

  public static final int resourceIdLowerG2 = 2131296890;

  public static final int resourceIdLowerG3 = 2131297085;

  public static final int resourceIdLowerH = 2131296364;

  public static final int resourceIdLowerH0 = 2131296606;

  public static final int resourceIdLowerH1 = 2131296771;

  /**
   * Each lowercase letter rises through its slots the same way; for h the values are 2131296364,
   * 2131296606, 2131296771, 2131296903 and 2131297111.
   */
  public static final int resourceIdLowerH2 = 2131296903;

  public static final int resourceIdLowerH3 = 2131297111;

  public static final int resourceIdLowerI = 2131296365;

  public static final int resourceIdLowerI0 = 2131296607;

  public static final int resourceIdLowerI1 = 2131296772;

  public static final int resourceIdLowerI2 = 2131296904;

  public static final int resourceIdLowerI3 = 2131297113;

  public static final int resourceIdLowerJ = 2131296366;

  public static final int resourceIdLowerJ0 = 2131296608;

  public static final int resourceIdLowerJ1 = 2131296773;

  public static final int resourceIdLowerJ2 = 2131296913;

  public static final int resourceIdLowerJ3 = 2131297119;

  public static final int resourceIdLowerK = 2131296373;

  public static final int resourceIdLowerK0 = 2131296609;

  public static final int resourceIdLowerK1 = 2131296774;

  public static final int resourceIdLowerK2 = 2131296923;

  public static final int resourceIdLowerK3 = 2131297131;

  public static final int resourceIdLowerL = 2131296378;

  public static final int resourceIdLowerL0 = 2131296610;

  public static final int resourceIdLowerL1 = 2131296775;

  public static final int resourceIdLowerL2 = 2131296930;

  public static final int resourceIdLowerL3 = 2131297132;

  public static final int resourceIdLowerM = 2131296379;

  public static final int resourceIdLowerM0 = 2131296611;

  public static final int resourceIdLowerM1 = 2131296776;

  public static final int resourceIdLowerM2 = 2131296931;

  public static final int resourceIdLowerM3 = 2131297133;

  public static final int resourceIdLowerN = 2131296380;

  public static final int resourceIdLowerN0 = 2131296617;

  public static final int resourceIdLowerN1 = 2131296777;

  public static final int resourceIdLowerN2 = 2131296932;

  public static final int resourceIdLowerN3 = 2131297134;

  public static final int resourceIdLowerO = 2131296381;

  public static final int resourceIdLowerO0 = 2131296627;

  public static final int resourceIdLowerO1 = 2131296778;

  public static final int resourceIdLowerO2 = 2131296934;

  /**
   * resourceIdLowerO3 at 2131297157 follows N3 at 2131297134; steps within the suffix-3 series
   * vary from one to twenty-six.
   */
  public static final int resourceIdLowerO3 = 2131297157;

  public static final int resourceIdLowerP = 2131296382;

  public static final int resourceIdLowerP0 = 2131296641;

  public static final int resourceIdLowerP1 = 2131296779;

  public static final int resourceIdLowerP2 = 2131296935;

  public static final int resourceIdLowerP3 = 2131297158;

  public static final int resourceIdLowerQ = 2131296383;

  public static final int resourceIdLowerQ0 = 2131296643;

  public static final int resourceIdLowerQ1 = 2131296780;

  public static final int resourceIdLowerQ2 = 2131296936;

  public static final int resourceIdLowerQ3 = 2131297159;

  public static final int resourceIdLowerR = 2131296400;

  public static final int resourceIdLowerR0 = 2131296660;

  public static final int resourceIdLowerR1 = 2131296781;

  public static final int resourceIdLowerR2 = 2131296937;

  /**
   * resourceIdLowerR3 at 2131297160 is the largest literal here and the last suffix-3 field; from
   * s on, each lowercase letter stops at suffix 2.
   */
  public static final int resourceIdLowerR3 = 2131297160;

  public static final int resourceIdLowerS = 2131296415;

  public static final int resourceIdLowerS0 = 2131296661;

  public static final int resourceIdLowerS1 = 2131296782;

  public static final int resourceIdLowerS2 = 2131296938;

  public static final int resourceIdLowerT = 2131296416;

  public static final int resourceIdLowerT0 = 2131296662;

  public static final int resourceIdLowerT1 = 2131296784;

  public static final int resourceIdLowerT2 = 2131296939;

  public static final int resourceIdLowerU = 2131296434;

  public static final int resourceIdLowerU0 = 2131296663;

  public static final int resourceIdLowerU1 = 2131296785;

  public static final int resourceIdLowerU2 = 2131296940;

  public static final int resourceIdLowerV = 2131296435;

  public static final int resourceIdLowerV0 = 2131296664;

  public static final int resourceIdLowerV1 = 2131296786;

  public static final int resourceIdLowerV2 = 2131296941;

  public static final int resourceIdLowerW = 2131296440;

  public static final int resourceIdLowerW0 = 2131296665;

  public static final int resourceIdLowerW1 = 2131296787;

  public static final int resourceIdLowerW2 = 2131296942;

  public static final int resourceIdLowerX = 2131296448;

  public static final int resourceIdLowerX0 = 2131296667;

  public static final int resourceIdLowerX1 = 2131296788;

  public static final int resourceIdLowerX2 = 2131296943;

  public static final int resourceIdLowerY = 2131296449;

  public static final int resourceIdLowerY0 = 2131296668;

  public static final int resourceIdLowerY1 = 2131296789;

  public static final int resourceIdLowerY2 = 2131296944;

  public static final int resourceIdLowerZ = 2131296450;

  public static final int resourceIdLowerZ0 = 2131296670;

  public static final int resourceIdLowerZ1 = 2131296790;

  /**
   * resourceIdLowerZ2 at 2131296945 is one below resourceIdA2 at 2131296946, the same
   * lowercase-then-uppercase handoff the bare and suffix-0 slots show; in slot 1 the step is two.
   */
  public static final int resourceIdLowerZ2 = 2131296945;

  // View ids read by name (the resources define them; see res/values/ids_H4.xml).
  public static final int backgroundImage = com.appex.oliverstravels.R.id.backgroundImage;
  /**
   * These fields take their values from the generated R.id class instead of literals, so they
   * follow the resource ids as built, and removing or renaming an id in the resources stops this
   * class from compiling.
   */
  public static final int buttonCounter = com.appex.oliverstravels.R.id.buttonCounter;
  public static final int buttonIcon = com.appex.oliverstravels.R.id.buttonIcon;
  public static final int buttonProgress = com.appex.oliverstravels.R.id.buttonProgress;
  public static final int buttonTitle = com.appex.oliverstravels.R.id.buttonTitle;
  public static final int celciusButton = com.appex.oliverstravels.R.id.celciusButton;
  public static final int drawerLayout = com.appex.oliverstravels.R.id.drawerLayout;
  public static final int drawerList = com.appex.oliverstravels.R.id.drawerList;
  public static final int fahrenheitButton = com.appex.oliverstravels.R.id.fahrenheitButton;
  public static final int featureIcon = com.appex.oliverstravels.R.id.featureIcon;
  public static final int featureName = com.appex.oliverstravels.R.id.featureName;
  public static final int featuresList = com.appex.oliverstravels.R.id.featuresList;
  public static final int headerText = com.appex.oliverstravels.R.id.headerText;
  public static final int menuButton = com.appex.oliverstravels.R.id.menuButton;
  /**
   * navHostContainer reads R.id.login_navigation_host, so a search of the resources under the
   * field name finds nothing; look for the R.id name.
   */
  public static final int navHostContainer = com.appex.oliverstravels.R.id.login_navigation_host; // the NavHostFragment of the login pages
  /**
   * poiIconImage, poiIconLabel and poiIconSelected read the same R.id entries as
   * poi_bottom_menu_icon, poi_bottom_menu_label and poi_bottom_menu_selected below, so each pair
   * always holds one value and either name selects the same view.
   */
  public static final int poiIconImage = com.appex.oliverstravels.R.id.poi_bottom_menu_icon;
  public static final int poiIconLabel = com.appex.oliverstravels.R.id.poi_bottom_menu_label;
  public static final int poiIconSelected = com.appex.oliverstravels.R.id.poi_bottom_menu_selected;
  /**
   * These keep the resource names as field names; since both names of a pair read one R.id field,
   * they cannot drift apart.
   */
  public static final int poi_bottom_menu_icon = com.appex.oliverstravels.R.id.poi_bottom_menu_icon;
  public static final int poi_bottom_menu_label = com.appex.oliverstravels.R.id.poi_bottom_menu_label;
  public static final int poi_bottom_menu_selected = com.appex.oliverstravels.R.id.poi_bottom_menu_selected;
  /**
   * The poi_list_item and poi_list_settings fields also match their R.id names exactly, one field
   * per entry.
   */
  public static final int poi_list_item_description = com.appex.oliverstravels.R.id.poi_list_item_description;
  public static final int poi_list_item_distance = com.appex.oliverstravels.R.id.poi_list_item_distance;
  public static final int poi_list_item_icon = com.appex.oliverstravels.R.id.poi_list_item_icon;
  public static final int poi_list_item_title = com.appex.oliverstravels.R.id.poi_list_item_title;
  public static final int poi_list_settings_km = com.appex.oliverstravels.R.id.poi_list_settings_km;
  public static final int poi_list_settings_location = com.appex.oliverstravels.R.id.poi_list_settings_location;
  public static final int poi_list_settings_miles = com.appex.oliverstravels.R.id.poi_list_settings_miles;
  /**
   * rootLayout, sectionFeatures, sectionTitle and toolbar likewise mirror R.id entries of the same
   * name.
   */
  public static final int rootLayout = com.appex.oliverstravels.R.id.rootLayout;
  public static final int sectionFeatures = com.appex.oliverstravels.R.id.sectionFeatures;
  public static final int sectionTitle = com.appex.oliverstravels.R.id.sectionTitle;
  public static final int toolbar = com.appex.oliverstravels.R.id.toolbar;
}
