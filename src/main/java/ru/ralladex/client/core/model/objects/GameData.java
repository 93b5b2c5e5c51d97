package ru.ralladex.client.core.model.objects;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.core.IllodemiurException;
import ru.ralladex.client.core.motor.IDRConst;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;

/**
 * Source data for game object.
 */
public final class GameData {

	/**
	 * Incremental counter for virtual identifiers.
	 */
	private static final AtomicInteger s_incrementalVirtualIdentifier = new AtomicInteger(-2);

	/**
	 * Class represents builder that generates instance of GameData class.
	 */
	public static final class GameDataBuilder {
		/** Class that builds by this builder. */
		private GameData data;

		/**
		 * Default constructor.
		 */
		public GameDataBuilder() {
			// A fresh GameData has id -1, no kind and no position, so build() fails until setId,
			// setKind and setRect are all called. PICTURE_ID and ICON_ID start at -1.
			data = new GameData();
		}

		/**
		 * Constructs GameData instance from existing.
		 *
		 * @param data
		 *            Other GameData.
		 */
		public GameDataBuilder(final GameData data) {
			// The copy gets its own property map and its own copy of the source's Rectangle.
			// Because of that, setPosition on this builder does not move the source's position.
			this.data = new GameData(data);
		}

		/**
		 * Setting up identifier.
		 *
		 * @param id
		 *            Identifier.
		 * @return This this.
		 */
		public GameDataBuilder setId(final int id) {
			data.id = id;
			return this;
		}

		/**
		 * Generates virtual identifier. Identifier is negative.
		 *
		 * @return This filed.
		 */
		public GameDataBuilder setId() {
			// Virtual ids come from one shared counter: -2, -3 and so on. They never equal -1,
			// which build() treats as "not set".
			data.id = getVirtualIdentifier();
			return this;
		}

		/**
		 * Setting up kind of game object.
		 *
		 * @param kind
		 *            Kind.
		 * @return This this.
		 */
		public GameDataBuilder setKind(final GameObjectKind kind) {
			data.kind = kind;
			return this;
		}

		/**
		 * Setting up position and size of the game object.
		 *
		 * @param rect
		 *            Rectangle.
		 * @return This this.
		 */
		public GameDataBuilder setRect(final Rectangle rect) {
			data.position = rect;
			return this;
		}

		/**
		 * Setting up game position.
		 *
		 * @param x
		 *            Абсцисса.
		 * @param y
		 *            Ордината.
		 * @return This this.
		 */
		public GameDataBuilder setPosition(final int x, final int y) {
			// setRect must be called first. On a fresh builder the position is null, so this call
			// would throw NullPointerException. It also changes the Rectangle that was passed to
			// setRect.
			data.position.x = x;
			data.position.y = y;
			return this;
		}

		/**
		 * Setting up value of property.
		 *
		 * @param property
		 *            Property.
		 * @param value
		 *            Value.
		 * @param <T>
		 *            Type of property.
		 * @return This this.
		 */
		public <T> GameDataBuilder setProperty(final GameProperty<T> property, final T value) {
			data.setProperty(property, value);
			return this;
		}

		/**
		 * Получает значение свойства.
		 *
		 * @param property
		 *            Свойство.
		 * @param <T>
		 *            Тип свойства.
		 * @return Значение свойства.
		 */
		public <T> T getProperty(final GameProperty<T> property) {
			return data.getProperty(property);
		}

		/**
		 * Performs validations of setting up values and if validations is
		 * successful returns built GameData, otherwise exception is thrown.
		 *
		 * @return Class that has been built requared data.
		 * @throws IllodemiurException
		 *             Exception is thrown in case checking important data fails.
		 */
		public GameData build() throws IllodemiurException {
			// Only -1 counts as unset. Zero and every other negative value pass.
			if (data.id == -1) {
				throw new IllodemiurException("Identifier must be set.");
			}

			if (data.kind == null) {
				throw new IllodemiurException("Object kind must be set.");
			}

			if (data.position == null) {
				throw new IllodemiurException("Position and size of the game object must be set.");
			}

			// Значение FFFF идентификатора изображения или иконки заменяется на UNKNOWN_INTEGER
			checkPictureValue(GameProperty.PICTURE_ID, GameProperty.PICTURE_FRAME_INFO);
			checkPictureValue(GameProperty.ICON_ID, GameProperty.ICON_FRAME_INFO);

			// The built instance is handed out and the builder starts again with a new GameData.
			// Later setters do not touch the returned object, and a second build() fails until id,
			// kind and rect are set again.
			final GameData retVal = data;
			data = new GameData();

			return retVal;
		}

		/**
		 * Если в хранимых данных указанное свойство равно значение FFFF, тогда приводим это к Integer,
		 * тоесть выставляем UNKNOWN_INTEGER, при этом удаляем значение свойства для хранения
		 * размеров изображения.
		 *
		 * @param picture
		 *            Свойство содержащее значение идентификатора изображения.
		 * @param frame
		 *            Свойство содержащее значение размера изображения.
		 */
		private void checkPictureValue(final GameProperty<Integer> picture, final GameProperty<Point> frame) {
			final Integer pictureValue = data.getProperty(picture);
			// Only the exact value 0xFFFF is replaced. A null value or any other value, including
			// the -1 default, is kept.
			if (pictureValue != null && pictureValue.intValue() == 0xFFFF) {
				data.setProperty(picture, IDRConst.UNKNOWN_INTEGER);
				if (frame != null) {
					// Frame info belongs to the replaced picture, so it is removed along with it.
					data.properties.remove(frame);
				}
			}
		}
	}

	/** Identifier. */
	private int id = -1;

	/** Kind of game data. */
	private GameObjectKind kind = null;

	/** Position and size. */
	private Rectangle position = null;

	/** Stored data. */
	private Map<GameProperty<?>, Object> properties = new HashMap<>();

	/** Saved hash code of class. */
	private int hashCode = -1;

	/**
	 * Private constructor.
	 */
	private GameData() {
		// These -1 defaults mean picture and icon ids are never absent, even when a reader never
		// sets them.
		setProperty(GameProperty.PICTURE_ID, -1);
		setProperty(GameProperty.ICON_ID, -1);
	}

	/**
	 * Constructor for creating instance from existed GameData.
	 *
	 * @param other
	 *            Other GameData.
	 */
	private GameData(final GameData other) {
		this();
		id = other.id;
		kind = other.kind;
		position = other.position == null ? null
				: new Rectangle(other.position.x, other.position.y, other.position.width, other.position.height);
		// putAll runs after this(), so the source's picture and icon values overwrite the -1
		// defaults. The cached hash is not copied and is recomputed on first use.
		properties.putAll(other.properties);
	}

	/**
	 * Getting game object identifier.
	 *
	 * @return identifier.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns type of game object.
	 *
	 * @return Type of game object.
	 */
	public GameObjectKind getKind() {
		return kind;
	}

	/**
	 * Getting abscissae position of game object.
	 *
	 * @return Abscissae position of game object.
	 */
	public int getX() {
		return position.x;
	}

	/**
	 * Getting ordinates position of game object.
	 *
	 * @return Ordinates position of game object.
	 */
	public int getY() {
		return position.y;
	}

	/**
	 * Returns width of game object.
	 *
	 * @return Width of game object.
	 */
	public int getWidth() {
		return position.width;
	}

	/**
	 * Returns height of game object.
	 *
	 * @return Height of game object.
	 */
	public int getHeight() {
		return position.height;
	}

	/**
	 * Returns position and size.
	 *
	 * @return Position and size.
	 */
	public Rectangle getPosition() {
		return position;
	}

	/**
	 * Returns specified property.
	 *
	 * @param property
	 *            Property to return it.
	 * @param <T>
	 *            return type add property.
	 * @return Value of specified property.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final GameProperty<T> property) {
		// The cast is sound only because setProperty ties each value's type to its key's T. An
		// absent key returns null.
		return (T) properties.get(property);
	}

	/**
	 * Specifies value for specified property.
	 *
	 * @param property
	 *            Property to it.
	 * @param value
	 *            Value to specify.
	 * @param <T>
	 *            Params type.
	 */
	 protected <T> void setProperty(final GameProperty<T> property, final T value) {
		properties.put(property, value);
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
		builder.append(id);
		builder.append(", kind=");
		builder.append(kind);
		builder.append(", position=");
		builder.append(position);
		builder.append(", properties=");
		builder.append(properties);
		builder.append(']');
		return builder.toString();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash is computed lazily from id and kind only, and then cached. -1 means "not
		// computed", so a real result of -1 is simply recomputed each call. kind must be non-null
		// here, which build() ensures.
		if (hashCode == -1) {
			calculateHashCode();
		}
		return hashCode;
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
			} else if (GameData.class.isInstance(obj)) {
				// Equality depends only on the id-and-kind hash. Position and properties are
				// ignored.
				result = (hashCode() == obj.hashCode());
			}
		}

		return result;
	}

	/**
	 * Calculates hash code.
	 */
	protected final void calculateHashCode() {
		hashCode = calculateHashCode(id, kind.getKind());
	}

	/**
	 * Returns calculated hash code by specified values.
	 *
	 * @param id Game object identifier.
	 * @param kind Game object kind.
	 * @return Calculated hash code by specified values.
	 */
	public final static int calculateHashCode(final int id, final byte kind) {
		// Arrays.hashCode gives 961 + 31*id + kind. For example, id 5 with kind 1 gives 961 + 155
		// + 1 = 1117.
		return Arrays.hashCode(new int[] { id, kind });
	}

	/**
	 * Prints hash codes for identifiers and kinds until the first repeated one is found.
	 *
	 * @param args Not used.
	 */
	public static void main(String[] args) {
		// Each hash is stored between spaces, so indexOf matches only a whole earlier value.
		String hs = " ";
		for (int id = 0; id < 800000000; id++) {
			for (GameObjectKind kind : GameObjectKind.values()) {
				int iq = calculateHashCode(id, kind.getKind());
				String str = " "+Integer.toString(iq)+" ";
				if (hs.indexOf(str) != -1) {
					System.out.println("repeat " + id +" " + kind.getKind() +  " " + iq);
					return;
				}
				System.out.println(id + " " + kind.getKind() + " " + iq);
				hs = hs + str;
			}
		}
	}

	/**
	 * Return incremental virtual identifier.
	 *
	 * @return Incremental virtual identifier.
	 */
	protected static int getVirtualIdentifier() {
		// getAndDecrement returns the value before decrementing, so the first id is -2. After
		// MIN_VALUE is handed out, the counter is put back to -2 and ids repeat from there.
		final int iIdentifier = s_incrementalVirtualIdentifier.getAndDecrement();
		if (iIdentifier <= Integer.MIN_VALUE) {
			s_incrementalVirtualIdentifier.set(-2);
		}

		return iIdentifier;
	}
}
