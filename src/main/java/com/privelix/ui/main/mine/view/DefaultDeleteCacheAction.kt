/*
 * No-op default clear-cache action, used until a host assigns its own.
 */
package com.privelix.ui.main.mine.view

internal val DefaultDeleteCacheAction: () -> Unit = {}
