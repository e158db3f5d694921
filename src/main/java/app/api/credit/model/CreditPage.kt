/*
 * Declares an empty CreditPage class with no fields or methods.
 */
package app.api.credit.model

class CreditPage
