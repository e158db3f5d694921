package com.privelix.api.home.bean

/** A student video or public class row. */
class StuVideoListBean {
    var id: Int = 0
    var frame: String = ""
    var title: String = ""
    var subTitle: String = ""
    var videoUrl: String = ""
    var playNum: String = ""
}

/** One page of the "more" list. */
class StuVideoListPage {
    var list: List<StuVideoListBean> = emptyList()
}
