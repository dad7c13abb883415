/*
 * Implements ContentBuilder over android.view.ContentInfo.Builder, passing each setter straight to
 * the platform builder. build() wraps the result in a ContentPayload with only the platform field
 * set, which sends ViewContent down its platform path.
 */
package camerax.channel

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import viewcompat.ContentBuilder
import viewcompat.ContentPayload

/** API 31 on: builds the platform ContentInfo. */
class PlatformContentBuilder(clip: ClipData, source: Int) : ContentBuilder {
    private val builder = ContentInfo.Builder(clip, source)

    override fun setLinkUri(linkUri: Uri?) {
        builder.setLinkUri(linkUri)
    }

    override fun setExtras(extras: Bundle?) {
        builder.setExtras(extras)
    }

    override fun build() = ContentPayload(builder.build())
}
