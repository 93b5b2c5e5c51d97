/*
 * Drives CombatModel with hand-built big-endian packets and checks its parse and the moves it
 * sends. setUp stubs the application so that sends land in m_sent, starts the battle and feeds one
 * 57981 packet with the sides and a fighter block; both tests start from that state.
 */
package ru.ralladex.client.core.datamodels.impl.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.ralladex.client.core.IApplication;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.services.ISendService;

/** The battle's rules: the state's parse (sides, fighters) and which cells carry a move. */
public class CombatModelTest {
    private final ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
    private final List<Request> m_sent = new ArrayList<>();
    private final CombatModel m_model = new CombatModel();

    @Before
    public void setUp() {
        // A send call records the request and returns (byte) 1, since add returns true; other
        // methods return null.
        Object send = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISendService.class },
                (p, m, a) -> m.getName().equals("send") && m_sent.add((Request) a[0]) ? (byte) 1 : null);
        // getService returns the send proxy for any argument; every other call on the application
        // returns null.
        IDRMotor.setGameClient((IApplication) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IApplication.class }, (p, m, a) -> m.getName().equals("getService") ? send : null));
        m_model.initBattle(CombatModel.STATE_START, true, false, false);
        // battle 7: Dora on the own side (listed first: left), the troll on the other; the block puts the troll at row 1, column 3
        // and brings an imp not listed before (filed by the block's side flag)
        i32(7).u8(1).i32(2).hero("Dora", 1201, true).hero("Troll", 1251, false);
        u16(0).u16(41482).str("Nothing").i32(2).i32(1251).u16(4300).str("Troll: level 2").u8(1).i32(12).i32(20).u16(1).u16(3)
                .i32(1260).u16(4300).str("Imp: level 1").u8(1).i32(5).i32(5).u16(0).u16(4);
        receive(57981);
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits, so u16 and i32 write big-endian by
     * shifting: u16(41482) writes 0xA2, then 0x0A.
     */
    private CombatModelTest u8(int v) { m_bytes.write(v); return this; }
    private CombatModelTest u16(int v) { return u8(v >> 8).u8(v); }
    private CombatModelTest i32(int v) { return u16(v >> 16).u16(v); }
    private CombatModelTest str(String s) { m_bytes.writeBytes(s.getBytes(StandardCharsets.UTF_8)); return u8(0); }
    private CombatModelTest hero(String name, int id, boolean own) { return str(name).i32(id).u16(5001).u16(0).u8(own ? 1 : 0).i32(0).u16(2).u16(0).u8(1); }

    private void receive(int packet) {
        // Resetting after each delivery keeps one packet's bytes out of the next.
        m_model.receive((byte) 0, (byte) -1, packet, m_bytes.toByteArray());
        m_bytes.reset();
    }

    @Test
    public void stateSortsTheSidesAndTheBlockSetsTheFighters() {
        assertEquals(1201, m_model.getLeftHeroes().get(0).getId());
        // Two are on the right: the listed troll plus the imp, placed there by the block's side
        // byte 1.
        assertEquals(2, m_model.getRightHeroes().size());
        ObjectData troll = m_model.getHero(1251);
        assertEquals("Troll", troll.getName());
        // The block's text "Troll: level 2" is split at the colon into the name and the
        // description.
        assertEquals("level 2", troll.getProperty(ObjectProperty.DESCRIPTION));
        assertEquals(12, (int) troll.getProperty(ObjectProperty.HEALTH));
        assertEquals(20, (int) troll.getProperty(ObjectProperty.MAX_HEALTH));
        // TACTIC holds row then column, taken from the block's two u16 values, 1 and 3.
        assertArrayEquals(new int[] { 1, 3 }, troll.getProperty(ObjectProperty.TACTIC));
        assertEquals(CombatModel.RIGHT_SIDE, (int) troll.getProperty(ObjectProperty.STATE_SIGN));
    }

    @Test
    public void onlyACellWithAUsableActionSendsTheMove() {
        // Dora's turn: hit the troll (row 1, column 3) or nothing where Finn stands (row 4, column 2)
        i32(30000).i32(7).i32(1201).str("Hit Troll").u16(41480).u8(1).i32(1).i32(3).str("Finn").u16(41480).u8(0).i32(4).i32(2);
        // The hit's entry has byte 1 after its code where Finn's has 0.
        receive(57973);
        // step takes the column before the row: (2, 4) is Finn's cell and (0, 0) holds nothing, so
        // neither sends.
        m_model.step(-1, -1, CombatModel.STEP_USUAL, 2, 4);
        m_model.step(-1, -1, CombatModel.STEP_USUAL, 0, 0);
        assertTrue(m_sent.isEmpty());
        assertEquals(CombatModel.STATE_YOU_STEP, m_model.getState());
        m_model.step(-1, -1, CombatModel.STEP_USUAL, 3, 1);
        // The reply 57974 carries 7, 0x04B1 = 1201 and 0 as four-byte values, then row 1 and
        // column 3 as two bytes each.
        assertEquals(57974, m_sent.get(0).getCommandId());
        // battle, hero, move, then the row before the column
        assertArrayEquals(new byte[] { 0, 0, 0, 7, 0, 0, 4, (byte) 0xB1, 0, 0, 0, 0, 0, 1, 0, 3 }, m_sent.get(0).toByteArray());
        assertEquals(CombatModel.STATE_WAITING, m_model.getState());
    }
}
