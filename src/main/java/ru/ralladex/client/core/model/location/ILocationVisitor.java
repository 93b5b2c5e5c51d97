/*
 * Callback that a location hands its cells one at a time, a path as an array of cells, or a game
 * object.
 */
package ru.ralladex.client.core.model.location;

import ru.ralladex.client.core.model.objects.GameObject;

public interface ILocationVisitor {
	public void visitObject(GameObject obj);
	public void visitPath(LocationCell[] cells);
	public void visitCell(LocationCell cell);
}
