// Stand-in for the Play Services sign-in activity, which is not rebuilt here: it holds only the
// static A that the credentials result callback reads.
package androidx.credentials.playservices

import android.app.Activity

class HiddenActivity : Activity() {
    companion object {
        @JvmField
        var A: Any? = null
    }
}
