package ru.ralladex.client.core.datamodels.impl.building;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TournamentsModelTest
{
    @Test
    public void aRefusedListLeavesTheTableEmpty()
    {
        // the tournament table's area reads the list once the update finishes, a refusal included
        TournamentsModel model = new TournamentsModel(null);
        model.receive((byte) 2, (byte) 1, 62744, new byte[0]);
        assertTrue(model.getList().isEmpty());
    }
}
