/*
 * Plain EditText subclass with no added behaviour, used as the view that receives content.
 */
package widgets

import android.content.Context
import android.widget.EditText

class ContentEditText(context: Context) : EditText(context)
