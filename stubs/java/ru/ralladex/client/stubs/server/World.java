// Stand-in for the game's server: the world it serves, loaded from a plain text file
// (stubs/world.txt describes the format) and kept in memory while the stand-in runs.
package ru.ralladex.client.stubs.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class World
{
	static final class Account
	{
		String m_login, m_password, m_name, m_email;
		byte[] m_profile = new byte[0];
		byte[] m_options = new byte[0];
	}

	static final class Union
	{
		int m_id, m_location, m_x, m_y, m_picture, m_passTime, m_stateSign, m_money, m_wood, m_ore, m_components;
		String m_login, m_name;
	}

	static final class Hero
	{
		int m_id, m_union, m_picture, m_level, m_health, m_maxHealth, m_expa, m_nextExpa, m_levelExpa;
		String m_name;
	}

	static final class Location
	{
		int m_id, m_width, m_height, m_ground;
		String m_name;
		final Map<Integer, int[]> m_cells = new HashMap<>();
	}

	static final class Thing
	{
		int m_id, m_location, m_x, m_y, m_width, m_height, m_kind, m_picture, m_code;
		String m_name, m_owner;
	}

	static final class Item
	{
		int m_id, m_union, m_type, m_picture, m_quantity, m_strength;
		String m_name;
	}

	int m_epoch, m_check, m_cellSize, m_backpack;
	int[] m_start;
	final Map<Integer, String> m_languages = new LinkedHashMap<>();
	final Map<Integer, String[]> m_strings = new HashMap<>();
	final Map<Integer, String[]> m_pcStrings = new HashMap<>();
	final Map<Integer, String[]> m_pictures = new HashMap<>();
	final Map<Integer, byte[]> m_images = new HashMap<>();
	final Map<String, Account> m_accounts = new LinkedHashMap<>();
	final List<Union> m_unions = new ArrayList<>();
	final List<Hero> m_heroes = new ArrayList<>();
	final Map<Integer, Location> m_locations = new HashMap<>();
	final List<Thing> m_things = new ArrayList<>();
	final List<Item> m_items = new ArrayList<>();
	final List<String[]> m_states = new ArrayList<>();
	final List<String[]> m_histories = new ArrayList<>();
	final List<int[]> m_faces = new ArrayList<>();
	/** Records of the other kinds, by keyword, each with its keyword first. */
	final Map<String, List<String[]>> m_records = new HashMap<>();
	int m_nextId = 100000;

	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	World(Path file) throws IOException
	{
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
		{
			List<String> tokens = new ArrayList<>();
			Matcher m = TOKEN.matcher(line.trim());
			while (m.find() && !(m.group(2) != null && m.group(2).startsWith("#")))
			{
				tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
			}
			if (!tokens.isEmpty())
			{
				add(tokens.toArray(new String[0]));
			}
		}
	}

	private static int n(String s)
	{
		return Integer.parseInt(s);
	}

	private void add(String[] t)
	{
		String[] rest = Arrays.copyOfRange(t, 2, t.length);
		switch (t[0])
		{
			case "setup" -> { m_epoch = n(t[1]); m_check = n(t[2]); m_cellSize = n(t[3]); m_backpack = n(t[4]); }
			case "start" -> m_start = new int[] {n(t[1]), n(t[2]), n(t[3]), n(t[4]), n(t[5]), n(t[6])};
			case "language" -> m_languages.put(n(t[1]), t[2]);
			case "s" -> m_strings.put(n(t[1]), rest);
			case "pc" -> m_pcStrings.put(n(t[1]), rest);
			case "picture" -> m_pictures.put(n(t[1]), rest);
			case "account" -> addAccount(t[1], t[2], t.length > 3 ? t[3] : "", t.length > 4 ? t[4] : "");
			case "union" -> {
				Union u = new Union();
				u.m_id = n(t[1]); u.m_login = t[2]; u.m_name = t[3]; u.m_location = n(t[4]); u.m_x = n(t[5]); u.m_y = n(t[6]);
				u.m_picture = n(t[7]); u.m_passTime = n(t[8]); u.m_stateSign = n(t[9]);
				u.m_money = n(t[10]); u.m_wood = n(t[11]); u.m_ore = n(t[12]); u.m_components = n(t[13]);
				m_unions.add(u);
			}
			case "hero" -> addHero(n(t[1]), n(t[2]), t[3], n(t[4]), n(t[5]), n(t[6]), n(t[7]), n(t[8]), n(t[9]), n(t[10]));
			case "location" -> {
				Location l = new Location();
				l.m_id = n(t[1]); l.m_name = t[2]; l.m_width = n(t[3]); l.m_height = n(t[4]); l.m_ground = n(t[5]);
				m_locations.put(l.m_id, l);
			}
			case "cell" -> m_locations.get(n(t[1])).m_cells.put(n(t[2]) << 16 | n(t[3]),
					new int[] {n(t[4]), n(t[5]), n(t[6]), n(t[7]), n(t[8])});
			case "object" -> {
				Thing o = new Thing();
				o.m_id = n(t[1]); o.m_location = n(t[2]); o.m_x = n(t[3]); o.m_y = n(t[4]); o.m_width = n(t[5]); o.m_height = n(t[6]);
				o.m_kind = n(t[7]); o.m_picture = n(t[8]); o.m_code = n(t[9]); o.m_name = t[10]; o.m_owner = t.length > 11 ? t[11] : "";
				m_things.add(o);
			}
			case "item" -> {
				Item i = new Item();
				i.m_id = n(t[1]); i.m_union = n(t[2]); i.m_type = n(t[3]); i.m_name = t[4]; i.m_picture = n(t[5]);
				i.m_quantity = n(t[6]); i.m_strength = n(t[7]);
				m_items.add(i);
			}
			case "state" -> m_states.add(Arrays.copyOfRange(t, 1, t.length));
			case "history" -> m_histories.add(Arrays.copyOfRange(t, 1, t.length));
			case "face" -> m_faces.add(new int[] {n(t[1]), n(t[2])});
			default -> m_records.computeIfAbsent(t[0], k -> new ArrayList<>()).add(t);
		}
	}

	Account addAccount(String login, String password, String name, String email)
	{
		Account a = new Account();
		a.m_login = login; a.m_password = password; a.m_name = name; a.m_email = email;
		m_accounts.put(login, a);
		return a;
	}

	Hero addHero(int id, int union, String name, int picture, int level, int health, int maxHealth, int expa, int nextExpa, int levelExpa)
	{
		Hero h = new Hero();
		h.m_id = id; h.m_union = union; h.m_name = name; h.m_picture = picture; h.m_level = level;
		h.m_health = health; h.m_maxHealth = maxHealth; h.m_expa = expa; h.m_nextExpa = nextExpa; h.m_levelExpa = levelExpa;
		m_heroes.add(h);
		return h;
	}

	int newId()
	{
		for (Union u : m_unions) m_nextId = Math.max(m_nextId, u.m_id + 1);
		for (Hero h : m_heroes) m_nextId = Math.max(m_nextId, h.m_id + 1);
		return m_nextId++;
	}

	Union union(int id)
	{
		for (Union u : m_unions) if (u.m_id == id) return u;
		return null;
	}

	List<Hero> heroes(int union)
	{
		List<Hero> result = new ArrayList<>();
		for (Hero h : m_heroes) if (h.m_union == union) result.add(h);
		return result;
	}

	/** The text of a string id in the language at the given index; the first language stands in for a missing one. */
	static String text(Map<Integer, String[]> strings, int id, int language)
	{
		String[] texts = strings.get(id);
		if (texts == null)
		{
			return "(text " + id + ")";
		}
		return texts[Math.min(language, texts.length - 1)];
	}

	/** Ground, landscape, second landscape, passability and level of a cell. */
	int[] cell(Location l, int x, int y)
	{
		int[] cell = l.m_cells.get(x << 16 | y);
		return cell != null ? cell : new int[] {l.m_ground, 0, 0, 100, 0};
	}

	/** A picture as PNG: one solid colour from its id, sized and labelled as the world says (48x48 otherwise); id 0 is none. */
	byte[] picture(int id) throws IOException
	{
		byte[] png = m_images.get(id);
		if (png == null && id != 0)
		{
			String[] p = m_pictures.getOrDefault(id, new String[] {"48", "48"});
			png = image(n(p[0]), n(p[1]), Color.getHSBColor((id * 0.618034f) % 1, 0.55f, 0.75f), p.length > 2 ? p[2] : null);
			m_images.put(id, png);
		}
		return png != null ? png : new byte[0];
	}

	static byte[] image(int width, int height, Color colour, String label) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, width, height);
		if (label != null)
		{
			g.setColor(Color.WHITE);
			Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 2));
			// a label wider than its picture shrinks to nine tenths of the width, so that all of it shows
			g.setFont(font.deriveFont(Math.min(font.getSize2D(), font.getSize2D() * width * 0.9f / g.getFontMetrics(font).stringWidth(label))));
			FontMetrics fm = g.getFontMetrics();
			g.drawString(label, (width - fm.stringWidth(label)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
