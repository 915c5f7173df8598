/*
 * Declares a single no-argument tick callback.
 */
package app.units;

public interface Updatable {
    void tick();
}
