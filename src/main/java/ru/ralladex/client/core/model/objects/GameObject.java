package ru.ralladex.client.core.model.objects;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import ru.ralladex.client.core.model.location.Location;
import ru.ralladex.client.core.model.objects.behaviour.IBehaviour;
import ru.ralladex.client.core.ui.paint.BaseSprite;
import ru.ralladex.client.core.utils.Rectangle;

/**
 * Game object. Class unites game data and it's behaviour.
 */
public final class GameObject {

	/** Sprite that represents bitmap of game object. */
	private final Stack<BaseSprite> pictureSprite = new Stack<BaseSprite>();

	/** Sprite thats represents icon of game object. */
	private BaseSprite iconSprite;

	/** Behaviours. */
	private Map<Class<? extends IBehaviour>, IBehaviour> behaviours = new HashMap<Class<? extends IBehaviour>, IBehaviour>();

	/** Position and size. */
	private Rectangle position = new Rectangle(-1, -1, 0, 0);

	/**
	 * Set by the owner and cleared by destroy().
	 */
	private Location location;

	/** Source data. */
	private GameData data;

	/**
	 * Constructor. Initializes position and size.
	 *
	 * @param data Source data.
	 */
	public GameObject(final GameData data) {
		super();
		this.data = data;
		// The object keeps its own Rectangle instance, so setPosition here changes this object's
		// rectangle and not the one held by data.
		this.position.set(data.getPosition());
	}

	/**
	 * Получение источника данных.
	 * @return источник данных
	 */
	public GameData getGameData() {
		return data;
	}

	public void setLocation(final Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Updates game data.
	 *
	 * @param data Source data.
	 * @throws IllegalArgumentException Exception is thrown in case calculated hash codes of sources are not equals.
	 */
	public void updateGameData(final GameData data) throws IllegalArgumentException {
		// The replacement must have the same id and kind, which means the same hash. Otherwise it
		// is rejected and the old data stays.
		if (this.data.hashCode() != data.hashCode()) {
			throw new IllegalArgumentException("Incorrected game data for updating");
		}
		this.data = data;
	}

	/**
	 * Updates certain property for game object.
	 *
	 * @param property Property.
	 * @param value Property's value.
	 * @param <T> Type of property.
	 */
	public <T> void updateGameProperty(final GameProperty<T> property, final T value) {
		// Проверяем общие свойства для всех видов объекта
		if (property == GameProperty.ICON_ID) {
			// Picture and icon ids are accepted for every kind. Other properties are written only
			// for the kinds listed below and are silently ignored otherwise. Writes go into the
			// GameData instance itself, which anyone holding it will see.
			data.setProperty(property, value);
		} else if (property == GameProperty.PICTURE_ID) {
			data.setProperty(property, value);
		} else if (data.getKind() == GameObjectKind.BUILDING) {
			if (property == GameProperty.OWNER_NAME) {
				data.setProperty(property, value);
			}
		} else if (data.getKind() == GameObjectKind.UNION) {
			if (property == GameProperty.INSIDE_BUILDING) {
				data.setProperty(property, value);
			} else if (property == GameProperty.PASSIBILITY_TIME) {
				data.setProperty(property, value);
			} else if (property == GameProperty.ILLNES) {
				data.setProperty(property, value);
			} else if (property == GameProperty.MOVING_MODE) {
				data.setProperty(property, value);
			}
		}
	}

	/**
	 * Sets corresponded behaviour for game object.
	 *
	 * @param key Identifier of behaviour.
	 * @param behaviour Implementation of behaviour.
	 * @param <T> Type of behaviour.
	 */
	public <T extends IBehaviour> void setBehaviour(final Class<T> key, final T behaviour) {
		// The behaviour is bound to this object before it is stored. A later behaviour under the
		// same key replaces it, but the old one still points here.
		behaviour.setGameObject(this);
		behaviours.put(key, behaviour);
	}

	/**
	 * Returns behaviour registered for the specified key.
	 *
	 * @param key Identifier of behaviour.
	 * @param <T> Type of behaviour.
	 * @return Implementation of behaviour or <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IBehaviour> T getBehaviour(final Class<T> key) {
		return (T) behaviours.get(key);
	}

	/**
	 * Sets (back up) sprote that represents pictore of game object.
	 *
	 * @param sprite Sprite.
	 */
	public void setPictureSprite(final BaseSprite sprite) {
		// The earlier sprite stays underneath and comes back when this one is removed.
		pictureSprite.push(sprite);
	}

	/**
	 * Removes pictura sprite.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseSprite> T removePictureSprite() {
		// The bottom sprite is never popped. With one or no sprites this returns null and leaves
		// the stack unchanged.
		return pictureSprite.size() > 1 ? (T) pictureSprite.pop() : null;
	}

	/**
	 * Returns a sprite that represents picture of game object.
	 *
	 * @return Sprite.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseSprite> T getPictureSprite() {
		// Returns null only before any sprite has been set.
		return (T) (!pictureSprite.isEmpty() ? pictureSprite.peek() : null);
	}

	/**
	 * Sets sprite that represents icon of this game object.
	 *
	 * @param sprite Sprite.
	 */
	public void setIconSprite(final BaseSprite sprite) {
		iconSprite = sprite;
	}

	/**
	 * Returns sprite that represents icon of this game object.
	 *
	 * @return Sprite.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseSprite> T getIconSprite() {
		return (T) iconSprite;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Same hash as the data, so it depends only on id and kind. updateGameData cannot change
		// it.
		return data.hashCode();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean result = false;

		if (obj != null) {
			if (obj == this) {
				result = true;
			} else if (obj instanceof GameObject) {
				result = data.equals(((GameObject) obj).data);
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(getClass().getSimpleName());
		builder.append("[id=");
		builder.append(data.getId());
		builder.append(", kind=");
		builder.append(data.getKind());
		builder.append(", behaviours=");
		builder.append(behaviours.keySet());
		builder.append(", pictureSprite=");
		builder.append(pictureSprite);
		builder.append(", iconSprite=");
		builder.append(iconSprite);
		builder.append(']');
		return builder.toString();
	}

	public void destroy() {
		// Only the location is released. Sprites, behaviours and data stay.
		location = null;
	}

	public Rectangle getPosition() {
		return position;
	}

	public void setPosition(final int x, final int y) {
		position.x = x;
		position.y = y;
	}

	public void setPosition(final Rectangle position) {
		this.position.set(position);
	}
}
