// Stand-in for the game's server: the hero changes (characteristic points back to the free ones and
// abilities forgotten for ruans, 1602; the costs are 41239's ruancost rows of action 48: per point, per ability).
package ru.ralladex.client.stubs.server;

import java.util.ArrayList;
import java.util.List;

final class BuildingHeroPackets
{
	private BuildingHeroPackets() {}

	/** 1602: per hero its id, (characteristic, points taken off) pairs and the abilities to forget; empty reply. */
	static byte[] change(Session s, Session.In in) throws Session.Refused
	{
		BuildingMorePackets more = new BuildingMorePackets(s);
		List<String[]> costs = more.m_b.rows("ruancost", 48);
		List<Runnable> changes = new ArrayList<>();
		int points = 0, forgotten = 0;
		for (int k = in.u8(); k > 0; k--)
		{
			String[] d = HeroPackets.detail(s.m_world, HeroPackets.hero(s, in.i32()).m_id);
			for (int n = in.u8(); n > 0; n--)
			{
				int id = in.u8(), v = in.u16();
				if (id < 1 || id > 4 || v < 0 || v > HeroPackets.n(d, 2 + id)) throw new Session.Refused(2, "Bad characteristic");
				points += v;
				changes.add(() -> { d[2 + id] = "" + (HeroPackets.n(d, 2 + id) - v); d[7] = "" + (HeroPackets.n(d, 7) + v); });
			}
			for (int n = in.u8(); n > 0; n--)
			{
				String[] a = HeroPackets.find(s.m_world, "ability", 1, in.i32());
				if (a == null || !a[2].equals(d[1])) throw new Session.Refused(2, "The hero has no such ability");
				forgotten++;
				changes.add(() -> HeroPackets.all(s.m_world, "ability").remove(a));
			}
		}
		if (points + forgotten == 0) throw new Session.Refused(2, "Nothing to change");
		String[] ruans = more.record("ruans", s.union().m_id, "0");
		int cost = points * Integer.parseInt(costs.get(0)[2]) + forgotten * Integer.parseInt(costs.get(1)[2]);
		if (Integer.parseInt(ruans[2]) < cost) throw new Session.Refused(2, "Not enough ruans: " + cost + " needed");
		ruans[2] = "" + (Integer.parseInt(ruans[2]) - cost);
		changes.forEach(Runnable::run);
		return new byte[0];
	}
}
