package app.callback;

/**
 * @Description: 关闭
 */
public interface CloseListener {
    /**
     * Callback with no arguments, invoked to signal a close.
     */
    void onClose();
}
