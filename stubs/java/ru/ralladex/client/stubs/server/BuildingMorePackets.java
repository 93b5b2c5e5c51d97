// Stand-in for the game's server: the building packets of issue 9 (tax, notices, guilds, ruan
// operations on the union, repair, assortment ...), answered from the records of stubs/world.txt.
package ru.ralladex.client.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class BuildingMorePackets
{
	final Session m_s;
	final World m_w;
	final BuildingPackets m_b;

	BuildingMorePackets(Session s)
	{
		m_s = s;
		m_w = s.m_world;
		m_b = new BuildingPackets(s);
	}

	/** The record of a keyword for a first field, made with the default value if missing. */
	String[] record(String keyword, int first, String value)
	{
		List<String[]> r = m_b.rows(keyword, first);
		if (!r.isEmpty()) return r.get(0);
		String[] n = {keyword, "" + first, value};
		m_w.m_records.computeIfAbsent(keyword, k -> new ArrayList<>()).add(n);
		return n;
	}

	static String nick(World w, int union)
	{
		for (String[] r : w.m_records.getOrDefault("nick", List.of())) if (r[1].equals("" + union)) return r[2];
		return "";
	}

	// --- D24 tax (62656, 62657)

	byte[] tax(int bld) throws Session.Refused
	{
		return new Session.Out().i32(m_b.value("tax", bld, 2)).bytes();
	}

	byte[] setTax(int bld, int tax) throws Session.Refused
	{
		if (tax < 0 || tax > 100) throw new Session.Refused(2, "The tax runs from 0 to 100");
		m_b.value("tax", bld, 2);
		m_b.rows("tax", bld).get(0)[2] = "" + tax;
		return new byte[0];
	}

	// --- ruan operations on the union: 41239 costs, D32 rename (62833), D33 nickname (62849),
	// D31 nationality (62817), D30 neoplasty (62802)

	byte[] ruanCosts(int action)
	{
		Session.Out out = new Session.Out();
		for (String[] r : m_b.rows("ruancost", action)) out.i32(Integer.parseInt(r[2]));
		return out.bytes();
	}

	/** Takes the ruans of an action from the union (refused when short). */
	void payRuans(int action) throws Session.Refused
	{
		String[] r = record("ruans", m_s.union().m_id, "0");
		int cost = Integer.parseInt(m_b.rows("ruancost", action).get(0)[2]), have = Integer.parseInt(r[2]);
		if (have < cost) throw new Session.Refused(2, "Not enough ruans: " + cost + " needed");
		r[2] = "" + (have - cost);
	}

	byte[] rename(String name) throws Session.Refused
	{
		if (name.isBlank()) throw new Session.Refused(2, "The name is empty");
		for (World.Union u : m_w.m_unions) if (u.m_name.equals(name)) throw new Session.Refused(2, "The name is taken");
		payRuans(51);
		m_s.union().m_name = name;
		return new byte[0];
	}

	byte[] removeNick(int union) throws Session.Refused
	{
		if (union != m_s.union().m_id) throw new Session.Refused(2, "Not your union");
		if (nick(m_w, union).isEmpty()) throw new Session.Refused(2, "The union has no nickname");
		payRuans(52);
		record("nick", union, "")[2] = "";
		return new byte[0];
	}

	byte[] nationality(int state) throws Session.Refused
	{
		for (String[] s : m_w.m_states)
		{
			if (Integer.parseInt(s[0]) == state)
			{
				if (Integer.parseInt(s[2]) == m_s.union().m_stateSign) throw new Session.Refused(2, "Already of this state");
				payRuans(50);
				m_s.union().m_stateSign = Integer.parseInt(s[2]);
				return new byte[0];
			}
		}
		throw new Session.Refused(2, "No such state");
	}

	// --- D27 notices and news (62769 others', 62770 own, 62768 news, 1289 text, 62773 remove,
	// 62774 prolong), D28 create (62772)

	byte[] notices(int bld, int list)
	{
		Session.Out out = new Session.Out();
		int u = m_s.m_union == null ? 0 : m_s.m_union.m_id;
		for (String[] r : m_b.rows(list == 2 ? "news" : "notice", bld))
		{
			if (list == 2 || (list == 1) == r[3].equals("" + u)) out.str(r[list == 2 ? 3 : 5]).i32(Integer.parseInt(r[2]));
		}
		return out.bytes();
	}

	/** The notice (or news) record of an id; own only: refused unless the union's. */
	String[] notice(int id, boolean own) throws Session.Refused
	{
		for (String k : new String[] {"notice", "news"})
		{
			for (String[] r : m_b.rows(k, null))
			{
				if (r[2].equals("" + id) && (!own || k.equals("notice") && r[3].equals("" + m_s.union().m_id))) return r;
			}
		}
		throw new Session.Refused(2, own ? "Not your notice" : "No such notice");
	}

	byte[] noticeText(int id) throws Session.Refused
	{
		String[] r = notice(id, false);
		return new Session.Out().i32(id).str(r[0].equals("news") ? r[4] : r[6] + " (" + r[4] + " days left)").bytes();
	}

	byte[] removeNotice(int id) throws Session.Refused
	{
		m_w.m_records.get("notice").remove(notice(id, true));
		return new byte[0];
	}

	byte[] prolongNotice(int id) throws Session.Refused, IOException
	{
		String[] r = notice(id, true);
		m_b.pay(m_b.value("noticeboard", Integer.parseInt(r[1]), 2));
		r[4] = "" + (Integer.parseInt(r[4]) + 7);
		return new byte[0];
	}

	byte[] createNotice(String title, String text) throws Session.Refused, IOException
	{
		if (title.isBlank() || text.isBlank()) throw new Session.Refused(2, "A notice needs a title and a text");
		int bld = m_b.here("noticeboard");
		m_b.pay(m_b.value("noticeboard", bld, 2));
		m_w.m_records.computeIfAbsent("notice", k -> new ArrayList<>())
				.add(new String[] {"notice", "" + bld, "" + m_w.newId(), "" + m_s.union().m_id, "7", title, text});
		return new byte[0];
	}

	// --- D22 guild: 62624 check (default name, cost), 62625 signs, 62626 create

	byte[] checkGuild() throws Session.Refused
	{
		World.Union u = m_s.union();
		for (String[] g : m_b.rows("founded", u.m_id)) throw new Session.Refused(2, u.m_name + " already belong to the guild " + g[2]);
		return new Session.Out().str("Guild of " + u.m_name).u16(m_b.value("guildhall", m_b.here("guildhall"), 2)).bytes();
	}

	byte[] guildSigns() throws Session.Refused
	{
		Session.Out out = new Session.Out();
		String[] r = m_b.rows("guildhall", m_b.here("guildhall")).get(0);
		for (int i = 3; i < r.length; i++) out.u16(Integer.parseInt(r[i]));
		return out.bytes();
	}

	byte[] createGuild(int bld, int sign, String name) throws Session.Refused, IOException
	{
		checkGuild();
		if (name.isBlank()) throw new Session.Refused(2, "The guild needs a name");
		for (String[] g : m_b.rows("founded", null)) if (g[2].equalsIgnoreCase(name)) throw new Session.Refused(2, "The guild " + name + " exists");
		if (!List.of(m_b.rows("guildhall", bld).get(0)).subList(3, m_b.rows("guildhall", bld).get(0).length).contains("" + sign))
			throw new Session.Refused(2, "No such sign");
		m_b.pay(m_b.value("guildhall", bld, 2));
		m_w.m_records.computeIfAbsent("founded", k -> new ArrayList<>()).add(new String[] {"founded", "" + m_s.union().m_id, name, "" + sign});
		return new byte[0];
	}

	// --- D36 repair: 41237 the worn items of the backpack (name id picture battles money wood ore), 62914 repair

	/** The repair price of an item: {money, wood, ore}, or null when not worn. */
	int[] repairCost(World.Item i, int bld)
	{
		List<String[]> wear = m_b.rows("fullstrength", i.m_id), shop = m_b.rows("repairshop", bld);
		int missing = wear.isEmpty() || shop.isEmpty() ? 0 : (Integer.parseInt(wear.get(0)[2]) - i.m_strength + 9) / 10;
		if (missing <= 0) return null;
		int[] cost = new int[3];
		for (int k = 0; k < 3; k++) cost[k] = missing * Integer.parseInt(shop.get(0)[2 + k]);
		return cost;
	}

	byte[] worn() throws Session.Refused
	{
		int bld = m_b.here("repairshop");
		Session.Out out = new Session.Out();
		for (World.Item i : m_w.m_items)
		{
			int[] c = i.m_union == m_s.union().m_id ? repairCost(i, bld) : null;
			if (c != null) out.str(i.m_name).i32(i.m_id).u16(i.m_picture).i32(i.m_strength).i32(c[0]).i32(c[1]).i32(c[2]);
		}
		return out.bytes();
	}

	byte[] repair(int id) throws Session.Refused, IOException
	{
		World.Union u = m_s.union();
		for (World.Item i : m_w.m_items)
		{
			int[] c = i.m_union == u.m_id && i.m_id == id ? repairCost(i, m_b.here("repairshop")) : null;
			if (c == null) continue;
			if (u.m_wood < c[1] || u.m_ore < c[2]) throw new Session.Refused(2, "Not enough wood or ore");
			m_b.pay(c[0]);
			u.m_wood -= c[1];
			u.m_ore -= c[2];
			m_s.send(0xFF, 61455, 0, new Session.Out().i32(0).u16(61).i32(u.m_wood).u16(62).i32(u.m_ore).bytes());
			i.m_strength = Integer.parseInt(m_b.rows("fullstrength", id).get(0)[2]);
			return new byte[0];
		}
		throw new Session.Refused(2, "Nothing to repair");
	}

	// --- D23 assortment: 41238 the wares a building may offer (count first), 62643 toggles one

	byte[] wares(int bld) throws Session.Refused
	{
		Session.Out out = new Session.Out().i32(m_b.value("assortment", bld, 2));
		for (String[] r : m_b.rows("ware", bld)) out.str(r[7]).i32(Integer.parseInt(r[2])).u16(Integer.parseInt(r[3])).i32(Integer.parseInt(r[4])).i32(Integer.parseInt(r[5])).i32(Integer.parseInt(r[6]));
		return out.bytes();
	}

	byte[] toggleWare(int bld, int id) throws Session.Refused
	{
		int offered = 0;
		String[] ware = null;
		for (String[] r : m_b.rows("ware", bld))
		{
			offered += Integer.parseInt(r[6]);
			if (r[2].equals("" + id)) ware = r;
		}
		if (ware == null) throw new Session.Refused(2, "No such ware");
		if (ware[6].equals("0") && offered >= m_b.value("assortment", bld, 2)) throw new Session.Refused(2, "The building offers no more wares");
		ware[6] = ware[6].equals("0") ? "1" : "0";
		return new byte[0];
	}
}
