/*
 * Base contract for behaviours, each attached to an owning game object.
 */
package ru.ralladex.client.core.model.objects.behaviour;

import ru.ralladex.client.core.model.objects.GameObject;

public interface IBehaviour {

    void setGameObject(GameObject object);

}
