/*
 * Declares an empty NotifyCount class with no fields or methods.
 */
package app.api.credit.model

class NotifyCount
