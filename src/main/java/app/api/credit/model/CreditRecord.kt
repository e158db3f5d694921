package app.api.credit.model

class CreditRecord
