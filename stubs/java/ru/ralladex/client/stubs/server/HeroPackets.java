// Stand-in for the game's server: the union's heroes in detail, their equipment, characteristics and
// abilities, the backpack's changes, the gem slots and the union's tactics (world records herodetail,
// worn, wear, ability, paramname, command, tactic, slot in stubs/world.txt).
package ru.ralladex.client.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class HeroPackets
{
	private HeroPackets() {}

	static List<String[]> all(World w, String key)
	{
		return w.m_records.computeIfAbsent(key, k -> new ArrayList<>());
	}

	/** The record of the key whose field 1 (or the given field) is the id, or null. */
	static String[] find(World w, String key, int field, int id)
	{
		for (String[] r : all(w, key)) if (Integer.parseInt(r[field]) == id) return r;
		return null;
	}

	static int n(String[] r, int i)
	{
		return Integer.parseInt(r[i]);
	}

	static String[] detail(World w, int hero)
	{
		String[] d = find(w, "herodetail", 1, hero);
		if (d == null)
		{
			all(w, "herodetail").add(d = new String[] {"herodetail", "" + hero, "0", "1", "1", "1", "1", "0", "1", "0", "0", "0", "0", "0", "0"});
		}
		return d;
	}

	static World.Hero hero(Session s, int id) throws Session.Refused
	{
		for (World.Hero h : s.m_world.heroes(s.union().m_id)) if (h.m_id == id) return h;
		throw new Session.Refused(2, "No such hero");
	}

	/** The extra parameters of a hero record (61473): free points, ability slots, no spouse, no illness. */
	static byte[] params(World w, World.Hero h)
	{
		String[] d = detail(w, h.m_id);
		return new Session.Out().u16(46).i32(n(d, 7)).u16(47).i32(n(d, 8)).u16(1000).i32(0).u16(1001).i32(0).bytes();
	}

	/** The slots of the union block (40963): count, then (slot picture, gems in it) each. */
	static byte[] slots(World w)
	{
		Session.Out out = new Session.Out().u8(all(w, "slot").size());
		for (String[] r : all(w, "slot")) out.u16(n(r, 1)).i32(n(r, 2));
		return out.bytes();
	}

	/** 40964: name, figure, the worn items, the fight figures and the characteristics. */
	static byte[] hero(Session s, Session.In in) throws Session.Refused
	{
		World.Hero h = hero(s, in.i32());
		String[] d = detail(s.m_world, h.m_id);
		List<String[]> worn = new ArrayList<>();
		for (String[] r : all(s.m_world, "worn")) if (n(r, 1) == h.m_id) worn.add(r);
		Session.Out out = new Session.Out().str(h.m_name).u16(n(d, 2)).u8(worn.size());
		for (String[] r : worn) out.u8(n(r, 2)).i32(n(r, 3)).u16(n(r, 6)).u16(0);
		for (int i : new int[] {9, 10, 11, 12, 13, 14, 3, 4, 5, 6, 7}) out.i32(n(d, i));
		return out.bytes();
	}

	/** 62148: the new name, unless empty. */
	static byte[] rename(Session s, Session.In in) throws Session.Refused
	{
		World.Hero h = hero(s, in.i32());
		String name = in.str().trim();
		if (name.isEmpty()) throw new Session.Refused(2, "Enter a name");
		h.m_name = name;
		return new Session.Out().i32(h.m_union).i32(h.m_id).str(name).bytes();
	}

	/** 62145: adds the points to the characteristics (1 strength, 2 dexterity, 3 stamina, 4 intellect) out of the free ones. */
	static byte[] characteristics(Session s, Session.In in) throws Session.Refused
	{
		World.Hero h = hero(s, in.i32());
		in.i32();
		String[] d = detail(s.m_world, h.m_id);
		int[] add = new int[5];
		int sum = 0;
		for (int k = in.u16(); k > 0; k--)
		{
			int id = in.u16(), v = in.i32();
			if (id < 1 || id > 4 || v < 0) throw new Session.Refused(2, "Bad characteristic");
			add[id] += v;
			sum += v;
		}
		if (sum > n(d, 7)) throw new Session.Refused(2, "Not so many free points");
		for (int id = 1; id <= 4; id++) d[2 + id] = "" + (n(d, 2 + id) + add[id]);
		d[7] = "" + (n(d, 7) - sum);
		return new Session.Out().i32(h.m_id).bytes();
	}

	/** 1542 (hero) and 1541 (ability: learning it makes it learnt one level up): slots, then the abilities. */
	static byte[] abilities(Session s, Session.In in, boolean learn) throws Session.Refused
	{
		int id = in.i32();
		if (learn)
		{
			String[] a = find(s.m_world, "ability", 1, id);
			if (a == null || n(a, 5) == 100) throw new Session.Refused(2, "Nothing to learn");
			a[4] = "" + (n(a, 4) + 1);
			a[5] = "100";
			id = n(a, 2);
		}
		World.Hero h = hero(s, id);
		Session.Out list = new Session.Out();
		int count = 0;
		for (String[] a : all(s.m_world, "ability"))
		{
			if (n(a, 2) == h.m_id)
			{
				list.i32(n(a, 1)).u16(n(a, 3)).i32(n(a, 4)).u8(n(a, 5));
				count++;
			}
		}
		return new Session.Out().u8(n(detail(s.m_world, h.m_id), 8)).u8(count).raw(list.bytes()).bytes();
	}

	/** 41255: the names of the asked parameters. */
	static byte[] paramNames(Session s, Session.In in)
	{
		in.u8();
		Session.Out out = new Session.Out();
		while (in.more())
		{
			int id = in.u16();
			String[] r = find(s.m_world, "paramname", 1, id);
			if (r != null) out.u16(id).str(r[2]);
		}
		return out.bytes();
	}

	/** 1794: "title\r\ntext" of an ability (0), an item anywhere or worn (1; 13 from the exchange), a command (3), a ware (8) or a league (12). */
	static byte[] description(Session s, Session.In in) throws Session.Refused
	{
		int type = in.u8(), id = in.i32();
		if (type == 11) return MenuPackets.achievement(s, id);
		String text = null;
		if (type == 0 && find(s.m_world, "ability", 1, id) != null)
		{
			String[] a = find(s.m_world, "ability", 1, id);
			text = a[6].replace("|", "\r\n") + "\nLevel " + a[4];
		}
		else if (type == 1 || type == 13)
		{
			World.Item i = null;
			for (World.Item x : s.m_world.m_items) if (x.m_id == id) i = x;
			String[] r = find(s.m_world, "worn", 3, id);
			if (i != null) text = i.m_name + "\r\nType " + i.m_type + ", quantity " + i.m_quantity + ", strength " + i.m_strength;
			else if (r != null) text = r[5] + "\r\nType " + r[4] + ", worn, strength " + r[7];
		}
		else if (type == 3 && find(s.m_world, "command", 1, id) != null)
		{
			text = find(s.m_world, "command", 1, id)[3] + "\r\nA command for the fight";
		}
		else if (type == 8 && find(s.m_world, "ware", 2, id) != null)
		{
			String[] w = find(s.m_world, "ware", 2, id);
			text = w[7] + "\r\nType " + w[5] + ", price " + w[4];
		}
		else if (type == 12 && find(s.m_world, "league", 1, id) != null)
		{
			int unions = 0;
			for (String[] r : all(s.m_world, "leaguer")) if (n(r, 2) == id) unions++;
			text = find(s.m_world, "league", 1, id)[3] + "\r\nUnions in it: " + unions;
		}
		if (text == null) throw new Session.Refused(2, "Nothing to describe");
		return new Session.Out().str(text).bytes();
	}

	static World.Item item(Session s, int id) throws Session.Refused
	{
		for (World.Item i : s.m_world.m_items) if (i.m_id == id && i.m_union == s.union().m_id) return i;
		return null;
	}

	/** Tells the client which item types changed in the backpack (54784) and its fill (54785). */
	static void backpackChanged(Session s, int... types) throws Session.Refused, IOException
	{
		Session.Out out = new Session.Out().u8(0);
		for (int t : types) out.u8(t);
		s.send(0xFF, 54784, 0, out.bytes());
		int used = 0;
		for (World.Item i : s.m_world.m_items) if (i.m_union == s.union().m_id) used++;
		s.send(0xFF, 54785, 0, new Session.Out().i32(used).i32(s.m_world.m_backpack).bytes());
	}

	/** 62082: the backpack item goes to its place on the hero; what was there goes back to the backpack. */
	static byte[] putOn(Session s, Session.In in) throws Session.Refused, IOException
	{
		World.Hero h = hero(s, in.i32());
		World.Item i = item(s, in.i32());
		String[] wear = i == null ? null : find(s.m_world, "wear", 1, i.m_type);
		if (wear == null) throw new Session.Refused(2, "This cannot be worn");
		int place = n(wear, 2), oldType = 0;
		for (String[] r : all(s.m_world, "worn"))
		{
			if (n(r, 1) == h.m_id && n(r, 2) == place)
			{
				oldType = n(r, 4);
				layOff(s, r);
				break;
			}
		}
		s.m_world.m_items.remove(i);
		all(s.m_world, "worn").add(new String[] {"worn", "" + h.m_id, "" + place, "" + i.m_id, "" + i.m_type, i.m_name, "" + i.m_picture, "" + i.m_strength});
		backpackChanged(s, i.m_type, oldType);
		return new byte[0];
	}

	private static void layOff(Session s, String[] r) throws Session.Refused
	{
		all(s.m_world, "worn").remove(r);
		World.Item i = new World.Item();
		i.m_id = n(r, 3); i.m_union = s.union().m_id; i.m_type = n(r, 4); i.m_name = r[5]; i.m_picture = n(r, 6);
		i.m_quantity = 1; i.m_strength = n(r, 7);
		s.m_world.m_items.add(i);
	}

	/** 62083: the worn item goes back to the backpack, if it has room. */
	static byte[] layOff(Session s, Session.In in) throws Session.Refused, IOException
	{
		World.Hero h = hero(s, in.i32());
		String[] r = find(s.m_world, "worn", 3, in.i32());
		if (r == null || n(r, 1) != h.m_id) throw new Session.Refused(2, "The hero does not wear it");
		int used = 0;
		for (World.Item i : s.m_world.m_items) if (i.m_union == s.union().m_id) used++;
		if (used >= s.m_world.m_backpack) throw new Session.Refused(2, "The backpack is full");
		layOff(s, r);
		backpackChanged(s, n(r, 4));
		return new byte[0];
	}

	/** 62210: the hero leaves the union (not its leader); what it wore goes with it. */
	static byte[] fire(Session s, Session.In in) throws Session.Refused
	{
		World.Hero h = hero(s, in.i32());
		if (s.m_world.heroes(h.m_union).get(0) == h) throw new Session.Refused(2, "The leader cannot be dismissed");
		s.m_world.m_heroes.remove(h);
		all(s.m_world, "worn").removeIf(r -> n(r, 1) == h.m_id);
		return new byte[0];
	}

	/** 1540: drops that many of the item; the answer is a skipped byte and the whole backpack. */
	static byte[] drop(Session s, Session.In in) throws Session.Refused, IOException
	{
		World.Item i = item(s, in.i32());
		int count = in.i32();
		if (i == null || count < 1 || count > i.m_quantity) throw new Session.Refused(2, "No such item or number");
		i.m_quantity -= count;
		if (i.m_quantity == 0) s.m_world.m_items.remove(i);
		byte[] all = s.backpack(null);
		s.send(0xFF, 54785, 0, new Session.Out().raw(java.util.Arrays.copyOf(all, 8)).bytes());
		return new Session.Out().u8(0).raw(all).bytes();
	}

	/** 41265: one of the gem item goes into the slot (by its picture); the client hears the slot's new count by 61467. */
	static byte[] addSlot(Session s, Session.In in) throws Session.Refused, IOException
	{
		int item = in.i32(), slot = in.u16();
		World.Item i = item(s, item);
		String[] r = find(s.m_world, "slot", 1, slot);
		if (i == null || r == null || find(s.m_world, "gem", 1, i.m_type) == null) throw new Session.Refused(2, "Only a gem goes into a slot");
		r[2] = "" + (n(r, 2) + 1);
		if (--i.m_quantity == 0) s.m_world.m_items.remove(i);
		s.send(0xFF, 61467, 0, new Session.Out().i32(0).i32(n(r, 2)).u16(n(r, 1)).bytes());
		backpackChanged(s, i.m_type);
		return new byte[0];
	}

	/** 1615 (ids and pictures) and 62129 (names and ids) of the commands. */
	static byte[] commands(Session s, boolean names)
	{
		Session.Out out = new Session.Out();
		for (String[] r : all(s.m_world, "command"))
		{
			if (names) out.str(r[3]).i32(n(r, 1));
			else out.u16(n(r, 1)).u16(n(r, 2));
		}
		return out.bytes();
	}

	/** 41264: the union's heroes with their command, defense row and position. */
	static byte[] positions(Session s) throws Session.Refused
	{
		Session.Out out = new Session.Out();
		for (World.Hero h : s.m_world.heroes(s.union().m_id))
		{
			String[] t = tactic(s, h.m_id);
			out.i32(h.m_id).str(h.m_name).u16(n(t, 5)).u8(n(t, 2)).u8(n(t, 3)).u8(n(t, 4));
		}
		return out.bytes();
	}

	static String[] tactic(Session s, int hero)
	{
		String[] t = find(s.m_world, "tactic", 1, hero);
		if (t == null) all(s.m_world, "tactic").add(t = new String[] {"tactic", "" + hero, "1", "0", "0", "0"});
		return t;
	}

	/** 62130: one hero's command. */
	static byte[] setCommand(Session s, Session.In in) throws Session.Refused
	{
		World.Hero h = hero(s, in.i32());
		int command = in.i32();
		if (find(s.m_world, "command", 1, command) == null) throw new Session.Refused(2, "No such command");
		tactic(s, h.m_id)[2] = "" + command;
		return new Session.Out().i32(h.m_id).i32(command).bytes();
	}

	/** 62113: (hero, defense, position) each. */
	static byte[] setPositions(Session s, Session.In in) throws Session.Refused
	{
		while (in.more())
		{
			World.Hero h = hero(s, in.i32());
			String[] t = tactic(s, h.m_id);
			t[3] = "" + in.i32();
			t[4] = "" + in.i32();
		}
		return new byte[0];
	}
}
