/*
 * Callback receiving a selected resolution as a width and height pair.
 */
package app.listener;

public interface ResolutionListener {

    void onResolutionSelected(int width, int height);
}
