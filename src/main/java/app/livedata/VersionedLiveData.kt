/*
 * Wraps a MutableLiveData so that each stored value carries a version number, and observers get
 * only values set after they subscribed, not the latest value replayed on registration. setValue
 * and postLatest raise a shared counter under a lock and store the value with it. Each observer is
 * wrapped in a VersionFilterObserver seeded with the counter at registration, and that wrapper
 * drops anything not newer. A map from the caller's observer to its wrapper lets removeObserver
 * find the wrapper to detach.
 */
package app.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class VersionedLiveData<T>(value: T? = null) {

    private var version = 0

    private val liveData = MutableLiveData<VersionedValue<T>?>(
        if (value != null) {
            // Version -1 is below any counter value a filter can start from, so no observer ever
            // receives the constructor value; it is readable only through getValue.
            VersionedValue(version = -1, content = value)
        } else null
    )

    private val observers = HashMap<Observer<T>, Observer<VersionedValue<T>?>>()

    fun getValue(): T {
        // Throws NullPointerException while nothing is stored, for example when built with null
        // and no value has been set or delivered yet.
        return liveData.value!!.getContent()
    }

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        val wrapper = wrapObserver(observer)
        liveData.observe(owner, wrapper)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && observers[observer] === wrapper) {
                observers.remove(observer)
            }
        })
    }

    private fun wrapObserver(observer: Observer<T>) : Observer<VersionedValue<T>?> {
        // Seeding with the current counter means that after three sets (version 3) this observer
        // ignores version 3 and first sees version 4.
        val wrapper = VersionFilterObserver(observer, version)
        observers[observer] = wrapper
        return wrapper
    }

    fun observe(owner: LifecycleOwner, callback: (T) -> Unit) {
        observe(owner, CallbackObserver(callback))
    }

    fun observeForever(observer: Observer<T>) {
        liveData.observeForever(wrapObserver(observer))
    }

    fun observeForever(callback: (T) -> Unit) {
        observeForever(ForeverCallbackObserver(callback))
    }

    fun setValue(value: T) {
        val next = synchronized(this) { ++version }
        liveData.value = VersionedValue(next, value)
    }

    fun removeObserver(observer: Observer<T>) {
        val wrapped = observers.remove(observer)
        if (wrapped != null) {
            liveData.removeObserver(wrapped)
        }
    }

    fun postValue(value: T) {
        postLatest(value)
    }

    /*
     * The version is incremented when the value is posted,
     * before LiveData delivers it on the main thread.
     */
    fun postLatest(value: T) {
        synchronized(this) {
            // Because the counter grows before delivery, an observer added while this post is
            // pending starts at this version and never sees it.
            liveData.postValue(VersionedValue(++version, value))
        }
    }

    class VersionedValue<T>(private val version: Int, private val content: T) {
        fun getContent() : T {
            return content
        }

        fun getVersion(): Int {
            return version
        }
    }

    /*
     * Passes on only values newer than the last version seen,
     * skipping null content.
     */
    class VersionFilterObserver<T>(
        private val observer: Observer<T>,
        private var lastVersion: Int
    ) : Observer<VersionedValue<T>?> {
        override fun onChanged(event: VersionedValue<T>?) {
            if(event == null || event.getVersion() <= lastVersion) return
            lastVersion = event.getVersion()
            val newData = event.getContent()
            if(newData != null) {
                observer.onChanged(newData)
            }
        }
    }

    class CallbackObserver<T>(private val callback: (T) -> Unit) : Observer<T> {
        override fun onChanged(t: T) {
            callback.invoke(t)
        }
    }

    class ForeverCallbackObserver<T>(private val callback: (T) -> Unit) : Observer<T> {
        override fun onChanged(t: T) {
            callback.invoke(t)
        }
    }

}
