package com.privelix.api.home.bean

/** The level test assessment's state for the user, with the assessed class's record. */
class HomeLevelTestBean {
    var state = 0
    var stateMsg = ""
    var info = Info()

    class Info {
        var tableId = 0
        var companyId = ""
        var username = ""
        var lubotoken = ""
        var serial = ""
        var path = ""
        var recordTitle = ""
        var number = ""
        var startTime = ""
    }
}

class LiveClassBean {
    var roomId = ""
    var userName = ""
    var password = ""
    var role = 0
}
