package app.api.response

typealias DataException = app.common.api.CallbackException
typealias PlayerManager = app.common.api.ReLoginException
typealias RoomServer = app.common.api.ApiException
