/*
 * Holds the mining state of its object: a flag plus the hero, resource sign id, order bytes and
 * sprite given when mining starts. Stopping clears only the flag; the other values stay until the
 * next start.
 */
package ru.ralladex.client.core.model.objects.behaviour.impl;

import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.behaviour.IMining;
import ru.ralladex.client.core.ui.paint.BaseSprite;

public class Mining implements IMining {

    private GameObject object;
    private boolean bMining;
    private int heroId;
    private int resourceSignId;
    private byte[] resourceOrder;
    private BaseSprite resourceSprite;

    @Override
    public void setGameObject(GameObject object) {
        this.object = object;
    }

    @Override
    public boolean isMining() {
        return bMining;
    }

    /**
     * When not mining, whether stopped or never started, this overwrites heroId with -1 and
     * returns it, so a stopped object reports no hero.
     */
    @Override
    public int getMiningHero() {
        if (!isMining()) {
            heroId = -1;
        }
        return heroId;
    }

    /**
     * The order array is kept by reference, not copied, so later changes by the caller show
     * through getResourceOrder.
     */
    @Override
    public void startMining(int heroId, int resourceSignId, byte[] resourceOrder) {
        this.bMining = true;
        this.heroId = heroId;
        this.resourceSignId = resourceSignId;
        this.resourceOrder = resourceOrder;
    }

    @Override
    public void stopMining() {
        bMining = false;
    }

    @Override
    public int getResourceSignId() {
        return resourceSignId;
    }

    @Override
    public byte[] getResourceOrder() {
        return resourceOrder;
    }

    @Override
    public void setResourceSprite(BaseSprite sprite) {
        this.resourceSprite = sprite;
    }

    /**
     * The cast is unchecked: the caller picks T, and a sprite of another type fails with
     * ClassCastException where the result is assigned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BaseSprite> T getResourceSprite() {
        return (T) resourceSprite;
    }
}
