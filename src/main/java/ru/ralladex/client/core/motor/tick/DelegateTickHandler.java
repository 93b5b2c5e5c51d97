/*
 * Handler that only records the ticker it is attached to, so isHandling reflects attachment, while
 * tick does nothing.
 */
package ru.ralladex.client.core.motor.tick;

public class DelegateTickHandler implements ITickHandler
{
    private ITicker ticker;

    @Override
    public void onHandle(ITicker ticker)
    {
        this.ticker = ticker;
    }

    @Override
    public void tick(long lTime, boolean overtime)
    {
        // No action will be held in case of using delegate
    }

    @Override
    public void onUnhandle(ITicker ticker)
    {
        if (ticker == null)
            throw new NullPointerException("This instance is not handled yet!");

        // Detaching from a different ticker leaves the recorded one in place, and a null argument
        // throws.
        if (this.ticker == ticker)
            this.ticker = null;
    }

    @Override
    public boolean isHandling()
    {
        return ticker != null;
    }
}
