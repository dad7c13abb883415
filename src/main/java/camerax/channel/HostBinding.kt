/*
 * Empty class with no members, state or behaviour of its own.
 */
package camerax.channel

class HostBinding
