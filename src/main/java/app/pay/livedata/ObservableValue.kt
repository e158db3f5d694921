/*
 * Wraps a MutableLiveData so each observer gets only values set after it registered, not the one
 * already held. Every set or post stamps the value with the next counter id. Each wrapper passes
 * on only ids above the highest it has seen, and observerMap ties caller observers to their
 * wrappers so they can be removed.
 */
package app.pay.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

class ObservableValue<T>(value: T? = null) {

    private val version = AtomicInteger(0)
    /**
     * The initial value carries id -1, below the counter's starting 0, so it reaches only the
     * value getter, never an observer.
     */
    private val liveData = MutableLiveData<Event<T>>(if (value != null) Event(-1, value) else null)
    private val observerMap = HashMap<Observer<T>, Observer<Event<T>>>()

    // Only delivers events newer than the version current at registration time
    private fun wrapObserver(observer: Observer<T>): Observer<Event<T>> {
        // If the counter is 3 at registration, ids from 4 on pass. Delivering 4 raises the bar, so
        // when LiveData redelivers 4 on reactivation it is skipped.
        val lastVersion = Ref.IntRef().apply { element = version.get() }
        return Observer<Event<T>> { event ->
            if (event != null && event.id > lastVersion.element) {
                lastVersion.element = event.id
                event.content?.let { observer.onChanged(it) }
            }
        }.also {
            observerMap[observer] = it
        }
    }

    val value: T
        get() = liveData.value!!.content

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        val wrapper = wrapObserver(observer)
        liveData.observe(owner, wrapper)
        // The identity check stops this hook from dropping the map entry when a later registration
        // of the same observer has already replaced it.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && observerMap[observer] === wrapper) observerMap.remove(observer)
        })
    }

    fun observeWithCallback(owner: LifecycleOwner, callback: (T) -> Unit) {
        observe(owner, Observer {
            callback.invoke(it)
        })
    }

    fun observeForever(observer: Observer<T>) {
        liveData.observeForever(wrapObserver(observer))
    }

    fun observeForeverWithCallback(callback: (T) -> Unit) {
        observeForever(Observer {
            callback.invoke(it)
        })
    }

    fun setValue(value: T) {
        liveData.value = Event(version.incrementAndGet(), value)
    }

    fun removeObserver(observer: Observer<T>) {
        observerMap.remove(observer)?.let {
            liveData.removeObserver(it)
        }
    }

    fun post(value: T) {
        postValue(value)
    }

    fun postValue(value: T) {
        liveData.postValue(Event(version.incrementAndGet(), value))
    }

    class Event<T>(val id: Int, val content: T)
}
