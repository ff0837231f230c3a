/*
 * Empty EventBus event whose type alone carries the message.
 */
package com.jalnotia.visi.Events;

public class CloseAll {
}
