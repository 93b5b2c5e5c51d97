package ru.ralladex.client.core.datamodels.impl;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.ralladex.client.core.IllodemiurException;
import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.model.location.ILocationVisitor;
import ru.ralladex.client.core.model.location.Location;
import ru.ralladex.client.core.model.location.LocationCell;
import ru.ralladex.client.core.model.objects.GameData;
import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.GameObjectFactory;
import ru.ralladex.client.core.model.objects.GameObjectKind;
import ru.ralladex.client.core.model.objects.GameProperty;
import ru.ralladex.client.core.model.objects.PaintComparator;
import ru.ralladex.client.core.model.objects.behaviour.IFighting;
import ru.ralladex.client.core.model.objects.behaviour.IMining;
import ru.ralladex.client.core.model.objects.behaviour.IMovement;
import ru.ralladex.client.core.model.objects.behaviour.impl.Walking;
import ru.ralladex.client.core.motor.IDRConst;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.services.IPlatformService;
import ru.ralladex.client.core.utils.Point;
import ru.ralladex.client.core.utils.Rectangle;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class LocationModel extends AbstractDataModel<LocationModel.ILocationModelListener> {

	private static final int PAKET_CURRENT_PLACE_NAME = 61456;

	private static final int PAKET_LOCATION = 61980;

	private static final int PAKET_LOCATION_BACKGROUND_SOUNDS = 61981;

	private static final int PAKET_LOCATION_SIZE = 41249;

	private static final int PAKET_LANDSCAPE = 61969;

	private static final int PAKET_GAME_OBJECTS = 61970;

	private static final int PAKET_MOVING = 61977;

	private static final int PAKET_OBJECT_DEFINITION = 60;

	private static final int PAKET_OTHER_MOVING = 61972;

	private static final int PAKET_OTHER_HIDE = 61973;

	private static final int PAKET_BUILDING_DEFINITION = 61994;

	private static final int PAKET_GET_CONSTRUCTION_INFO = 1392;

	/**
	 * Object kinds that are still drawn while the main union is inside a building.
	 */
	private static final Collection<GameObjectKind> INCLUDED_WHEN_INSIDE_BUILDING = new HashSet<GameObjectKind>() {

		private static final long serialVersionUID = 1L;

		{
			add(GameObjectKind.UNKNOWN);
			add(GameObjectKind.BUILDING);
			add(GameObjectKind.BIG_LANDSCAPE);
			add(GameObjectKind.BIG_GROUND);
			add(GameObjectKind.BIRD);
			add(GameObjectKind.ANIMAL);
		}

	};

	private Location m_location = null;

	private Location m_locationLoading = null;

	/**
	 * Pending load: target id, name and main union, plus the two phases of the object load. Static
	 * means buildings, dynamic means unions, monsters, things, other and markers.
	 */
	class LocationInitContext {
		boolean bDynamicObjectsInitialized;

		boolean bStaticObjectsInitialized;

		final int id;

		final String name;

		final GameObject mainUnion;

		public LocationInitContext(int id, String name, GameObject mainUnion) {
			this.id = id;
			this.name = name;
			this.mainUnion = mainUnion;
		}
	}

	private LocationInitContext m_locationLoadingContext = null;

	private String m_strLocationName;

	private ContactAction m_contactAction = null;

	class MainUnionWalking extends Walking {

		/**
		 * Called after each step. Once no further move is pending, a repaint is flagged. The last
		 * argument is true while a further move is pending.
		 */
		@Override
		protected void onMoveEnd(MoveData previous, long lTime) {
			super.onMoveEnd(previous, lTime);
			Location currentLocation = getLocation(true);
			MoveData moveData = getMoveData();
			if (moveData == null) {
				m_flags.set(0, true);
			}
			fireOnChangedUnionPosition(currentLocation, previous.ptEnd, moveData == null ? false : true);
		}

		@Override
		protected synchronized boolean doNextMove(Point from, long lTime) {
			boolean bResult = super.doNextMove(from, lTime);
			MoveData data = getMoveData();
			if (data != null) {
				Request request = new Request(PAKET_MOVING);
				request.writeBigInteger(data.ptEnd.x);
				request.writeBigInteger(data.ptEnd.y);
				IDRMotor.handle(request);
				send(request);
			}
			return bResult;
		}

		@Override
		public boolean contactWith(GameObject target) {
			GameData data = target.getGameData();
			boolean result;
			// Contact with a building opens its view and is not passed on to the default contact.
			if (data.getKind() == GameObjectKind.BUILDING) {
				fireOnShowBuilding(data.getId(), data.getProperty(GameProperty.CODE), false);
				result = false;
			} else {
				ContactAction contactAction = getContactAction();
				if (contactAction == ContactAction.GO) {
					result = super.contactWith(target);
				} else {
					Location l = m_location;
					if (l != null) {
						LocationCell cell = l.getCell(target.getGameData().getX(), target.getGameData().getY());
						// For unions and monsters on a valid cell, the attack modes request an
						// attack and INFORMATION shows the cell's details. The default contact
						// still runs afterwards.
						if (cell != null && (data.getKind() == GameObjectKind.UNION || data.getKind() == GameObjectKind.MONSTER)) {
							if (contactAction == ContactAction.ATTACK || contactAction == ContactAction.AUTO_ATTACK) {
								fireOnNeedAttack(data.getId());
							} else {
								showInformation(cell);
							}
						}
					}
					result = super.contactWith(target);
				}
			}
			return result;
		}

	}

	public LocationModel() {
		// Subscribes to packets the server sends without a request from this model.
		IDRMotor.getMotor().subscribe(PAKET_OTHER_MOVING, this);
		IDRMotor.getMotor().subscribe(PAKET_OTHER_HIDE, this);
		IDRMotor.getMotor().subscribe(4096, this);
		IDRMotor.getMotor().subscribe(61978, this);
		IDRMotor.getMotor().subscribe(61979, this);
		IDRMotor.getMotor().subscribe(62900, this);
		IDRMotor.getMotor().subscribe(61985, this);
		IDRMotor.getMotor().subscribe(61988, this);
		IDRMotor.getMotor().subscribe(61995, this);
		IDRMotor.getMotor().subscribe(41257, this);
		IDRMotor.getMotor().subscribe(62175, this);
		IDRMotor.getMotor().subscribe(62168, this);
		IDRMotor.getMotor().subscribe(61996, this);
		m_flags.set(0, true);
	}

	private final Rectangle visibleView = new Rectangle();

	public void changeVisibleView(Rectangle rect) {
		visibleView.set(rect);
	}

	/**
	 * Returns the live rectangle, not a copy. visit() reads it as it stands.
	 */
	public Rectangle getVisibleView() {
		return visibleView;
	}

	private final List<GameObject> m_listPaintingObjects = new ArrayList<>();

	/**
	 * Bit 0 marks the painting list as stale. Any change to objects or position sets it, and the
	 * next visit() rebuilds and re-sorts m_listPaintingObjects from the visible view. It starts
	 * set so that the first visit builds the list.
	 */
	private final BitSet m_flags = new BitSet(1);

	private final Lock visitLocker = new ReentrantLock();

	/**
	 * Called under visitLocker. The object diff is computed against the previous painting list,
	 * and listeners are notified later on the platform thread via asyncExec. They are not notified
	 * on the caller's thread.
	 */
	public void visit(final ILocationVisitor visitor) {
		visitLocker.lock();
		try {
			final Rectangle currentView = visibleView;
			Location location = getLocation(true);
			if (location != null && !currentView.isEmpty()) {
				try {
					if (m_flags.get(0)) {
						m_flags.set(0, false);
						final Set<GameObject> objectsRemoved = new HashSet<>(m_listPaintingObjects);
						m_listPaintingObjects.clear();
						location.loadObjects(m_listPaintingObjects, currentView);
						Collections.sort(m_listPaintingObjects, PaintComparator.getInstance());
						final Set<GameObject> objectsAdded = new HashSet<>(m_listPaintingObjects);
						if (!objectsAdded.isEmpty()) {
							objectsAdded.removeAll(objectsRemoved);
						}
						if (!objectsRemoved.isEmpty()) {
							objectsRemoved.removeAll(m_listPaintingObjects);
						}
						if (!objectsAdded.isEmpty() || !objectsRemoved.isEmpty()) {
							IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {

								@Override
								public void run() {
									Location location = getLocation(true);
									if (location != null) {
										if (!objectsAdded.isEmpty()) {
											fireOnAddObjects(location, objectsAdded);
										}
										if (!objectsRemoved.isEmpty()) {
											fireOnRemoveObjects(location, objectsRemoved);
										}
									}
								}

							});
						}
					}
				} catch (Throwable t) {
					if (t instanceof ThreadDeath) {
						throw (ThreadDeath) t;
					}
				}

				location.visitCells(visitor, currentView);
				location.visitPath(visitor, currentView);
				Boolean insideBuilding = Boolean.FALSE;
				GameObject mainUnion = location.getMainUnion();
				if (mainUnion != null) {
					insideBuilding = mainUnion.getGameData().getProperty(GameProperty.INSIDE_BUILDING);
				}
				for (GameObject o : m_listPaintingObjects) {
					GameData data = o.getGameData();
					// While the main union is inside a building, only kinds in
					// INCLUDED_WHEN_INSIDE_BUILDING are visited. A null property counts as
					// outside.
					if (insideBuilding != null && insideBuilding && !INCLUDED_WHEN_INSIDE_BUILDING.contains(data.getKind())) {
						continue;
					}
					visitor.visitObject(o);
				}
			}
		} finally {
			visitLocker.unlock();
		}
	}

	public int getLocationId() {
		Location location = getLocation(false);
		return location != null ? location.getId() : -1;
	}

	public String getLocationName() {
		return m_strLocationName;
	}

	public GameObject getMainUnion() {
		Location location = getLocation(false);
		return location != null ? location.getMainUnion() : null;
	}

	/**
	 * Prefers the current location and falls back to the one being loaded. With bOnlyInitialized,
	 * a location that has not been initialized yet is skipped, so the result may be null even
	 * while loading is in progress.
	 */
	private Location getLocation(boolean bOnlyInitialized) {
		Location l = m_location;
		if (l == null || (bOnlyInitialized && !l.isInitialized())) {
			l = m_locationLoading;
			l = l != null && (!bOnlyInitialized || l.isInitialized()) ? l : null;
		}
		return l;
	}

	@Override
	protected boolean updateInternal() {
		// Only the very first update, with nothing shown or loading, asks the server for the
		// position.
		if (m_location == null && m_locationLoading == null) {
			requestCurrentPosition();
		}
		return true;
	}

	/**
	 * Fighting, mining and movement of the main union are stopped before the location and
	 * background sounds are requested again.
	 */
	public void requestCurrentPosition() {
		Location location = getLocation(true);
		if (location != null && location.getMainUnion() != null) {
			IFighting fighting = location.getMainUnion().getBehaviour(IFighting.class);
			if (fighting != null) {
				fighting.stopFighting();
			}
			IMining mining = location.getMainUnion().getBehaviour(IMining.class);
			if (mining != null) {
				mining.stopMining();
			}
			IMovement movement = location.getMainUnion().getBehaviour(IMovement.class);
			if (movement != null) {
				movement.cancel();
			}
		}
		Request request = new Request(PAKET_LOCATION);
		send(request);
		Request request1 = new Request(PAKET_LOCATION_BACKGROUND_SOUNDS);
		send(request1);
	}

	@Override
	public boolean isDataReady() {
		// Besides reporting readiness, this swaps a fully initialized loading location in as
		// current. Listeners get onFinishLoading for the new one before onReleaseLocation for the
		// old one, and the old one is destroyed only after that.
		boolean ready = true;
		if (super.isDataReady()) {
			if (m_locationLoading != null && m_locationLoading.isInitialized()) {
				final Location current = m_location;
				m_location = m_locationLoading;
				fireOnFinishLoading(m_location);
				m_locationLoading = null;
				if (current != null) {
					fireOnReleaseLocation(current);
					current.destroy();
				}
				fireOnChangedUnionPosition(m_location, null, true);
				m_flags.set(0, true);
			}
			// Not ready while nothing is loaded or while a newer location is still loading.
			if (m_location == null || m_locationLoading != null) {
				ready = false;
			}
		} else {
			ready = false;
		}
		return ready;
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data) {
		try {
			if (btErrorId == 0) {
				if (iPaketId == PAKET_LOCATION) {
					Response response = new Response(data);
					int unionId = response.readBigInteger();
					// Only location packets for the player's own union are handled. The offset is
					// then reset because createMainUnion reads the packet from its start.
					if (unionId == IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", 0)) {
						response.setOffset(0);
						GameObject mainUnion = GameObjectFactory.createMainUnion(response);
						MainUnionWalking walking = new MainUnionWalking();
						mainUnion.setBehaviour(IMovement.class, walking);
						fireOnCloseBuilding();
						Boolean inBuilding = mainUnion.getGameData().getProperty(GameProperty.INSIDE_BUILDING);
						if (inBuilding) {
							// Building id and code are read at fixed byte offsets of this same
							// packet, independent of the Response cursor.
							fireOnShowBuilding(Response.asBigInteger(data, 15), Response.asInteger(data, 13), true);
						}
						// The location name follows at a fixed offset, then the location id.
						response.setOffset(25);
						m_strLocationName = response.readString();
						int locationId = response.readBigInteger();
						if (isLoadingRequired(locationId)) {
							// With no current location, the new load replaces any pending one.
							// LOCATION_SIZE is sent only when no load was running. Otherwise the
							// next loading response finds m_locationLoading null, and
							// checkCancel() restarts the load with this new context.
							if (m_location == null) {
								boolean wasLoading = m_locationLoading != null;
								cancelLoading();
								m_locationLoadingContext = new LocationInitContext(locationId, m_strLocationName, mainUnion);
								if (!wasLoading) {
									startLoading();
								}
							} else {
								// A different location while one is already shown is only reported
								// to listeners. No loading starts here.
								fireOnNewLocation();
							}
						} else {
							// Same location as already shown or loading. Only the name, position,
							// picture and inside-building flag of the stored main union are
							// refreshed, and the newly built union is dropped.
							Location location = getLocation(true);
							if (location != null) {
								location.setName(m_strLocationName);
								GameObject storedMainUnion = location.getMainUnion();
								if (storedMainUnion != null) {
									GameData storedData = storedMainUnion.getGameData();
									storedMainUnion.updateGameProperty(GameProperty.INSIDE_BUILDING, inBuilding);
									GameData createdData = mainUnion.getGameData();
									if (!storedData.getPosition().equals(createdData.getPosition())) {
										try {
											GameData buildingData = new GameData.GameDataBuilder(storedMainUnion.getGameData()).setPosition(createdData.getX(), createdData.getY()).build();
											storedMainUnion.updateGameData(buildingData);
											m_flags.set(0, true);
											fireOnChangedUnionPosition(location, buildingData.getPosition().toPoint(), true);
										} catch (IllodemiurException e) {
											Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
										}
									} else {
										fireOnChangedUnionPosition(location, storedData.getPosition().toPoint(), true);
									}
									if (!Objects.equals(createdData.getProperty(GameProperty.PICTURE_ID), storedData.getProperty(GameProperty.PICTURE_ID))) {
										storedMainUnion.updateGameProperty(GameProperty.PICTURE_ID, createdData.getProperty(GameProperty.PICTURE_ID));
										fireOnChangedProperty(storedMainUnion, GameProperty.PICTURE_ID);
									}
									if (!inBuilding) {
										if (m_location != null) {
											requestDynamicObjects(storedMainUnion);
										}
									}
								}
							}
						}
					}
				} else if (iPaketId == PAKET_LOCATION_SIZE) {
					Response response = new Response(data);
					int locationId = response.readBigInteger();
					// A size reply for a location other than the one being prepared is ignored,
					// and the size request is sent again.
					if (m_locationLoadingContext != null && m_locationLoadingContext.id == locationId) {
						int width = response.readInteger();
						int height = response.readInteger();
						m_locationLoading = new Location(locationId, m_locationLoadingContext.name, width, height);
						fireOnStartLoading(m_locationLoading, m_locationLoadingContext.mainUnion);
						Request request = new Request(PAKET_LANDSCAPE);
						// The landscape is requested for the whole location, starting at 0,0 with
						// the full width and height.
						request.writeBigInteger(0);
						request.writeBigInteger(0);
						request.writeInteger(width);
						request.writeInteger(height);
						// The extra byte is appended only in extended cell mode.
						if (LocationCell.isExtended()) {
							request.writeByte(1);
						}
						send(request);
					} else {
						startLoading();
					}
				} else if (iPaketId == PAKET_LANDSCAPE) {
					// do/while(false) lets checkCancel() leave the block with break when the load
					// was cancelled meanwhile.
					do {
						if (checkCancel()) {
							break;
						}
						Response response = new Response(data);
						Rectangle rect = m_locationLoading.getLocationRect();
						List<GameObject> landscapeObjects = new ArrayList<>();
						m_locationLoading.addCells(rect, response, landscapeObjects);
						// The main union is added only after the cells exist, and buildings are
						// requested over the whole location rectangle next.
						m_locationLoading.addGameObject(m_locationLoadingContext.mainUnion);
						fireOnAddObjects(m_locationLoading, Collections.singleton(m_locationLoadingContext.mainUnion));
						m_flags.set(0, true);
						Request request = new Request(PAKET_GAME_OBJECTS);
						request.writeBigInteger(rect.x);
						request.writeBigInteger(rect.y);
						request.writeInteger(rect.width);
						request.writeInteger(rect.height);
						request.writeByte(GameObjectKind.BUILDING.getKind());
						send(request);
					} while (false);
				} else if (iPaketId == PAKET_GAME_OBJECTS) {
					Response response = new Response(data);
					// Once a location is shown and nothing is loading, object replies only update
					// it. The loading phase flags are left untouched.
					if (m_location != null && m_locationLoading == null) {
						while (response.hasBytes()) {
							GameObject obj = GameObjectFactory.createGameObject(response);
							if (m_location.isOnLocation(obj)) {
								m_location.moveGameObject(obj);
							} else {
								m_location.addGameObject(obj);
							}
						}
					} else {
						do {
							if (checkCancel()) {
								break;
							}
							List<Integer> buildingIds = new ArrayList<>();
							if (data.length > 0) {
								while (response.hasBytes()) {
									GameObject obj = GameObjectFactory.createGameObject(response);
									if (m_locationLoading.isOnLocation(obj)) {
										if (m_locationLoading.moveGameObject(obj) != null) {
											m_flags.set(0, true);
										}
									} else {
										obj = m_locationLoading.addGameObject(obj);
										if (obj != null) {
											m_flags.set(0, true);
											if (obj.getGameData().getKind() == GameObjectKind.BUILDING) {
												buildingIds.add(obj.getGameData().getId());
											}
										}
									}
								}
							}

							// The first reply during loading holds the static buildings and
							// triggers the dynamic request around the main union. A second reply,
							// if it still arrives while loading, marks the dynamic objects done
							// and fires onInititialized.
							if (m_locationLoadingContext.bStaticObjectsInitialized) {
								m_locationLoadingContext.bDynamicObjectsInitialized = true;
							}
							m_locationLoadingContext.bStaticObjectsInitialized = true;
							if (!m_locationLoadingContext.bDynamicObjectsInitialized) {
								requestDynamicObjects(m_locationLoading.getMainUnion());
							}

							if (m_locationLoadingContext.bStaticObjectsInitialized && m_locationLoadingContext.bDynamicObjectsInitialized) {
								fireOnInititialized(m_locationLoading);
							}

							requestBuildingOwners(buildingIds);
							// The location counts as initialized after the first reply.
							// isDataReady() may therefore swap it in before the dynamic objects
							// arrive, and they are then handled by the branch above.
							m_locationLoading.setInitialized();
						} while (false);
					}
				} else if (iPaketId == PAKET_MOVING) { // dynamic objects
					// Reply to the move request sent from doNextMove(). Objects now outside the
					// visible area are pruned after merging.
					List<Integer> buildingIds = new ArrayList<>();
					Location location = m_location;
					if (location != null) {
						if (data.length > 0) {
							List<GameObject> objects = new ArrayList<>();
							Response response = new Response(data);
							while (response.hasBytes()) {
								GameObject obj = GameObjectFactory.createGameObject(response);
								if (location.isOnLocation(obj)) {
									location.moveGameObject(obj);
								} else {
									obj = location.addGameObject(obj);
									if (obj != null) {
										objects.add(obj);
										if (obj.getGameData().getKind() == GameObjectKind.BUILDING) {
											buildingIds.add(obj.getGameData().getId());
										}
									}
								}
							}
						}
						location.removeOutsideDynamicObjects();
					}
					m_flags.set(0, true);
				} else if (iPaketId == PAKET_OTHER_MOVING) {
					Location location = m_location;
					if (location != null && data.length > 0) {
						if (data[20] == 0x09) { // carries a check value instead of an object
							IDRMotor.setCheckValue(Response.asInteger(data, 26));
						} else {
							GameObject obj = GameObjectFactory.createGameObject(new Response(data));
							if (location.isOnLocation(obj)) {
								if (location.moveGameObject(obj) != null) {
									m_flags.set(0, true);
								}
							} else {
								if (location.addGameObject(obj) != null) {
									m_flags.set(0, true);
								}
							}
						}
					}
				} else if (iPaketId == PAKET_OTHER_HIDE) {
					Location location = m_location;
					if (location != null) {
						int id = Response.asBigInteger(data, 0);
						// The main union is never removed by a hide packet.
						if (!location.isMainUnion(id)) {
							GameObject removedObject = location.removeGameObject(id);
							if (removedObject != null) {
								fireOnRemoveObjects(location, Collections.singletonList(removedObject));
							}
							m_flags.set(0, true);
						}
					}
				} else if (iPaketId == 4096) {
					Location location = m_location;
					if (location != null && data.length > 0) {
						Response response = new Response(data);
						GameObject obj = location.findGameObjectById(response.readBigInteger());
						if (obj != null) {
							// Two bytes sit between the object id and the picture id.
							response.skip(2);
							obj.updateGameProperty(GameProperty.PICTURE_ID, response.readInteger());
							fireOnChangedProperty(obj, GameProperty.PICTURE_ID);
						}
					}
				} else if (iPaketId == 61978) {
					Location location = m_location;
					if (location != null && data.length > 0) {
						Response response = new Response(data);
						GameObject obj = location.findGameObjectById(response.readBigInteger());
						if (obj != null) {
							obj.updateGameProperty(GameProperty.ICON_ID, response.readInteger());
							fireOnChangedProperty(obj, GameProperty.ICON_ID);
						}
					}
				} else if (iPaketId == 61979) {
					Location location = m_location;
					if (location != null && data.length > 0) {
						Response response = new Response(data);
						GameObject obj = location.findGameObjectById(response.readBigInteger());
						if (obj != null && obj.getGameData().getKind() == GameObjectKind.UNION) {
							obj.updateGameProperty(GameProperty.PASSIBILITY_TIME, response.readInteger());
							// The flag stored is the inverse of the boolean read.
							obj.updateGameProperty(GameProperty.ILLNES, !response.readBoolean());
							obj.updateGameProperty(GameProperty.MOVING_MODE, response.readByte());
						}
					}
				} else if (iPaketId == 62900) {
				} else if (iPaketId == PAKET_GET_CONSTRUCTION_INFO) {
					// Owner names apply only to the location still loading. Empty names leave the
					// property unchanged.
					Location location = m_locationLoading;
					if (location != null) {
						Response response = new Response(data);
						while (response.hasBytes()) {
							GameObject o = location.findGameObjectById(response.readBigInteger());
							String owner = response.readString();
							if (o != null && owner.length() > 0) { 
								o.updateGameProperty(GameProperty.OWNER_NAME, owner);
							}
						}
					}
				} else if (iPaketId == PAKET_BUILDING_DEFINITION) {
					fireOnShowObjectInformation(Response.asString(data, 0));
				} else if (iPaketId == PAKET_OBJECT_DEFINITION) {
					fireOnShowObjectInformation(Response.asString(data, 6));
				} else if (iPaketId == 61995) {
					requestCurrentPosition();
				} else if (iPaketId == 61985 || iPaketId == 61988) {
					Location location = getLocation(false);
					if (location != null) {
						GameObject mainUnion = location.getMainUnion();
						if (mainUnion != null) {
							// 61985 sets the inside-building flag and 61988 clears it. Either way
							// the place name is requested again.
							mainUnion.updateGameProperty(GameProperty.INSIDE_BUILDING, iPaketId == 61985);
						}
						requestLocationName();
					}
				} else if (iPaketId == 41257) {
					Location location = getLocation(true);
					if (location != null) {
						Response response = new Response(data);
						GameObject mainUnion = location.getMainUnion();
						int heroId = response.readBigInteger();
						response.readInteger();
						// Reads the hero id, skips one integer, then passes the next integer and a
						// byte array to startMining.
						mainUnion.getBehaviour(IMining.class).startMining(heroId, response.readInteger(), response.readByteArray());
						fireOnStartMining(location, mainUnion);
					}
				} else if (iPaketId == 62175 || iPaketId == 62168) {
					Location location = getLocation(true);
					if (location != null) {
						GameObject mainUnion = location.getMainUnion();
						mainUnion.getBehaviour(IMining.class).stopMining();
						fireOnStopMining(location, mainUnion);
					}
				} else if (iPaketId == 61996) {
					if (getLocation(false) != null) {
						Response response = new Response(data);
						getLocation(false).setName(response.readString());
					}
				} else if (iPaketId == PAKET_CURRENT_PLACE_NAME) {
					if (getLocation(false) != null) {
						Response response = new Response(data);
						response.readBigInteger();
						m_strLocationName = response.readString();
						fireOnChangeTitle();
					}
				}

			} else if (iPaketId == PAKET_MOVING) {
				// A failed move reply resynchronizes by asking for the current position again.
				requestCurrentPosition();
			} else if (iPaketId == PAKET_OBJECT_DEFINITION || iPaketId == PAKET_BUILDING_DEFINITION) {
				// Failed definition replies still count down the pending-information counter, so
				// the joined text is delivered once all replies are in.
				fireOnShowObjectInformation(null);
			} else {
				fireOnFail(null);
			}
		} finally {
			// Runs for every packet, including failed ones and ones that threw.
			super.receive(btErrorId, btRequestId, iPaketId, data);
		}
	}

	private void requestLocationName() {
		Request request = new Request(PAKET_CURRENT_PLACE_NAME);
		request.writeBigInteger(-1);
		send(request);
	}

	/**
	 * Requests dynamic objects in a square of side 2R+1 centred on the main union. For example,
	 * with R = 10 at (100, 50), it starts at (90, 40) with size 21 x 21.
	 */
	private void requestDynamicObjects(GameObject main) {
		Request request = new Request(PAKET_GAME_OBJECTS);
		request.writeBigInteger(main.getGameData().getX() - IDRConst.VISIBLE_RADIUS);
		request.writeBigInteger(main.getGameData().getY() - IDRConst.VISIBLE_RADIUS);
		request.writeInteger((IDRConst.VISIBLE_RADIUS << 1) + 1);
		request.writeInteger((IDRConst.VISIBLE_RADIUS << 1) + 1);
		request.writeByte(GameObjectKind.UNION.getKind());
		request.writeByte(GameObjectKind.MONSTER.getKind());
		request.writeByte(GameObjectKind.THING.getKind());
		request.writeByte(GameObjectKind.OTHER.getKind());
		request.writeByte(GameObjectKind.MARKER.getKind());
		send(request);
	}

	/**
	 * Returns false when the id matches either the current or the loading location.
	 */
	private boolean isLoadingRequired(int id) {
		boolean result = false;
		for (Location l : new Location[] { m_location, m_locationLoading }) {
			if (l != null && l.getId() == id) {
				return result;
			}
		}
		result = true;
		return result;
	}

	private void cancelLoading() {
		m_locationLoading = null;
	}

	/**
	 * Returns true when the load was cancelled. If a new context is waiting, its load is started.
	 */
	private boolean checkCancel() {
		boolean result;
		if (m_locationLoading == null) {
			if (m_locationLoadingContext != null) {
				startLoading();
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Has no effect without a pending context.
	 */
	private void startLoading() {
		if (m_locationLoadingContext != null) {
			send(new Request(PAKET_LOCATION_SIZE));
		}
	}

	protected void changeLocation() {

	}

	/**
	 * Listener of location model events
	 */
	public interface ILocationModelListener extends IDataModelListener<LocationModel> {

		void onStartLoading(Location newLocation, GameObject mainUnion);

		void onFinishLoading(Location location);

		void onReleaseLocation(Location location);

		void onAddObjects(Location location, Collection<? extends GameObject> objects);

		void onRemoveObjects(Location location, Collection<? extends GameObject> objects);

		void onInititialized(Location location);

		void onShowUnionInformation(GameObject unionInformation);

		void onChangedUnionPosition(Location location, int x, int y, PositionInfo info);

		void onShowObjectInformation(String information);

		void onShowBuilding(int id, int code, boolean bInside);

		void onCloseBuilding();

		void onNeedAttack(int id);

		void onChangedProperty(GameObject obj, GameProperty<?> property);

		void onStartMining(Location location, GameObject mainUnion);

		void onStopMining(Location location, GameObject mainUnion);

		void onOnChangeTitle();

		void onNewLocation();

	}

	/**
	 * Expects a current location. m_location is used without a null check. In INFORMATION mode the
	 * union never moves, and a non-empty cell shows its information.
	 */
	public void moveMainUnion(int x, int y) {
		Location location = m_location;
		GameObject target = null;
		LocationCell cell = location.getCell(x, y);
		if (cell != null) {
			if (getContactAction() == ContactAction.INFORMATION) {
				if (cell.getObjectsSize() > 0) {
					showInformation(cell);
					return;
				}
			} else {
				GameObject o = cell.getTopObject();
				if (o != null) {
					// Only unions, buildings and monsters become a contact target. Other top
					// objects give a plain move.
					switch (o.getGameData().getKind()) {
					case UNION:
					case BUILDING:
					case MONSTER:
						target = o;
						break;

					default:
						break;
					}
				}
			}
		}

		if (getContactAction() != ContactAction.INFORMATION) {
			GameObject mainUnion = location.getMainUnion();
			if (location.moveGameObject(mainUnion, x, y, target, visibleView) != null) {
				m_flags.set(0, true);
			}
		}
	}

	private final AtomicInteger m_objectInformationCounter = new AtomicInteger();

	private StringBuilder m_objectInformationBuilder = null;

	/**
	 * Starts only when no earlier information request is still pending. One definition request is
	 * sent per object in the cell, except that things get at most one request. The counter holds
	 * how many replies are outstanding.
	 */
	private void showInformation(LocationCell cell) {
		GameObject o = cell.getTopObject();
		if (o != null && m_objectInformationCounter.get() == 0) {
			synchronized (m_objectInformationCounter) {
				m_objectInformationBuilder = new StringBuilder();
				boolean bThingRequested = false;
				final List<GameObject> objects = cell.getObjects();
				Request request = null;
				for (GameObject obj : objects) {
					GameData data = obj.getGameData();
					switch (data.getKind()) {
					case BUILDING:
						request = new Request(PAKET_BUILDING_DEFINITION);
						request.writeBigInteger(data.getId());
						request.writeInteger(data.getProperty(GameProperty.CODE));
						break;
					case THING:
						if (!bThingRequested) {
							request = new Request(PAKET_OBJECT_DEFINITION);
							request.writeBigInteger(data.getId());
							request.writeByte(data.getKind().getKind());
							bThingRequested = true;
						}
						break;
					default:
						request = new Request(PAKET_OBJECT_DEFINITION);
						request.writeBigInteger(data.getId());
						request.writeByte(data.getKind().getKind());
					}

					if (request != null) {
						send(request);
						m_objectInformationCounter.incrementAndGet();
						request = null;
					}
				}
			}
		}
	}

	/**
	 * Action performed when the main union contacts a location object
	 */
	public static enum ContactAction {
		INFORMATION,
		AUTO_ATTACK,
		ATTACK,
		GO;

		public ContactAction next() {
			// Cycles in declaration order and wraps around, so GO.next() is INFORMATION.
			return values()[(ordinal() + 1) % values().length];
		}
	}

	public void setContactAction(ContactAction contactAction) {
		m_contactAction = contactAction;
		IDRMotor.getApplication().getPreferences().putString("currentacton", contactAction.toString());
	}

	/**
	 * Loaded lazily from preferences under the key as spelled. A missing or unknown stored value
	 * falls back to GO.
	 */
	public ContactAction getContactAction() {
		if (m_contactAction == null) {
			try {
				m_contactAction = ContactAction.valueOf(IDRMotor.getApplication().getPreferences().getString("currentacton", ContactAction.GO.toString()));
			} catch (Throwable e) {
				m_contactAction = ContactAction.GO;
			}
		}
		return m_contactAction;
	}

	private void fireOnStartLoading(final Location newLocation, final GameObject mainUnion) {
		// The emptiness check is done before locking. Delivery happens while holding m_listeners,
		// and the other fire methods follow the same pattern.
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onStartLoading(newLocation, mainUnion);
				}
			}
		}
	}

	private void fireOnFinishLoading(final Location location) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onFinishLoading(location);
				}
			}
		}
	}

	private void fireOnReleaseLocation(final Location location) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onReleaseLocation(location);
				}
			}
		}
	}

	private void fireOnAddObjects(final Location location, final Collection<? extends GameObject> objects) {
		// Empty collections fire nothing.
		if (!objects.isEmpty() && !m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onAddObjects(location, objects);
				}
			}
		}
	}

	private void fireOnRemoveObjects(final Location location, final Collection<? extends GameObject> objects) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onRemoveObjects(location, objects);
				}
			}
		}
	}

	private void fireOnInititialized(final Location location) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onInititialized(location);
				}
			}
		}
	}

	private void fireOnShowUnionInformation(final GameObject o) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onShowUnionInformation(o);
				}
			}
		}
	}

	/**
	 * Joins the replies with newlines. A null reply adds no text but still counts down, and
	 * listeners get the text once the counter reaches zero.
	 */
	private void fireOnShowObjectInformation(final String information) {
		if (information != null) {
			if (m_objectInformationBuilder.length() > 0) {
				m_objectInformationBuilder.append('\n');
			}
			m_objectInformationBuilder.append(information);
		}
		synchronized (m_objectInformationCounter) {
			int count = m_objectInformationCounter.decrementAndGet();
			if (count == 0) {
				final String s = m_objectInformationBuilder.toString();
				if (!m_listeners.isEmpty()) {
					synchronized (m_listeners) {
						for (ILocationModelListener l : m_listeners) {
							l.onShowObjectInformation(s);
						}
					}
				}
			}
		}
	}

	private void fireOnShowBuilding(final int id, final int code, final boolean bInside) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onShowBuilding(id, code, bInside);
				}
			}
		}
	}

	private void fireOnCloseBuilding() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onCloseBuilding();
				}
			}
		}
	}

	private void fireOnNeedAttack(final int id) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onNeedAttack(id);
				}
			}
		}
	}

	/**
	 * A null position means the main union's current position. The cell flags come from object
	 * counts in that cell, and all flags, including inside-building, are false when the cell is
	 * null.
	 */
	private void fireOnChangedUnionPosition(Location location, Point position, boolean completed) {
		if (location != null && !m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				boolean hasBands;
				boolean hasMonsters;
				boolean hasResources;
				boolean hasBattles;
				boolean insideBuilding;
				GameObject union = location.getMainUnion();
				if (position == null) {
					position = union.getGameData().getPosition().toPoint();
				}
				LocationCell cell = location.getCell(position);
				hasBands = cell != null ? cell.getObjectsCount(GameObjectKind.UNION) > 0 : false;
				hasMonsters = cell != null ? cell.getObjectsCount(GameObjectKind.MONSTER) > 0 : false;
				hasResources = cell != null ? cell.getObjectsCount(GameObjectKind.THING) > 0 : false;
				hasBattles = cell != null ? cell.getObjectsCount(GameObjectKind.MARKER) > 0 : false;
				insideBuilding = cell != null ? union.getGameData().getProperty(GameProperty.INSIDE_BUILDING).booleanValue() : false;

				final PositionInfo info = new PositionInfo(hasBands, hasMonsters, hasResources, hasBattles, insideBuilding);
				for (ILocationModelListener l : m_listeners) {
					l.onChangedUnionPosition(location, position.x, position.y, info);
				}
			}
		}
	}

	public class PositionInfo {

		public final boolean hasBands;

		public final boolean hasMonsters;

		public final boolean hasResources;

		public final boolean hasBattles;

		public final boolean insideBuilding;

		public PositionInfo(boolean hasBands, boolean hasMonsters, boolean hasResources, boolean hasBattles, boolean insideBuilding) {
			this.hasBands = hasBands;
			this.hasMonsters = hasMonsters;
			this.hasResources = hasResources;
			this.hasBattles = hasBattles;
			this.insideBuilding = insideBuilding;
		}

	}

	private void fireOnChangedProperty(final GameObject obj, final GameProperty<?> property) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onChangedProperty(obj, property);
				}
			}
		}
	}

	private void fireOnStartMining(final Location location, final GameObject obj) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onStartMining(location, obj);
				}
			}
		}
	}

	private void fireOnStopMining(final Location location, final GameObject obj) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onStopMining(location, obj);
				}
			}
		}
	}

	private void fireOnChangeTitle() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onOnChangeTitle();
				}
			}
		}
	}

	private void fireOnNewLocation() {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (ILocationModelListener l : m_listeners) {
					l.onNewLocation();
				}
			}
		}
	}

	/**
	 * All building ids go into a single request, and nothing is sent for an empty list.
	 */
	private void requestBuildingOwners(Collection<Integer> buildingIds) {
		if (!buildingIds.isEmpty()) {
			Request request = new Request(PAKET_GET_CONSTRUCTION_INFO);
			for (Integer id : buildingIds) {
				request.writeBigInteger(id);
			}
			send(request);
		}
	}

}
