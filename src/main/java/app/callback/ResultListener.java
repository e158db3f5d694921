/*
 * Single-method callback that delivers an integer action as a result.
 */
package app.callback;

public interface ResultListener {
    void onResult(int action);
}
