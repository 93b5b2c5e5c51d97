// Stand-in for the game's server: the building packets (tax, notices, guilds, ruan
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

	// --- tax (62656, 62657)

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

	// --- ruan operations on the union: 41239 costs, rename (62833), nickname (62849),
	// nationality (62817), neoplasty (62802)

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

	// --- notices and news (62769 others', 62770 own, 62768 news, 1289 text, 62773 remove,
	// 62774 prolong), create (62772)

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

	// --- guild: 62624 check (default name, cost), 62625 signs, 62626 create

	byte[] checkGuild() throws Session.Refused
	{
		World.Union u = m_s.union();
		for (String[] g : m_b.rows("founded", u.m_id)) throw new Session.Refused(2, u.m_name + " already belong to the guild " + g[2]);
		return new Session.Out().str("Guild of " + u.m_name).u16(m_b.value("guildhall", m_b.here("guildhall"), 2)).bytes();
	}

	/** The signs of the guild hall the union is at; asked elsewhere (the guild panel), those of every guild hall. */
	byte[] guildSigns()
	{
		List<String[]> halls;
		try
		{
			halls = m_b.rows("guildhall", m_b.here("guildhall"));
		}
		catch (Session.Refused e)
		{
			halls = m_b.rows("guildhall", null);
		}
		java.util.Set<String> signs = new java.util.LinkedHashSet<>();
		for (String[] r : halls) signs.addAll(List.of(r).subList(3, r.length));
		Session.Out out = new Session.Out();
		for (String sign : signs) out.u16(Integer.parseInt(sign));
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

	// --- repair: 41237 the worn items of the backpack (name id picture battles money wood ore), 62914 repair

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

	// --- assortment: 41238 the wares a building may offer (count first), 62643 toggles one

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

	// --- sell by nominal (58081: the building pays the item's price), buy for ruans (1610, 62865)

	byte[] sellNominal(int bld, int id, int one, int qty) throws Session.Refused, IOException
	{
		m_b.move(id, m_s.union().m_id, qty, BuildingPackets.at(0, bld, 1));
		m_b.pay(-m_b.price(id) * qty);
		return new byte[0];
	}

	byte[] buyForRuans(int bld, int id, int qty) throws Session.Refused, IOException
	{
		String[] r = record("ruans", m_s.union().m_id, "0");
		int cost = m_b.price(id) * qty;
		if (Integer.parseInt(r[2]) < cost) throw new Session.Refused(2, "Not enough ruans: " + cost + " needed");
		m_b.move(id, BuildingPackets.at(0, bld, 6), qty, m_s.union().m_id);
		r[2] = "" + (Integer.parseInt(r[2]) - cost);
		return new byte[0];
	}

	// --- tournament table (62744), leagues (62978 others, 62979 own, 62976 join, 62977 leave), rating (1616)

	byte[] tournaments() throws Session.Refused
	{
		Session.Out out = new Session.Out();
		for (String[] r : m_b.rows("tourresult", m_b.here("tourresult"))) out.str(r[3]).u16(Integer.parseInt(r[2]));
		return out.bytes();
	}

	String[] leaguer(int league)
	{
		for (String[] r : m_b.rows("leaguer", m_s.m_union.m_id)) if (r[2].equals("" + league)) return r;
		return null;
	}

	byte[] leagues(boolean own)
	{
		Session.Out out = new Session.Out();
		for (String[] l : m_b.rows("league", null)) if ((leaguer(Integer.parseInt(l[1])) != null) == own) out.str(l[3]).i32(Integer.parseInt(l[1])).u16(Integer.parseInt(l[2]));
		return out.bytes();
	}

	byte[] joinLeague(int league, boolean join) throws Session.Refused
	{
		if (m_b.rows("league", league).isEmpty()) throw new Session.Refused(2, "No such league");
		String[] r = leaguer(league);
		if ((r == null) != join) throw new Session.Refused(2, join ? "Already in this league" : "Not in this league");
		if (join) m_w.m_records.computeIfAbsent("leaguer", k -> new ArrayList<>()).add(new String[] {"leaguer", "" + m_s.union().m_id, "" + league, "0"});
		else m_w.m_records.get("leaguer").remove(r);
		return new byte[0];
	}

	/** The unions of the union's leagues by points: place, points, union, league. */
	byte[] rating()
	{
		Session.Out out = new Session.Out();
		for (String[] own : m_b.rows("leaguer", m_s.m_union.m_id))
		{
			List<String[]> l = new ArrayList<>(m_b.rows("leaguer", null));
			l.removeIf(r -> !r[2].equals(own[2]));
			l.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
			for (String[] r : l)
			{
				World.Union u = m_w.union(Integer.parseInt(r[1]));
				out.str("" + (l.indexOf(r) + 1)).str(r[3]).str(u == null ? "?" : u.m_name).str(m_b.rows("league", Integer.parseInt(own[2])).get(0)[3]);
			}
		}
		return out.bytes();
	}

	// --- neoplasty (62802): the main hero takes a face of the other sex

	byte[] neoplasty(int face) throws Session.Refused, IOException
	{
		World.Hero main = m_w.heroes(m_s.union().m_id).get(0);
		int sex = -1, to = -1;
		for (int[] f : m_w.m_faces)
		{
			if (f[0] == main.m_picture) sex = f[1];
			if (f[0] == face) to = f[1];
		}
		if (to == -1 || to == sex) throw new Session.Refused(2, "Choose a face of the other sex");
		payRuans(49);
		main.m_picture = face;
		m_s.send(0xFF, 62896, 0, new Session.Out().i32(main.m_id).u16(35).i32(face).bytes());
		return new byte[0];
	}

	// --- bid at an auction (62177 on an item at the building's auction, place 4), lots
	// (1621 list, 63008 create, 63009 remove, 63011 buy or bid): a lot has the owner -(union * 1000 + 5)

	/** A bid above the price holds the money (the previous bidder's comes back). */
	byte[] bid(World.Item item, int sum) throws Session.Refused, IOException
	{
		int price = m_b.price(item.m_id);
		if (sum <= price) throw new Session.Refused(2, "A bid must be above " + price);
		for (String[] b : m_b.rows("bid", item.m_id))
		{
			World.Union u = m_w.union(Integer.parseInt(b[2]));
			if (u == m_s.union()) m_b.pay(-Integer.parseInt(b[3]));
			else if (u != null) u.m_money += Integer.parseInt(b[3]);
			m_w.m_records.get("bid").remove(b);
		}
		m_b.pay(sum);
		m_w.m_records.computeIfAbsent("bid", k -> new ArrayList<>()).add(new String[] {"bid", "" + item.m_id, "" + m_s.union().m_id, "" + sum});
		price(item.m_id, sum);
		return new byte[0];
	}

	void price(int item, int sum)
	{
		m_w.m_records.computeIfAbsent("price", k -> new ArrayList<>()).add(0, new String[] {"price", "" + item, "" + sum});
	}

	static int lot(int union)
	{
		return -(union * 1000 + 5);
	}

	byte[] lots(int type) throws Session.Refused
	{
		int u = m_s.union().m_id;
		Session.Out out = new Session.Out();
		for (World.Item i : m_w.m_items)
		{
			int seller = i.m_union < 0 && -i.m_union % 1000 == 5 ? -i.m_union / 1000 : 0;
			if (type == 2 ? i.m_union != u : seller == 0 || (seller == u) != (type == 1)) continue;
			out.str(i.m_name).i32(i.m_id).u16(i.m_picture).i32(i.m_quantity).i32(m_b.price(i.m_id)).i32(i.m_type);
			if (type == 0) out.i32(Integer.parseInt(m_b.rows("lotmax", i.m_id).get(0)[2]));
			if (type != 2) out.i32(seller);
		}
		return out.bytes();
	}

	static boolean bidden(World.Item i)
	{
		return i.m_type == 2 || i.m_type == 4 || i.m_type == 5;
	}

	byte[] createLot(int id, int max, int price, int qty, int time) throws Session.Refused, IOException
	{
		if (price < 1 || max < price) throw new Session.Refused(2, "The maximum price must not be below the start price");
		for (World.Item i : m_w.m_items) if (i.m_id == id && i.m_type != 5 && i.m_type != 6) qty = i.m_quantity;
		World.Item lot = m_b.move(id, m_s.union().m_id, qty, lot(m_s.union().m_id));
		price(lot.m_id, price);
		m_w.m_records.computeIfAbsent("lotmax", k -> new ArrayList<>()).add(0, new String[] {"lotmax", "" + lot.m_id, "" + (bidden(lot) ? max : price)});
		return new byte[0];
	}

	World.Item lotItem(int id, boolean own) throws Session.Refused
	{
		for (World.Item i : m_w.m_items)
		{
			if (i.m_id == id && i.m_union < 0 && -i.m_union % 1000 == 5 && (i.m_union == lot(m_s.union().m_id)) == own) return i;
		}
		throw new Session.Refused(2, own ? "Not your lot" : "No such lot");
	}

	byte[] removeLot(int id) throws Session.Refused, IOException
	{
		World.Item i = lotItem(id, true);
		m_b.move(id, i.m_union, i.m_quantity, m_s.union().m_id);
		return new byte[0];
	}

	/** Buys a quantity at the price, or bids on types 2, 4, 5 (the maximum price buys the lot). */
	byte[] buyLot(int id, int value) throws Session.Refused, IOException
	{
		World.Item i = lotItem(id, false);
		World.Union seller = m_w.union(-i.m_union / 1000);
		int max = Integer.parseInt(m_b.rows("lotmax", id).get(0)[2]);
		if (bidden(i))
		{
			if (value > max) throw new Session.Refused(2, "A bid must not be above " + max);
			bid(i, value);
			if (value < max) return new byte[0];
			m_w.m_records.get("bid").removeIf(r -> r[1].equals("" + id));
			if (seller != null) seller.m_money += value;
			m_b.move(id, i.m_union, i.m_quantity, m_s.union().m_id);
			return new byte[0];
		}
		int price = m_b.price(id);
		m_b.pay(price * value);
		if (seller != null) seller.m_money += price * value;
		World.Item bought = m_b.move(id, i.m_union, value, m_s.union().m_id);
		if (bought != i) price(bought.m_id, price);
		return new byte[0];
	}

	// --- attack (62288), storm (62293) or lair (62528) of the building the union is in: the building must offer it

	byte[] attackBuilding(int packet, int bld) throws Session.Refused
	{
		String action = packet == 62288 ? "24" : packet == 62293 ? "37" : "14";
		World.Union u = m_s.union();
		if (m_b.rows("action", bld).stream().noneMatch(r -> r[3].equals(action)) || m_w.m_things.stream().noneMatch(t -> t.m_id == bld
				&& t.m_location == u.m_location && Math.abs(t.m_x - u.m_x) <= 1 && Math.abs(t.m_y - u.m_y) <= 1))
			throw new Session.Refused(2, "Nothing to attack here");
		m_w.m_records.computeIfAbsent("siege", k -> new ArrayList<>()).add(new String[] {"siege", "" + m_s.union().m_id, "" + bld});
		// the building's guard fights back: the fight is the union's, as after an attack on a union (57984)
		World.Thing t = m_w.m_things.stream().filter(x -> x.m_id == bld).findFirst().get();
		BattlePackets.Fight f = BattlePackets.start(m_s, t.m_name, true);
		BattlePackets.add(f, false, t.m_id, t.m_name, t.m_picture, t.m_picture, 2, 30, 30, 5, null);
		f.m_start = BattlePackets.block(f);
		return new byte[0];
	}

	// --- supercrafting: 41240 blanks, 62882 choose one, 1613 its steps, 62884 choose a step, 62885 the variants,
	// 62886 choose a variant, 62889 choose a thing and count, 62891 looks, 1612 the figures, 62892 create. The choices
	// are kept in the record: crafting union item step (variant thing count) x 3

	String[] craft()
	{
		List<String[]> r = m_b.rows("crafting", m_s.m_union.m_id);
		if (!r.isEmpty()) return r.get(0);
		String[] n = {"crafting", "" + m_s.m_union.m_id, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
		m_w.m_records.computeIfAbsent("crafting", k -> new ArrayList<>()).add(n);
		return n;
	}

	byte[] looks()
	{
		return craftList("craftlook", Integer.parseInt(craft()[2]), true);
	}

	byte[] blanks()
	{
		Session.Out out = new Session.Out();
		for (String[] b : m_b.rows("blank", null))
		{
			for (World.Item i : m_w.m_items) if (i.m_union == m_s.m_union.m_id && ("" + i.m_id).equals(b[1]))
				out.str(i.m_name).i32(i.m_id).u16(i.m_picture).i32(Integer.parseInt(b[2])).i32(Integer.parseInt(b[3]));
		}
		return out.bytes();
	}

	byte[] craftChoice(int slot, int value)
	{
		String[] r = craft();
		if (slot >= 4) slot += 3 * Integer.parseInt(r[3]);
		r[slot] = "" + value;
		return new byte[0];
	}

	byte[] craftList(String keyword, int item, boolean u16)
	{
		Session.Out out = new Session.Out();
		for (String[] r : m_b.rows(keyword, item)) for (int i = 2; i < r.length; i++) if (u16) out.u16(Integer.parseInt(r[i])); else out.str(r[i]);
		return out.bytes();
	}

	byte[] variants()
	{
		Session.Out out = new Session.Out();
		for (String[] r : m_b.rows("craftvariant", null)) out.i32(Integer.parseInt(r[1])).str(r[3]).u16(Integer.parseInt(r[2]));
		return out.bytes();
	}

	/** The thing of each step, checked against the backpack. */
	World.Item[] things() throws Session.Refused
	{
		String[] r = craft();
		World.Item[] t = new World.Item[3];
		for (int s = 0; s < 3; s++)
		{
			for (World.Item i : m_w.m_items) if (i.m_union == m_s.m_union.m_id && ("" + i.m_id).equals(r[5 + 3 * s])) t[s] = i;
			if (t[s] == null || Integer.parseInt(r[6 + 3 * s]) < 1) throw new Session.Refused(2, "Choose a thing for every step");
		}
		return t;
	}

	/** 1612: six figures of the new artefact, from the variants and counts chosen. */
	byte[] craftFigures() throws Session.Refused
	{
		things();
		String[] r = craft();
		Session.Out out = new Session.Out();
		for (int k = 0; k < 6; k++)
		{
			int v = k;
			for (int s = 0; s < 3; s++) v += (Integer.parseInt(r[4 + 3 * s]) + 1) * Integer.parseInt(r[6 + 3 * s]);
			out.u16(16 + k).str("").i32(v);
		}
		return out.bytes();
	}

	byte[] craftCreate(int look) throws Session.Refused, IOException
	{
		World.Item[] t = things();
		String[] r = craft();
		World.Union u = m_s.union();
		String[] b = m_b.rows("blank", Integer.parseInt(r[2])).get(0);
		int wood = Integer.parseInt(b[2]), ore = Integer.parseInt(b[3]), need = 0;
		for (int s = 0; s < 3; s++) if (t[s] == t[0]) need += Integer.parseInt(r[6 + 3 * s]);
		if (need > t[0].m_quantity || u.m_wood < wood || u.m_ore < ore) throw new Session.Refused(2, "Not enough things, wood or ore");
		for (int s = 0; s < 3; s++) m_b.move(t[s].m_id, u.m_id, Integer.parseInt(r[6 + 3 * s]), 0);
		u.m_wood -= wood;
		u.m_ore -= ore;
		m_s.send(0xFF, 61455, 0, new Session.Out().i32(0).u16(61).i32(u.m_wood).u16(62).i32(u.m_ore).bytes());
		for (World.Item i : m_w.m_items) if (("" + i.m_id).equals(r[2]) && look > 0) i.m_picture = look;
		return new byte[0];
	}
}
