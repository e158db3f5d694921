/*
 * Holds a no-op comment callback that is used as the default click handler.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import com.renvatec.sdk.circle.fragment.api.theme.bean.CommentsListBean

val DefaultCommentCallback: (CommentsListBean) -> Unit = { _, -> }
