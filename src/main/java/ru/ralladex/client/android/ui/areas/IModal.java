/*
 * Declares no methods; a type implements it only as a tag.
 */
package ru.ralladex.client.android.ui.areas;

public interface IModal
{
}
