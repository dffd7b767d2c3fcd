/*
 * Callback receiving a width and height that the user has entered.
 */
package app.listener;

public interface SizeInputListener {

    void onSizeEntered(int width, int height);
}
