/*
 * Small view helpers. The visibility setters map to GONE, INVISIBLE and VISIBLE, and the image
 * loaders hand a URL or resource to Glide and skip a null ImageView. inflateView inflates a layout
 * against a parent without attaching it by default. The plain-call functions at the end forward to
 * these extensions, so both call styles reach the same code.
 */
package com.en.botsdk.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide

fun View.hideView() {
    this.visibility = View.GONE
}

fun View.invisibleView() {
    this.visibility = View.INVISIBLE
}

fun View.showView() {
    this.visibility = View.VISIBLE
}

fun String?.nullToEmpty() = if(this == null) "" else this

fun ImageView?.loadImageUrl(url: String?) {
    this?.let {
        Glide.with(it.context)
            .load(url)
            .into(it)
    }
}

fun ImageView?.loadImageResource(res: Int?) {
    this?.let {
        Glide.with(it.context)
            .load(res)
            .into(it)
    }
}

fun ViewGroup.inflateView(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(this.context)
        .inflate(layoutRes, this, attachToRoot)
}

// Plain-call forms of the extensions above, for callers that pass the view as an argument.
@JvmName("hideViewOf") fun hideView(view: View) = view.hideView()
/**
 * Each JvmName is needed because an extension and a plain function taking the same argument
 * compile to identical JVM signatures.
 */
@JvmName("invisibleViewOf") fun invisibleView(view: View) = view.invisibleView()
@JvmName("showViewOf") fun showView(view: View) = view.showView()
@JvmName("nullToEmptyOf") fun nullToEmpty(s: String?) = s.nullToEmpty()
@JvmName("loadImageUrlOf") fun loadImageUrl(view: ImageView?, url: String?) = view.loadImageUrl(url)
@JvmName("loadImageResourceOf") fun loadImageResource(view: ImageView?, res: Int?) = view.loadImageResource(res)
@JvmName("inflateViewOf") fun inflateView(parent: ViewGroup, @LayoutRes layoutRes: Int, attachToRoot: Boolean = false) =
    parent.inflateView(layoutRes, attachToRoot)
