/*
 * Callback that receives a message as an integer type plus text.
 */
package app.callback;

/**
 * @Description: 消息发送
 */
public interface MessageListener {
    void onMessage(int type, String message);
}
