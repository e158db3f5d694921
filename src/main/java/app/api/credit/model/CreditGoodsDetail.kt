package app.api.credit.model

class CreditGoodsDetail
