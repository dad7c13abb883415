package viewcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

/** The platform ContentInfo from API 31 on, else the legacy builder's parts. */
class ContentPayload(
    val platform: ContentInfo?,
    val clip: ClipData? = null,
    val source: Int = 0,
    val linkUri: Uri? = null,
    val extras: Bundle? = null,
)
