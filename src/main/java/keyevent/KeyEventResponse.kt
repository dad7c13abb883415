/*
 * Holds the KeyEventCallback that a key-event reply is reported to.
 */
package keyevent

import common.KeyEventCallback

class KeyEventResponse(val callback: KeyEventCallback)
