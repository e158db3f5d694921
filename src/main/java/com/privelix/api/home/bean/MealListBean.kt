package com.privelix.api.home.bean

/** A course package row of the college course list. */
class MealListBean {
    var id: Int = 0
    var img: String = ""
    var name: String = ""
    var describe: String = ""
    var price: String = ""
    var buyNum: Int = 0
}
