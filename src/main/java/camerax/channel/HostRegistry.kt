/*
 * Empty class with no members, passed together with a HostBinding to ChannelCallbackHandler.
 */
package camerax.channel

class HostRegistry
