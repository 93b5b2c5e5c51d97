/*
 * A mutable integer rectangle with public fields and half-open hit tests: x and y lie inside,
 * getRight and getBottom lie outside. equals and hashCode use all four fields, so changing a
 * rectangle held in a hash set changes its hash.
 */
package ru.ralladex.client.core.utils;

/**
 * A mutable integer rectangle with value equality. getRight and getBottom are exclusive ends.
 */
public class Rectangle
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle()
	{
	}

	public Rectangle(int width, int height)
	{
		this(0, 0, width, height);
	}

	public Rectangle(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle(Rectangle src)
	{
		set(src);
	}

	public void set(Rectangle r)
	{
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	public int getRight()
	{
		return x + width;
	}

	public int getBottom()
	{
		return y + height;
	}

	/**
	 * A zero or negative size is empty; contains(px, py) is then false for every point, since px <
	 * x + 0 cannot hold when px >= x.
	 */
	public boolean isEmpty()
	{
		return width <= 0 || height <= 0;
	}

	public boolean contains(int px, int py)
	{
		return px >= x && py >= y && px < getRight() && py < getBottom();
	}

	/**
	 * Emptiness is not checked: a zero-sized r whose corner lies inside counts as contained.
	 */
	public boolean contains(Rectangle r)
	{
		return r.x >= x && r.y >= y && r.getRight() <= getRight() && r.getBottom() <= getBottom();
	}

	public boolean intersects(Rectangle r)
	{
		// Example: [0,0 10x10] and [10,0 5x5] share the edge x=10 but do not intersect, because 10
		// < 10 fails.
		return r.x < getRight() && x < r.getRight() && r.y < getBottom() && y < r.getBottom();
	}

	public Point toPoint()
	{
		return new Point(x, y);
	}

	public Point sizeToPoint()
	{
		return new Point(width, height);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Rectangle))
		{
			return false;
		}
		Rectangle r = (Rectangle) obj;
		return x == r.x && y == r.y && width == r.width && height == r.height;
	}

	@Override
	public int hashCode()
	{
		return ((31 * x + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString()
	{
		return "[" + x + "," + y + " " + width + "x" + height + "]";
	}
}
