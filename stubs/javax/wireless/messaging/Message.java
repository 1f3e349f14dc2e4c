/*
 * Stand-in for the phone's messaging API (javax.wireless.messaging), which the emulator does not
 * supply in a usable form: only what GameScreen.sendSms uses. No SMS transport stands behind it.
 */
package javax.wireless.messaging;

public interface Message
{
}
