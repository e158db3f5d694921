package com.app.pay

/**
 * Sealed, so its subtypes are fixed at compile time and each needs a branch in PayDispatcher.
 */
sealed class PayInfo
