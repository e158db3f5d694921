package e

import a.b.z0
import android.content.Context

/**
 * A singleton service locator for setting an application-wide default [g].
 */
object a {

    private var imageLoader: g? = null
    private var imageLoaderFactory: h? = null

    /**
     * Enqueue the execution of [request] with the singleton [g].
     */
    @JvmStatic
    inline fun a(request: e.v.i): e.v.e {
        return d(request.k()).c(request)
    }

    /**
     * Execute [request] with the singleton [g].
     *
     * This is a convenience function that calls [g.e].
     */
    @JvmStatic
    suspend inline fun b(request: e.v.i): e.v.j {
        return d(request.k()).e(request)
    }

    /**
     * Get the singleton [g].
     *
     * If it has not been created yet, create it from the factory set with [h], or else from the application
     * context if it is an [h], or else with the default configuration.
     */
    @JvmStatic
    fun d(context: Context): g {
        // Unlocked fast path; only a miss takes the synchronized e, which checks again.
        return imageLoader ?: e(context)
    }

    @Synchronized
    private fun e(context: Context): g {
        // Check again in case imageLoader was just initialized.
        return imageLoader ?: run {
            val imageLoaderFactory = imageLoaderFactory
            // Order: stored factory, then an application context implementing h, then the default
            // configuration.
            imageLoaderFactory?.a()
                ?: (context.applicationContext as? h)?.a()
                ?: g.a.a(context)
        }.also {
            // The factory is dropped once used so it does not build a second loader.
            this.imageLoaderFactory = null
            this.imageLoader = it
        }
    }

    /**
     * Set the singleton [g].
     */
    @JvmStatic
    @Synchronized
    fun g(imageLoader: g) {
        // Dropping the factory stops it from later replacing this loader.
        this.imageLoaderFactory = null
        this.imageLoader = imageLoader
    }

    /**
     * Lazily initialize a [g] for the singleton.
     */
    @JvmStatic
    @Synchronized
    fun h(factory: h) {
        this.imageLoaderFactory = factory
        // Clearing the instance makes the next d call build from this factory.
        this.imageLoader = null
    }

    /**
     * Clear the current singleton [g].
     */
    @z0
    @Synchronized
    fun f() {
        imageLoader = null
        imageLoaderFactory = null
    }
}
