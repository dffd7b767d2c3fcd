/*
 * Fixed int arrays grouped by name, plus LAST_ATTR_INDEX, which has no initializer and so starts
 * at 0. The arrays are public and mutable, so writing an element changes it for every reader.
 * COMPAT_ATTRS and SEEKBAR_ATTRS begin with the same value.
 */
package app.ids;

public abstract class ThemeIds {

    public static int[] COMPAT_ATTRS = {16843173, 16843551, 16844359, 2130903098, 2130903720};


    public static int[] BUTTON_ATTRS = { 2130903496 };


    public static int[] PREFERENCE_ATTRS = {2130903602, 2130903603, 2130903604,
            2130903605, 2130903606, 2130903607, 2130903608};


    public static int[] SWITCH_ATTRS = {16844082, 16844083, 16844095,
            16844143, 16844144, 2130903600, 2130903609,
            2130903610, 2130903611, 2130904378};

    public static int[] TEXT_ATTRS = {16843165, 16843166, 16843169, 16843170,
            16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};

    public static int[] SEEKBAR_ATTRS = {16843173, 16844052};

    public static int LAST_ATTR_INDEX;

}
