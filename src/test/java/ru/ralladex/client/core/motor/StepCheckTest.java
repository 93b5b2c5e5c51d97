package ru.ralladex.client.core.motor;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StepCheckTest
{
    static byte[] step(int x, int y)
    {
        Request r = new Request(61977);
        r.writeBigInteger(x);
        r.writeBigInteger(y);
        IDRMotor.handle(r);
        return r.toByteArray();
    }

    @Test
    public void theStepAfterACheckPushCarriesItsValueOnce()
    {
        // a 61972 push with counter 7: the next step ends with |cos 7 + sin 7| + 1 = 1111, the one after it does not
        IDRMotor.setCheckValue(7);
        assertArrayEquals(new byte[] {0, 0, 0, 10, -1, -1, -1, -1, 0, 0, 0x04, 0x57}, step(10, -1));
        assertArrayEquals(new byte[] {0, 0, 0, 10, 0, 0, 0, 9}, step(10, 9));
        // counter 135: cos and sin cancel, the value is 1 and still sent
        IDRMotor.setCheckValue(135);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1}, step(1, 1));
    }
}
