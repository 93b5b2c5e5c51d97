/*
 * Lists image transformations: quarter-turn rotations, each with or without mirroring.
 */
package ru.ralladex.client.core.ui.paint;

/**
 * Image transformation list
 */
public enum Transform 
{
	NONE,
	ROTATE90,
	ROTATE180,
	ROTATE270,
	MIRROR,
	MIRROR_ROTATE90,
	MIRROR_ROTATE180,
	MIRROR_ROTATE270
}
