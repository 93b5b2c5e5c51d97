/*
 * Flying movement that behaves exactly as Walking, overriding nothing.
 */
package ru.ralladex.client.core.model.objects.behaviour.impl;

public class Flying extends Walking {
}
