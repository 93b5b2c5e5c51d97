// Stand-in for the game's server: the building packets, answered from the building
// records of stubs/world.txt; the union, its heroes and items change as each request asks.
package ru.ralladex.client.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class BuildingPackets
{
	final Session m_s;
	final World m_w;

	BuildingPackets(Session s)
	{
		m_s = s;
		m_w = s.m_world;
	}

	/** The records of a keyword whose first field is the given value (all with null). */
	List<String[]> rows(String keyword, Object first)
	{
		List<String[]> rows = new ArrayList<>();
		for (String[] r : m_w.m_records.getOrDefault(keyword, List.of()))
		{
			if (first == null || r[1].equals(String.valueOf(first))) rows.add(r);
		}
		return rows;
	}

	/** The numeric field i of the first record of a keyword for the building. */
	int value(String keyword, int bld, int i) throws Session.Refused
	{
		List<String[]> rows = rows(keyword, bld);
		if (rows.isEmpty()) throw new Session.Refused(2, "The building does not offer this");
		return Integer.parseInt(rows.get(0)[i]);
	}

	/** Changes the union's money (refused below zero) and pushes the new sum. */
	void pay(int sum) throws Session.Refused, IOException
	{
		World.Union u = m_s.union();
		if (u.m_money < sum) throw new Session.Refused(2, "Not enough money: " + sum + " needed");
		u.m_money -= sum;
		m_s.send(0xFF, 61455, 0, new Session.Out().i32(0).u16(63).i32(u.m_money).bytes());
	}

	World.Hero hero(int id, int union) throws Session.Refused
	{
		for (World.Hero h : m_w.m_heroes) if (h.m_id == id && h.m_union == union) return h;
		throw new Session.Refused(2, "No such hero");
	}

	// --- the building itself (its lists, entering and title: LocationPackets)

	/** 61991: the union steps out to the building's citadel cell (citadel building x y). */
	byte[] citadel(int bld) throws Session.Refused
	{
		World.Union u = m_s.union();
		int x = value("citadel", bld, 2), y = value("citadel", bld, 3);
		leave(bld);
		u.m_x = x;
		u.m_y = y;
		return new byte[0];
	}

	/** The union leaves the building; its phone hears so (61988) after the reply and reads the place name again. */
	void leave(int bld) throws Session.Refused
	{
		LocationPackets.enter(m_s, bld, false);
		BattlePackets.push(m_s, false, 61988, new Session.Out().i32(bld).bytes());
	}

	// --- donate, treat

	byte[] donate(int bld) throws Session.Refused, IOException
	{
		pay(value("donate", bld, 2));
		return new byte[0];
	}

	/** 1604: the price of one health point in hundredths, at the building the union is in. */
	byte[] treatCost() throws Session.Refused
	{
		return new Session.Out().i32(value("treat", here("treat"), 2)).bytes();
	}

	byte[] treat(int heroId, int health) throws Session.Refused, IOException
	{
		World.Hero h = hero(heroId, m_s.union().m_id);
		health = Math.min(health, h.m_maxHealth);
		pay(Math.max(0, health - h.m_health) * value("treat", here("treat"), 2) / 100);
		h.m_health = Math.max(h.m_health, health);
		m_s.send(0xFF, 62896, 0, new Session.Out().i32(h.m_id).u16(26).i32(h.m_health).bytes());
		return new byte[0];
	}

	// --- heroes: hire (62000, 62002), ransom (62256, 62258), guards (62003, 62004), 1603 details

	/** Heroes a building offers: the records (building, hero, price) of the keyword. */
	byte[] offered(String keyword, int bld)
	{
		Session.Out out = new Session.Out();
		for (String[] r : rows(keyword, bld))
		{
			for (World.Hero h : m_w.m_heroes) if (h.m_id == Integer.parseInt(r[2]) && h.m_union == 0) out.i32(h.m_id);
		}
		return out.bytes();
	}

	/** Takes an offered hero for its price into the union (or the building's garrison). */
	byte[] take(String keyword, int bld, int heroId, int union) throws Session.Refused, IOException
	{
		for (String[] r : rows(keyword, null))
		{
			if ((bld == 0 || r[1].equals(String.valueOf(bld))) && Integer.parseInt(r[2]) == heroId)
			{
				World.Hero h = hero(heroId, 0);
				pay(Integer.parseInt(r[3]));
				h.m_union = union;
				if (union > 0) m_s.send(0xFF, 62898, 0, heroRecord(h));
				return new byte[0];
			}
		}
		throw new Session.Refused(2, "No such hero here");
	}

	byte[] heroRecord(World.Hero h)
	{
		return new Session.Out().i32(h.m_id).u16(h.m_picture).u16(10).u16(5).i32(h.m_maxHealth).u16(6).i32(h.m_level)
				.u16(26).i32(h.m_health).u16(28).i32(h.m_expa).u16(64).i32(h.m_nextExpa).u16(65).i32(h.m_levelExpa).raw(HeroPackets.params(m_w, h)).u16(0).bytes();
	}

	byte[] heroDetails(Session.In in)
	{
		int id = in.i32();
		World.Hero h = null;
		for (World.Hero x : m_w.m_heroes) if (x.m_id == id) h = x;
		int price = 0;
		for (String k : new String[] {"forhire", "guardhire", "ransom"})
		{
			for (String[] r : rows(k, null)) if (Integer.parseInt(r[2]) == id) price = Integer.parseInt(r[3]);
		}
		int n = in.u16();
		Session.Out out = new Session.Out().i32(id).u16(n);
		while (n-- > 0)
		{
			int code = in.u16();
			String[] p = switch (code)
			{
				case 0 -> new String[] {"Name", h.m_name};
				case 35 -> new String[] {"Picture", "" + h.m_picture};
				case 6 -> new String[] {"Level", "" + h.m_level};
				case 26 -> new String[] {"Health", "" + h.m_health};
				case 5 -> new String[] {"Max. health", "" + h.m_maxHealth};
				case 28 -> new String[] {"Experience", "" + h.m_expa};
				case 64 -> new String[] {"Next level", "" + h.m_nextExpa};
				case 65 -> new String[] {"Level experience", "" + h.m_levelExpa};
				case 31, 36 -> new String[] {"Price", "" + price};
				case 37, 38, 39 -> new String[] {"Tactic", HeroPackets.tactic(m_s, id)[code - 35]};
				case 41 -> new String[] {"Sprite", "" + h.m_picture};
				default -> new String[] {"", "0"};
			};
			out.u16(code).str(p[0]).str(p[1]);
		}
		return out.bytes();
	}

	// --- items: sell, buy, take from sale, deposit and take back.
	// An item outside a backpack has the owner -(union * 1000 + building * 10 + place): place 1 the
	// building's goods (union 0), 2 the union's items on sale there, 3 its deposit there.

	static int at(int union, int bld, int place)
	{
		return -(union * 1000 + bld * 10 + place);
	}

	/** Items of an owner with the list properties: quantity, price, type (and life time, strength). */
	byte[] items(int owner, boolean full)
	{
		Session.Out out = new Session.Out();
		for (World.Item i : m_w.m_items)
		{
			if (i.m_union != owner) continue;
			out.str(i.m_name).i32(i.m_id).u16(i.m_picture).i32(i.m_quantity).i32(price(i.m_id)).i32(i.m_type);
			if (full) out.i32(0).i32(i.m_strength);
		}
		return out.bytes();
	}

	int price(int item)
	{
		List<String[]> p = rows("price", item);
		return p.isEmpty() ? 1 : Integer.parseInt(p.get(0)[2]);
	}

	/** Moves a quantity of an owner's item to another owner (splitting a stack); returns the moved item. */
	World.Item move(int id, int from, int qty, int to) throws Session.Refused, IOException
	{
		World.Item item = null;
		for (World.Item i : m_w.m_items) if (i.m_id == id && i.m_union == from) item = i;
		if (item == null || qty < 1 || qty > item.m_quantity) throw new Session.Refused(2, "No such item or quantity");
		World.Item moved = item;
		if (qty < item.m_quantity)
		{
			moved = new World.Item();
			moved.m_id = m_w.newId();
			moved.m_type = item.m_type; moved.m_name = item.m_name; moved.m_picture = item.m_picture; moved.m_strength = item.m_strength;
			item.m_quantity -= qty;
			m_w.m_items.add(moved);
		}
		moved.m_quantity = qty;
		moved.m_union = to;
		int u = m_s.union().m_id;
		if (from == u || to == u)
		{
			int used = 0;
			for (World.Item i : m_w.m_items) if (i.m_union == u) used++;
			m_s.send(0xFF, 54785, 0, new Session.Out().i32(used).i32(m_w.m_backpack).bytes());
			m_s.send(0xFF, 54784, 0, new Session.Out().u8(0).u8(item.m_type).bytes());
		}
		return moved;
	}

	byte[] sell(Session.In in) throws Session.Refused, IOException
	{
		int bld = in.i32(), id = in.i32(), price = in.i32(), qty = in.i32();
		if (price < 1) throw new Session.Refused(2, "The price must be at least 1");
		World.Item sold = move(id, m_s.union().m_id, qty, at(0, bld, 1));
		m_w.m_records.computeIfAbsent("price", k -> new ArrayList<>()).add(0, new String[] {"price", "" + sold.m_id, "" + price});
		pay(-price * qty);
		return new byte[0];
	}

	byte[] buy(Session.In in) throws Session.Refused, IOException
	{
		int bld = in.i32(), id = in.i32(), qty = in.i32();
		for (World.Item i : m_w.m_items) if (i.m_id == id && i.m_union == at(0, bld, 4)) return new BuildingMorePackets(m_s).bid(i, qty);
		pay(price(id) * qty);
		move(id, at(0, bld, 1), qty, m_s.union().m_id);
		return new byte[0];
	}

	/** 62181, 62195, 62197: bld, item, quantity between the backpack and a place of the building. */
	byte[] moveItem(Session.In in, int place, boolean toBackpack) throws Session.Refused, IOException
	{
		int bld = in.i32(), id = in.i32(), qty = in.i32(), u = m_s.union().m_id;
		move(id, toBackpack ? at(u, bld, place) : u, qty, toBackpack ? u : at(u, bld, place));
		return new byte[0];
	}

	/** The building the union is in, else stands by, with a record of the keyword (for lists sent without an id). */
	int here(String keyword) throws Session.Refused
	{
		World.Union u = m_s.union();
		World.Thing in = LocationPackets.inside(m_s, u);
		if (in != null && !rows(keyword, in.m_id).isEmpty()) return in.m_id;
		for (String[] r : rows(keyword, null))
		{
			for (World.Thing t : m_w.m_things)
			{
				if (t.m_id == Integer.parseInt(r[1]) && t.m_location == u.m_location
						&& Math.abs(t.m_x - u.m_x) <= 1 && Math.abs(t.m_y - u.m_y) <= 1) return t.m_id;
			}
		}
		throw new Session.Refused(2, "Nothing of the kind here");
	}

	// --- money: deposit (1605 tax, 62192 money, 62193 deposit, 62200), withdraw (62201)

	String[] deposit() throws Session.Refused
	{
		List<String[]> d = rows("deposit", m_s.union().m_id);
		if (!d.isEmpty()) return d.get(0);
		String[] r = {"deposit", "" + m_s.union().m_id, "0"};
		m_w.m_records.computeIfAbsent("deposit", k -> new ArrayList<>()).add(r);
		return r;
	}

	/** Moves money into the deposit (the building's tax in percent on top) or, negative, out of it. */
	byte[] depositMoney(int sum) throws Session.Refused, IOException
	{
		String[] d = deposit();
		int deposit = Integer.parseInt(d[2]);
		if (sum == 0 || -sum > deposit) throw new Session.Refused(2, "Not so much in the deposit");
		pay(sum > 0 ? sum + sum * value("tax", here("tax"), 2) / 100 : sum);
		d[2] = "" + (deposit + sum);
		return new Session.Out().i32(0).i32(sum > 0 ? m_s.union().m_money : -sum).i32(deposit + sum).bytes();
	}

	byte[] tax() throws Session.Refused
	{
		return new Session.Out().u8(value("tax", here("tax"), 2)).bytes();
	}

	// --- pass mode (61992, 61993), teleport (62272, 62273)

	byte[] passModes(int bld) throws Session.Refused
	{
		int current = value("passcurrent", bld, 2);
		Session.Out out = new Session.Out();
		for (String[] r : rows("passmode", bld))
		{
			out.str(r[3]).i32(Integer.parseInt(r[2]) == current ? 1 : 0).u16(Integer.parseInt(r[2]));
		}
		return out.bytes();
	}

	byte[] setPassMode(int bld, int mode) throws Session.Refused
	{
		for (String[] r : rows("passmode", bld))
		{
			if (Integer.parseInt(r[2]) == mode) rows("passcurrent", bld).get(0)[2] = "" + mode;
		}
		return new byte[0];
	}

	byte[] cities(int bld)
	{
		Session.Out out = new Session.Out();
		for (String[] r : rows("city", bld)) out.str(r[7]).i32(Integer.parseInt(r[2])).i32(Integer.parseInt(r[3]));
		return out.bytes();
	}

	byte[] teleport(int city) throws Session.Refused, IOException
	{
		int bld = here("city");
		for (String[] r : rows("city", bld))
		{
			if (Integer.parseInt(r[2]) == city)
			{
				pay(Integer.parseInt(r[3]));
				leave(bld);
				World.Union u = m_s.union();
				u.m_location = Integer.parseInt(r[4]);
				u.m_x = Integer.parseInt(r[5]);
				u.m_y = Integer.parseInt(r[6]);
				return new Session.Out().i32(city).bytes();
			}
		}
		throw new Session.Refused(2, "No such city");
	}

	// --- garrison (62209, 62217, 62218): a hero in a building's garrison has the union -building

	byte[] garrison(int bld)
	{
		Session.Out out = new Session.Out();
		for (World.Hero h : m_w.heroes(-bld)) out.str(h.m_name).i32(h.m_id).u16(h.m_picture);
		return out.bytes();
	}

	byte[] moveHero(int heroId, int bld, boolean toUnion) throws Session.Refused, IOException
	{
		int u = m_s.union().m_id;
		World.Hero h = hero(heroId, toUnion ? -bld : u);
		if (!toUnion && m_w.heroes(u).size() < 2) throw new Session.Refused(2, "The union keeps at least one hero");
		h.m_union = toUnion ? u : -bld;
		m_s.send(0xFF, toUnion ? 62898 : 62897, 0, toUnion ? heroRecord(h) : new Session.Out().i32(h.m_id).bytes());
		return new byte[0];
	}

	// --- build and destroy (62243, 62240, 62241, 62242): construction building id picture "name" built
	// money wood ore components (the price to build, sent in the client's order money components ore wood;
	// destroying costs a tenth of the money)

	String[] construction(int bld, int id) throws Session.Refused
	{
		for (String[] r : rows("construction", bld)) if (Integer.parseInt(r[2]) == id) return r;
		throw new Session.Refused(2, "No such construction");
	}

	byte[] constructions(int bld)
	{
		Session.Out out = new Session.Out();
		for (String[] r : rows("construction", bld)) out.u16(Integer.parseInt(r[2]));
		return out.bytes();
	}

	byte[] constructionInfo(int bld, int id) throws Session.Refused
	{
		String[] r = construction(bld, id);
		boolean built = r[5].equals("1");
		Session.Out out = new Session.Out().u16(id).bool(!built).bool(built).u16(Integer.parseInt(r[3])).str("").str(r[4]);
		out.str("").str("").str("").str("");
		for (int i = 0; i < 5; i++) out.str("").str(built ? (i == 0 ? "" + Integer.parseInt(r[6]) / 10 : "") : i < 4 ? r[i == 0 ? 6 : 10 - i] : "");
		return out.bytes();
	}

	byte[] build(int bld, int id, boolean build) throws Session.Refused, IOException
	{
		String[] r = construction(bld, id);
		if (r[5].equals(build ? "1" : "0")) throw new Session.Refused(2, build ? "Already built" : "Nothing to destroy");
		World.Union u = m_s.union();
		if (build && (u.m_wood < Integer.parseInt(r[7]) || u.m_ore < Integer.parseInt(r[8]) || u.m_components < Integer.parseInt(r[9])))
			throw new Session.Refused(2, "Not enough resources");
		pay(build ? Integer.parseInt(r[6]) : Integer.parseInt(r[6]) / 10);
		if (build)
		{
			u.m_wood -= Integer.parseInt(r[7]);
			u.m_ore -= Integer.parseInt(r[8]);
			u.m_components -= Integer.parseInt(r[9]);
			m_s.send(0xFF, 61455, 0, new Session.Out().i32(0).u16(61).i32(u.m_wood).u16(62).i32(u.m_ore).u16(59).i32(u.m_components).bytes());
		}
		r[5] = build ? "1" : "0";
		return new Session.Out().u16(id).bytes();
	}

	// --- teach a skill (41216, 62417): teach building ability price, the ability a record of no hero (0)

	byte[] skills() throws Session.Refused
	{
		Session.Out out = new Session.Out().u8(0);
		for (String[] t : rows("teach", here("teach")))
		{
			String[] a = HeroPackets.find(m_w, "ability", 1, Integer.parseInt(t[2]));
			out.str(a[6].split("\\|")[0]).i32(Integer.parseInt(a[1])).u16(Integer.parseInt(a[3])).i32(Integer.parseInt(t[3])).u8(0);
		}
		return out.bytes();
	}

	/** The hero learns the ability (a copy of it, learnt, at level 1) for its price. */
	byte[] teach(int bld, int heroId, int ability) throws Session.Refused, IOException
	{
		hero(heroId, m_s.union().m_id);
		for (String[] t : rows("teach", bld))
		{
			String[] a = HeroPackets.find(m_w, "ability", 1, ability);
			if (Integer.parseInt(t[2]) != ability) continue;
			for (String[] h : HeroPackets.all(m_w, "ability"))
			{
				if (h[2].equals("" + heroId) && h[3].equals(a[3])) throw new Session.Refused(2, "The hero has this skill");
			}
			pay(Integer.parseInt(t[3]));
			HeroPackets.all(m_w, "ability").add(new String[] {"ability", "" + m_w.newId(), "" + heroId, a[3], "1", "100", a[6]});
			return new Session.Out().i32(heroId).bytes();
		}
		throw new Session.Refused(2, "No such skill here");
	}

	// --- take a quest (1601, 62434; 41232 is the menu's): a quest of union 0 at the building is offered

	byte[] quests(int bld)
	{
		Session.Out out = new Session.Out();
		for (String[] q : m_w.m_records.getOrDefault("quest", List.of()))
		{
			if (q[2].equals("" + bld) && q[3].equals("0")) out.i32(Integer.parseInt(q[1])).u16(Integer.parseInt(q[4])).str(q[5]);
		}
		return out.bytes();
	}

	byte[] takeQuest(int id) throws Session.Refused
	{
		for (String[] q : m_w.m_records.getOrDefault("quest", List.of()))
		{
			if (q[1].equals("" + id) && q[3].equals("0"))
			{
				q[3] = "" + m_s.union().m_id;
				return new Session.Out().i32(id).bytes();
			}
		}
		throw new Session.Refused(2, "No such quest to take");
	}

	// --- guard tactics (62216 a guard's command, 62213 the guards' cells; tactic records as the union's)

	World.Hero guard(int id) throws Session.Refused
	{
		World.Thing b = LocationPackets.inside(m_s, m_s.union());
		if (b == null) throw new Session.Refused(2, "Not inside a building");
		return hero(id, -b.m_id);
	}

	byte[] guardCommand(int heroId, int command) throws Session.Refused
	{
		World.Hero h = guard(heroId);
		if (HeroPackets.find(m_w, "command", 1, command) == null) throw new Session.Refused(2, "No such command");
		HeroPackets.tactic(m_s, h.m_id)[2] = "" + command;
		return new Session.Out().i32(h.m_id).i32(command).bytes();
	}

	byte[] guardCells(Session.In in) throws Session.Refused
	{
		while (in.more())
		{
			String[] t = HeroPackets.tactic(m_s, guard(in.i32()).m_id);
			t[3] = "" + in.i32();
			t[4] = "" + in.i32();
		}
		return new byte[0];
	}
}
