// Stand-in for the game's server: the packets of the location's bottom button bar (issue 10): the
// cell lists, mail, purse, tournaments, guild, craft, separating, exchange and mining. Each answer is
// read from the world's records (stubs/world.txt, section "button bar") and changes them as asked.
package ru.ralladex.client.stubs.server;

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

	static int nextId(Session s, String keyword)
	{
		int max = 0;
		for (String[] r : records(s, keyword)) max = Math.max(max, n(r[1]));
		return max + 1;
	}

	// --- 41248: the lists of the cell (0 fights, 1 and 2 unions, 3 resources, 4 unions in the building) and the contacts (5)

	static byte[] list(Session s, int type) throws Session.Refused
	{
		World.Union own = s.union();
		Session.Out out = new Session.Out();
		if (type == 5) return contacts(s, own.m_id);
		if (type == 1 || type == 2)
		{
			for (World.Union u : s.m_world.m_unions)
			{
				if (u != own && u.m_location == own.m_location && u.m_x == own.m_x && u.m_y == own.m_y)
				{
					out.str(u.m_name).i32(u.m_id).u16(u.m_picture).str(guildName(s, u.m_id));
				}
			}
		}
		// fight: id location x y name picture; resource (an object of kind 5): its quantity in "resource id quantity"
		for (String[] f : type == 0 ? records(s, "fight") : List.<String[]>of())
		{
			if (n(f[2]) == own.m_location && n(f[3]) == own.m_x && n(f[4]) == own.m_y) out.str(f[5]).i32(n(f[1])).u16(n(f[6])).str("");
		}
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
}
