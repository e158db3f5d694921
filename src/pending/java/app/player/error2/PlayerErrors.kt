/*
 * Turns numeric codes into display text: describeException looks up the code carried by a
 * HuodeException in one table, and describeStatus looks up player status codes in a second table.
 * Both tables are filled once, when the object is first used, and this code only reads them
 * afterwards. The two lookup methods therefore share no changing state and can be called in any
 * order. When a table has no entry, each method builds a fallback string from the raw code, so
 * neither ever returns null.
 */
package app.player.error2

import com.bokecc.sdk.mobile.exception.HuodeException

/**
 * As a Kotlin object, this is a single shared instance, and both tables are created together on
 * first access to either method.
 */
object PlayerErrors {

    /**
     * Keys are the integer values returned by the exception's errorCode.Value(). By their texts,
     * the 1xx, 2xx, 3xx, 4xx and 5xx ranges hold playback, download, upload, advertising and file
     * messages. Numbers absent from the list, such as 110, get no text here and fall through to
     * the fallback in describeException.
     */
    private val errorMessages: HashMap<Int, String> =hashMapOf(
        101  to "无播放节点"                          ,
        102    to "视频无播放节点"               ,
        103    to "音频无播放节点"               ,
        104       to "授权验证失败"                 ,
        105      to "视频无法播放，请检查视频状态" ,
        106        to "请求播放数据失败，检查网络连接",
        107        to "服务端响应失败"               ,
        108         to "获取服务器信息失败"           ,
        109        to "视频已删除"                   ,
        111         to "请求播放数据时出现未知错误"   ,
        112        to "获取当前播放清晰度出现异常"   ,
        113        to "播放离线视频时出现未知错误"   ,
        201           to "下载地址不存在"               ,
        202     to "视频下载节点不存在"           ,
        203      to "下载失败，请检查视频状态"     ,
        204        to "下载授权验证失败"             ,
        205      to "请求下载数据失败"             ,
        206      to "请求下载，服务端响应失败"     ,
        207    to "下载请求的结果无效"           ,
        208    to "获取下载清晰度的OnProcessDefinitionListener为空",
        209      to "设置下载结束点异常"           ,
        210    to "请求下载地址响应码异常"       ,
        211   to "被请求的下载文件无效或者本地设置的下载路径无效" ,
        212          to "下载初始化时出现IO异常"                                            ,
        213        to "下载初始化时出现JSONException"                                     ,
        214 to "下载初始化时出现NullPointerException"                              ,
        215          to "下载初始化时出现未知异常"                                          ,
        216            to "恢复下载时出现IO异常"                                              ,
        217          to "恢复下载时出现JSONException"                                       ,
        218   to "恢复下载时出现NullPointerException"                                ,
        219            to "恢复下载时出现未知异常"                                            ,
        220          to "获取下载清晰度时出现JSONException"                                 ,
        221          to "下载设置的文件名为空"                                              ,
        301            to "初始化上传信息失败"                                                ,
        302           to "上传spark请求失败"                                                 ,
        303              to "上传时检查是否为续传时异常"                                        ,
        304           to "检查上传时转化结果类型异常"                                        ,
        305          to "检查上传时返回结果为空值"                                          ,
        306            to "检查上传结果时失败"                                                ,
        307              to "检查不到上传结果异常"                                              ,
        308          to "上传请求异常，请检查网络连接"                                      ,
        309              to "恢复上传时失败"                                                    ,
        310             to "恢复上传时出现未知错误"                                            ,
        311               to "上传请求参数无效"                                                  ,
        312             to "上述时请求Spark时出现IOException"                                  ,
        313                  to "上传文件时出现IOException"                                         ,
        314           to "上传结束当前线程时出现InterruptedException"                        ,
        315             to "上述时请求Spark时出现XmlPullParserException"                       ,
        316         to "水印文字颜色错误"                                                  ,
        317          to "水印文字内容错误"                                                  ,
        401                  to "片头广告请求失败"                                                  ,
        402                  to "片头广告Json解析失败"                                              ,
        403          to "暂停广告请求失败"                                                  ,
        404          to "暂停广告Json解析失败"                                              ,
        405                  to "片头广告数据不存在"                                                ,
        406           to "片头广告数据错误"                                                  ,
        407          to "暂停广告数据不存在"                                                ,
        408   to "暂停广告数据错误"                                                  ,
        501             to "文件不存在"                                                        ,
        502            to "不是一个pcm文件"                                                   ,
        503                   to "DRM加密版本错误"                                                   ,
        504           to "源文件不存在"                                                      ,
        505             to "加载数据失败"

    )

    // IjkPlayer info and error codes
    private val statusMessages: HashMap<Int, String> = hashMapOf(
        1 to "未知信息",
        2 to "播放下一条",
        3 to "视频开始整备中，准备渲染",
        700 to "视频日志跟踪",
        701 to "开始缓冲中 开始缓冲",
        702 to "缓冲结束",
        703 to "网络带宽，网速方面",
        801 to "不可设置播放位置，直播方面",
        901 to "不支持字幕",
        902 to "字幕超时",
        -10000 to "数据连接中断，一般是视频源有问题或者数据格式不支持，比如音频不是AAC之类的",
        10001 to "视频方向改变，视频选择信息",
        10002 to "音频开始整备中",
        100 to "服务挂掉，视频中断，一般是视频源异常或者不支持的视频类型",
        200 to "数据错误没有有效的回收",
        -1004 to "IO 错误",
        -1007 to "比特流不符合相关的编码标准和文件规范",
        -1010 to "数据不支持",
        -110 to "数据超时"
    )

    /**
     * A found entry keeps the code in front, so 702 gives "702:缓冲结束". A missing one, such as 5,
     * gives "IjkPlayer:5". Negative keys like -1004 are matched as ordinary Int keys, so a
     * negative status needs no special handling.
     */
    fun describeStatus(status: Int): String = statusMessages[status]?.let { "$status:$it" } ?: "IjkPlayer:$status"

    /**
     * Unlike describeStatus, a known code returns only the table text without the number, so 104
     * gives "授权验证失败". An unknown code returns the enum name followed by the value in parentheses.
     */
    fun describeException(e: HuodeException?): String {
        // The name is read only for the fallback text on the last line, never for the lookup
        // itself.
        var name = e?.errorCode?.name ?: "未知"
        // A null exception and an exception whose errorCode is null both end up as name "未知" with
        // value -1. Since -1 is not a key in the table, the result in both cases is "未知(-1)".
        var value = if (e != null && e.errorCode != null) e.errorCode.Value() else -1
        return errorMessages[value]?.toString() ?: "$name($value)"
    }
}
