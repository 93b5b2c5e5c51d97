/*
 * Builds GameObject instances in two ways: for a single map cell from plain arguments, or by
 * reading a fixed sequence of fields from a binary Response. Each method fills a GameDataBuilder,
 * calls build(), wraps the result in a GameObject and, for units, then attaches behaviours. An
 * IllodemiurException raised on the way is logged and the method returns null, so callers must
 * check the result. The order of Response reads has to match the message layout exactly, because
 * each read moves the stream forward and a change shifts every later field.
 */
package ru.ralladex.client.core.model.objects;

import ru.ralladex.client.core.IllodemiurException;
import ru.ralladex.client.core.model.objects.GameData.GameDataBuilder;
import ru.ralladex.client.core.model.objects.behaviour.IFighting;
import ru.ralladex.client.core.model.objects.behaviour.IMining;
import ru.ralladex.client.core.model.objects.behaviour.IMovement;
import ru.ralladex.client.core.model.objects.behaviour.impl.Fighting;
import ru.ralladex.client.core.model.objects.behaviour.impl.Mining;
import ru.ralladex.client.core.model.objects.behaviour.impl.Walking;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 * Factory class.
 */
public class GameObjectFactory {

	/**
	 * Creates game object representing cell.
	 *
	 * @param kind
	 *            Kind of game object.
	 * @param x
	 *            Position by x axis.
	 * @param y
	 *            Position by y axis.
	 * @param pictureId
	 *            Identifier of picture.
	 * @param pictureFrameNumber
	 *            Number of phases.
	 * @return Game object.
	 */
	public static GameObject createCellObject(final GameObjectKind kind, final int x, final int y, final int pictureId, final int pictureFrameNumber) {
		GameObject obj = null;
		try {
			final GameDataBuilder builder = new GameDataBuilder();
			// setId() takes a negative virtual identifier from the shared counter, which starts at
			// -2, so it never equals the unset marker -1 that build() rejects.
			builder.setId();
			builder.setKind(kind);
			builder.setRect(new Rectangle(x, y, 1, 1));
			builder.setProperty(GameProperty.PICTURE_ID, pictureId);
			// A frame count is stored only when it is positive, e.g. 4 gives Point(4, 1), while 0
			// leaves PICTURE_FRAME_INFO absent.
			if (pictureFrameNumber > 0) {
				builder.setProperty(GameProperty.PICTURE_FRAME_INFO, new Point(pictureFrameNumber, 1));
			}

			// If kind is null, build() throws and the method returns null. A pictureId of 0xFFFF
			// is replaced with UNKNOWN_INTEGER, and the frame info is dropped.
			obj = new GameObject(builder.build());
		} catch (final IllodemiurException e) {
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
		}

		return obj;
	}

	/**
	 * Создаёт игровой объекта для главного юнита игрока.
	 *
	 * @param response
	 *            Буфер с данными.
	 * @return Созданный игровой объект.
	 */
	public static GameObject createMainUnion(final Response response) {
		GameObject obj = null;
		try {
			final GameDataBuilder builder = new GameDataBuilder();
			// Wire order is id, x, y, inside-building flag, six skipped bytes, passability time,
			// picture id, illness flag.
			builder.setId(response.readBigInteger());
			builder.setKind(GameObjectKind.UNION);
			builder.setRect(new Rectangle(response.readBigInteger(), response.readBigInteger(), 1, 1));
			builder.setProperty(GameProperty.INSIDE_BUILDING, response.readBoolean());
			// Пропускаем неиспользуемые данные
			response.skip(6);
			builder.setProperty(GameProperty.PASSIBILITY_TIME, response.readInteger());
			// Выставляем идентификатор и параметры изображения
			builder.setProperty(GameProperty.PICTURE_ID, response.readInteger());
			builder.setProperty(GameProperty.PICTURE_FRAME_INFO, new Point(12, 5));
			builder.setProperty(GameProperty.ILLNES, response.readBoolean());
			// These placeholder values fill properties this message does not carry, so later
			// getProperty calls on them return values instead of null.
			builder.setProperty(GameProperty.ROTATE, 0);
			builder.setProperty(GameProperty.CODE, -1);
			builder.setProperty(GameProperty.LEVEL, (byte) 0);
			builder.setProperty(GameProperty.HEROES_NUMBER, (byte) 0);
			builder.setProperty(GameProperty.ICON_ID, -1);
			obj = new GameObject(builder.build());
			// Добавляем поведения
			obj.setBehaviour(IMining.class, new Mining());
			obj.setBehaviour(IMovement.class, new Walking());
			obj.setBehaviour(IFighting.class, new Fighting());
		} catch (final IllodemiurException e) {
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
		}

		return obj;
	}

	/**
	 * Создаёт игровой объект из данных бинарного протокола.
	 *
	 * @param response
	 *            Данные бинарного протокола.
	 * @return Созданный игровой объект.
	 */
	public static GameObject createGameObject(final Response response) {
		GameObject obj;
		try {
			final GameDataBuilder builder = new GameDataBuilder();
			// Common header read in order: id, x, y, width, height, rotate, picture id, kind byte,
			// code.
			builder.setId(response.readBigInteger());
			builder.setRect(new Rectangle(response.readBigInteger(), response.readBigInteger(), response.readInteger(), response.readInteger()));
			builder.setProperty(GameProperty.ROTATE, response.readInteger());
			builder.setProperty(GameProperty.PICTURE_ID, response.readInteger());
			// An unrecognised kind byte yields UNKNOWN, which is handled by the final else branch.
			final GameObjectKind kind = GameObjectKind.findKind(response.readByte());
			builder.setKind(kind);
			builder.setProperty(GameProperty.CODE, response.readInteger());

			// Читаем данные
			if (kind == GameObjectKind.UNION || kind == GameObjectKind.MONSTER) {
				builder.setProperty(GameProperty.LEVEL, response.readByte());
				builder.setProperty(GameProperty.HEROES_NUMBER, response.readByte());
				builder.setProperty(GameProperty.ILLNES, response.readBoolean());
				builder.setProperty(GameProperty.ICON_ID, response.readInteger());
				builder.setProperty(GameProperty.PASSIBILITY_TIME, response.readInteger());
				// Количество кадров иконки берётся из значения поворота
				final Point frameInfo = new Point(builder.getProperty(GameProperty.ROTATE), 1);
				if (frameInfo.x > 0 && frameInfo.y > 0) {
					builder.setProperty(GameProperty.ICON_FRAME_INFO, frameInfo);
				}
				// Выставляем параметры картинки и сбрасываем позицию "взгляда"
				builder.setProperty(GameProperty.PICTURE_FRAME_INFO, new Point(12, 5));
				builder.setProperty(GameProperty.ROTATE, 0);
				// Устанавливаем режим передвижения
				builder.setProperty(GameProperty.MOVING_MODE, response.readByte());
			} else if (kind == GameObjectKind.BUILDING) {
				// A building sends its picture frame count and then its icon frame count as bytes;
				// non-positive counts leave the property unset.
				Point frameInfo = new Point(response.readByte(), 1);
				if (frameInfo.x > 0 && frameInfo.y > 0) {
					builder.setProperty(GameProperty.PICTURE_FRAME_INFO, frameInfo);
				}
				// Вычисление фазовых кадров значка
				frameInfo = new Point(response.readByte(), 1);
				if (frameInfo.x > 0 && frameInfo.y > 0) {
					builder.setProperty(GameProperty.ICON_FRAME_INFO, frameInfo);
				}
				// The wire flag is stored negated as HAS_ENTRANCE.
				builder.setProperty(GameProperty.HAS_ENTRANCE, !response.readBoolean());
				builder.setProperty(GameProperty.ICON_ID, response.readInteger());
				builder.setProperty(GameProperty.PASSIBILITY_TIME, response.readInteger());
				// The trailing byte is consumed only to keep the stream aligned for the next
				// record.
				response.readByte();
			} else {
				// Пропускаем неиспользуемые данные
				response.readByte();
				response.readByte();
				response.readBoolean();
				response.readInteger();
				response.readInteger();
				response.readByte();
			}

			// Markers ignore the picture data received and always use a fixed picture id with five
			// frames.
			if (kind == GameObjectKind.MARKER) {
				builder.setProperty(GameProperty.PICTURE_ID, 0xA2B3);
				builder.setProperty(GameProperty.PICTURE_FRAME_INFO, new Point(5, 1));
			}

			obj = new GameObject(builder.build());
			// Добавляем необходимые поведения
			if (kind == GameObjectKind.UNION || kind == GameObjectKind.MONSTER) {
				obj.setBehaviour(IMovement.class, new Walking());
			}
		} catch (final IllodemiurException e) {
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
			// obj has no initial value, so the failure path must assign null explicitly.
			obj = null;
		}
		return obj;
	}

}
