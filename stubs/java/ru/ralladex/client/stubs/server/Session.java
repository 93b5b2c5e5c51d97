// Stand-in for the game's server: one client connection. Reads the framed requests, answers each
// one in order from the world (one small method a packet) and never closes the connection itself.
package ru.ralladex.client.stubs.server;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.ralladex.client.core.utils.MathUtils;

final class Session implements Runnable
{
	/** A request body as the client's Request wrote it. */
	static final class In
	{
		final byte[] m_data;
		int m_pos;

		In(byte[] data) { m_data = data; }
		boolean more() { return m_pos < m_data.length; }
		int u8() { return m_data[m_pos++] & 0xFF; }
		int u16() { return u8() << 8 | u8(); }
		int i32() { return u16() << 16 | u16(); }

		String str()
		{
			int start = m_pos;
			while (m_data[m_pos] != 0) m_pos++;
			return new String(m_data, start, m_pos++ - start, StandardCharsets.UTF_8);
		}
	}

	/** A reply body as the client's Response reads it. */
	static final class Out
	{
		final ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();

		Out u8(int v) { m_bytes.write(v); return this; }
		Out bool(boolean v) { return u8(v ? 1 : 0); }
		Out u16(int v) { return u8(v >> 8).u8(v); }
		Out i32(int v) { return u16(v >> 16).u16(v); }
		Out raw(byte[] v) { m_bytes.write(v, 0, v.length); return this; }
		Out str(String v) { return raw(v.getBytes(StandardCharsets.UTF_8)).u8(0); }
		/** i32 size, then the picture bytes. */
		Out picture(byte[] png) { return i32(png.length).raw(png); }
		byte[] bytes() { return m_bytes.toByteArray(); }
	}

	/** An answer with an error id; the body is the message the client shows. */
	static final class Refused extends Exception
	{
		final int m_error;

		Refused(int error, String message)
		{
			super(message);
			m_error = error;
		}
	}

	static final Random s_random = new Random();

	final GameServerStub m_stub;
	final World m_world;
	final Socket m_socket;
	OutputStream m_out;
	World.Account m_account;
	World.Union m_union;
	int m_language;
	int m_check = -1;
	/** The codes of the captcha pictures last sent for logging in and for registering. */
	String m_loginCaptcha, m_registrationCaptcha;
	final SocialPackets m_social = new SocialPackets(this);

	Session(GameServerStub stub, World world, Socket socket)
	{
		m_stub = stub;
		m_world = world;
		m_socket = socket;
	}

	@Override
	public void run()
	{
		try
		{
			DataInputStream in = new DataInputStream(m_socket.getInputStream());
			m_out = m_socket.getOutputStream();
			byte[] header = new byte[11];
			while (true)
			{
				in.readFully(header);
				int requestId = header[4];
				int packet = (header[5] & 0xFF) << 8 | header[6] & 0xFF;
				byte[] data = new byte[(header[7] & 0xFF) << 24 | (header[8] & 0xFF) << 16 | (header[9] & 0xFF) << 8 | header[10] & 0xFF];
				in.readFully(data);
				int check = in.readByte();
				int parity = 0;
				for (byte b : data) parity ^= b & 1;
				int error = 0;
				byte[] body;
				try
				{
					if (check != (byte) (requestId << 1 | parity))
					{
						throw new Refused(2, "Bad check byte");
					}
					synchronized (m_world)
					{
						body = answer(packet, new In(data));
					}
				}
				catch (Refused r)
				{
					error = r.m_error;
					body = new Out().str(r.getMessage()).bytes();
				}
				catch (RuntimeException e)
				{
					error = 2;
					body = new Out().str("Bad request " + packet + ": " + e).bytes();
				}
				if (error != 0)
				{
					System.err.println("server stand-in: packet " + packet + " refused (" + error + "): " + new In(body).str());
				}
				send(requestId, packet, error, body);
				m_social.after(packet, error, data);
				BattlePackets.after(this, packet);
			}
		}
		catch (EOFException e)
		{
			// the client closed the connection
		}
		catch (IOException e)
		{
			if (!m_socket.isClosed())
			{
				System.err.println("server stand-in: " + e);
			}
		}
	}

	/** Writes one message; pushes use request id 0xFF. */
	synchronized void send(int requestId, int packet, int error, byte[] body) throws IOException
	{
		m_out.write(new Out().u8(requestId).u16(packet).u8(error).i32(body.length).raw(body).bytes());
		m_out.flush();
	}

	byte[] answer(int packet, In in) throws Refused, IOException
	{
		return switch (packet)
		{
			case 63250 -> languages();
			case 63251 -> setLanguage(in.i32());
			case 40961 -> strings(in, m_world.m_strings, false);
			case 1795 -> strings(in, m_world.m_pcStrings, true);
			case 40962, 40965 -> pictures(in);
			case 1798, 1800, 1802 -> countedPictures(in, packet != 1800);
			case 61453 -> new Out().str(String.valueOf(m_world.m_epoch)).bytes();
			case 1797 -> new Out().i32(m_check = m_world.m_check).bytes();
			case 63233 -> new byte[0];
			case 61459 -> initView(in);
			case 1301 -> new Out().str("").bytes();
			case 61696 -> login(in.str(), in.str(), in.str(), in.str());
			case 61699 -> captcha(true);
			case 61953 -> captcha(false);
			case 61954 -> register(in.str(), in.str(), in.str(), in.str(), in.str(), in.str());
			case 63280 -> reconnect(in);
			case 62928 -> account().m_profile;
			case 62929 -> { account().m_profile = in.m_data; yield new byte[0]; }
			case 62608 -> { account().m_options = in.m_data; yield new byte[0]; }
			case 62048 -> accountUnions();
			case 62020 -> unionInformation(ownUnion(in.i32()));
			case 62049 -> chooseUnion(ownUnion(in.i32()));
			case 62050 -> deleteUnion(ownUnion(in.i32()));
			case 62576 -> states();
			case 1557 -> histories(in.u8());
			case 62578 -> properties(in.i32());
			case 62032 -> faces();
			case 62579 -> checkNames(in.str(), in.str());
			case 25 -> createUnion(in);
			case 61980 -> location();
			case 61981 -> new byte[0];
			case 41249 -> locationSize();
			case 61969 -> landscape(in.i32(), in.i32(), in.u16(), in.u16(), in.more());
			case 61970 -> objects(in);
			case 1392 -> owners(in);
			case 61456 -> new Out().i32(0).str(LocationPackets.place(this)).bytes();
			case 61473 -> heroes();
			case 40963 -> unionBlock();
			case 1537 -> backpack(null);
			case 1552 -> backpack(in);
			case 1328 -> ButtonPackets.mails(this, in);
			case 41248 -> { int type = in.more() ? in.u8() : -1; yield type == 0 || type == 2 ? BattlePackets.list(this, type) : ButtonPackets.list(this, type); }
			// packets: location
			case 61977 -> LocationPackets.step(this, in);
			case 61994 -> LocationPackets.definition(this, in.i32());
			case 61986 -> LocationPackets.actions(this, in);
			case 61985 -> LocationPackets.enter(this, in.i32(), true);
			case 61988 -> LocationPackets.enter(this, in.i32(), false);
			case 61996 -> LocationPackets.title(this, in.i32());
			case 62544 -> LocationPackets.miniMap(this);
			//
			//
			// packets: hero and backpack
			case 40964 -> HeroPackets.hero(this, in);
			case 62148 -> HeroPackets.rename(this, in);
			case 62145 -> HeroPackets.characteristics(this, in);
			case 1542 -> HeroPackets.abilities(this, in, false);
			case 1541 -> HeroPackets.abilities(this, in, true);
			case 41255 -> HeroPackets.paramNames(this, in);
			case 1794 -> HeroPackets.description(this, in);
			case 62082 -> HeroPackets.putOn(this, in);
			case 62083 -> HeroPackets.layOff(this, in);
			case 62210 -> HeroPackets.fire(this, in);
			case 1540 -> HeroPackets.drop(this, in);
			case 41265 -> HeroPackets.addSlot(this, in);
			case 1615 -> HeroPackets.commands(this, false);
			case 62129 -> HeroPackets.commands(this, true);
			case 41264 -> HeroPackets.positions(this);
			case 62130 -> HeroPackets.setCommand(this, in);
			case 62113 -> HeroPackets.setPositions(this, in);
			//
			//
			// packets: buildings; their lists, entering and title are the location's 61986, 61985, 61996
			case 61991 -> new BuildingPackets(this).citadel(in.i32());
			case 62225 -> new BuildingPackets(this).donate(in.i32());
			case 1604 -> new BuildingPackets(this).treatCost();
			case 62097 -> new BuildingPackets(this).treat(in.i32(), in.i32());
			case 62000 -> new BuildingPackets(this).offered("forhire", in.i32());
			case 62003 -> new BuildingPackets(this).offered("guardhire", in.i32());
			case 62256 -> new BuildingPackets(this).offered("ransom", in.i32());
			case 62002 -> new BuildingPackets(this).take("forhire", in.i32(), in.i32(), union().m_id);
			case 62004 -> { int b = in.i32(); yield new BuildingPackets(this).take("guardhire", b, in.i32(), -b); }
			case 62258 -> new BuildingPackets(this).take("ransom", 0, in.i32(), union().m_id);
			case 1603 -> new BuildingPackets(this).heroDetails(in);
			case 1609 -> new BuildingPackets(this).items(union().m_id, false);
			case 1620 -> new BuildingPackets(this).items(BuildingPackets.at(0, in.i32(), 1), true);
			case 1611 -> new BuildingPackets(this).items(BuildingPackets.at(union().m_id, in.i32(), 2), false);
			case 1606 -> new BuildingPackets(this).items(union().m_id, false);
			case 1607 -> new BuildingPackets(this).items(BuildingPackets.at(union().m_id, in.i32(), 3), false);
			case 62179 -> new BuildingPackets(this).sell(in);
			case 62177 -> new BuildingPackets(this).buy(in);
			case 62181 -> new BuildingPackets(this).moveItem(in, 2, true);
			case 62195 -> new BuildingPackets(this).moveItem(in, 3, false);
			case 62197 -> new BuildingPackets(this).moveItem(in, 3, true);
			case 1605 -> new BuildingPackets(this).tax();
			case 62192 -> new Out().i32(union().m_money).bytes();
			case 62193 -> new Out().i32(Integer.parseInt(new BuildingPackets(this).deposit()[2])).bytes();
			case 62200 -> new BuildingPackets(this).depositMoney(in.i32());
			case 62201 -> new BuildingPackets(this).depositMoney(-in.i32());
			case 61992 -> new BuildingPackets(this).passModes(in.i32());
			case 61993 -> new BuildingPackets(this).setPassMode(in.i32(), in.u16());
			case 62272 -> new BuildingPackets(this).cities(in.i32());
			case 62273 -> new BuildingPackets(this).teleport(in.i32());
			case 62209 -> new BuildingPackets(this).garrison(in.i32());
			case 62217 -> new BuildingPackets(this).moveHero(in.i32(), in.i32(), false);
			case 62218 -> new BuildingPackets(this).moveHero(in.i32(), in.i32(), true);
			case 62243 -> new BuildingPackets(this).constructions(in.i32());
			case 62240 -> new BuildingPackets(this).constructionInfo(in.i32(), in.u16());
			case 62241 -> new BuildingPackets(this).build(in.i32(), in.u16(), true);
			case 62242 -> new BuildingPackets(this).build(in.i32(), in.u16(), false);
			case 41216 -> new BuildingPackets(this).skills();
			case 62417 -> new BuildingPackets(this).teach(in.i32(), in.i32(), in.i32());
			case 1601 -> new BuildingPackets(this).quests(in.i32());
			case 62434 -> new BuildingPackets(this).takeQuest(in.i32());
			case 62216 -> new BuildingPackets(this).guardCommand(in.i32(), in.i32());
			case 62213 -> new BuildingPackets(this).guardCells(in);
			//
			//
			// packets: buildings
			case 62656 -> new BuildingMorePackets(this).tax(in.i32());
			case 62657 -> new BuildingMorePackets(this).setTax(in.i32(), in.i32());
			case 41239 -> new BuildingMorePackets(this).ruanCosts(in.u16());
			case 62833 -> new BuildingMorePackets(this).rename(in.str());
			case 62849 -> new BuildingMorePackets(this).removeNick(in.i32());
			case 62817 -> new BuildingMorePackets(this).nationality(in.i32());
			case 62769 -> new BuildingMorePackets(this).notices(in.i32(), 0);
			case 62770 -> new BuildingMorePackets(this).notices(in.i32(), 1);
			case 62768 -> new BuildingMorePackets(this).notices(in.i32(), 2);
			case 1289 -> new BuildingMorePackets(this).noticeText(in.i32());
			case 62773 -> new BuildingMorePackets(this).removeNotice(in.i32());
			case 62774 -> new BuildingMorePackets(this).prolongNotice(in.i32());
			case 62772 -> new BuildingMorePackets(this).createNotice(in.str(), in.str());
			case 62624 -> new BuildingMorePackets(this).checkGuild();
			case 62625 -> new BuildingMorePackets(this).guildSigns();
			case 62626 -> new BuildingMorePackets(this).createGuild(in.i32(), in.u16(), in.str());
			case 41237 -> new BuildingMorePackets(this).worn();
			case 62914 -> new BuildingMorePackets(this).repair(in.i32());
			case 41238 -> new BuildingMorePackets(this).wares(in.i32());
			case 62643 -> new BuildingMorePackets(this).toggleWare(in.i32(), in.i32());
			case 58081 -> new BuildingMorePackets(this).sellNominal(in.i32(), in.i32(), in.i32(), in.i32());
			case 1610 -> new BuildingPackets(this).items(BuildingPackets.at(0, in.i32(), 6), false);
			case 62865 -> new BuildingMorePackets(this).buyForRuans(in.i32(), in.i32(), in.i32());
			case 62744 -> new BuildingMorePackets(this).tournaments();
			case 62978 -> new BuildingMorePackets(this).leagues(false);
			case 62979 -> new BuildingMorePackets(this).leagues(true);
			case 62976 -> new BuildingMorePackets(this).joinLeague(in.i32(), true);
			case 62977 -> new BuildingMorePackets(this).joinLeague(in.i32(), false);
			case 1616 -> new BuildingMorePackets(this).rating();
			case 62802 -> new BuildingMorePackets(this).neoplasty(in.u16());
			case 1619 -> new BuildingPackets(this).items(BuildingPackets.at(0, in.i32(), 4), false);
			case 1621 -> new BuildingMorePackets(this).lots(in.u8());
			case 63008 -> new BuildingMorePackets(this).createLot(in.i32(), in.i32(), in.i32(), in.i32(), in.i32());
			case 63009 -> new BuildingMorePackets(this).removeLot(in.i32());
			case 63011 -> new BuildingMorePackets(this).buyLot(in.i32(), in.i32());
			case 62288, 62293, 62528 -> new BuildingMorePackets(this).attackBuilding(packet, in.i32());
			case 41240 -> new BuildingMorePackets(this).blanks();
			case 62882 -> new BuildingMorePackets(this).craftChoice(2, in.i32());
			case 1613 -> new BuildingMorePackets(this).craftList("craftsteps", in.i32(), false);
			case 62884 -> new BuildingMorePackets(this).craftChoice(3, in.i32());
			case 62885 -> new BuildingMorePackets(this).variants();
			case 62886 -> new BuildingMorePackets(this).craftChoice(4, in.i32());
			case 62889 -> { BuildingMorePackets p = new BuildingMorePackets(this); p.craftChoice(5, in.i32()); yield p.craftChoice(6, in.i32()); }
			case 62891 -> new BuildingMorePackets(this).looks();
			case 1612 -> new BuildingMorePackets(this).craftFigures();
			case 62892 -> new BuildingMorePackets(this).craftCreate(in.u16());
			//
			//
			// packets: hero changes; 41239 (costs) is served above, the heroes' 40964, 1542, 41255, 1794 by HeroPackets
			case 1602 -> BuildingHeroPackets.change(this, in);
			//
			//
			// packets: button bar
			case 1336 -> ButtonPackets.mails(this, in);
			case 1331 -> ButtonPackets.readMail(this, in.i32());
			case 1332 -> ButtonPackets.sendMail(this, in);
			case 1329 -> ButtonPackets.deleteMails(this, in);
			case 1330 -> ButtonPackets.deleteContact(this, in.u8() != 0, in.i32());
			case 1334 -> ButtonPackets.groups(this);
			case 41253 -> ButtonPackets.addContact(this, in.str());
			case 41254 -> ButtonPackets.purse(this);
			case 1586 -> ButtonPackets.payments(this, in);
			case 41251 -> ButtonPackets.tournaments(this);
			case 1379 -> ButtonPackets.tournamentForm(this);
			case 62742 -> ButtonPackets.arenas(this);
			case 1380 -> ButtonPackets.declareTournament(this, in);
			case 1377 -> ButtonPackets.joinTournament(this, in.i32());
			case 1378 -> ButtonPackets.declineTournament(this, in.i32());
			case 1360 -> ButtonPackets.guildInfo(this);
			case 41252 -> ButtonPackets.guildMembersList(this);
			case 1361 -> ButtonPackets.guildHistory(this);
			case 1362 -> ButtonPackets.guildTaxes(this, in);
			case 1363 -> ButtonPackets.guildDisband(this);
			case 1372 -> ButtonPackets.guildLeave(this);
			case 1364 -> ButtonPackets.guildFire(this, in.i32());
			case 1365, 1366 -> ButtonPackets.guildWar(this, in.i32(), packet == 1366);
			case 1368 -> ButtonPackets.guildCandidates(this);
			case 1369 -> ButtonPackets.guildInvite(this, in);
			case 1371 -> ButtonPackets.guildRename(this, in);
			case 41241 -> ButtonPackets.craftList(this);
			case 58066 -> ButtonPackets.craft(this, in.i32(), in.i32());
			case 58075 -> ButtonPackets.separateList(this);
			case 58076 -> ButtonPackets.separate(this, in.i32(), in.i32());
			case 41257 -> ButtonPackets.mine(this, in.i32());
			case 62168 -> ButtonPackets.stopMining(this, in.i32());
			case 62305 -> ButtonPackets.startExchange(this, in.i32());
			case 1344, 1347 -> ButtonPackets.exchangeInfo(this, packet == 1347);
			case 1348 -> ButtonPackets.commit(this, in);
			case 1351 -> ButtonPackets.uncommit(this);
			case 1349 -> ButtonPackets.finishExchange(this, in);
			case 1350 -> ButtonPackets.rollback(this);
			case 41250 -> ButtonPackets.steal(this, in.i32());
			case 62480 -> ButtonPackets.caught(this, in.i32(), in.u8());
			case 58068, 58072 -> ButtonPackets.twoLists(this, false);
			case 58071 -> ButtonPackets.twoLists(this, true);
			case 58069, 58070 -> ButtonPackets.grind(this, in.i32(), in.i32(), packet == 58070);
			case 58073, 58074 -> ButtonPackets.incrust(this, in.i32(), in.i32(), packet == 58074);
			//
			//
			// packets: social
			case 62944 -> m_social.chatList();
			case 62379 -> m_social.say(in.str());
			case 60 -> m_social.definition(in.i32());
			case 62680 -> m_social.guildAnswer(in.i32(), in.u8());
			case 62436 -> m_social.answer(in.i32(), in.u8());
			case 62903 -> m_social.pictureSizes(in);
			//
			//
			// packets: battle
			case 57984 -> BattlePackets.attack(this, in.i32(), in.u8());
			case 57981 -> BattlePackets.state(this);
			case 62072 -> BattlePackets.ready(this, in.u8());
			case 57974 -> BattlePackets.step(this, in.i32(), in.i32(), in.i32(), in.u16(), in.u16());
			case 57971 -> BattlePackets.movie(this, in.i32());
			case 62076 -> BattlePackets.admit(this, in.i32(), in.u8() != 0);
			//
			//
			// packets: attacking
			case 62068 -> BattlePackets.help(this, in.i32());
			//
			//
			// packets: menus
			case 41256 -> MenuPackets.quests(this);
			case 41232 -> MenuPackets.quest(this, in.i32());
			case 62021 -> MenuPackets.achievements(this, in.i32());
			//
			//
			default -> throw new Refused(2, "The server stand-in does not serve packet " + packet);
		};
	}

	World.Account account() throws Refused
	{
		if (m_account == null) throw new Refused(2, "Not logged in");
		return m_account;
	}

	World.Union ownUnion(int id) throws Refused
	{
		World.Union u = m_world.union(id);
		if (u == null || !u.m_login.equals(account().m_login)) throw new Refused(2, "No such union");
		return u;
	}

	World.Union union() throws Refused
	{
		if (m_union == null) throw new Refused(2, "No union chosen");
		return m_union;
	}

	World.Location location(World.Union u)
	{
		return m_world.m_locations.get(u.m_location);
	}

	// --- the way in: languages, strings, pictures, handshake

	byte[] languages()
	{
		Out out = new Out();
		for (int id : m_world.m_languages.keySet()) out.u16(id);
		return out.bytes();
	}

	byte[] setLanguage(int id) throws Refused
	{
		List<Integer> ids = new ArrayList<>(m_world.m_languages.keySet());
		if (!ids.contains(id)) throw new Refused(2, "No such language");
		m_language = ids.indexOf(id);
		return new byte[0];
	}

	byte[] strings(In in, Map<Integer, String[]> strings, boolean counted)
	{
		int n = in.u16();
		Out out = counted ? new Out().u16(n) : new Out();
		while (n-- > 0)
		{
			int id = in.u16();
			out.u16(id).str(World.text(strings, id, m_language));
		}
		return out.bytes();
	}

	/** 40962 and 40965: ids until the end; (id, size, picture) each. */
	byte[] pictures(In in) throws IOException
	{
		Out out = new Out();
		while (in.more())
		{
			int id = in.u16();
			out.u16(id).picture(m_world.picture(id));
		}
		return out.bytes();
	}

	/** 1798, 1800, 1802: a count, then ids, in 1798 and 1802 each between a leading field and a flag. */
	byte[] countedPictures(In in, boolean framed) throws IOException
	{
		int n = in.i32();
		Out out = new Out().i32(n);
		while (n-- > 0)
		{
			int lead = framed ? in.u16() : 0;
			int id = in.u16();
			if (framed)
			{
				in.u8();
				out.u16(lead);
			}
			out.u16(id).picture(m_world.picture(id));
		}
		return out.bytes();
	}

	byte[] initView(In in) throws Refused
	{
		int check = in.i32();
		in.i32();
		in.i32();
		int group = in.u8();
		// The handshake's request carries the check value of the number sent in the 1797 reply;
		// the settings' request carries 0.
		if (check != 0 && (m_check < 0 || check != Math.abs(MathUtils.cos1000(m_check) + MathUtils.sin1000(m_check)) + 1))
		{
			throw new Refused(1, "Wrong check value");
		}
		m_check = -1;
		return new Out().i32(0).i32(0).u8(group).u8(MenuPackets.cellSize(m_world, group)).bytes();
	}

	// --- account

	byte[] captcha(boolean login) throws IOException
	{
		String code = String.valueOf(1000 + s_random.nextInt(9000));
		if (login) m_loginCaptcha = code;
		else m_registrationCaptcha = code;
		m_stub.m_captcha = code;
		return World.image(120, 40, Color.DARK_GRAY, code);
	}

	byte[] login(String login, String password, String unused, String captcha) throws Refused
	{
		World.Account a = m_world.m_accounts.get(login);
		// Once a captcha was shown on this connection, the next log-in must carry its code.
		boolean codeOk = m_loginCaptcha == null || m_loginCaptcha.equals(captcha);
		m_loginCaptcha = null;
		if (!codeOk) throw new Refused(2, "Wrong code from the picture");
		if (a == null || !a.m_password.equals(password)) throw new Refused(2, "Wrong login or password");
		m_account = a;
		m_union = null;
		// A villain's log-in is answered with error 5 and the story line's name; it is logged in all the same.
		for (String[] v : m_world.m_records.getOrDefault("villain", List.of()))
		{
			if (v[1].equals(login)) throw new Refused(5, v[2]);
		}
		return new byte[0];
	}

	byte[] register(String login, String password, String confirm, String captcha, String name, String email) throws Refused
	{
		boolean codeOk = m_registrationCaptcha != null && m_registrationCaptcha.equals(captcha);
		m_registrationCaptcha = null;
		if (!codeOk) throw new Refused(2, "Wrong code from the picture");
		if (login.isEmpty() || password.length() < 6) throw new Refused(2, "Enter a login and a password of at least 6 characters");
		if (!password.equals(confirm)) throw new Refused(2, "The passwords differ");
		if (m_world.m_accounts.containsKey(login)) throw new Refused(2, "The login " + login + " is taken");
		m_account = m_world.addAccount(login, password, name, email);
		m_union = null;
		return new byte[0];
	}

	byte[] reconnect(In in) throws Refused
	{
		in.str();
		in.str();
		World.Account a = m_world.m_accounts.get(in.str());
		if (a == null || !a.m_password.equals(in.str())) throw new Refused(2, "Wrong login or password");
		in.str();
		in.str();
		in.str();
		int language = in.i32();
		m_account = a;
		m_union = ownUnion(in.i32());
		m_language = Math.max(0, new ArrayList<>(m_world.m_languages.keySet()).indexOf(language));
		return new Out().bool(false).bytes();
	}

	byte[] accountUnions() throws Refused
	{
		Out out = new Out();
		for (World.Union u : m_world.m_unions)
		{
			if (u.m_login.equals(account().m_login)) out.str(u.m_name).i32(u.m_id);
		}
		return out.bytes();
	}

	byte[] unionInformation(World.Union u)
	{
		List<World.Hero> heroes = m_world.heroes(u.m_id);
		Out out = new Out().i32(heroes.size());
		for (World.Hero h : heroes)
		{
			out.i32(h.m_id).u16(h.m_picture).i32(h.m_level).i32(h.m_health).i32(h.m_maxHealth)
					.i32(h.m_expa).i32(h.m_nextExpa).i32(h.m_levelExpa);
		}
		return out.str(heroes.isEmpty() ? "" : heroes.get(0).m_name).str(location(u).m_name).str("").bytes();
	}

	byte[] chooseUnion(World.Union u)
	{
		m_union = u;
		return new Out().i32(u.m_id).bool(false).bytes();
	}

	byte[] deleteUnion(World.Union u)
	{
		m_world.m_unions.remove(u);
		m_world.m_heroes.removeIf(h -> h.m_union == u.m_id);
		m_world.m_items.removeIf(i -> i.m_union == u.m_id);
		if (m_union == u) m_union = null;
		return new Out().i32(u.m_id).bytes();
	}

	// --- creating a union: state = id code picture text; history = id stateCode picture kind text age unionName heroName

	byte[] states()
	{
		Out out = new Out();
		for (String[] s : m_world.m_states)
		{
			out.i32(Integer.parseInt(s[0])).str(s[3]).u16(Integer.parseInt(s[2])).u8(Integer.parseInt(s[1]));
		}
		return out.bytes();
	}

	byte[] histories(int stateCode)
	{
		Out out = new Out();
		for (String[] h : m_world.m_histories)
		{
			if (Integer.parseInt(h[1]) == stateCode)
			{
				out.i32(Integer.parseInt(h[0])).str(h[4]).u16(Integer.parseInt(h[2])).u16(Integer.parseInt(h[3]));
			}
		}
		return out.bytes();
	}

	private String[] history(int id) throws Refused
	{
		for (String[] h : m_world.m_histories)
		{
			if (Integer.parseInt(h[0]) == id) return h;
		}
		throw new Refused(2, "No such history");
	}

	byte[] properties(int id) throws Refused
	{
		String[] h = history(id);
		return new Out().i32(id).u16(Integer.parseInt(h[5])).str(h[6]).str(h[7]).bytes();
	}

	byte[] faces()
	{
		Out out = new Out();
		for (int[] f : m_world.m_faces) out.u16(f[0]).u8(f[1]);
		return out.bytes();
	}

	byte[] checkNames(String unionName, String heroName) throws Refused
	{
		account();
		if (unionName.isBlank() || heroName.isBlank()) throw new Refused(2, "Enter both names");
		for (World.Union u : m_world.m_unions)
		{
			if (u.m_name.equalsIgnoreCase(unionName)) throw new Refused(2, "The name " + unionName + " is taken");
		}
		return new byte[0];
	}

	byte[] createUnion(In in) throws Refused
	{
		history(in.i32());
		int stateCode = in.u8();
		int face = in.u16();
		in.u8();
		String unionName = in.str();
		String heroName = in.str();
		checkNames(unionName, heroName);
		int[] start = m_world.m_start;
		World.Union u = new World.Union();
		u.m_id = m_world.newId();
		u.m_login = account().m_login;
		u.m_name = unionName;
		u.m_location = start[0]; u.m_x = start[1]; u.m_y = start[2];
		u.m_picture = start[3]; u.m_passTime = start[4]; u.m_money = start[5];
		for (String[] s : m_world.m_states)
		{
			if (Integer.parseInt(s[1]) == stateCode) u.m_stateSign = Integer.parseInt(s[2]);
		}
		m_world.m_unions.add(u);
		m_world.addHero(m_world.newId(), u.m_id, heroName, face, 1, 30, 30, 0, 100, 0);
		return new Out().i32(u.m_id).bytes();
	}

	// --- reaching the location

	byte[] location() throws Refused
	{
		World.Union u = union();
		World.Thing b = LocationPackets.inside(this, u);
		return new Out().i32(u.m_id).i32(u.m_x).i32(u.m_y).bool(b != null).u16(b != null ? b.m_code : 0).i32(b != null ? b.m_id : 0).u16(u.m_passTime).u16(u.m_picture)
				.bool(false).u8(0).str(location(u).m_name).i32(u.m_location).bytes();
	}

	byte[] locationSize() throws Refused
	{
		World.Location l = location(union());
		return new Out().i32(l.m_id).u16(l.m_width).u16(l.m_height).bytes();
	}

	byte[] landscape(int x0, int y0, int width, int height, boolean extended) throws Refused
	{
		World.Location l = location(union());
		Out out = new Out();
		for (int y = y0; y < y0 + height; y++)
		{
			for (int x = x0; x < x0 + width; x++)
			{
				int[] c = m_world.cell(l, x, y);
				out.u16(c[0]).u16(c[1]).u16(c[2]).u16(c[3]).u8(c[4]);
				if (extended) out.u8(0).u8(0).u8(0);
			}
		}
		return out.bytes();
	}

	/** Objects of the asked kinds whose rectangle meets the asked one; the other unions of the location are kind 1. */
	byte[] objects(In in) throws Refused
	{
		World.Union own = union();
		int x = in.i32(), y = in.i32(), w = in.u16(), h = in.u16();
		List<Integer> kinds = new ArrayList<>();
		while (in.more()) kinds.add(in.u8());
		Out out = new Out();
		for (World.Thing t : m_world.m_things)
		{
			if (t.m_location == own.m_location && kinds.contains(t.m_kind)
					&& t.m_x < x + w && x < t.m_x + t.m_width && t.m_y < y + h && y < t.m_y + t.m_height)
			{
				out.i32(t.m_id).i32(t.m_x).i32(t.m_y).u16(t.m_width).u16(t.m_height).u16(0).u16(t.m_picture).u8(t.m_kind).u16(t.m_code);
				if (t.m_kind == 4) out.u8(1).u8(0).bool(false).u16(0xFFFF).u16(0).u8(0);
				else if (t.m_kind == 2) out.u8(t.m_code).u8(1).bool(false).u16(0xFFFF).u16(500).u8(0);
				else out.raw(new byte[8]);
			}
		}
		for (World.Union u : m_world.m_unions)
		{
			if (kinds.contains(1) && u != own && u.m_location == own.m_location
					&& u.m_x >= x && u.m_x < x + w && u.m_y >= y && u.m_y < y + h)
			{
				List<World.Hero> heroes = m_world.heroes(u.m_id);
				out.i32(u.m_id).i32(u.m_x).i32(u.m_y).u16(1).u16(1).u16(0).u16(u.m_picture).u8(1).u16(0)
						.u8(heroes.isEmpty() ? 1 : heroes.get(0).m_level).u8(heroes.size()).bool(false).u16(0xFFFF).u16(u.m_passTime).u8(0);
			}
		}
		return out.bytes();
	}

	byte[] owners(In in)
	{
		Out out = new Out();
		while (in.more())
		{
			int id = in.i32();
			for (World.Thing t : m_world.m_things)
			{
				if (t.m_id == id) out.i32(id).str(t.m_owner);
			}
		}
		return out.bytes();
	}

	byte[] heroes() throws Refused
	{
		List<World.Hero> heroes = m_world.heroes(union().m_id);
		Out out = new Out().i32(heroes.size());
		for (World.Hero h : heroes)
		{
			out.i32(h.m_id).u16(h.m_picture).u16(10)
					.u16(5).i32(h.m_maxHealth).u16(6).i32(h.m_level).u16(26).i32(h.m_health)
					.u16(28).i32(h.m_expa).u16(64).i32(h.m_nextExpa).u16(65).i32(h.m_levelExpa).raw(HeroPackets.params(m_world, h)).u16(0);
		}
		return out.bytes();
	}

	byte[] unionBlock() throws Refused
	{
		World.Union u = union();
		return new Out().str(u.m_name).str(BuildingMorePackets.nick(m_world, u.m_id)).u16(u.m_stateSign).i32(0).raw(ButtonPackets.guildBlock(this)).u16(0).str("")
				.i32(u.m_money).i32(u.m_wood).i32(u.m_ore).i32(u.m_components).raw(HeroPackets.slots(m_world)).bytes();
	}

	/** 1537 (all items) or 1552 (the asked types only). */
	byte[] backpack(In in) throws Refused
	{
		List<Integer> types = null;
		if (in != null)
		{
			types = new ArrayList<>();
			for (int n = in.u8(); n > 0; n--) types.add(in.u8());
		}
		List<World.Item> items = new ArrayList<>();
		for (World.Item i : m_world.m_items)
		{
			if (i.m_union == union().m_id && (types == null || types.contains(i.m_type))) items.add(i);
		}
		int used = 0;
		for (World.Item i : m_world.m_items) if (i.m_union == union().m_id) used++;
		Out out = new Out().i32(used).i32(m_world.m_backpack).i32(items.size());
		for (World.Item i : items)
		{
			out.u16(i.m_type).str(i.m_name).i32(i.m_id).u16(i.m_picture).i32(i.m_quantity).u16(i.m_strength);
		}
		return out.bytes();
	}
}
