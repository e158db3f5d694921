/*
 * Wraps each event with an id from a shared counter, so a MutableLiveData can hold its latest
 * value while each observer only gets events sent after it registered. Registering records the
 * current counter for that observer. setEvent and postEvent then raise the counter and store the
 * new pair. A map from each caller observer to its wrapper lets removeObserver find the
 * LiveData-side observer.
 */
package app.livedata2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicInteger

/**
 *
 * EventBus 是基于LiveData、可以在任意2个对象之间进行通信的事件容器
 * 观察者只会收到它注册之后发送的事件
 *
 */

class EventBus<T>(value: T? = null) {

    private class VersionedValue<T>(
            val id: Int,
            val content: T,
    )

    private val version = AtomicInteger(0)

    //如果value不为null,则以id -1作为初始值
    private val liveData: MutableLiveData<VersionedValue<T>> =
            MutableLiveData(value?.let { VersionedValue<T>(-1, it) })


    private val map = hashMapOf<Observer<T>, Observer<VersionedValue<T>>>()
    /**
     * The current value; assigning it sends a new event.
     */
    var value: T
        get() = liveData.value!!.content
        set(value) {
            setEvent(value)
        }

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        val wrapper = wrapObserver(observer)
        liveData.observe(owner, wrapper)
        // Drops the map entry on destroy, unless the same observer was registered again and now
        // maps to a newer wrapper.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && map[observer] === wrapper) {
                map.remove(observer)
            }
        })
    }

    //只分发id大于注册时版本号的事件，content为null时不回调
    private fun wrapObserver(observer: Observer<T>): Observer<VersionedValue<T>> {
        // Example: if two events were sent before, the counter is 2, so only ids 3 and up reach
        // this observer, and the initial -1 value never does.
        var lastVersion = version.get()
        val wrapper = Observer<VersionedValue<T>> { versionedValue ->
            versionedValue?.let { it ->
                if (it.id > lastVersion) {
                    lastVersion = it.id
                    it.content?.let {
                        observer.onChanged(it)
                    }
                }
            }
        }
        map[observer] = wrapper
        return wrapper
    }

    fun observe(owner: LifecycleOwner, callback: (T) -> Unit) {
        // A fresh Observer wraps the lambda, so this registration cannot later be passed to
        // removeObserver.
        observe(owner, Observer<T> { callback(it) })
    }

    fun observeForever(observer: Observer<T>) {
        liveData.observeForever(wrapObserver(observer))
    }

    fun observeForever(callback: (T) -> Unit) {
        observeForever(Observer<T> { callback(it) })
    }

    fun setEvent(value: T) {
        liveData.value = VersionedValue(version.incrementAndGet(), value)
    }

    fun removeObserver(observer: Observer<T>) {
        map.remove(observer)?.let {
            liveData.removeObserver(it)
        }
    }

    fun postEvent(value: T) {
        // The id is taken at call time, before LiveData hands the value to the main thread.
        liveData.postValue(VersionedValue(version.incrementAndGet(), value))
    }
}
