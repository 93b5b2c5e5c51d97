// Stand-in for the game's server: the packets of the game menu: the cell size of a
// display group, the quest log and a quest's details, achievements and their texts, the mini-map.
// All come from the records of stubs/world.txt.
package ru.ralladex.client.stubs.server;

final class MenuPackets
{
	private static int n(String s)
	{
		return Integer.parseInt(s);
	}

	/** The first record of the keyword whose field k is v, or null. */
	static String[] find(World w, String keyword, int k, int v)
	{
		for (String[] r : w.m_records.getOrDefault(keyword, java.util.List.of())) if (n(r[k]) == v) return r;
		return null;
	}

	/** 61459: the cell size in px of a display group (cellsize records), else the world's. */
	static int cellSize(World w, int group)
	{
		String[] r = find(w, "cellsize", 1, group);
		return r != null ? n(r[2]) : w.m_cellSize;
	}

	/** 41256: the quests the union has taken: u16 n, n × (i32 id, u16 type, str name, i32 time). */
	static byte[] quests(Session s) throws Session.Refused
	{
		Session.Out list = new Session.Out();
		int count = 0;
		for (String[] q : s.m_world.m_records.getOrDefault("quest", java.util.List.of()))
		{
			if (n(q[3]) == s.union().m_id)
			{
				list.i32(n(q[1])).u16(n(q[4])).str(q[5]).i32(n(q[6]));
				count++;
			}
		}
		return new Session.Out().u16(count).raw(list.bytes()).bytes();
	}

	/** 41232: a quest's aim, text and awards (guild points and payment are none here). */
	static byte[] quest(Session s, int id) throws Session.Refused
	{
		String[] q = find(s.m_world, "quest", 1, id);
		if (q == null) throw new Session.Refused(2, "No such quest");
		return new Session.Out().i32(id).str(q[7]).str(q[8]).i32(0).i32(0).i32(n(q[9])).i32(0).i32(n(q[10])).i32(0)
				.u16(n(q[11])).str(q[12]).i32(n(q[13])).bytes();
	}

	/** 62021: the union's achievements: (str name, i32 id, u16 picture)*. */
	static byte[] achievements(Session s, int unionId) throws Session.Refused
	{
		Session.Out out = new Session.Out();
		for (String[] a : s.m_world.m_records.getOrDefault("achievement", java.util.List.of()))
		{
			if (n(a[2]) == unionId && unionId == s.union().m_id) out.str(a[4]).i32(n(a[1])).u16(n(a[3]));
		}
		return out.bytes();
	}

	/** 1794 type 11: an own achievement's description. */
	static byte[] achievement(Session s, int id) throws Session.Refused
	{
		String[] a = find(s.m_world, "achievement", 1, id);
		if (a == null || n(a[2]) != s.union().m_id) throw new Session.Refused(2, "Nothing to describe");
		return new Session.Out().str(a[5]).bytes();
	}
}
