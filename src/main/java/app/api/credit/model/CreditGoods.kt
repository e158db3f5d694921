/*
 * Declares an empty CreditGoods class with no fields or methods.
 */
package app.api.credit.model

class CreditGoods
