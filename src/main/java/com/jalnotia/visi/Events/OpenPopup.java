/*
 * Empty sticky EventBus event that MainActivity subscribes to after a purchase.
 */
package com.jalnotia.visi.Events;

public class OpenPopup {
}
