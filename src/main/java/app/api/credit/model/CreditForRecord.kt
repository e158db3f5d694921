package app.api.credit.model

class CreditForRecord
