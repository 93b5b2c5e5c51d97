package ru.ralladex.client.core.model.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;

public class LocationTest
{
    /** A location from rows of passabilities (0 = closed), its cells as 61969 sends them. */
    static Location location(int[]... rows)
    {
        LocationCell.setExtended(false);
        ByteBuffer cells = ByteBuffer.allocate(rows.length * rows[0].length * 9);
        for (int[] row : rows)
        {
            for (int pass : row) cells.putShort((short) 4001).putShort((short) 0).putShort((short) 0).putShort((short) pass).put((byte) 0);
        }
        Location l = new Location(1, "test", rows[0].length, rows.length);
        l.addCells(l.getLocationRect(), new Response(cells.array()), null);
        l.setInitialized();
        return l;
    }

    /** Walks the path from (x, y): every step goes to a neighbouring open cell of the map. */
    static void assertWalkable(Location l, int x, int y, List<Point> path)
    {
        for (Point p : path)
        {
            assertTrue(path.toString(), Math.abs(p.x - x) <= 1 && Math.abs(p.y - y) <= 1);
            assertTrue(path.toString(), l.getCell(p.x, p.y) != null && l.getCell(p.x, p.y).isPassable());
            x = p.x;
            y = p.y;
        }
    }

    @Test
    public void pathGoesRoundAWall()
    {
        Location l = location(new int[] {100, 0, 100}, new int[] {100, 0, 100}, new int[] {100, 100, 100});
        List<Point> path = new ArrayList<>(l.searchPath(0, 0, 2, 0, null, (Rectangle) null));
        assertWalkable(l, 0, 0, path);
        assertEquals(new Point(2, 0), path.get(path.size() - 1));
        assertTrue(path.toString(), path.contains(new Point(1, 2)));
    }

    @Test
    public void pathStaysOnTheMapWhenTheViewReachesPastItsEdge()
    {
        // the screen's view is centred on the union at 0,2 and reaches 8 cells past the left edge
        Location l = location(new int[] {100, 100, 100}, new int[] {0, 0, 100}, new int[] {100, 100, 100});
        List<Point> path = new ArrayList<>(l.searchPath(0, 2, 0, 0, null, new Rectangle(-8, -3, 17, 11)));
        assertWalkable(l, 0, 2, path);
        assertEquals(new Point(0, 0), path.get(path.size() - 1));
    }
}
