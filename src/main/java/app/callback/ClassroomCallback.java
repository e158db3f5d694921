package app.callback;

/**
 * Room lifecycle callbacks: entering and leaving, connection changes, reconnection, warnings and
 * registration failures.
 */
public interface ClassroomCallback {

    /**
     * 进入房间成功回调
     */
    void onStart();
    /**
     * 离开房间成功回调
     */
    void onStop();

    /**
     * 进入房间失败后不进行重试，重新进入房间
     * @param type
     * @param error
     */
    void onError(int type, String error);

    /**
     * 连接房间失败后断开连接
     */
    void onDisconnected();

    /**
     * 连接房间成功回调
     */
    void onConnected();

    /**
     * 进入房间失败后进行重连
     */
    void onReconnecting();

    /**
     * 房间警告回调（例如心跳警告）
     * @param type
     */
    void onWarning(int type);

    /**
     * 进入房间注册接口失败回调
     * @param type
     * @param error
     */
    void onNotify(int type, String error);
}
