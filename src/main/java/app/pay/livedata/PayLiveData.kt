package app.pay.livedata

/** Posted after any payment or order cancel, so order lists reload. */
object PayLiveData {
    private val changed = ObservableValue<Any>()

    fun get() = changed

    fun notifyChanged() {
        changed.postValue(Unit)
    }
}
