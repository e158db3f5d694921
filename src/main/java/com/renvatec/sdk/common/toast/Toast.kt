/*
 * Shows text as a short toast through the shared extension.
 */
package com.renvatec.sdk.common.toast

import android.content.Context
import app.toast.showShortToast

fun showToast(context: Context, text: CharSequence?) = context.showShortToast(text)
