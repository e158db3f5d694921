/*
 * Declares an empty CreditExchangeInfo class with no fields or methods.
 */
package app.api.credit.model

class CreditExchangeInfo
