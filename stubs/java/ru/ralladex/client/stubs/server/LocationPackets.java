// Stand-in for the game's server: the location's packets. Steps of the union with the
// check value, the units that move meanwhile (pushes), chat lines of unions in sight, descriptions,
// entering and leaving buildings, the mini-map. World records: about, action, patrol, say, minimap.
package ru.ralladex.client.stubs.server;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import ru.ralladex.client.core.utils.MathUtils;

final class LocationPackets
{
	/** What a connection expects: the check value of its next step (0 = none), the lines already said. */
	static final class State
	{
		int m_check;
		final Set<String[]> m_said = new HashSet<>();
	}

	/** Per world: the building each union is inside, the step of each patrol. */
	static final class WorldState
	{
		final Map<Integer, World.Thing> m_inside = new HashMap<>();
		final Map<String[], Integer> m_patrol = new HashMap<>();
	}

	private static final Map<Session, State> s_states = new WeakHashMap<>();
	private static final Map<World, WorldState> s_worlds = new WeakHashMap<>();

	private static synchronized State state(Session s)
	{
		return s_states.computeIfAbsent(s, k -> new State());
	}

	private static synchronized WorldState world(World w)
	{
		return s_worlds.computeIfAbsent(w, k -> new WorldState());
	}

	private static List<String[]> records(Session s, String keyword)
	{
		return s.m_world.m_records.getOrDefault(keyword, List.of());
	}

	/** The building the union is inside, or null. */
	static World.Thing inside(Session s, World.Union u)
	{
		return world(s.m_world).m_inside.get(u.m_id);
	}

	/** 61456: the building the union is inside, else its location. */
	static String place(Session s) throws Session.Refused
	{
		World.Thing b = inside(s, s.union());
		return b != null ? b.m_name : s.location(s.union()).m_name;
	}

	static boolean near(World.Union u, int x, int y)
	{
		return Math.abs(x - u.m_x) <= 6 && Math.abs(y - u.m_y) <= 6;
	}

	/** 61977: one step to a neighbouring open cell; after a check-value push the step must carry its value. */
	static byte[] step(Session s, Session.In in) throws Session.Refused, IOException
	{
		World.Union u = s.union();
		World.Location l = s.location(u);
		int x = in.i32(), y = in.i32(), check = in.more() ? in.i32() : 0;
		State st = state(s);
		int expected = st.m_check;
		st.m_check = 0;
		if (expected != 0 && check != expected) throw new Session.Refused(2, "Wrong check value");
		if (inside(s, u) != null) throw new Session.Refused(2, "Leave the building first");
		if (x < 0 || y < 0 || x >= l.m_width || y >= l.m_height || Math.abs(x - u.m_x) > 1 || Math.abs(y - u.m_y) > 1
				|| s.m_world.cell(l, x, y)[3] <= 0)
		{
			throw new Session.Refused(2, "Cannot step to " + x + "," + y);
		}
		u.m_x = x;
		u.m_y = y;
		patrols(s, u);
		for (String[] say : records(s, "say"))
		{
			World.Union speaker = s.m_world.union(Integer.parseInt(say[1]));
			if (speaker != null && speaker.m_location == u.m_location && near(u, speaker.m_x, speaker.m_y) && st.m_said.add(say))
			{
				s.send(0xFF, say[2].equals("yell") ? 62377 : 62376, 0, new Session.Out().i32(speaker.m_id).str(speaker.m_name).str(say[3]).bytes());
			}
		}
		int counter = Session.s_random.nextInt(360);
		byte[] push = new byte[31];
		push[20] = 9;
		push[26] = (byte) (counter >> 8);
		push[27] = (byte) counter;
		st.m_check = Math.abs(MathUtils.cos1000(counter) + MathUtils.sin1000(counter)) + 1;
		s.send(0xFF, 61972, 0, push);
		return s.objects(square(x - 6, y - 6, 13, 13, 1, 2, 5, 6, 7));
	}

	static Session.In square(int x, int y, int w, int h, int... kinds)
	{
		Session.Out out = new Session.Out().i32(x).i32(y).u16(w).u16(h);
		for (int k : kinds) out.u8(k);
		return new Session.In(out.bytes());
	}

	/** Every patrolling unit goes on one cell; the client is told where it went, or that it left the union's sight. */
	static void patrols(Session s, World.Union own) throws IOException, Session.Refused
	{
		Map<String[], Integer> steps = world(s.m_world).m_patrol;
		for (String[] p : records(s, "patrol"))
		{
			int id = Integer.parseInt(p[1]);
			int n = (p.length - 2) / 2, i = (steps.getOrDefault(p, 0) + 1) % n;
			steps.put(p, i);
			int x = Integer.parseInt(p[2 + 2 * i]), y = Integer.parseInt(p[3 + 2 * i]);
			World.Union u = s.m_world.union(id);
			World.Thing t = null;
			for (World.Thing o : s.m_world.m_things) if (o.m_id == id) t = o;
			int location = u != null ? u.m_location : t.m_location, kind = u != null ? 1 : t.m_kind;
			boolean wasNear = near(own, u != null ? u.m_x : t.m_x, u != null ? u.m_y : t.m_y);
			if (u != null) { u.m_x = x; u.m_y = y; } else { t.m_x = x; t.m_y = y; }
			if (location != own.m_location) continue;
			if (near(own, x, y))
			{
				byte[] records = s.objects(square(x, y, 1, 1, kind));
				for (int r = 0; r + 31 <= records.length; r += 31)
				{
					Session.In record = new Session.In(Arrays.copyOfRange(records, r, r + 31));
					if (record.i32() == id) s.send(0xFF, 61972, 0, record.m_data);
				}
			}
			else if (wasNear)
			{
				s.send(0xFF, 61973, 0, new Session.Out().i32(id).bytes());
			}
		}
	}

	static String about(Session s, int id, String name)
	{
		for (String[] a : records(s, "about")) if (Integer.parseInt(a[1]) == id) return name + ": " + a[2];
		return name;
	}

	/** 61994: a building's description (60, of the other objects, is SocialPackets.definition). */
	static byte[] definition(Session s, int id) throws Session.Refused
	{
		for (World.Thing t : s.m_world.m_things)
		{
			if (t.m_id == id && t.m_kind == 4) return new Session.Out().str(about(s, id, t.m_name)).bytes();
		}
		throw new Session.Refused(2, "Nothing known of " + id);
	}

	static World.Thing building(Session s, int id) throws Session.Refused
	{
		World.Union u = s.union();
		for (World.Thing t : s.m_world.m_things)
		{
			if (t.m_id == id && t.m_kind == 4 && t.m_location == u.m_location
					&& u.m_x >= t.m_x - 1 && u.m_x <= t.m_x + t.m_width && u.m_y >= t.m_y - 1 && u.m_y <= t.m_y + t.m_height)
			{
				return t;
			}
		}
		throw new Session.Refused(2, "No building " + id + " next to the union");
	}

	/** 61986: the building's actions outside (0) or inside (1). */
	static byte[] actions(Session s, Session.In in) throws Session.Refused
	{
		World.Thing b = building(s, in.i32());
		in.u16();
		int list = in.u8();
		Session.Out out = new Session.Out().i32(b.m_id).u8(list);
		for (String[] a : records(s, "action"))
		{
			if (Integer.parseInt(a[1]) == b.m_id && Integer.parseInt(a[2]) == list)
			{
				out.str(a[5]).i32(Integer.parseInt(a[3])).u16(Integer.parseInt(a[4]));
			}
		}
		return out.bytes();
	}

	/** 61985 enters the building, 61988 leaves it. */
	static byte[] enter(Session s, int id, boolean enter) throws Session.Refused
	{
		World.Thing b = building(s, id);
		Map<Integer, World.Thing> inside = world(s.m_world).m_inside;
		if (enter) inside.put(s.union().m_id, b);
		else if (inside.remove(s.union().m_id) != b) throw new Session.Refused(2, "Not inside " + id);
		return new byte[0];
	}

	/** 61996: name, tone, two numbers, description. */
	static byte[] title(Session s, int id) throws Session.Refused
	{
		World.Thing b = building(s, id);
		return new Session.Out().str(b.m_name).u16(0).i32(0).i32(0).str(about(s, id, b.m_owner)).bytes();
	}

	/** 62544: the location's size, the union's cell, the map picture. */
	static byte[] miniMap(Session s) throws Session.Refused
	{
		World.Union u = s.union();
		World.Location l = s.location(u);
		for (String[] m : records(s, "minimap"))
		{
			if (Integer.parseInt(m[1]) == l.m_id)
			{
				return new Session.Out().i32(l.m_width).i32(l.m_height).i32(u.m_x).i32(u.m_y).u16(Integer.parseInt(m[2])).bytes();
			}
		}
		throw new Session.Refused(2, "No map of " + l.m_name);
	}
}
