/*
 * Gives empty bodies for the visitCell, visitPath and visitObject callbacks, so a subclass
 * overrides only the ones it needs.
 */
package ru.ralladex.client.core.model.location;

import ru.ralladex.client.core.model.objects.GameObject;

/**
 * Адаптер визитёра игрового поля
 */
public class LocationVisitorAdapter implements ILocationVisitor {

    @Override
    public void visitCell(LocationCell cell) {
    }

    @Override
    public void visitPath(final LocationCell[] cells) {
    }

    @Override
    public void visitObject(GameObject object) {
    }

}
