/*
 * A Serializable type that declares no fields.
 */
package com.minonix.app.elnolix.api.account.bean

import java.io.Serializable

class UserInfoBean : Serializable
