/*
 * Single-method callback that delivers the selected choice as an integer action.
 */
package app.callback;

public interface SelectListener {
    void onSelect(int action);
}
