/*
 * Wraps a MutableLiveData so that each value carries a number from a shared counter, and each
 * observer gets only values sent after it registered. The setters and postValue raise the counter.
 * observe records the counter and wraps the caller's Observer in a filter. A map from caller
 * observers to their wrappers lets removeObserver detach the right one.
 */
package app.bus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 一次性事件 LiveEvent
 *
 * 值用 Versioned 包装，每次 post/set 后 id+1，
 * 观察者只接收注册之后发送的事件。
 */
class LiveEvent<T> {

    private val id = AtomicInteger(0)

    private val liveData = MutableLiveData<Versioned<T>>()
    private val map = HashMap<Observer<T>, Observer<Versioned<T>>>()

    /**
     * 当前值。
     * 读取：事件类的消息应该是一次性的，一般不需要主动获取，但是也提供了。
     * 设置：设置当前值并通知回调。
     */
    var value: T
        get() = liveData.value!!.content
        set(value) {
            liveData.value = Versioned(id.incrementAndGet(), value)
        }

    /**
     * 在主线程中设置当前值并通知回调，如果调用此方法后立马读取 value，则无法获取期望值。
     */
    fun postValue(value: T) {
        // The id is taken at once, but the value reaches the LiveData later on the main thread. As
        // with LiveData, several posts made before that dispatch deliver only the last one.
        liveData.postValue(Versioned(id.incrementAndGet(), value))
    }

    /**
     * 与 value 的 setter 相同。
     */
    fun setValueCopy(value: T) {
        liveData.value = Versioned(id.incrementAndGet(), value)
    }

    /**
     * 注册观察者，只接收注册之后发送的事件。
     */
    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        // Example: if the counter is at 3, the stored value (id 3) that is replayed on start is
        // skipped, and the next set, id 4, is delivered.
        var lastId = id.get()
        val wrapper = Observer<Versioned<T>> { event ->
            if (event != null && event.id > lastId) {
                lastId = event.id
                event.content?.let { observer.onChanged(it) }
            }
        }
        liveData.observe(owner, wrapper)
        map += (observer to wrapper)
        // On destroy the entry is removed only if it still maps to this wrapper, so a later
        // registration of the same observer keeps its entry.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && map[observer] === wrapper) map.remove(observer)
        })
    }

    /**
     * 以 lambda 作为回调进行观察。
     */
    fun observeWith(owner: LifecycleOwner, callback: (T) -> Unit) {
        observe(owner, Observer<T> { callback(it) })
    }

    /**
     * 取消观察，同 LiveData.removeObserver。
     */
    fun removeObserver(observer: Observer<T>) {
        map.remove(observer)?.let { liveData.removeObserver(it) }
    }

    private class Versioned<T>(val id: Int, val content: T)

}
