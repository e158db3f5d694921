package app.model;

/**
 * 位置信息的实体类
 */

public class Position {

    //视频流是否显示
    public boolean visible;
    //x浮点型的
    public float x;
    //y
    public float y;

}
