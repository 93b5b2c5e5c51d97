package ru.ralladex.client.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.dragndrop.DragNDrop;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropListener;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropViewListener;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.core.model.data.ObjectData;

/**
 * Выбираемое изображение
 *
 */
public class GSelectImage extends RelativeLayout implements GSelectImageGroup.ISelectElement, View.OnClickListener, IDragNDropListener, View.OnLongClickListener, AndroidArea.IRemovable {
	/**
	 * Callbacks for selection, click and long click, each passing this image rather than the inner
	 * view that was touched. The drag-and-drop stop callback comes from the parent interface.
	 */
	public interface ISelectImageListener extends IDragNDropViewListener{
		/**
		 * Срабатывает при выборе
		 * @param item выбранный элемент
		 */
		void onSelect(GSelectImage item);
		/**
		 * Срабатывает при клике
		 * @param item выбранный элемент
		 */
		void onClick(GSelectImage item);
		/**
		 * Срабатывает при длинном клике
		 * @param item выбранный элемент
		 */
		void onLongClick(GSelectImage item);;
	}
	
	/** Слушатели */
	protected Set<ISelectImageListener> m_listeners = new HashSet<ISelectImageListener>();
	/** Изображение */
	private ViewGroup m_frame = null;
	/** id */
	private int m_id = 0;
	/** Выбрали ? */
	private boolean m_isSelect = false;
	/** Переключатель */
	private RadioButton m_selector = null;
	/** Группа */
	private GSelectImageGroup m_group = null;
	
	/**
	 * 
	 * @param id id
	 * @param selectorId id фона переключателя
	 * @param view изображение
	 * @param group группа
	 * @param context
	 */
	public GSelectImage(int id, int selectorId, View view, GSelectImageGroup group, Context context) {
		super(context);
		init(id, context, selectorId, view, group, null);
	}
	
	/**
	 * 
	 * @param id id
	 * @param selectorId id фона переключателя
	 * @param view изображение
	 * @param group группа
	 * @param context
	 * @param attrs
	 */
	public GSelectImage(int id, int selectorId, View view, GSelectImageGroup group, Context context, AttributeSet attrs) {
		super(context, attrs);
		init(id, context, selectorId, view, group, attrs);
	}
	
	/**
	 * 
	 * @param id id
	 * @param selectorId id фона переключателя
	 * @param view изображение
	 * @param group группа
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GSelectImage(int id, int selectorId, View view, GSelectImageGroup group, Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(id, context, selectorId, view, group, attrs);
	}
	
	/**
	 * 
	 * @param context
	 * @param attrs
	 */
	public GSelectImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(-1, context, 0, null, null, attrs);
	}
	
	/**
	 * 
	 * @param id
	 * @param context
	 * @param selectorId
	 * @param view
	 * @param group
	 * @param attrs
	 */
	private void init(int id, Context context, int selectorId, View view, GSelectImageGroup group, AttributeSet attrs) {
        // Attaching to this layout makes the inflated children ours, so the findViewById calls
        // below can find the selector and image frame.
        LayoutInflater.from(context)
        .inflate(getLayout(), this, true);
        m_group = group;
        m_selector = (RadioButton)findViewById(R.id.id_selectimage_selector);
        m_frame = (ViewGroup) findViewById(R.id.id_selectimage_image);
        // Background priority: a positive resource id, then styled attribute 0, and with neither
        // the selector shrinks to 0x0.
        if(selectorId > 0){
        	m_selector.setBackgroundResource(selectorId);
        }else{
        	Drawable drwSelector = null;
     		if (attrs != null) {
    			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GSelectImage);
    			try {
    			    drwSelector = a.getDrawable(0); 
    			} finally {
    			    a.recycle();
    			}
    		}
    		if(drwSelector != null){
            	m_selector.setBackgroundDrawable(drwSelector);
            }else{
            	// The selector stays in the layout, so relative rules that reference it still
            	// resolve.
            	RelativeLayout.LayoutParams params = (LayoutParams) m_selector.getLayoutParams();
    			params.height	= 0;
    			params.width	= 0;
    			m_selector.requestLayout();
            }
        }
        if(view != null){
        	m_frame.addView(view);
        }
        m_selector.setOnClickListener(this);
        m_selector.setOnLongClickListener(this);
        m_id = id;
	}
	
	/**
	 * @return id разметки
	 */
	protected int getLayout(){
		return R.layout.gview_selectimage;
	}
	
	/**
	 * Назначить на выбранный
	 */
	public void select() {
		if(m_group != null){
			if (m_isSelect) {
				return;
			}
			m_group.select(this);
		}else{
			select(!m_isSelect);
		}
		fireOnSelect();
	}
	
	/**
	 * Назначает слушатель касаний на изображение и переключатель
	 * @param l слушатель
	 */
	public void setOnTouchListener(final OnTouchListener l) {
		final GSelectImage image = this;
		m_frame.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return l.onTouch(image, event);
			}
		});
		m_selector.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return l.onTouch(image, event);
			}
		});
	}
	
	/**
	 * @return идентификатор
	 */
	public int getIdentifier(){
		return m_id;
	}

	/**
	 * Размер переключателя
	 * @param width ширина
	 * @param height высота
	 */
	public void setSize(int width, int height) {
		// Takes sizes in density-independent units. For example, 24 at density 2.0 becomes 48 px,
		// and fractions are truncated.
		LayoutParams lp = (LayoutParams) m_selector.getLayoutParams();
		if(lp == null){
			lp = new LayoutParams((int) (width * ViewHelper.getDensity()), (int) (height * ViewHelper.getDensity()));
			m_selector.setLayoutParams(lp);
		} else {
			lp.width = (int) (width * ViewHelper.getDensity());
			lp.height = (int) (height * ViewHelper.getDensity());
			m_selector.requestLayout();
		}
	}
	
	/**
	 * Назначает слушатель на нажатие, дополняет а не перетирает
	 * @param l слушатель
	 */
	public void setOnClickListener(final OnClickListener l) {
		final GSelectImage image = this;
		m_selector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select();
				l.onClick(image);
			}
		});
		m_frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select();
				l.onClick(image);
			}
		});
	}
	
	/**
	 * Назначает слушатель на длинное нажатие
	 * @param l слушатель
	 */
	public void setOnLongClickListener(final OnLongClickListener l) {
		final GSelectImage image = this;
		m_selector.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return l.onLongClick(image);
			}
		});
		m_frame.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return l.onLongClick(image);
			}
		});
	}
	
	@Override
	public void select(boolean isSelect) {
		m_isSelect = isSelect;
		m_selector.setChecked(isSelect);
	}

	/**
	 * Назначает View для contentContainer
	 * @param frame
	 */
	public void setView(View frame){
		// Calling this replaces any earlier content. Only a non-null view makes the frame
		// clickable, and a null view leaves it empty and unclickable.
		if(m_frame != null){
			m_frame.removeAllViewsInLayout();
			if(frame != null){
				m_frame.addView(frame);
				m_frame.setOnClickListener(this);
			}else{
				m_frame.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Назначает id
	 * @param id
	 */
	public void setIdentifier(int id){
		m_id = id;
	}
	
	/**
	 * Назначает размер изображения
	 * @param width
	 * @param height
	 */
	public void setImageSize(int width, int height){
		// Any value of -1 or less leaves that dimension unchanged. MATCH_PARENT and WRAP_CONTENT
		// therefore cannot be set here.
		if(m_frame != null){
			LayoutParams lp = (LayoutParams) m_frame.getLayoutParams();
			if(width > -1){
				lp.width = width;
			}
			if(height > -1){
				lp.height = height;
			}
			m_frame.requestLayout();
		}
	}
	
	/**
	 * Назначает группу 
	 * @param group - группа элементов
	 */
	public void setGroup(GSelectImageGroup group){
		m_group = group;
	}
	
	/**
	 * Назначает на кнопку иконку
	 * @param resId - id иконки нажатой кнопки
	 */
	public void setSelector(int resId){
		m_selector.setBackgroundResource(resId);
	}
	
	/**
	 * @return Возвращает View 
	 */
	public View getView(){
		// Returns null when the frame is empty or holds more than one child.
		if(m_frame.getChildCount() == 1){
			return m_frame.getChildAt(0);
		}
		return null;
	}
	
	/**
	 * Назначает внешний слушатель
	 * @param listener слушатель
	 */
	public void addSelectImageListener(ISelectImageListener listener) {
		synchronized (m_listeners) {
			m_listeners.add(listener);
		}
	}

	/**
	 * Удалить слушатель
	 * @param listener слушатель
	 */
	public void removeSelectImageListener(ISelectImageListener listener) {
		synchronized (m_listeners) {
			m_listeners.remove(listener);
		}
	}
	
	/**
	 * Удаляет всех слушателей
	 */
	public void clearSelectImageListeners() {
		synchronized (m_listeners) {
			m_listeners.clear();
		}
	}

	/**
	 * Срабатывает при выборе иконки
	 */
	protected void fireOnSelect() {
		// Listeners must not add or remove listeners from inside a callback. The lock is
		// reentrant, so the same thread would change the set during iteration.
		if(!m_listeners.isEmpty()){
			synchronized (m_listeners) {
				for(ISelectImageListener l:m_listeners){
					l.onSelect(this);
				}
			}
		}
	}

	/**
	 * Если выбрана кнопка
	 * @return выбрана ли кнопка 
	 */
	public boolean isSelect() {
		// Reports the radio button's checked state, not m_isSelect.
		return m_selector != null && m_selector.isChecked();
	}

	/**
	 * Обработчик клика (переключатель)
	 */
	@Override
	public void onClick(View v) {
		select();
		fireOnClick();
	}
	
	/************************************** Drag n Drop *****************************/
	@Override
	public GContainerItem getStartDragNDrop(int x, int y) {
		GContainerItem dragItem = null;
		ObjectData item = (ObjectData) this.getTag();
		// Needs an ObjectData tag and some content, otherwise no drag starts and null is returned.
		if(item != null && m_frame.getChildCount() != 0){
			View content = m_frame.getChildAt(0);
			// A view can have only one parent, so the content leaves the frame before it joins the
			// drag item. The frame stays empty until something puts content back.
			m_frame.removeView(content);
			dragItem = new GContainerItem(GameActivity.getInstance().getActiveScreen().getViewGroup().getContext());
			dragItem.setTypeItem(2);
			dragItem.setId(item.getId());
			dragItem.setIdItem(item.getId());
			/** Настраиваем LayoutParams по размерам содержимого */
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(content.getWidth(), content.getHeight());
			content.setLayoutParams(params);
			dragItem.addView(content);
		}
		return dragItem;
	}
	
	/**
	 * Обработчик для событий TOUCH
	 * @param event
	 */
	@Override
	public void onTouch(MotionEvent event){
		// Every touch event passed in selects, including moves and releases. Within a group,
		// repeats are ignored once this item is selected.
		select();
	}
	
	private void fireOnClick(){
		if(!m_listeners.isEmpty()){
			synchronized (m_listeners)	{
				for(ISelectImageListener state : m_listeners){
					state.onClick(this);
				}
			}
		}
	}
	
	private void fireOnLongClick(){
		if(!m_listeners.isEmpty()){
			synchronized (m_listeners)	{
				for(ISelectImageListener state : m_listeners){
					state.onLongClick(this);
				}
			}
		}
	}

	/**
	 * Forwards the drop to every registered listener.
	 */
	@Override
	public void stopDragNDrop(GContainerItem item, int x, int y) {
		if(!m_listeners.isEmpty()){
			synchronized (m_listeners)	{
				Iterator<ISelectImageListener> iterator = m_listeners.iterator();
				while(iterator.hasNext()){
					IDragNDropViewListener l = iterator.next();
					l.stopDragNDrop(item, x, y);
				}
			}
		}
	}

	/**
	 * Content moved into the drag item is not restored here.
	 */
	@Override
	public void cancelDragNDrop() { }
	
	/**
	 * Узнать позицию
	 * @param position
	 */
	public void getLocationOnScreen(int[] position){
		// Reports the selector's screen position, not this layout's, for every caller of this
		// method.
		m_selector.getLocationOnScreen(position);
	}
	
	/**
	 * Прижимает переключатель к нижнему краю
	 */
	public void bottom(){
		((RelativeLayout.LayoutParams)m_selector.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM, -1);
		m_selector.requestLayout();
	}

	@Override
	public boolean onLongClick(View v) {
		fireOnLongClick();
		// Returning false leaves the press unconsumed, so the normal click handler can still run
		// when the finger is lifted.
		return false;
	}

	@Override
	public void destroy() {
		m_group = null;
		m_selector.setOnClickListener(null);
		m_frame.setOnClickListener(null);
		m_selector.setOnLongClickListener(null);
		m_frame.setOnLongClickListener(null);
		m_selector.setOnTouchListener(null);
		m_frame.setOnTouchListener(null);
		// After this the object must not be used. The fire methods would dereference the now-null
		// listener set.
		DragNDrop.getInstance().removeDragNDropListener(this);
		clearSelectImageListeners();
		m_listeners = null;
	}
}
