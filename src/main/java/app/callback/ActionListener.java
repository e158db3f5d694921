/*
 * Callback with an integer state notification and a separate no-argument done notification.
 */
package app.callback;

public interface ActionListener {
    void onState(int action);
    void onDone();
}
