/*
 * Single-method callback that delivers a changed state as an integer action.
 */
package app.callback;

public interface StateChangeListener {
    void onChange(int action);
}
