/*
 * Empty class; the tests show verifyNonNull accepting it where a String fails.
 */
package camerax.channel

class HostEntry
