/*
 * Tests commitContentInternal on a handler that wraps a ContentEditText. IME content becomes a
 * payload for the view's receive-content listener, with the input-method source, the link, the
 * extras and, under flag 1, the InputContentInfo in a copied bundle. With the SDK level forced
 * below 31, the content is pasted as text instead.
 */
package camerax.channel

import android.content.ClipDescription
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.ContentInfo
import android.view.inputmethod.InputContentInfo
import inputcompat.InputContentWrapper
import inputcontent.ContentInfoImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.util.ReflectionHelpers
import widgets.ContentEditText
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContentJobTest {
    private val view = ContentEditText(RuntimeEnvironment.getApplication())
    private val uri = Uri.parse("content://images/1")
    private val link = Uri.parse("https://example.org/1")
    private val info = InputContentInfo(uri, ClipDescription("image", arrayOf("image/png")), link)
    private val handler = ChannelCallbackHandler(0, view)

    /**
     * Commits the same InputContentInfo each time with the given flags and caller bundle. The
     * result says whether the view took the content.
     */
    private fun commit(flags: Int, bundle: Bundle?) = handler.commitContentInternal(InputContentWrapper(ContentInfoImpl(info)), flags, bundle)

    @Test
    fun imeContentReachesTheAppListener() {
        val received = ArrayList<ContentInfo>()
        // Returning null from the listener means it consumed everything.
        view.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received.add(payload); null }
        val bundle = Bundle().apply { putString("key", "value") }
        // With flag 1 and a caller bundle, the listener should see the URI as the first clip item,
        // the input-method source, the link and the caller's extra.
        assertTrue(commit(1, bundle))
        val payload = received.single()
        assertEquals(uri, payload.clip.getItemAt(0).uri)
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.source)
        assertEquals(link, payload.linkUri)
        assertEquals("value", payload.extras!!.getString("key"))
        // The InputContentInfo travels under the extra key in a new bundle, and the caller's own
        // bundle never gets that key.
        assertSame(info, payload.extras!!.getParcelable<InputContentInfo>("androidx.core.view.extra.INPUT_CONTENT_INFO"))
        assertFalse(bundle.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"))
    }

    @Test
    fun withoutFlagTheCallerBundleGoesOnAndTheTextViewDeclines() {
        val bundle = Bundle()
        var extras: Bundle? = null
        // The listener hands the payload back unconsumed, and the test expects the view's default
        // handling to decline it.
        view.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> extras = payload.extras; payload }
        assertFalse(commit(0, bundle))
        // With flag 0, the caller's bundle itself is passed on as the extras, not a copy.
        assertSame(bundle, extras)
    }

    @Test
    fun belowApi31TheTextViewTakesTheText() {
        // Serves the content URI as text, which the TextView then takes.
        val file = File.createTempFile("image", ".txt").apply { writeText("cat") }
        ShadowContentResolver.registerProviderInternal("images", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            // coerceToText asks for a text stream, so getType reports text/plain and openFile
            // serves the temp file.
            override fun getType(u: Uri) = "text/plain"
            override fun insert(u: Uri, v: ContentValues?): Uri? = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
            override fun openFile(u: Uri, mode: String) = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }.apply { attachInfo(view.context, ProviderInfo().apply { authority = "images" }) })
        val sdk = Build.VERSION.SDK_INT
        // Forcing SDK_INT to 30 takes commit down the path used below 31. The finally block
        // restores the level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            view.setText("photo: ")
            // The cursor sits at 7, the end of "photo: ", so "cat" lands there.
            view.setSelection(7)
            assertTrue(commit(1, null))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals("photo: cat", view.text.toString())
    }
}
