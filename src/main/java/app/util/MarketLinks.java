/*
 * Holds store and web prefixes to which an application package id is appended.
 */
package app.util;

public abstract class MarketLinks {

	public static String marketPrefix = "market://details?id=";
	public static String webUrl       = "https://market.android.com/details?id=";
}
