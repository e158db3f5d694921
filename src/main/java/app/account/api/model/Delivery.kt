package app.account.api.model

class Delivery
