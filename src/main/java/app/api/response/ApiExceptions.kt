/*
 * Makes DataException another name for app.common.api.CallbackException.
 */
package app.api.response

typealias DataException = app.common.api.CallbackException
