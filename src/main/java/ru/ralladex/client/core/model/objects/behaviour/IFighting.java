/*
 * Behaviour tracking whether its object is in combat, with start and stop calls.
 */
package ru.ralladex.client.core.model.objects.behaviour;

public interface IFighting extends IBehaviour {

    boolean isFighting();

    void startFighting();

    void stopFighting();

}
