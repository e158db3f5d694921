/*
 * No-op default share action, used until a host assigns its own.
 */
package com.privelix.ui.main.mine.view

internal val DefaultShareAction: () -> Unit = {}
