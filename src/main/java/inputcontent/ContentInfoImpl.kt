/*
 * Thin wrapper over the platform InputContentInfo: every member forwards to it, and unwrap()
 * returns the wrapped object itself.
 */
package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class ContentInfoImpl(private val info: InputContentInfo) {
    val description: ClipDescription get() = info.description

    fun requestPermission() = info.requestPermission()

    fun unwrap(): InputContentInfo = info

    fun contentUri(): Uri = info.contentUri

    fun linkUri(): Uri? = info.linkUri
}
