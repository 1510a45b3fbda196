/*
 * Gives each JSON-driven view its own Lifecycle, set to RESUMED when the view attaches to a window
 * and DESTROYED when it detaches, regardless of the forwarded onPause and onResume calls.
 * Subclasses implement the JSON setters and the hooks, and requireActivity finds the hosting
 * Activity.
 */
package com.torrerix.component.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/** Base of the JSON-driven views: the page hands each its JSON and forwards its lifecycle. */
abstract class JsonBaseView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), LifecycleOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    abstract fun onCreate()

    abstract fun setViewJson(viewJson: String)

    abstract fun setDataJson(dataJson: String)

    abstract fun setDataListJson(dataListJson: String)

    abstract fun onPause()

    abstract fun onResume()

    abstract fun onDestroy()

    fun requireActivity(): Activity {
        var current = context
        // Unwraps the context chain, because a view's context may wrap the Activity, for example
        // in a theme wrapper. It throws once the chain ends without an Activity.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        throw IllegalStateException("view is not hosted by an Activity")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onDetachedFromWindow() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        super.onDetachedFromWindow()
    }
}
