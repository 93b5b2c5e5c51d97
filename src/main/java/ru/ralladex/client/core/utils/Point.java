package ru.ralladex.client.core.utils;

/**
 * A mutable integer point with value equality, so it can be a map key.
 */
public class Point
{
	public int x;
	public int y;

	public Point()
	{
	}

	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public Point(Point src)
	{
		this(src.x, src.y);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Point))
		{
			return false;
		}
		Point pt = (Point) obj;
		return x == pt.x && y == pt.y;
	}

	@Override
	public int hashCode()
	{
		return 31 * x + y;
	}

	@Override
	public String toString()
	{
		return "(" + x + "," + y + ")";
	}
}
