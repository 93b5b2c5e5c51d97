/*
 * Base for the app's on-screen areas: it builds an area's view tree from a layout resource, tracks
 * everything the area hooks up (model listeners, click listeners, resource models, removables) and
 * tears it all down in onDestroy. init hands the area to AreaInitializer, which waits off the UI
 * thread for its data and then calls initializeControls, updateControls and show. Singleton areas
 * share a static class-to-instance map, so at most one live instance per class gets past init. The
 * map entry is released in setCanceled or onDestroy. Close listeners are notified from onDestroy
 * and then dropped.
 */
package ru.ralladex.client.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.LocationActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.AttachViewId;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.ui.IArea;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 * The annotation's value is read elsewhere; nothing in this class uses it.
 */
@AttachViewId(R.id.id_screen_areas_layout)
public abstract class AndroidArea implements IArea, View.OnTouchListener
{
	public interface IRemovable
	{
		void destroy();
	}
	
	public interface IAndroidAreaListener
	{
		void onClose();
	}
	
	/**
	 * Holds one entry per singleton area class, keyed by the concrete class. Values are weak, so
	 * an owner that has been garbage-collected no longer blocks a new instance of its class. Every
	 * read and write goes through a lock on this map.
	 */
	private static final Map<Class<? extends AndroidArea>,WeakReference<AndroidArea>> singleAreas = new HashMap<Class<? extends AndroidArea>, WeakReference<AndroidArea>>(); 
	private final Collection<Pair<IDataModel, IDataModelListener>> m_registeredListeners = new HashSet<Pair<IDataModel,IDataModelListener>>();
	private final Collection<View> m_registeredClickListeners = new HashSet<View>();
	private final Collection<IRemovable> m_removables = new HashSet<>();
	private final Collection<AbstractResourceModel<?, ?>> m_registeredModels = new HashSet<>();
	private boolean m_bCanceled;
	/**
	 * Root view built in initializeControls; while it is null, isControlsInitialized reports
	 * false.
	 */
	protected ViewGroup m_layout;
	
	protected final Set<IAndroidAreaListener> m_listeners = new HashSet<IAndroidAreaListener>();
	private boolean isSingleInstance;
	
	/**
	 * Set through setPrevArea; show closes this area once the new one is open and then drops the
	 * reference.
	 */
	protected AndroidArea m_prevArea = null;

	public AndroidArea(boolean isSingleInstance)
	{
		this.isSingleInstance = isSingleInstance || getClass().isAnnotationPresent(SingletonArea.class);
	}
	
	/**
	 * Builds the model through its no-argument declared constructor and registers it, so onDestroy
	 * will clean it. Any exception, such as a missing or inaccessible constructor, is logged and
	 * the method returns null.
	 */
	public <M extends AbstractResourceModel<?, ?>> M createModelInstance(Class<M> clazz)
	{
		M result = null;
		try
		{
			final Constructor<M> constructor = clazz.getDeclaredConstructor();
			result = constructor.newInstance();
			m_registeredModels.add(result);
		}
		catch (Exception e)
		{
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);  
		}
		return result;
	}
	
	public AndroidArea()
	{
		this(false);
	}
	
	public GameActivity getActivity()
	{
		return GameActivity.getInstance();
	}

	/**
	 * Inflates with the parent from getParent. With the default null parent the result is the
	 * layout's own root and is not attached to anything. With a real parent, LayoutInflater
	 * attaches the layout and returns the parent itself. The tag lets the view be mapped back to
	 * this area.
	 */
	@Override
	public void initializeControls()
	{
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		m_layout = (ViewGroup) inflater.inflate(getLayoutResorce(), getParent());
		m_layout.setTag(this);
		m_layout.setOnTouchListener(this);
	}
	
	public ViewGroup getParent()
	{
		return null;
	}
	
	public ViewGroup getViewGroup()
	{
		return m_layout;
	}
	
	public boolean isCanceled()
	{
		return m_bCanceled;
	}

	protected void setCanceled()
	{
		m_bCanceled = true;
		releaseSingleInstanceLocker();
	}
	
	@Override
	public boolean isControlsInitialized()
	{
		return m_layout != null;
	}
	
	@Override
	public void init()
	{
		init(false);
	}
	
	/**
	 * Initialized area (call requestData and that methods)
	 */
	@Override
	public void init(boolean bOnlyData)
	{
		if( isSingleInstance && !bOnlyData && !isControlsInitialized() )
		{
			synchronized (singleAreas)
			{
				final Class<? extends AndroidArea> clazz = getClass();
				final WeakReference<AndroidArea> ref = singleAreas.get(clazz);
				if( ref != null )
				{
					final AndroidArea owner = ref.get();
					if( owner != null )
					{
						onDestroy();
						return;
					}
				}
				singleAreas.put(clazz, new WeakReference<AndroidArea>(this) );
			}
		}
		
		// Data loading and UI setup both happen in AreaInitializer; with bOnlyData true only
		// updateControls is run, and only if controls exist.
		new AreaInitializer(bOnlyData).execute(this);
	}

	@Override
	public void show()
	{
		// The new area is opened before the previous one is closed, so the screen is never left
		// without an area in between.
		getActivity().openArea(this);
		if( m_prevArea != null )
		{
			m_prevArea.close();
			m_prevArea = null;
		}
	}

	@Override
	public void close()
	{
		getActivity().closeArea(this);
	}

	/**
	 * The pair is remembered so removeListeners can later detach this exact listener from this
	 * exact model.
	 */
	public <T extends IDataModel, L extends IDataModelListener> T registerListener(T model, L listener)
	{
		model.addDataModelListener(listener);
		m_registeredListeners.add(new Pair<IDataModel, IDataModelListener>(model, listener));
		return model;
	}
	
	protected <T extends AbstractResourceModel<?, ?>> T registerModel(T model)
	{
		m_registeredModels.add(model);
		return model;
	}
	
	protected void registerClickListener(final View view, final View.OnClickListener listener)
	{
		view.setOnClickListener(listener);
		m_registeredClickListeners.add(view);
	}
	
	protected <T extends IRemovable> T registerRemovable(T removable)
	{
		m_removables.add(removable);
		return removable;
	}
	
	abstract protected int getLayoutResorce();
	
	/**
	 * Teardown order matters. Views are emptied before models are cleaned, and both steps run on
	 * the UI thread. Close listeners are fired before they are cleared, so each one hears about
	 * the close once.
	 */
	public void onDestroy()
	{
		if (m_layout != null)
		{
			m_layout.setTag(null);
			m_layout.setOnTouchListener(null);

			runOnUiThreadIfNot(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_layout instanceof ViewGroup)
					{
						removeChilds(m_layout);
					}
				}
			});

		}

		removeListeners();
		
		// The pictures are freed on the UI thread as well, once the views that draw them are gone.
		final List<AbstractResourceModel<?, ?>> models = new ArrayList<AbstractResourceModel<?, ?>>(m_registeredModels);
		runOnUiThreadIfNot(new Runnable()
		{
			@Override
			public void run()
			{
				for (AbstractResourceModel<?, ?> model : models)
				{
					model.clean();
				}
			}
		});
		m_registeredModels.clear();
		
		for( IRemovable removable : m_removables )
		{
			removable.destroy();
		}
		m_removables.clear();
		
		releaseSingleInstanceLocker();
		
		fireOnClose();
		clearAndroidAreaListeners();
	}
	
	/**
	 * Depth-first: each nested group is emptied before its parent. removeAllViewsInLayout removes
	 * the children without requesting a new layout pass.
	 */
	private void removeChilds(ViewGroup layout)
	{
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			if (layout.getChildAt(i) instanceof ViewGroup)
			{
				removeChilds((ViewGroup) layout.getChildAt(i));
			}
		}
		layout.removeAllViewsInLayout();
	}
	
	/**
	 * Model listeners are detached and forgotten. Click listeners are only set to null on their
	 * views.
	 */
	public void removeListeners()
	{
		for( Pair<IDataModel, IDataModelListener> pair : m_registeredListeners )
		{
			pair.first.removeDataModelListener(pair.second);
		}
		m_registeredListeners.clear();
		
		for( View view : m_registeredClickListeners )
		{
			view.setOnClickListener(null);
		}
	}
	
	/**
	 * The entry is removed only when it points to this instance or its owner has been collected,
	 * so a rejected duplicate never frees the live owner's slot.
	 */
	private void releaseSingleInstanceLocker()
	{
		if( isSingleInstance )
		{
			synchronized (singleAreas)
			{
				final Class<? extends AndroidArea> clazz = getClass();
				final WeakReference<AndroidArea> ref = singleAreas.get(clazz);
				if( ref != null )
				{
					final AndroidArea owner = ref.get();
					if( owner == null || this == owner )
						singleAreas.remove(clazz); //Strange need research why this can be null!?
				}
			}
		}
	}
	
	/**
	 * Size comes from the layout's background bitmap, not from the view's measured size. It is 0
	 * when there is no layout, the background is not a BitmapDrawable, or that drawable has no
	 * bitmap.
	 */
	public int getViewlWidth()
	{
		if (m_layout != null)
		{
			BitmapDrawable bgDrawable = m_layout.getBackground() instanceof BitmapDrawable ? (BitmapDrawable) m_layout.getBackground() : null;

			if (bgDrawable != null)
			{
				Bitmap bg = bgDrawable.getBitmap();
				if (bg != null)
				{
					return bg.getWidth();
				}
			}
		}

		return 0;
	}

	public int getViewHeight()
	{
		if (m_layout != null)
		{
			BitmapDrawable bgDrawable = m_layout.getBackground() instanceof BitmapDrawable ? (BitmapDrawable) m_layout.getBackground() : null;

			if (bgDrawable != null)
			{
				Bitmap bg = bgDrawable.getBitmap();
				if (bg != null)
				{
					return bg.getHeight();
				}
			}
		}

		return 0;
	}
	
	public void initModel()
	{
		
	}

	public void setPrevArea( final AndroidArea prevArea )
	{
		m_prevArea = prevArea;
	}
	
	public void setSingleInstance(boolean isSingleInstance)
	{
		this.isSingleInstance = isSingleInstance;
	}

	/**
	 * Returning true consumes every touch that reaches the area's root layout, so it does not fall
	 * through to views underneath.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
	
	/**
	 * Compares against the thread id that GameActivity records for its UI thread. On that thread
	 * the work runs at once; otherwise it is posted and runs later.
	 */
	protected void runOnUiThreadIfNot(Runnable runObject)
	{
		if( Thread.currentThread().getId() == GameActivity.uiThreadId )
			runObject.run();
		else
			getActivity().runOnUiThread(runObject);
	}
	
	/**
	 * Locks the active screen when there is one and does nothing otherwise; unlock mirrors this.
	 */
	protected void lock()
	{
		final Screen as = GameActivity.getInstance().getActiveScreen();
		if( as != null )
			as.lock();
	}
	
	protected void unlock()
	{
		final Screen as = GameActivity.getInstance().getActiveScreen();
		if( as != null )
			as.unlock();
	}
	
	/**
	 * Each showDialog overload forwards to GameActivity.showDialog and passes null for buttons and
	 * listeners it does not take. Nothing happens while there is no activity instance.
	 */
	public void showDialog( Context context, Bitmap icon, String title, String message, View customContent, String button0Text, final IDialogBuilder.OnButtonClickListener listener0,
			String button1Text, final IDialogBuilder.OnButtonClickListener listener1, String button2Text, final IDialogBuilder.OnButtonClickListener listener2,
			IDialogBuilder.OnCancelListener cancelListener, int iconId )
	{
		final GameActivity activity = GameActivity.getInstance();
		if( activity != null )
			activity.showDialog(context, icon, title, message, customContent, button0Text, listener0, button1Text, listener1, button2Text, listener2, cancelListener, iconId);
	}
	
	public void showDialog( Context context, int icon, String title, String message, String button0Text, final IDialogBuilder.OnButtonClickListener listener0 )
	{
		final GameActivity activity = GameActivity.getInstance();
		if( activity != null )
			activity.showDialog(context, null, title, message, null, button0Text, listener0, null, null, null, null, null, icon);
	}
	
	public void showDialog( Context context, Bitmap logo, String title, View customContent, String button0Text, final IDialogBuilder.OnButtonClickListener listener0 )
	{
		final GameActivity activity = GameActivity.getInstance();
		if( activity != null )
			activity.showDialog(context, logo, title, null, customContent, button0Text, listener0, null, null, null, null, null, 0);
	}
	
	public void showDialog( Context context, Bitmap logo, String title, String message, String button0Text, final IDialogBuilder.OnButtonClickListener listener0 )
	{
		final GameActivity activity = GameActivity.getInstance();
		if( activity != null )
			activity.showDialog(context, logo, title, message, null, button0Text, listener0, null, null, null, null, null, 0);
	}
	
	/**
	 * No button texts or listeners are passed, so the dialog carries only the logo, title, message
	 * and icon.
	 */
	public void showMessage(Context context, Bitmap logo, String title, String message, int iconId)
	{
		final GameActivity activity = GameActivity.getInstance();
		if (activity != null)
			activity.showDialog(context, logo, title, message, null, null, null, null, null, null, null, null, iconId);
	}
	
	/**
	 * Returns null unless the current activity is a LocationActivity.
	 */
	public LocationScreen getLocationScreen()
	{
		LocationScreen ls = null;
		final GameActivity activity = GameActivity.getInstance();
		if( activity != null && activity instanceof LocationActivity )
		{
			ls = ((LocationActivity)activity).getLocationScreen();
		}
		return ls;
	}
	
	protected LayoutInflater getInflater()
	{
		return GameActivity.getInstance().getLayoutInflater();
	}
	
	public static int getColor(int resId)
	{
		return GameActivity.getInstance().getResources().getColor(resId);
	}
	
	/**
	 * Decodes a new bitmap from resources on every call; nothing is cached.
	 */
	public static Bitmap getBitmap(int resId)
	{
		return BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), resId);
	}
	
	public void open()
	{
		getActivity().openArea(this);
	}

	/**
	 * Each pass takes the first entry under the lock and drops entries whose area was collected.
	 * It then closes a live area outside the lock, so close can take the lock itself. The loop
	 * ends only when the map is empty, so closing an area must lead to its entry being removed, as
	 * happens in onDestroy.
	 */
	public static void closeSingletonAreas()
	{
		final Collection<WeakReference<AndroidArea>> areas = singleAreas.values();
		while( true )
		{
			final AndroidArea area;
			synchronized (singleAreas)
			{
				final Iterator<WeakReference<AndroidArea>> it = areas.iterator();
				if( !it.hasNext() )
					break;
				area = it.next().get();
				if( area == null )
				{
					it.remove();
					continue;
				}
			}
			area.close();
		}
	}
	
	public void addAndroidAreaListener(IAndroidAreaListener listener)
	{
		synchronized (m_listeners)
		{
			this.m_listeners.add(listener);	
		}
	}
	
	public void removeAndroidAreaListener(IAndroidAreaListener listener)
	{
		synchronized (m_listeners)
		{
			this.m_listeners.remove(listener);	
		}
	}
	
	public void clearAndroidAreaListeners()
	{
		synchronized (m_listeners)
		{
			this.m_listeners.clear();
		}
	}
	
	/**
	 * The emptiness check is done without the lock to skip locking in the common case; the
	 * iteration itself is locked against concurrent add and remove.
	 */
	protected void fireOnClose()
	{
		if( !m_listeners.isEmpty() )
		{
			synchronized (m_listeners)
			{
				for (IAndroidAreaListener listener : m_listeners)
				{
					listener.onClose();
				}	
			}
			
		}
	}
}
