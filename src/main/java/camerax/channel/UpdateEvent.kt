/*
 * Empty event class with no members, handed to UpdateReceiver.handleUpdate.
 */
package camerax.channel

class UpdateEvent
