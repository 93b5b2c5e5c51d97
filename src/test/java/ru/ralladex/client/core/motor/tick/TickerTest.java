package ru.ralladex.client.core.motor.tick;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TickerTest
{
    @Test(timeout = 40000)
    public void aKeptTickerTicksAHandlerAddedAfterItsThreadIdledOut() throws Exception
    {
        // as a battle screen keeps the ticker it took: no handler for over 20 s, then one is added
        Ticker ticker = new Ticker();
        ticker.start();
        Thread.sleep(21000);
        final CountDownLatch ticked = new CountDownLatch(1);
        ticker.addHandler(new DelegateTickHandler()
        {
            @Override
            public void tick(long lTime, boolean overtime)
            {
                ticked.countDown();
            }
        });
        assertTrue(ticked.await(2, TimeUnit.SECONDS));
        ticker.stop();
    }
}
