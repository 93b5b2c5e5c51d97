/*
 * Behaviour recording whether an object is being mined, by which hero, and the resource sign,
 * order bytes and sprite tied to that mining.
 */
package ru.ralladex.client.core.model.objects.behaviour;

import ru.ralladex.client.core.ui.paint.BaseSprite;

public interface IMining extends IBehaviour {

    boolean isMining();

    int getMiningHero();

    void startMining(int heroId, int resourceSignId, byte[] resourceOrder);

    void stopMining();

    int getResourceSignId();

    byte[] getResourceOrder();

    void setResourceSprite(BaseSprite sprite);

    <T extends BaseSprite> T getResourceSprite();

}
