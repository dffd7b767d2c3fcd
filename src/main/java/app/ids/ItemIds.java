/*
 * Holds one public int that any code may reassign, since it is not final.
 */
package app.ids;

public abstract class ItemIds {
    public static int ITEM_ID = 2130903485;

}
