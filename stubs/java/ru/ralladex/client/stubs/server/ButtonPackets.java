// Stand-in for the game's server: the packets of the location's bottom button bar: the
// cell lists, mail, purse, tournaments, guild, craft, separating, exchange, mining, stealing, transfer
// grind and incrustation. Each answer is
// read from the world's records (stubs/world.txt, section "button bar") and changes them as asked.
package ru.ralladex.client.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ButtonPackets
{
	private ButtonPackets() {}

	static List<String[]> records(Session s, String keyword)
	{
		return s.m_world.m_records.computeIfAbsent(keyword, k -> new ArrayList<>());
	}

	static int n(String v) { return Integer.parseInt(v); }

	static String name(Session s, int union)
	{
		World.Union u = s.m_world.union(union);
		return u == null ? "" : u.m_name;
	}

	/** A record of the keyword whose field at index is value; a refusal with the message if none. */
	static String[] find(Session s, String keyword, int index, int value, String message) throws Session.Refused
	{
		for (String[] r : records(s, keyword)) if (n(r[index]) == value) return r;
		throw new Session.Refused(2, message);
	}

	/** Tells the union's phones its resources (61455) and, given the item types that changed, its backpack (54784, 54785). */
	static void changed(Session s, World.Union u, int... types) throws Session.Refused, IOException
	{
		for (Session o : s.m_stub.m_sessions)
		{
			if (o.m_union != u) continue;
			o.send(0xFF, 61455, 0, new Session.Out().i32(0).u16(59).i32(u.m_components).u16(61).i32(u.m_wood).u16(62).i32(u.m_ore).u16(63).i32(u.m_money).bytes());
			if (types.length > 0) HeroPackets.backpackChanged(o, types);
		}
	}

	static int nextId(Session s, String keyword)
	{
		int max = 0;
		for (String[] r : records(s, keyword)) max = Math.max(max, n(r[1]));
		return max + 1;
	}

	// --- 41248: the lists of the cell (1 unions, 3 resources, 4 unions in the building; 0 and 2 in BattlePackets) and the contacts (5)

	static byte[] list(Session s, int type) throws Session.Refused
	{
		World.Union own = s.union();
		Session.Out out = new Session.Out();
		if (type == 5) return contacts(s, own.m_id);
		for (World.Union u : type == 4 ? s.m_world.m_unions : List.<World.Union>of())
		{
			if (u != own && building(s, u) != null && building(s, u) == LocationPackets.inside(s, own)) out.str(u.m_name).i32(u.m_id).u16(u.m_picture).str(guildName(s, u.m_id));
		}
		if (type == 1)
		{
			for (World.Union u : s.m_world.m_unions)
			{
				if (u != own && u.m_location == own.m_location && u.m_x == own.m_x && u.m_y == own.m_y)
				{
					out.str(u.m_name).i32(u.m_id).u16(u.m_picture).str(guildName(s, u.m_id));
				}
			}
		}
		// resource (an object of kind 5): its quantity in "resource id quantity"
		for (World.Thing t : type == 3 ? s.m_world.m_things : List.<World.Thing>of())
		{
			if (t.m_kind == 5 && t.m_location == own.m_location && t.m_x == own.m_x && t.m_y == own.m_y)
			{
				out.str(t.m_name).i32(t.m_id).u16(t.m_picture).i32(n(find(s, "resource", 1, t.m_id, "No resource")[2]));
			}
		}
		return out.bytes();
	}

	// --- mail: mail code from to subject date read body deletedBySender deletedByReceiver; contact owner union

	static byte[] contacts(Session s, int union)
	{
		Session.Out out = new Session.Out();
		for (String[] c : records(s, "contact"))
		{
			World.Union u = s.m_world.union(n(c[2]));
			if (n(c[1]) == union && u != null) out.str(u.m_name).i32(u.m_id).u16(u.m_picture).str(guildName(s, u.m_id));
		}
		return out.bytes();
	}

	/** Not deleted by its sender (side 0) or receiver (side 1). */
	static boolean kept(String[] m, int side)
	{
		return m[8 + side].equals("0");
	}

	/** 1328 and 1336: the incoming then the outgoing mails newer than the codes asked, newest first. */
	static byte[] mails(Session s, Session.In in) throws Session.Refused
	{
		int union = s.union().m_id;
		offer(s);
		int[] last = {in.i32(), in.i32()};
		Session.Out out = new Session.Out();
		for (int me = 3; me >= 2; me--)
		{
			List<String[]> found = new ArrayList<>();
			for (String[] m : records(s, "mail"))
			{
				if (n(m[me]) == union && kept(m, me - 2) && n(m[1]) > last[3 - me]) found.add(0, m);
			}
			out.i32(found.size());
			for (String[] m : found) out.i32(n(m[1])).str(name(s, n(m[5 - me]))).str(m[4]).str(m[5]).u8(n(m[6]));
		}
		return out.bytes();
	}

	static String[] mail(Session s, int code) throws Session.Refused
	{
		int union = s.union().m_id;
		String[] m = find(s, "mail", 1, code, "No such mail");
		if (n(m[2]) != union && n(m[3]) != union) throw new Session.Refused(2, "No such mail");
		return m;
	}

	/** 1331: the body; a receiver's reading marks the mail read. */
	static byte[] readMail(Session s, int code) throws Session.Refused
	{
		String[] m = mail(s, code);
		if (n(m[3]) == s.union().m_id) m[6] = "1";
		return new Session.Out().i32(code).str(m[7]).u8(n(m[6])).bytes();
	}

	/** 1332: one mail to each receiver, in the sender's outbox and the receiver's inbox. */
	static byte[] sendMail(Session s, Session.In in) throws Session.Refused
	{
		int union = s.union().m_id;
		String subject = in.str(), body = in.str();
		List<Integer> to = new ArrayList<>();
		while (in.more()) to.add(in.i32());
		if (to.isEmpty()) throw new Session.Refused(2, "Choose a receiver");
		for (int id : to) if (s.m_world.union(id) == null) throw new Session.Refused(2, "No such receiver");
		for (int id : to)
		{
			records(s, "mail").add(new String[] {"mail", String.valueOf(nextId(s, "mail")), String.valueOf(union), String.valueOf(id),
					subject, java.time.LocalDate.now().toString(), "0", body, "0", "0"});
		}
		return new byte[0];
	}

	/** 1329: hides the mails from this side; answers the codes removed. */
	static byte[] deleteMails(Session s, Session.In in) throws Session.Refused
	{
		Session.Out out = new Session.Out();
		while (in.more())
		{
			int code = in.i32();
			deleteMail(s, mail(s, code));
			out.i32(code);
		}
		return out.bytes();
	}

	static void deleteMail(Session s, String[] m) throws Session.Refused
	{
		for (int side = 0; side < 2; side++) if (n(m[2 + side]) == s.union().m_id) m[8 + side] = "1";
	}

	/** 1330: removes the contact and, if asked, the mails exchanged with it. */
	static byte[] deleteContact(Session s, boolean mails, int id) throws Session.Refused
	{
		int union = s.union().m_id;
		String[] c = null;
		for (String[] r : records(s, "contact")) if (n(r[1]) == union && n(r[2]) == id) c = r;
		if (c == null) throw new Session.Refused(2, "No such contact");
		records(s, "contact").remove(c);
		List<Integer> codes = new ArrayList<>();
		for (String[] m : new ArrayList<>(mails ? records(s, "mail") : List.<String[]>of()))
		{
			if ((n(m[2]) == union && n(m[3]) == id && kept(m, 0)) || (n(m[3]) == union && n(m[2]) == id && kept(m, 1)))
			{
				codes.add(n(m[1]));
				deleteMail(s, m);
			}
		}
		Session.Out out = new Session.Out().i32(codes.size());
		for (int code : codes) out.i32(code);
		return out.i32(id).bytes();
	}

	/** 1334: the unions of the location, then the members of the own guild (name, leading hero). */
	static byte[] groups(Session s) throws Session.Refused
	{
		World.Union own = s.union();
		List<World.Union> near = new ArrayList<>(), guild = new ArrayList<>();
		String g = guildName(s, own.m_id);
		for (World.Union u : s.m_world.m_unions)
		{
			if (u == own) continue;
			if (!g.isEmpty() && g.equals(guildName(s, u.m_id))) guild.add(u);
			else if (u.m_location == own.m_location) near.add(u);
		}
		Session.Out out = new Session.Out();
		for (List<World.Union> l : List.of(near, guild))
		{
			out.u16(l.size());
			for (World.Union u : l)
			{
				List<World.Hero> h = s.m_world.heroes(u.m_id);
				out.str(u.m_name).str(h.isEmpty() ? "" : h.get(0).m_name);
			}
		}
		return out.bytes();
	}

	/** 41253: a union by its name becomes a contact. */
	static byte[] addContact(Session s, String search) throws Session.Refused
	{
		int union = s.union().m_id;
		for (World.Union u : s.m_world.m_unions)
		{
			if (u.m_name.equalsIgnoreCase(search.trim()))
			{
				for (String[] r : records(s, "contact"))
				{
					if (n(r[1]) == union && n(r[2]) == u.m_id) throw new Session.Refused(2, u.m_name + " is a contact already");
				}
				records(s, "contact").add(new String[] {"contact", String.valueOf(union), String.valueOf(u.m_id)});
				return new Session.Out().i32(u.m_id).str(u.m_name).u16(u.m_picture).bytes();
			}
		}
		throw new Session.Refused(2, "No union is named " + search);
	}

	// --- purse: payment union type(1 income, 2 expense) date(yyyy-mm-dd) amount "text"

	static byte[] purse(Session s) throws Session.Refused
	{
		return new Session.Out().i32(s.union().m_money).bytes();
	}

	/** 1586: the payments of the union between the two dates, both included. */
	static byte[] payments(Session s, Session.In in) throws Session.Refused
	{
		String from = date(in), to = date(in);
		List<String[]> found = new ArrayList<>();
		for (String[] p : records(s, "payment"))
		{
			if (n(p[1]) == s.union().m_id && p[3].compareTo(from) >= 0 && p[3].compareTo(to) <= 0) found.add(p);
		}
		Session.Out out = new Session.Out().u16(found.size());
		for (String[] p : found) out.u8(n(p[2])).str(p[3]).str(p[4]).str(p[5]);
		return out.bytes();
	}

	static String date(Session.In in)
	{
		int year = in.u16(), month = in.u8() + 1, day = in.u8();
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	// --- guild: guild id name sign master level rating; member guild union title kills

	static String guildName(Session s, int union)
	{
		for (String[] m : records(s, "member"))
		{
			if (n(m[2]) == union)
			{
				for (String[] g : records(s, "guild")) if (g[1].equals(m[1])) return g[2];
			}
		}
		return "";
	}

	// --- tournaments: arena id country name picture; tourrules minPayment players;
	//     tournament id arena start maxPlayers payment challenge owner members (union ids joined by ",")

	static List<String> members(String[] t)
	{
		return new ArrayList<>(List.of(t[8].split(",")));
	}

	/** 41251: every tournament, then why the union may not declare one ("" if it may). */
	static byte[] tournaments(Session s) throws Session.Refused
	{
		String own = String.valueOf(s.union().m_id), error = "";
		Session.Out out = new Session.Out().i32(records(s, "tournament").size());
		for (String[] t : records(s, "tournament"))
		{
			String[] a = find(s, "arena", 1, n(t[2]), "No arena");
			World.Union owner = s.m_world.union(n(t[7]));
			List<World.Hero> h = s.m_world.heroes(owner.m_id);
			out.i32(n(t[1])).str(owner.m_name).u16(n(a[4])).u16(h.isEmpty() ? 0 : h.get(0).m_picture).u8(h.isEmpty() ? 1 : h.get(0).m_level)
					.str(t[6]).str(a[3]).str(a[2]).str(t[3]).u8(members(t).size()).u8(n(t[4])).i32(n(t[5])).str(t[6])
					.bool(members(t).contains(own)).bool(t[7].equals(own));
			if (t[7].equals(own)) error = "You have declared a tournament already";
		}
		return out.str(error).bytes();
	}

	/** 1379: the arenas by country, then a start one day ahead (in the game's years, 2550 on), the least fee and the players. */
	static byte[] tournamentForm(Session s)
	{
		List<String> countries = new ArrayList<>();
		for (String[] a : records(s, "arena")) if (!countries.contains(a[2])) countries.add(a[2]);
		Session.Out out = new Session.Out().u8(countries.size());
		for (String c : countries)
		{
			List<String[]> arenas = new ArrayList<>();
			for (String[] a : records(s, "arena")) if (a[2].equals(c)) arenas.add(a);
			out.str(c).u16(arenas.size());
			for (String[] a : arenas) out.i32(n(a[1])).str(a[3]);
		}
		java.time.LocalDateTime start = java.time.LocalDateTime.now().plusDays(1);
		String[] rules = records(s, "tourrules").get(0);
		return out.u16(start.getYear() + 2550).u8(start.getMonthValue() - 1).u8(start.getDayOfMonth()).u8(start.getHour()).u8(0)
				.i32(n(rules[1])).u8(n(rules[2])).bytes();
	}

	static byte[] arenas(Session s)
	{
		Session.Out out = new Session.Out();
		for (String[] a : records(s, "arena")) out.i32(n(a[1])).str(a[3]).u16(n(a[4]));
		return out.bytes();
	}

	/** 1380: declares a tournament of the union, which joins it and pays its fee. */
	static byte[] declareTournament(Session s, Session.In in) throws Session.Refused, IOException
	{
		World.Union u = s.union();
		String[] a = find(s, "arena", 1, in.i32(), "No such arena");
		int year = in.u16(), month = in.u8() + 1, day = in.u8(), hour = in.u8(), minute = in.u8();
		String start = String.format("%02d.%02d.%04d %02d:%02d", day, month, year, hour, minute);
		int payment = in.i32(), players = in.u8();
		String challenge = in.str();
		for (String[] t : records(s, "tournament")) if (n(t[7]) == u.m_id) throw new Session.Refused(2, "You have declared a tournament already");
		if (payment < n(records(s, "tourrules").get(0)[1])) throw new Session.Refused(2, "The fee is too low");
		if (!List.of(2, 4, 8, 16).contains(players)) throw new Session.Refused(2, "2, 4, 8 or 16 players");
		pay(u, payment);
		changed(s, u);
		records(s, "tournament").add(new String[] {"tournament", String.valueOf(nextId(s, "tournament")), a[1], start,
				String.valueOf(players), String.valueOf(payment), challenge, String.valueOf(u.m_id), String.valueOf(u.m_id)});
		return new Session.Out().str(a[3]).str("").str(challenge).u8(1).u8(players).i32(payment).str("").bool(true).bool(false)
				.str("Tournament at " + a[3] + " declared for " + start).bytes();
	}

	static void pay(World.Union u, int money) throws Session.Refused
	{
		if (u.m_money < money) throw new Session.Refused(2, "Not enough money");
		u.m_money -= money;
	}

	/** 1377: joins a tournament that has room, paying its fee. */
	static byte[] joinTournament(Session s, int id) throws Session.Refused, IOException
	{
		String[] t = find(s, "tournament", 1, id, "No such tournament");
		List<String> m = members(t);
		String own = String.valueOf(s.union().m_id);
		if (m.contains(own)) throw new Session.Refused(2, "You take part already");
		if (m.size() >= n(t[4])) throw new Session.Refused(2, "The tournament is full");
		pay(s.union(), n(t[5]));
		changed(s, s.m_union);
		m.add(own);
		t[8] = String.join(",", m);
		return new byte[0];
	}

	/** 1378: the owner calls off a tournament. */
	static byte[] declineTournament(Session s, int id) throws Session.Refused
	{
		String[] t = find(s, "tournament", 1, id, "No such tournament");
		if (n(t[7]) != s.union().m_id) throw new Session.Refused(2, "Not your tournament");
		records(s, "tournament").remove(t);
		return new byte[0];
	}

	// --- guild (continued): guild id name sign master level rating money components ore wood expa taxMoney taxComponents taxOre taxWood;
	//     war guild guild; guildlog guild time text; invitation guild union

	static String[] guild(Session s) throws Session.Refused
	{
		int union = s.union().m_id;
		for (String[] m : records(s, "member"))
		{
			if (n(m[2]) == union) return find(s, "guild", 1, n(m[1]), "No guild");
		}
		throw new Session.Refused(2, "Your union is in no guild");
	}

	static List<String[]> guildMembers(Session s, String[] g)
	{
		List<String[]> l = new ArrayList<>();
		for (String[] m : records(s, "member")) if (m[1].equals(g[1])) l.add(m);
		return l;
	}

	static boolean atWar(Session s, String a, String b)
	{
		for (String[] w : records(s, "war")) if (w[1].equals(a) && w[2].equals(b) || w[1].equals(b) && w[2].equals(a)) return true;
		return false;
	}

	static boolean master(Session s, String[] g) throws Session.Refused
	{
		return n(g[4]) == s.union().m_id;
	}

	/** 40963's guild part: the name, and with a name the sign, castles, level and rating. */
	static byte[] guildBlock(Session s) throws Session.Refused
	{
		String name = guildName(s, s.union().m_id);
		Session.Out out = new Session.Out().str(name);
		if (!name.isEmpty())
		{
			String[] g = guild(s);
			out.u16(n(g[3])).u8(0).u8(n(g[5])).i32(n(g[6]));
		}
		return out.bytes();
	}

	/** 1360: the guild, its treasury and taxes, its members, the other guilds and the union's rights (all to the master). */
	static byte[] guildInfo(Session s) throws Session.Refused
	{
		String[] g = guild(s);
		List<String[]> members = guildMembers(s, g);
		Session.Out out = new Session.Out().str(g[2]).u16(n(g[3])).bool(master(s, g)).u8(n(g[5])).u8(members.size()).u8(20).u8(0).i32(n(g[6]));
		for (int i = 0; i < 4; i++) out.u8(i + 1).i32(n(g[7 + i])).u8(n(g[12 + i]));
		out.u8(5).i32(n(g[11]));
		for (String[] m : members) out.i32(n(m[2])).str(name(s, n(m[2]))).bool(false).u8(0);
		out.str("");
		List<String[]> others = new ArrayList<>();
		for (String[] o : records(s, "guild")) if (o != g) others.add(o);
		out.i32(others.size());
		for (String[] o : others) out.i32(n(o[1])).str(o[2]).u16(n(o[3])).bool(atWar(s, g[1], o[1]));
		return out.u8(master(s, g) ? 15 : 0).bytes();
	}

	/** 41252: the members: id, union name, sign, level of the leading hero, title, kills. */
	static byte[] guildMembersList(Session s) throws Session.Refused
	{
		List<String[]> members = guildMembers(s, guild(s));
		Session.Out out = new Session.Out().u8(members.size());
		for (String[] m : members)
		{
			World.Union u = s.m_world.union(n(m[2]));
			List<World.Hero> h = s.m_world.heroes(u.m_id);
			out.i32(u.m_id).str(u.m_name).u16(u.m_picture).u16(h.isEmpty() ? 1 : h.get(0).m_level).str(m[3]).u8(n(m[4])).bool(false);
		}
		return out.bytes();
	}

	static void log(Session s, String[] g, String text)
	{
		records(s, "guildlog").add(new String[] {"guildlog", g[1], java.time.LocalDate.now().toString(), text});
	}

	static byte[] guildHistory(Session s) throws Session.Refused
	{
		String[] g = guild(s);
		Session.Out out = new Session.Out();
		for (String[] l : records(s, "guildlog")) if (l[1].equals(g[1])) out.str(l[2]).str(l[3]);
		return out.bytes();
	}

	static String[] masterGuild(Session s) throws Session.Refused
	{
		String[] g = guild(s);
		if (!master(s, g)) throw new Session.Refused(2, "Only the master may do that");
		return g;
	}

	/** 1362: tax codes 1 to 4 (money, components, ore, wood), 0 to 100 percent. */
	static byte[] guildTaxes(Session s, Session.In in) throws Session.Refused
	{
		String[] g = masterGuild(s);
		for (int k = in.u8(); k > 0; k--)
		{
			int code = in.u8(), value = in.u8();
			if (code < 1 || code > 4 || value > 100) throw new Session.Refused(2, "No such tax");
			g[11 + code] = String.valueOf(value);
		}
		log(s, g, "The taxes were changed");
		return new byte[0];
	}

	static byte[] guildDisband(Session s) throws Session.Refused
	{
		String[] g = masterGuild(s);
		records(s, "member").removeAll(guildMembers(s, g));
		records(s, "guild").remove(g);
		return new byte[0];
	}

	static byte[] guildLeave(Session s) throws Session.Refused
	{
		String[] g = guild(s);
		if (master(s, g)) throw new Session.Refused(2, "The master disbands the guild instead");
		records(s, "member").removeIf(m -> n(m[2]) == s.m_union.m_id);
		log(s, g, s.m_union.m_name + " left the guild");
		return new byte[0];
	}

	static byte[] guildFire(Session s, int id) throws Session.Refused
	{
		String[] g = masterGuild(s);
		if (id == s.union().m_id || !records(s, "member").removeIf(m -> m[1].equals(g[1]) && n(m[2]) == id))
		{
			throw new Session.Refused(2, "No such member");
		}
		log(s, g, name(s, id) + " was fired");
		return new Session.Out().u16(1).i32(id).str("").i32(n(g[6])).bytes();
	}

	/** 1365 peace, 1366 war with another guild. */
	static byte[] guildWar(Session s, int id, boolean war) throws Session.Refused
	{
		String[] g = masterGuild(s);
		String other = find(s, "guild", 1, id, "No such guild")[1];
		if (atWar(s, g[1], other) == war) throw new Session.Refused(2, war ? "At war already" : "At peace already");
		if (war) records(s, "war").add(new String[] {"war", g[1], other});
		else records(s, "war").removeIf(w -> w[1].equals(g[1]) && w[2].equals(other) || w[1].equals(other) && w[2].equals(g[1]));
		return new Session.Out().i32(id).bytes();
	}

	/** 1368: the unions of the location in no guild. */
	static byte[] guildCandidates(Session s) throws Session.Refused
	{
		guild(s);
		Session.Out out = new Session.Out();
		for (World.Union u : s.m_world.m_unions)
		{
			if (u.m_location == s.m_union.m_location && guildName(s, u.m_id).isEmpty()) out.i32(u.m_id).str(u.m_name);
		}
		return out.bytes();
	}

	static byte[] guildInvite(Session s, Session.In in) throws Session.Refused
	{
		String[] g = masterGuild(s);
		while (in.more())
		{
			int id = in.i32();
			records(s, "invitation").add(new String[] {"invitation", g[1], String.valueOf(id)});
			log(s, g, name(s, id) + " was invited");
		}
		return new byte[0];
	}

	/** 1371: a new name (unless "") and sign (if sent). */
	static byte[] guildRename(Session s, Session.In in) throws Session.Refused
	{
		String[] g = masterGuild(s);
		String name = in.str();
		for (String[] o : records(s, "guild")) if (o != g && o[2].equalsIgnoreCase(name)) throw new Session.Refused(2, "The name " + name + " is taken");
		if (!name.isEmpty()) g[2] = name;
		Session.Out out = new Session.Out().str(name);
		if (in.more()) out.u16(n(g[3] = String.valueOf(in.u16())));
		return out.bytes();
	}

	// --- craft (boiling items down): boil itemType money components ore wood (paid money, won resources, per piece);
	//     separating: a stack of more than one piece splits

	static World.Item item(Session s, int id) throws Session.Refused
	{
		for (World.Item i : s.m_world.m_items) if (i.m_id == id && i.m_union == s.union().m_id) return i;
		throw new Session.Refused(2, "No such item");
	}

	static String[] boil(Session s, World.Item i)
	{
		for (String[] b : records(s, "boil")) if (n(b[1]) == i.m_type) return b;
		return null;
	}

	/** 41241: the items of the backpack that can be boiled, with the stock and the costs of one. */
	static byte[] craftList(Session s) throws Session.Refused
	{
		Session.Out out = new Session.Out().bool(false);
		for (World.Item i : s.m_world.m_items)
		{
			String[] b = boil(s, i);
			if (i.m_union == s.union().m_id && b != null)
			{
				out.str(i.m_name).i32(i.m_id).u16(i.m_picture).i32(i.m_quantity).i32(n(b[2])).i32(n(b[3])).i32(n(b[4])).i32(n(b[5]));
			}
		}
		return out.bytes();
	}

	/** 58066: boils pieces of an item: the money is paid, the resources won, the pieces gone. */
	static byte[] craft(Session s, int id, int quantity) throws Session.Refused, IOException
	{
		World.Item i = item(s, id);
		String[] b = boil(s, i);
		if (b == null || quantity < 1 || quantity > i.m_quantity) throw new Session.Refused(2, "You cannot boil that");
		World.Union u = s.union();
		pay(u, n(b[2]) * quantity);
		u.m_components += n(b[3]) * quantity;
		u.m_ore += n(b[4]) * quantity;
		u.m_wood += n(b[5]) * quantity;
		if ((i.m_quantity -= quantity) == 0) s.m_world.m_items.remove(i);
		changed(s, u, i.m_type);
		return new byte[0];
	}

	static byte[] separateList(Session s) throws Session.Refused
	{
		Session.Out out = new Session.Out();
		for (World.Item i : s.m_world.m_items)
		{
			if (i.m_union == s.union().m_id && i.m_quantity > 1) out.i32(i.m_id).u16(i.m_picture).i32(i.m_quantity);
		}
		return out.bytes();
	}

	/** 58076: the pieces asked leave their stack as a new one. */
	static byte[] separate(Session s, int id, int quantity) throws Session.Refused, IOException
	{
		World.Item i = item(s, id);
		if (quantity < 1 || quantity >= i.m_quantity) throw new Session.Refused(2, "Leave at least one piece in the stack");
		World.Item part = new World.Item();
		part.m_id = s.m_world.newId();
		for (World.Item o : s.m_world.m_items) part.m_id = Math.max(part.m_id, o.m_id + 1);
		part.m_union = i.m_union; part.m_type = i.m_type; part.m_name = i.m_name; part.m_picture = i.m_picture;
		part.m_strength = i.m_strength; part.m_quantity = quantity;
		i.m_quantity -= quantity;
		s.m_world.m_items.add(part);
		changed(s, s.m_union, i.m_type);
		return new byte[0];
	}

	// --- mining: resource object quantity; mining union hero object (while a hero mines)

	/** 41257: the leading hero starts mining a resource of the union's cell. */
	static byte[] mine(Session s, int id) throws Session.Refused
	{
		World.Union u = s.union();
		String[] r = find(s, "resource", 1, id, "Nothing to mine");
		for (World.Thing t : s.m_world.m_things)
		{
			if (t.m_id == id && t.m_location == u.m_location && t.m_x == u.m_x && t.m_y == u.m_y && n(r[2]) > 0)
			{
				int hero = s.m_world.heroes(u.m_id).get(0).m_id;
				records(s, "mining").removeIf(m -> n(m[1]) == u.m_id);
				records(s, "mining").add(new String[] {"mining", String.valueOf(u.m_id), String.valueOf(hero), String.valueOf(id)});
				return new Session.Out().i32(hero).u16(0).u16(t.m_picture).u8(0).u8(1).u8(2).u8(3).bytes();
			}
		}
		throw new Session.Refused(2, "There is nothing to mine here");
	}

	/** 62168: the hero stops; one unit of the resource goes from the vein to the union's ore. */
	static byte[] stopMining(Session s, int hero) throws Session.Refused, IOException
	{
		String[] m = find(s, "mining", 2, hero, "That hero does not mine");
		if (n(m[1]) != s.union().m_id) throw new Session.Refused(2, "That hero does not mine");
		records(s, "mining").remove(m);
		String[] r = find(s, "resource", 1, n(m[3]), "Nothing to mine");
		r[2] = String.valueOf(n(r[2]) - 1);
		s.m_union.m_ore++;
		changed(s, s.m_union);
		return new byte[0];
	}

	// --- exchange: exchange union partner committedEntries (joined by ","); offer fromUnion toUnion (pushed once, with the
	//     mail list the location asks for on loading); an item's entries are its pieces: its id, then id * 100 + 2 .. quantity

	static void offer(Session s) throws Session.Refused
	{
		for (String[] o : new ArrayList<>(records(s, "offer")))
		{
			if (n(o[2]) == s.union().m_id)
			{
				records(s, "offer").remove(o);
				records(s, "exchange").removeIf(e -> n(e[1]) == s.m_union.m_id);
				records(s, "exchange").add(new String[] {"exchange", o[2], o[1], ""});
				BattlePackets.push(s, true, 62307, new Session.Out().str(name(s, n(o[1])) + " offer " + s.m_union.m_name + " an exchange").bytes());
			}
		}
	}

	static String[] exchange(Session s) throws Session.Refused
	{
		return find(s, "exchange", 1, s.union().m_id, "No exchange is open");
	}

	/** 62305: an exchange with a union on the own cell. */
	static byte[] startExchange(Session s, int id) throws Session.Refused
	{
		World.Union u = s.union(), other = s.m_world.union(id);
		if (other == null || other == u || other.m_location != u.m_location || other.m_x != u.m_x || other.m_y != u.m_y)
		{
			throw new Session.Refused(2, "That union is not on your cell");
		}
		records(s, "exchange").removeIf(e -> n(e[1]) == u.m_id);
		records(s, "exchange").add(new String[] {"exchange", String.valueOf(u.m_id), String.valueOf(id), ""});
		return new byte[0];
	}

	static List<World.Item> items(Session s, int union)
	{
		List<World.Item> l = new ArrayList<>();
		for (World.Item i : s.m_world.m_items) if (i.m_union == union) l.add(i);
		return l;
	}

	static void exchangeItems(Session.Out out, List<World.Item> items, List<String> chosen)
	{
		out.u16(items.size());
		for (World.Item i : items)
		{
			out.i32(i.m_id).u8(i.m_type).str(i.m_name).i32(i.m_strength).u16(i.m_picture).u16(i.m_quantity);
			for (int k = 1; k <= i.m_quantity; k++)
			{
				int entry = k == 1 ? i.m_id : i.m_id * 100 + k;
				out.i32(entry);
				if (chosen != null) out.bool(chosen.contains(String.valueOf(entry)));
			}
		}
	}

	/** 1344: the own items (with the committed pieces) and the partner's, which it offers whole; 1347 the partner's only. */
	static byte[] exchangeInfo(Session s, boolean partnerOnly) throws Session.Refused
	{
		String[] e = exchange(s);
		Session.Out out = new Session.Out();
		if (!partnerOnly) exchangeItems(out, items(s, n(e[1])), List.of(e[3].split(",")));
		exchangeItems(out, items(s, n(e[2])), null);
		return out.bytes();
	}

	/** The pieces a block names: how many of each item of the union. */
	static java.util.Map<World.Item, Integer> pieces(Session s, Session.In in, int union) throws Session.Refused
	{
		java.util.Map<World.Item, Integer> m = new java.util.LinkedHashMap<>();
		for (int k = in.u16(); k > 0; k--)
		{
			int entry = in.i32();
			World.Item item = null;
			for (World.Item i : items(s, union)) if (i.m_id == entry || i.m_id == entry / 100 && entry % 100 >= 2 && entry % 100 <= i.m_quantity) item = i;
			if (item == null) throw new Session.Refused(2, "No such piece " + entry);
			m.merge(item, 1, Integer::sum);
		}
		return m;
	}

	/** 1348 commits the chosen pieces, 1351 takes the commit back. */
	static byte[] commit(Session s, Session.In in) throws Session.Refused
	{
		String[] e = exchange(s);
		pieces(s, new Session.In(in.m_data), n(e[1]));
		List<String> chosen = new ArrayList<>();
		for (in.u16(); in.more(); ) chosen.add(String.valueOf(in.i32()));
		e[3] = chosen.isEmpty() ? "-" : String.join(",", chosen);
		return new byte[0];
	}

	static byte[] uncommit(Session s) throws Session.Refused
	{
		exchange(s)[3] = "";
		return new byte[0];
	}

	/** 1349: the committed pieces go to the partner and the partner's to the union. */
	static byte[] finishExchange(Session s, Session.In in) throws Session.Refused, IOException
	{
		String[] e = exchange(s);
		if (e[3].isEmpty()) throw new Session.Refused(2, "Commit your offer first");
		int start = in.m_pos;
		java.util.Map<World.Item, Integer> own = pieces(s, in, n(e[1]));
		List<String> sent = new ArrayList<>();
		for (Session.In b = new Session.In(java.util.Arrays.copyOfRange(in.m_data, start + 2, in.m_pos)); b.more(); ) sent.add(String.valueOf(b.i32()));
		if (!new java.util.HashSet<>(sent).equals(new java.util.HashSet<>(List.of(e[3].split(",")))) && !(sent.isEmpty() && e[3].equals("-")))
		{
			throw new Session.Refused(2, "Your offer differs from the committed one");
		}
		java.util.Map<World.Item, Integer> theirs = pieces(s, in, n(e[2]));
		records(s, "exchange").remove(e);
		int[] types = java.util.stream.Stream.concat(own.keySet().stream(), theirs.keySet().stream()).mapToInt(i -> i.m_type).distinct().toArray();
		own.forEach((i, k) -> give(s, i, k, n(e[2])));
		theirs.forEach((i, k) -> give(s, i, k, n(e[1])));
		changed(s, s.m_union, types);
		changed(s, s.m_world.union(n(e[2])), types);
		return new byte[0];
	}

	/** Moves pieces of an item to a union's backpack, joining a stack of the same name there. */
	static void give(Session s, World.Item i, int pieces, int union)
	{
		World.Item to = null;
		for (World.Item o : items(s, union)) if (o.m_name.equals(i.m_name) && o.m_type == i.m_type && o.m_strength == i.m_strength) to = o;
		if (to == null && pieces == i.m_quantity)
		{
			i.m_union = union;
			return;
		}
		if (to == null)
		{
			to = new World.Item();
			to.m_id = s.m_world.newId();
			for (World.Item o : s.m_world.m_items) to.m_id = Math.max(to.m_id, o.m_id + 1);
			to.m_union = union; to.m_type = i.m_type; to.m_name = i.m_name; to.m_picture = i.m_picture; to.m_strength = i.m_strength;
			s.m_world.m_items.add(to);
		}
		to.m_quantity += pieces;
		if ((i.m_quantity -= pieces) == 0) s.m_world.m_items.remove(i);
	}

	/** 1350: the exchange ends with nothing moved. */
	static byte[] rollback(Session s) throws Session.Refused
	{
		records(s, "exchange").removeIf(e -> n(e[1]) == s.m_union.m_id);
		return new byte[0];
	}

	// --- stealing in a building: guest union building (a union inside a building)

	static World.Thing building(Session s, World.Union u)
	{
		for (String[] g : records(s, "guest"))
		{
			if (n(g[1]) == u.m_id) for (World.Thing t : s.m_world.m_things) if (t.m_id == n(g[2])) return t;
		}
		return LocationPackets.inside(s, u);
	}

	static int level(Session s, World.Union u)
	{
		List<World.Hero> h = s.m_world.heroes(u.m_id);
		return h.isEmpty() ? 0 : h.get(0).m_level;
	}

	static World.Union victim(Session s, int id) throws Session.Refused
	{
		World.Union v = s.m_world.union(id);
		if (v == null || building(s, v) == null || building(s, v) != LocationPackets.inside(s, s.union())) throw new Session.Refused(2, "That union is not here");
		if (s.m_world.heroes(s.m_union.m_id).isEmpty()) throw new Session.Refused(2, "You have no hero to send");
		return v;
	}

	/** 41250: a leading hero of a higher level than the victim's steals a tenth of its money; else it is caught (error 3). */
	static byte[] steal(Session s, int id) throws Session.Refused, IOException
	{
		World.Union v = victim(s, id);
		if (level(s, s.m_union) <= level(s, v))
		{
			String text = v.m_name + " caught your hero " + s.m_world.heroes(s.m_union.m_id).get(0).m_name + ". Pay a fine of " + fine(v) + " coins?";
			// the refusal's body is its message and a 0; the i32 that follows (unread by the client) rides in the message as 0s
			throw new Session.Refused(3, text + "\0\0\0\0");
		}
		int money = v.m_money / 10;
		v.m_money -= money;
		s.m_union.m_money += money;
		changed(s, s.m_union);
		changed(s, v);
		return new Session.Out().str("You stole " + money + " coins from " + v.m_name).bytes();
	}

	/** A tenth of the victim's money. */
	static int fine(World.Union v)
	{
		return v.m_money / 10;
	}

	/** 62480 after being caught: 0 pays the fine (or loses the hero if it cannot), 1 runs (the hero is lost on the way), 2 gives the hero up. */
	static byte[] caught(Session s, int id, int action) throws Session.Refused, IOException
	{
		World.Union v = victim(s, id);
		World.Hero h = s.m_world.heroes(s.m_union.m_id).get(0);
		int fine = fine(v);
		if (action == 0 && s.m_union.m_money >= fine)
		{
			s.m_union.m_money -= fine;
			v.m_money += fine;
			changed(s, s.m_union);
			changed(s, v);
			return new Session.Out().str("You paid " + v.m_name + " a fine of " + fine + " coins").u8(0).bytes();
		}
		s.m_world.m_heroes.remove(h);
		return new Session.Out().str(h.m_name + (action == 1 ? " ran and was lost" : " was taken to prison")).u8(0).bytes();
	}

	// --- transfer grind and incrustation: items of type 1 and 2 (weapons, armour) have a grind (their strength);
	//     stones are the types that go into a slot ("gem")

	static boolean stone(Session s, World.Item i)
	{
		for (String[] g : records(s, "gem")) if (n(g[1]) == i.m_type) return true;
		return false;
	}

	/** 58068 (grindable items), 58071 (stones), 58072 (items to set a stone in): id, picture, strength. */
	static byte[] twoLists(Session s, boolean stones) throws Session.Refused
	{
		Session.Out out = new Session.Out();
		for (World.Item i : items(s, s.union().m_id))
		{
			if (stones ? stone(s, i) : i.m_type == 1 || i.m_type == 2) out.i32(i.m_id).u16(i.m_picture).i32(i.m_strength);
		}
		return out.bytes();
	}

	/** 58069 / 58070: the grind of the first item passes to the second of the same type; the first is worn down to 0. */
	static byte[] grind(Session s, int from, int to, boolean act) throws Session.Refused, IOException
	{
		if (from == -1 || to == -1) return new Session.Out().str("Choose the item to take the grind from and the item to give it to").bytes();
		World.Item a = item(s, from), b = item(s, to);
		if (a == b || a.m_type != b.m_type) throw new Session.Refused(2, "The grind passes only between two items of one kind");
		if (act)
		{
			b.m_strength = a.m_strength;
			a.m_strength = 0;
			changed(s, s.m_union, a.m_type);
			return new Session.Out().str(b.m_name + " is ground to " + b.m_strength + ", " + a.m_name + " worn down to 0").bytes();
		}
		return new Session.Out().str(a.m_name + " (" + a.m_strength + ") gives its grind to " + b.m_name + " (" + b.m_strength + ")").bytes();
	}

	/** 58073 / 58074: a stone set into an item adds its strength to the item's and is used up. */
	static byte[] incrust(Session s, int stoneId, int itemId, boolean act) throws Session.Refused, IOException
	{
		if (stoneId == -1 || itemId == -1) return new Session.Out().str("Choose a stone and an item").bytes();
		World.Item stone = item(s, stoneId), i = item(s, itemId);
		if (!stone(s, stone) || i.m_type != 1 && i.m_type != 2) throw new Session.Refused(2, "Set a stone into a weapon or armour");
		if (!act) return new Session.Out().str(stone.m_name + " adds " + stone.m_strength + " to " + i.m_name + " (" + i.m_strength + ")").bytes();
		i.m_strength += stone.m_strength;
		if (--stone.m_quantity == 0) s.m_world.m_items.remove(stone);
		changed(s, s.m_union, stone.m_type, i.m_type);
		return new Session.Out().str(i.m_name + " is now " + i.m_strength + " strong").bytes();
	}
}
