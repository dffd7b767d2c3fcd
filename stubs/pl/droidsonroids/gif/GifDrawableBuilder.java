// Stand-in for android-gif-drawable's GifDrawableBuilder (see GifDrawableInit).
package pl.droidsonroids.gif;

public class GifDrawableBuilder extends GifDrawableInit {
}
