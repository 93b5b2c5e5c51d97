// Stand-in for the game's server: the social packets of one connection. Chat lines reach
// the readers of their channel on every connection, the chat lists and member information come from
// the world, and the world's records make the rest happen (stubs/world.txt, "social"): what unions
// say to a union arriving at their location (chat list asked), guild invitations and joining,
// talks with characters (a private chat line to one, or entering its building), their rewards of
// experience, awards and levels, and the check of the pictures of the location.
package ru.ralladex.client.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class SocialPackets
{
	final Session m_session;
	/** The arrival records (says, invite) this connection was already told, and whether its pictures were checked. */
	final Set<String[]> m_told = new HashSet<>();
	boolean m_checked;
	/** The talk under way: the character's record and the number of its line, or null. */
	String[] m_character;
	int m_line;

	SocialPackets(Session session)
	{
		m_session = session;
	}

	static int n(String s)
	{
		return Integer.parseInt(s);
	}

	List<String[]> records(String keyword)
	{
		return m_session.m_world.m_records.computeIfAbsent(keyword, k -> new ArrayList<>());
	}

	String[] record(String keyword, int field, int value)
	{
		for (String[] r : records(keyword)) if (n(r[field]) == value) return r;
		return null;
	}

	/** The guild record of a union, or null. */
	String[] guildOf(int union)
	{
		String[] m = record("member", 2, union);
		return m == null ? null : record("guild", 1, n(m[1]));
	}

	/** A push; another phone whose connection broke just misses it. */
	void push(Session to, int packet, Session.Out body) throws IOException
	{
		try
		{
			to.send(0xFF, packet, 0, body.bytes());
		}
		catch (IOException e)
		{
			if (to == m_session) throw e;
		}
	}

	/** 62944: the unions and characters of the location, then the union's guild. */
	byte[] chatList() throws Session.Refused
	{
		World.Union own = m_session.union();
		Session.Out members = new Session.Out(), guild = new Session.Out();
		int n = 0, m = 0;
		for (World.Union u : m_session.m_world.m_unions)
		{
			if (u.m_location == own.m_location && ++n > 0) members.i32(u.m_id).str(u.m_name);
			if (guildOf(own.m_id) != null && guildOf(u.m_id) == guildOf(own.m_id) && ++m > 0) guild.i32(u.m_id).str(u.m_name);
		}
		for (String[] c : records("character"))
		{
			if (n(c[2]) == own.m_location && ++n > 0) members.i32(n(c[1])).str(c[5]);
		}
		return new Session.Out().u16(n).raw(members.bytes()).u16(m).raw(guild.bytes()).bytes();
	}

	/** 62379: "name text (private; ""two words" text), #text (yell), $text (guild), text (common). */
	byte[] say(String line) throws Session.Refused, IOException
	{
		World.Union own = m_session.union();
		int packet = line.startsWith("\"") ? 62378 : line.startsWith("#") ? 62377 : line.startsWith("$") ? 62380 : 62376;
		String text = packet == 62376 ? line : line.substring(1), name = null;
		if (packet == 62378)
		{
			boolean quoted = line.startsWith("\"\"");
			int end = quoted ? line.indexOf('"', 2) : line.indexOf(' ');
			end = end < 0 ? line.length() : end;
			name = line.substring(quoted ? 2 : 1, end);
			text = line.substring(Math.min(line.length(), end + (quoted ? 2 : 1)));
		}
		String[] character = null;
		for (String[] c : records("character")) if (c[5].equals(name) && n(c[2]) == own.m_location) character = c;
		World.Union to = null;
		for (World.Union u : m_session.m_world.m_unions) if (u.m_name.equals(name)) to = u;
		if (packet == 62378 && to == null && character == null) throw new Session.Refused(2, "No one is called " + name);
		if (packet == 62380 && guildOf(own.m_id) == null) throw new Session.Refused(2, own.m_name + " is in no guild");
		Session.Out body = new Session.Out().i32(own.m_id).str(own.m_name).str(text);
		for (Session s : m_session.m_stub.m_sessions)
		{
			World.Union u = s.m_union;
			if (u != null && (packet == 62377 || packet == 62376 && u.m_location == own.m_location
					|| packet == 62380 && guildOf(u.m_id) == guildOf(own.m_id) || packet == 62378 && (u == to || s == m_session)))
			{
				push(s, packet, body);
			}
		}
		if (character != null)
		{
			m_character = character;
			m_line = 1;
			talk();
		}
		return new byte[0];
	}

	/** 60: what the world knows of a union, a character or a thing (a MessageFormat pattern for the chat). */
	byte[] definition(int id) throws Session.Refused
	{
		World.Union u = m_session.m_world.union(id);
		String[] c = record("character", 1, id), g = guildOf(id);
		String text = c != null ? c[6] : null;
		if (u != null)
		{
			List<World.Hero> heroes = m_session.m_world.heroes(id);
			text = u.m_name + ": " + heroes.size() + " heroes" + (heroes.isEmpty() ? "" : ", led by " + heroes.get(0).m_name + " of level "
					+ heroes.get(0).m_level) + (g != null ? ", guild " + g[2] : "") + ", at " + m_session.location(u).m_name + " (" + u.m_x + ", " + u.m_y + ")";
		}
		for (World.Thing t : m_session.m_world.m_things) if (t.m_id == id) text = LocationPackets.about(m_session, id, t.m_name);
		if (text == null) throw new Session.Refused(2, "Nothing is known of " + id);
		return new Session.Out().i32(id).u16(0).str(text).bytes();
	}

	/** 62680: the answer to a guild's invitation (code 1000 + guild id); yes joins the guild. */
	byte[] guildAnswer(int code, int answer) throws Session.Refused, IOException
	{
		World.Union own = m_session.union();
		String[] invite = null, g = record("guild", 1, code - 1000);
		for (String[] i : records("invite")) if (n(i[1]) == code - 1000 && n(i[2]) == own.m_id) invite = i;
		if (invite == null || g == null) throw new Session.Refused(2, "No such invitation");
		records("invite").remove(invite);
		if (answer == 1)
		{
			records("member").removeIf(r -> n(r[2]) == own.m_id);
			records("member").add(new String[] {"member", g[1], String.valueOf(own.m_id), "Member", "0"});
			for (Session s : m_session.m_stub.m_sessions)
			{
				if (s.m_union != null && guildOf(s.m_union.m_id) == g)
				{
					push(s, 62945, new Session.Out().u16(4).u16(1).i32(own.m_id).str(own.m_name));
					push(s, 61452, new Session.Out().str(own.m_name + " joined the guild " + g[2]));
				}
			}
		}
		return new byte[0];
	}

	/** 62436: code 8 answers the talk (1-based answer; 0 leaves it); an answer leads to a line or ends the talk. */
	byte[] answer(int code, int answer) throws Session.Refused, IOException
	{
		String[] line = line();
		if (code != 8 || line == null) return new byte[0];
		String a = answer > 0 && answer + 3 < line.length ? line[answer + 3] : ">0";
		int next = n(a.substring(a.lastIndexOf('>') + 1));
		if (next != 0)
		{
			m_line = next;
			talk();
			return new byte[0];
		}
		String[] character = m_character;
		m_character = null;
		push(m_session, 62438, new Session.Out());
		World.Union own = m_session.union();
		for (String[] r : records("reward"))
		{
			String[] given = {"rewarded", r[1], r[2], String.valueOf(own.m_id)};
			if (answer > 0 && r[1].equals(character[1]) && r[2].equals(line[2])
					&& records("rewarded").stream().noneMatch(g -> List.of(g).equals(List.of(given))) && records("rewarded").add(given))
			{
				reward(own, n(r[3]), n(r[4]), r[5]);
			}
		}
		return new byte[0];
	}

	String[] line()
	{
		if (m_character != null)
		{
			for (String[] l : records("line")) if (l[1].equals(m_character[1]) && n(l[2]) == m_line) return l;
		}
		return null;
	}

	/** 62437: the character's picture and name, its line and the answers. */
	void talk() throws IOException
	{
		String[] l = line();
		Session.Out out = new Session.Out().u16(n(m_character[4])).str(m_character[5]).str(l[3]);
		for (int i = 4; i < l.length; i++) out.str(l[i].substring(0, l[i].lastIndexOf('>')));
		push(m_session, 62437, out);
	}

	/** Experience for every hero of the union (a new level at its next level's experience), then the award. */
	void reward(World.Union own, int expa, int picture, String award) throws IOException
	{
		for (World.Hero h : m_session.m_world.heroes(own.m_id))
		{
			h.m_expa += expa;
			if (h.m_nextExpa > 0 && h.m_expa >= h.m_nextExpa)
			{
				h.m_level++;
				h.m_levelExpa = h.m_nextExpa;
				h.m_nextExpa *= 2;
				push(m_session, 62901, new Session.Out().u8(2).u16(h.m_level).str(h.m_name).str(h.m_expa + " experience, next level at " + h.m_nextExpa));
			}
		}
		push(m_session, 62901, new Session.Out().u8(1).u16(picture).str(award.replace("\\n", "\n")));
	}

	/** After a reply: a union arriving at a location (it asks for the chat list) or entering a building. */
	void after(int packet, int error, byte[] data) throws IOException
	{
		World.Union own = m_session.m_union;
		if (error != 0 || own == null) return;
		synchronized (m_session.m_world)
		{
			if (packet == 61985)
			{
				int building = new Session.In(data).i32();
				for (String[] c : records("character"))
				{
					if (n(c[3]) == building && n(c[2]) == own.m_location)
					{
						m_character = c;
						m_line = 1;
						talk();
					}
				}
			}
			if (packet != 62944) return;
			for (String[] s : records("says"))
			{
				World.Union from = m_session.m_world.union(n(s[1]));
				int to = n(s[3]), p = s[2].equals("yell") ? 62377 : s[2].equals("private") ? 62378 : s[2].equals("guild") ? 62380 : 62376;
				if (from != null && from != own && from.m_location == own.m_location && (to == 0 || to == own.m_id)
						&& (p != 62380 || guildOf(from.m_id) != null && guildOf(from.m_id) == guildOf(own.m_id)) && m_told.add(s))
				{
					push(m_session, p, new Session.Out().i32(from.m_id).str(from.m_name).str(s[4]));
				}
			}
			for (String[] i : records("invite"))
			{
				String[] g = record("guild", 1, n(i[1]));
				if (n(i[2]) == own.m_id && guildOf(own.m_id) != g && m_told.add(i))
				{
					push(m_session, 62679, new Session.Out().i32(1000 + n(g[1])).str(m_session.m_world.union(n(g[4])).m_name + " invites "
							+ own.m_name + " to the guild " + g[2] + ". Join?"));
				}
			}
			Set<Integer> pictures = new LinkedHashSet<>();
			for (World.Thing t : m_session.m_world.m_things) if (t.m_location == own.m_location) pictures.add(t.m_picture);
			if (!m_checked && !pictures.isEmpty())
			{
				m_checked = true;
				Session.Out out = new Session.Out();
				for (int p : pictures) out.u16(p);
				push(m_session, 62904, out);
			}
		}
	}

	/** 62903: the sizes of the pictures the client holds; the ids it holds none or a stale copy of are kept for the next check. */
	byte[] pictureSizes(Session.In in) throws IOException
	{
		StringBuilder stale = new StringBuilder();
		while (in.more())
		{
			int id = in.u16(), length = in.i32();
			if (length != m_session.m_world.picture(id).length) stale.append(stale.length() > 0 ? " " : "").append(id);
		}
		m_session.m_stub.m_stalePictures = stale.toString();
		return new byte[0];
	}
}
