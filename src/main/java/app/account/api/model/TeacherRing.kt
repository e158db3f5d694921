package app.account.api.model

class TeacherRing
