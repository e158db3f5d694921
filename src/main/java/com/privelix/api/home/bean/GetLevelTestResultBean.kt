package com.privelix.api.home.bean

import java.io.Serializable

/** A submitted level test's report: level, per-ability scores and the points to work on. */
class GetLevelTestResultBean : Serializable {
    var score = 0
    var level = ""
    var studentName = ""
    var testTime = ""
    var content = ""
    var abilityList = arrayListOf<Ability>()
    var pointList = arrayListOf<Point>()

    class Ability : Serializable {
        var name = ""
        var score = 0
    }

    class Point : Serializable {
        var points = ""
        var choose = 0
    }

    class LevelTextDate : Serializable {
        var content = ""
        var choose = 0
    }
}
