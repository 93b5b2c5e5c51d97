/*
 * Keeps a combat flag for its object; entering combat also drops any queued movement way, so the
 * object stops walking once its current step ends.
 */
package ru.ralladex.client.core.model.objects.behaviour.impl;

import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.behaviour.IFighting;
import ru.ralladex.client.core.model.objects.behaviour.IMovement;

public class Fighting implements IFighting {

    private GameObject object;
    private boolean isFighting = false;

    @Override
    public void setGameObject(GameObject object) {
        this.object = object;
    }

    /**
     * Needs setGameObject first; in Walking, cancel clears only the queued way, so a step already
     * running still finishes.
     */
    @Override
    public void startFighting() {
        isFighting = true;
        IMovement m = object.getBehaviour(IMovement.class);
        if (m != null) {
            m.cancel();
        }
    }

    @Override
    public boolean isFighting() {
        return isFighting;
    }

    @Override
    public void stopFighting() {
        isFighting = false;
    }
}
