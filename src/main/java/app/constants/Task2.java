/*
 * Runnable base carrying untyped public input and result fields for subclasses.
 */
package app.constants;

abstract public class Task2 implements Runnable {
    public Object input, result;
}
