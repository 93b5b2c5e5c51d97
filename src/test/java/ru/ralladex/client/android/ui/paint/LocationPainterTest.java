package ru.ralladex.client.android.ui.paint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ralladex.client.core.motor.Option;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;

@RunWith(RobolectricTestRunner.class)
public class LocationPainterTest
{
    static void set(LocationPainter p, String field, Object value) throws Exception
    {
        java.lang.reflect.Field f = LocationPainter.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(p, value);
    }

    @Test
    public void aTouchLeftOfTheFirstDrawnColumnIsTheColumnBefore() throws Exception
    {
        // an 800 x 480 canvas shows 17 x 11 cells of 48 px from cell 20,30; the union walks west,
        // so the map is drawn 40 px to the right: column 20 starts at x 32, column 19 at -16
        Option.MOBILE_MAP_SIZE.setValue((byte) 48);
        LocationPainter p = new LocationPainter(null, null, null);
        set(p, "m_locationRect", new Rectangle(20, 30, 17, 11));
        set(p, "m_visibleRect", new Rectangle(-8, -24, 816, 528));
        set(p, "m_globalOffsetX", 40);
        assertEquals(new Point(19, 32), p.convertScreenToCell(new Point(10, 100)));
        assertEquals(new Point(20, 32), p.convertScreenToCell(new Point(40, 100)));
    }
}
