/*
 * Declares an empty class with no fields or methods.
 */
package com.calvevo.etmrts.receiver;

public class SocketMessageReceiver {
}
