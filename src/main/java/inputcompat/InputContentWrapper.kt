/*
 * Holds a ContentInfoImpl so that it can be passed to commitContentInternal.
 */
package inputcompat

import inputcontent.ContentInfoImpl

class InputContentWrapper(val impl: ContentInfoImpl)
