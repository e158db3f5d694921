package app.account.api.model

class MyCenter
