/*
 * Stand-in for the phone's messaging API (javax.wireless.messaging), which the emulator does not
 * supply in a usable form: only what GameScreen.sendSms uses. No SMS transport stands behind it,
 * so Connector.open("sms://...") finds no connection and throws.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
