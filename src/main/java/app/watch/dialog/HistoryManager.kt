/*
 * Shares the history edit state through one EventBus: startEditing posts true and stopEditing
 * posts false. Both observe methods register the listener on that same bus with the given owner.
 */
package app.watch.dialog

import androidx.lifecycle.LifecycleOwner
import app.livedata2.EventBus

/**
 * 观看历史的编辑状态：编辑按钮开始/结束编辑，各页随之显示或隐藏编辑栏。
 */
object HistoryManager {

    private val editing = EventBus<Boolean>()

    fun getInstance() = this

    fun startEditing() = editing.postEvent(true)

    fun stopEditing() = editing.postEvent(false)

    fun addEditListener(owner: LifecycleOwner, listener: (Boolean) -> Unit) = editing.observe(owner) { listener(it) }

    fun observeEditorVisible(owner: LifecycleOwner, listener: (Boolean) -> Unit) = editing.observe(owner) { listener(it) }
}
