/*
 * Delivers a ContentPayload to a view. A platform payload goes through View.performReceiveContent;
 * otherwise each clip item is pasted as text into a TextView's editable at the selection.
 */
package viewcompat

import android.view.View
import android.widget.TextView

object ViewContent {
    /** Returns what the view did not consume, or null when it consumed all of it. */
    fun performReceiveContent(view: View, payload: ContentPayload): ContentPayload? {
        val platform = payload.platform
        if (platform != null) {
            return view.performReceiveContent(platform)?.let { ContentPayload(it) }
        }
        val editable = (view as? TextView)?.editableText ?: return payload
        val clip = payload.clip ?: return null
        for (i in 0 until clip.itemCount) {
            // The selection is read again on each pass; if there is no selection, -1 is clamped to
            // 0. Example: "photo: " with the cursor at 7 and "cat" inserted gives "photo: cat".
            val start = minOf(view.selectionStart, view.selectionEnd).coerceAtLeast(0)
            val end = maxOf(view.selectionStart, view.selectionEnd).coerceAtLeast(0)
            editable.replace(start, end, clip.getItemAt(i).coerceToText(view.context))
        }
        return null
    }
}
