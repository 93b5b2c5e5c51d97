// Stand-in for the game's server: battles. A small fight of its own: the union's heroes
// (strength from their level) against a band of foes (world records "ambush", "foe", "helper"),
// turn by turn from the user's moves; the foes answer each move; the fight ends when a side falls.
package ru.ralladex.client.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class BattlePackets
{
	static final int SIZE = 6, HIT = 41480, STEP = 41482, STROKE = 41481;

	static final class Fighter
	{
		int m_id, m_picture, m_sprite, m_level, m_health, m_maxHealth, m_strength, m_row, m_col;
		boolean m_own;
		String m_name;
		World.Hero m_hero;
	}

	static final class Fight
	{
		int m_id;
		World.Union m_union;
		String m_enemy;
		boolean m_canRunaway, m_seen, m_over;
		final List<Fighter> m_fighters = new ArrayList<>();
		final List<byte[]> m_movie = new ArrayList<>();
		byte[] m_start;
		int m_turn = -1, m_moves;
		String[] m_helper;
	}

	/** What a session waits to send: pushes right after the current reply, and pushes for when it is idle. */
	static final class Pending
	{
		final List<Object[]> m_queue = new ArrayList<>();
		long m_last = System.currentTimeMillis();
		Thread m_thread;
		/** An automatic fight (57984 type 2) the server fights itself once the client is idle without showing it (57981). */
		Fight m_auto;
	}

	static final Map<World, Map<Integer, Fight>> s_fights = new WeakHashMap<>();
	static final Map<Session, Pending> s_pending = new WeakHashMap<>();
	static int s_nextFight = 700;

	static Map<Integer, Fight> fights(World w)
	{
		return s_fights.computeIfAbsent(w, k -> new java.util.HashMap<>());
	}

	// --- pushes

	static synchronized Pending pending(Session s)
	{
		return s_pending.computeIfAbsent(s, k -> new Pending());
	}

	/** A push sent after the reply to the request being answered (idle: once nothing was asked for a moment). */
	static void push(Session s, boolean idle, int packet, byte[] body)
	{
		Pending p = pending(s);
		synchronized (p)
		{
			p.m_queue.add(new Object[] {idle, packet, body});
			if (idle) watch(s, p);
		}
	}

	static void watch(Session s, Pending p)
	{
		synchronized (p)
		{
			if (p.m_thread == null)
			{
				p.m_thread = new Thread(() -> idlePushes(s, p), "server stand-in battle pushes");
				p.m_thread.setDaemon(true);
				p.m_thread.start();
			}
		}
	}

	static void idlePushes(Session s, Pending p)
	{
		while (!s.m_socket.isClosed())
		{
			try
			{
				Thread.sleep(100);
				if (System.currentTimeMillis() - p.m_last > 700)
				{
					fightAlone(s, p);
					flush(s, p, true);
				}
			}
			catch (InterruptedException | IOException e)
			{
				return;
			}
		}
	}

	/** The automatic fight the client did not open is fought out on the map; its end and wounds are sent at once. */
	static void fightAlone(Session s, Pending p) throws IOException
	{
		Fight f;
		synchronized (s.m_world)
		{
			f = p.m_auto;
			p.m_auto = null;
			// no one watches: the rounds' steps are not sent
			while (f != null && !f.m_seen && !over(s, f, null)) round(f, next(f), null, -1, -1);
		}
		if (f != null) flush(s, p, false);
	}

	/** Sends the queued pushes of one kind: those for when the session is idle, or those due after a reply. */
	static void flush(Session s, Pending p, boolean idle) throws IOException
	{
		List<Object[]> due = new ArrayList<>();
		synchronized (p)
		{
			for (Object[] o : p.m_queue) if ((Boolean) o[0] == idle) due.add(o);
			p.m_queue.removeAll(due);
		}
		for (Object[] o : due) s.send(0xFF, (Integer) o[1], 0, (byte[]) o[2]);
	}

	/** Called after each reply: sends the pushes it caused; a union coming onto its location may be ambushed, or its fight restarts. */
	static void after(Session s, int packet) throws IOException
	{
		Pending p = pending(s);
		p.m_last = System.currentTimeMillis();
		if (packet == 61980 && s.m_union != null)
		{
			synchronized (s.m_world)
			{
				ambush(s);
			}
		}
		flush(s, p, false);
	}

	static List<String[]> records(World w, String keyword)
	{
		return w.m_records.getOrDefault(keyword, new ArrayList<>());
	}

	static void ambush(Session s)
	{
		Fight running = fights(s.m_world).get(s.m_union.m_id);
		if (running != null && !running.m_over)
		{
			push(s, true, 57976, new byte[0]);
			return;
		}
		for (String[] a : records(s.m_world, "ambush"))
		{
			if (Integer.parseInt(a[1]) == s.m_union.m_id && !fights(s.m_world).containsKey(s.m_union.m_id))
			{
				records(s.m_world, "ambush").remove(a);
				Fight f = start(s, a[2], a[3].equals("1"));
				foes(s, f, a[2]);
				for (String[] h : records(s.m_world, "helper")) if (h[1].equals(a[1])) f.m_helper = h;
				f.m_start = block(f);
				push(s, true, 62070, new Session.Out().str(a[6]).str(a[2]).i32(f.m_id).bool(f.m_canRunaway)
						.bool(a[4].equals("1")).bool(a[5].equals("1")).bytes());
				return;
			}
		}
	}

	static void foes(Session s, Fight f, String band)
	{
		for (String[] e : records(s.m_world, "foe"))
		{
			if (e[1].equals(band)) add(f, false, Integer.parseInt(e[2]), e[3], Integer.parseInt(e[4]), Integer.parseInt(e[4]),
					Integer.parseInt(e[5]), Integer.parseInt(e[6]), Integer.parseInt(e[6]), Integer.parseInt(e[7]), null);
		}
	}

	static Fight start(Session s, String enemy, boolean canRunaway)
	{
		Fight f = new Fight();
		f.m_id = s_nextFight++;
		f.m_union = s.m_union;
		f.m_enemy = enemy;
		f.m_canRunaway = canRunaway;
		for (World.Hero h : s.m_world.heroes(s.m_union.m_id))
		{
			add(f, true, h.m_id, h.m_name, h.m_picture, s.m_union.m_picture, h.m_level, h.m_health, h.m_maxHealth, 4 + 3 * h.m_level, h);
		}
		fights(s.m_world).put(s.m_union.m_id, f);
		return f;
	}

	/** Own fighters stand on row 4, foes on row 1, side by side from column 1. */
	static Fighter add(Fight f, boolean own, int id, String name, int picture, int sprite, int level, int health, int maxHealth, int strength, World.Hero hero)
	{
		Fighter x = new Fighter();
		x.m_own = own; x.m_id = id; x.m_name = name; x.m_picture = picture; x.m_sprite = sprite; x.m_level = level;
		x.m_health = health; x.m_maxHealth = maxHealth; x.m_strength = strength; x.m_hero = hero;
		x.m_row = own ? 4 : 1;
		for (Fighter o : f.m_fighters) if (o.m_own == own) x.m_col++;
		x.m_col++;
		f.m_fighters.add(x);
		return x;
	}

	static Fight fight(Session s, int id) throws Session.Refused
	{
		Fight f = s.m_union == null ? null : fights(s.m_world).get(s.m_union.m_id);
		if (f == null || (id != -1 && f.m_id != id)) throw new Session.Refused(2, "No such fight");
		return f;
	}

	// --- 57984 attack a union or a monster of the location

	static byte[] attack(Session s, int target, int type) throws Session.Refused
	{
		World.Union own = s.union();
		if (fights(s.m_world).containsKey(own.m_id) && !fights(s.m_world).get(own.m_id).m_over) throw new Session.Refused(2, "Already fighting");
		World.Union u = s.m_world.union(target);
		if (u != null && u != own && u.m_location == own.m_location)
		{
			Fight f = start(s, u.m_name, true);
			for (World.Hero h : s.m_world.heroes(u.m_id)) add(f, false, h.m_id, h.m_name, h.m_picture, u.m_picture, h.m_level, h.m_health, h.m_maxHealth, 4 + 3 * h.m_level, null);
			return started(s, f, type);
		}
		for (World.Thing t : s.m_world.m_things)
		{
			if (t.m_id == target && t.m_kind == 2 && t.m_location == own.m_location)
			{
				Fight f = start(s, t.m_name, true);
				add(f, false, t.m_id, t.m_name, t.m_picture, t.m_picture, t.m_code, 10 + 10 * t.m_code, 10 + 10 * t.m_code, 2 + 3 * t.m_code, null);
				return started(s, f, type);
			}
		}
		throw new Session.Refused(2, "Nothing to attack there");
	}

	/** An automatic fight (type 2) is left to the server unless the client opens it. */
	static byte[] started(Session s, Fight f, int type)
	{
		f.m_start = block(f);
		if (type == 2)
		{
			Pending p = pending(s);
			p.m_auto = f;
			watch(s, p);
		}
		return new byte[0];
	}

	// --- 41248 lists of the button bar: 2 the unions and monsters the union may attack on its cell, 0 the fights it may help there

	static byte[] list(Session s, int type) throws Session.Refused
	{
		World.Union own = s.union();
		Session.Out out = new Session.Out();
		for (World.Union u : s.m_world.m_unions)
		{
			boolean here = u != own && u.m_location == own.m_location && u.m_x == own.m_x && u.m_y == own.m_y;
			if (here && (type == 2 && helpable(s, u.m_id) == null || type == 0 && helpable(s, u.m_id) != null))
			{
				String[] g = s.m_social.guildOf(u.m_id);
				out.str(u.m_name).i32(u.m_id).u16(u.m_picture).str(g == null ? "" : g[2]);
			}
		}
		for (World.Thing t : s.m_world.m_things)
		{
			if (type == 2 && t.m_kind == 2 && t.m_location == own.m_location && t.m_x == own.m_x && t.m_y == own.m_y) out.str(t.m_name).i32(t.m_id).u16(t.m_picture).str("");
		}
		return out.bytes();
	}

	/** The "fight" record of a union fighting at a marker on the own union's cell, or null. */
	static String[] helpable(Session s, int union) throws Session.Refused
	{
		World.Union own = s.union();
		for (String[] f : records(s.m_world, "fight"))
		{
			for (World.Thing m : s.m_world.m_things)
			{
				if (Integer.parseInt(f[2]) == union && m.m_id == Integer.parseInt(f[1]) && m.m_location == own.m_location && m.m_x == own.m_x && m.m_y == own.m_y) return f;
			}
		}
		return null;
	}

	// --- 62068 help a fight: the union joins the helped union's side; 62073 tells so, and the fight is the union's own from its first turn

	static byte[] help(Session s, int union) throws Session.Refused
	{
		String[] h = helpable(s, union);
		if (h == null) throw new Session.Refused(2, "No fight to help there");
		if (fights(s.m_world).containsKey(s.union().m_id) && !fights(s.m_world).get(s.union().m_id).m_over) throw new Session.Refused(2, "Already fighting");
		records(s.m_world, "fight").remove(h);
		World.Union u = s.m_world.union(union);
		Fight f = start(s, h[3], true);
		for (World.Hero x : s.m_world.heroes(u.m_id)) add(f, true, x.m_id, x.m_name, x.m_picture, u.m_picture, x.m_level, x.m_health, x.m_maxHealth, 4 + 3 * x.m_level, null);
		foes(s, f, h[3]);
		f.m_start = block(f);
		f.m_turn = 0;
		push(s, false, 62073, new Session.Out().bool(true).str("You join " + u.m_name + " against " + h[3]).bytes());
		return new byte[0];
	}

	// --- 57981 the state, 57971 the replay

	static byte[] state(Session s) throws Session.Refused
	{
		Fight f = s.m_union == null ? null : fights(s.m_world).get(s.m_union.m_id);
		if (f == null || f.m_over) return new Session.Out().i32(-1).bytes();
		f.m_seen = true;
		Session.Out out = new Session.Out().i32(f.m_id).bool(f.m_canRunaway).i32(f.m_fighters.size());
		for (Fighter x : f.m_fighters)
		{
			out.str(x.m_name).i32(x.m_id).u16(x.m_picture).u16(0).bool(x.m_own).i32(f.m_fighters.indexOf(x)).u16(x.m_level).u16(0).bool(x.m_own);
		}
		push(s, false, 57986, new Session.Out().str(s.location(f.m_union).m_name).bytes());
		if (f.m_turn >= 0) yourStep(s, f);
		if (f.m_helper != null)
		{
			push(s, true, 62079, new Session.Out().i32(Integer.parseInt(f.m_helper[2])).str(f.m_helper[3]).bytes());
		}
		return out.raw(block(f)).bytes();
	}

	static byte[] block(Fight f)
	{
		Session.Out out = new Session.Out().u16(0).u16(STEP).str("Nothing to do there").i32(f.m_fighters.size());
		for (Fighter x : f.m_fighters)
		{
			out.i32(x.m_id).u16(x.m_sprite).str(x.m_name + ": level " + x.m_level + ", health " + x.m_health + "/" + x.m_maxHealth + ", strength " + x.m_strength)
					.bool(!x.m_own).i32(x.m_health).i32(x.m_maxHealth).u16(x.m_row).u16(x.m_col);
		}
		return out.bytes();
	}

	static byte[] movie(Session s, int id) throws Session.Refused
	{
		Fight f = fight(s, id);
		return new Session.Out().raw(f.m_start).raw(movie(f.m_movie)).bytes();
	}

	static byte[] movie(List<byte[]> steps)
	{
		Session.Out out = new Session.Out().i32(steps.size());
		for (byte[] step : steps) out.raw(step);
		return out.bytes();
	}

	// --- 62072 how to fight, 57974 a move

	static byte[] ready(Session s, int type) throws Session.Refused
	{
		Fight f = fight(s, -1);
		if (type == 0)
		{
			if (!f.m_canRunaway) throw new Session.Refused(2, "There is no running away from this fight");
			end(s, f, "You ran away from " + f.m_enemy);
		}
		else if (type == 2)
		{
			List<byte[]> steps = new ArrayList<>();
			// the rounds' results go out before the end (62071), which sets the screen's end state
			while (!f.m_over && weakest(f, false) != null && weakest(f, true) != null) steps.addAll(round(f, next(f), null, -1, -1));
			results(s, f, steps);
		}
		else
		{
			yourStep(s, f);
		}
		return new byte[0];
	}

	static byte[] step(Session s, int id, int heroId, int step, int row, int col) throws Session.Refused
	{
		Fight f = fight(s, id);
		Fighter hero = f.m_turn < 0 ? null : f.m_fighters.get(f.m_turn);
		if (hero == null || hero.m_id != heroId) throw new Session.Refused(2, "Not this hero's turn");
		f.m_turn = -1;
		if (step == 2)
		{
			if (!f.m_canRunaway) throw new Session.Refused(2, "There is no running away from this fight");
			end(s, f, "You ran away from " + f.m_enemy);
			return new byte[0];
		}
		if (step == 0 && available(f, hero, row, col) != 1) throw new Session.Refused(2, "No action on that cell");
		List<byte[]> steps = new ArrayList<>();
		steps.addAll(round(f, hero, step == 1 ? "skip" : step == 0 ? "cell" : null, row, col));
		results(s, f, steps);
		return new byte[0];
	}

	/** 1 an action, 0 an unusable one (an ally stands there), -1 none. Foes may be hit from anywhere, a free neighbour cell is a step. */
	static int available(Fight f, Fighter hero, int row, int col)
	{
		Fighter there = at(f, row, col);
		if (there != null) return there.m_own ? 0 : 1;
		return Math.abs(row - hero.m_row) <= 1 && Math.abs(col - hero.m_col) <= 1 && row >= 0 && row < SIZE && col >= 0 && col < SIZE ? 1 : -1;
	}

	static Fighter at(Fight f, int row, int col)
	{
		for (Fighter x : f.m_fighters) if (x.m_health > 0 && x.m_row == row && x.m_col == col) return x;
		return null;
	}

	static void yourStep(Session s, Fight f)
	{
		Fighter hero = next(f);
		f.m_turn = f.m_fighters.indexOf(hero);
		Session.Out out = new Session.Out().i32(30000).i32(f.m_id).i32(hero.m_id);
		for (int row = 0; row < SIZE; row++)
		{
			for (int col = 0; col < SIZE; col++)
			{
				int a = available(f, hero, row, col);
				Fighter there = at(f, row, col);
				if (a >= 0 && there != hero)
				{
					out.str(there == null ? "Step" : there.m_own ? there.m_name : "Hit " + there.m_name).u16(there == null ? STEP : HIT).u8(a).i32(row).i32(col);
				}
			}
		}
		push(s, false, 57973, out.bytes());
	}

	/** The own hero after the last one that moved, in their order. */
	static Fighter next(Fight f)
	{
		List<Fighter> own = new ArrayList<>();
		for (Fighter x : f.m_fighters) if (x.m_own && x.m_health > 0) own.add(x);
		return own.get(f.m_moves % own.size());
	}

	/** The hero acts (the asked cell, skip, or by itself on the weakest foe), then every living foe hits the weakest own fighter. */
	static List<byte[]> round(Fight f, Fighter hero, String how, int row, int col)
	{
		List<byte[]> steps = new ArrayList<>();
		f.m_moves++;
		Fighter target = how == null ? weakest(f, false) : "cell".equals(how) ? at(f, row, col) : null;
		if ("cell".equals(how) && target == null)
		{
			hero.m_row = row;
			hero.m_col = col;
			steps.add(step(hero.m_name + " steps to " + row + ":" + col, 0, hero));
		}
		else if (target != null)
		{
			steps.add(hit(hero, target));
		}
		else
		{
			steps.add(step(hero.m_name + " waits", 1, hero));
		}
		for (Fighter foe : f.m_fighters)
		{
			Fighter victim = weakest(f, true);
			if (!foe.m_own && foe.m_health > 0 && victim != null) steps.add(hit(foe, victim));
		}
		f.m_movie.addAll(steps);
		return steps;
	}

	static Fighter weakest(Fight f, boolean own)
	{
		Fighter w = null;
		for (Fighter x : f.m_fighters) if (x.m_own == own && x.m_health > 0 && (w == null || x.m_health < w.m_health)) w = x;
		return w;
	}

	static byte[] hit(Fighter a, Fighter b)
	{
		int before = b.m_health;
		b.m_health = Math.max(0, b.m_health - a.m_strength);
		return step(a.m_name + " hits " + b.m_name + ": " + before + " -> " + b.m_health, 3, a, b);
	}

	static byte[] step(String text, int flag, Fighter... who)
	{
		Session.Out out = new Session.Out().str(text).u16(flag == 3 ? STROKE : 0xFFFF).u8(0).u16(0).i32(who.length);
		for (Fighter x : who) out.i32(x.m_id).i32(x.m_health).u16(x.m_row).u16(x.m_col).u8(flag);
		return out.bytes();
	}

	/** The partial results (with the new state) if the screen shows the fight, then the end or the next turn. */
	static void results(Session s, Fight f, List<byte[]> steps)
	{
		if (f.m_seen) push(s, false, 57972, new Session.Out().bool(true).raw(block(f)).raw(movie(steps)).bytes());
		if (!over(s, f, steps)) yourStep(s, f);
	}

	static boolean over(Session s, Fight f, List<byte[]> steps)
	{
		if (f.m_over) return true;
		if (weakest(f, false) == null)
		{
			int gold = 0;
			for (Fighter x : f.m_fighters) if (!x.m_own) gold += 10 * x.m_level;
			f.m_union.m_money += gold;
			push(s, false, 61455, new Session.Out().i32(0).u16(63).i32(f.m_union.m_money).bytes());
			end(s, f, "Victory over " + f.m_enemy + ": " + gold + " gold");
		}
		else if (weakest(f, true) == null)
		{
			end(s, f, "Defeat by " + f.m_enemy);
		}
		return f.m_over;
	}

	/** The heroes keep their wounds (the union hears of it); the fight stays for its replay until the next one. */
	static void end(Session s, Fight f, String result)
	{
		f.m_over = true;
		f.m_turn = -1;
		for (Fighter x : f.m_fighters)
		{
			if (x.m_hero != null) push(s, false, 62896, new Session.Out().i32(x.m_id).u16(26).i32(x.m_hero.m_health = x.m_health).bytes());
		}
		push(s, false, 62071, new Session.Out().str(result).bytes());
	}

	// --- 62076 a helper admitted or not

	static byte[] admit(Session s, int id, boolean admit) throws Session.Refused
	{
		Fight f = fight(s, -1);
		if (f.m_helper == null || Integer.parseInt(f.m_helper[2]) != id) throw new Session.Refused(2, "Nobody asked to help");
		String[] h = f.m_helper;
		f.m_helper = null;
		if (admit)
		{
			add(f, true, Integer.parseInt(h[4]), h[5], Integer.parseInt(h[6]), Integer.parseInt(h[7]), Integer.parseInt(h[8]),
					Integer.parseInt(h[9]), Integer.parseInt(h[9]), 4 + 3 * Integer.parseInt(h[8]), null);
			push(s, false, 57982, new byte[0]);
		}
		return new byte[0];
	}
}
