package app.classwork.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 作业汇总bean
 *
 */
class ClassRecord : Serializable {
    /**
     * 作业任务基本信息（标题/场景/布置时间）
     */
    @SerializedName("wechatClassTask")
    var wechatClassTask = WechatClassTask()
    /**
     * 作业状态汇总
     */
    @SerializedName("classTaskTimeList")
    var classTaskTimeList: ArrayList<ClassTaskTime> = ArrayList<ClassTaskTime>()
        get() = if (field.isNullOrEmpty()) ArrayList() else field
    //老师已查看
    @SerializedName("classAnswerList")
    var classAnswerList: ArrayList<AnswerDetail> = ArrayList<AnswerDetail>()
        get() = if (field.isNullOrEmpty()) ArrayList() else field
    //老师未查看
    @SerializedName("classClockList")
    var classClockList: ArrayList<AnswerDetail> = ArrayList<AnswerDetail>()
        get() = if (field.isNullOrEmpty()) ArrayList() else field


}
