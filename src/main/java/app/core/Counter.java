/*
 * Declares a class whose only constructor takes an int and discards it.
 */
package app.core;

public class Counter {

    public Counter(int val) { }
}
