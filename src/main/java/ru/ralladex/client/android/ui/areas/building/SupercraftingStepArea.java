/*
 * One component step of supercrafting, used for steps 0, 1 and 2. For step m_step it offers items
 * fetched with type list {5} and passed through FilterModel, a quantity spinner and a row of
 * variant images. Each choice is written into the shared SupercraftingModel's values array as
 * three ints per step: variant index, artefact id and quantity. The models come from the area that
 * created this one. requestData asks for pictures of the items and of this step's variants, a
 * backpack load requests pictures again, and a filter change redraws. updateControls rebuilds
 * every control from the model through setStep. next() opens the next step, or the views area
 * after step 2.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GArtefactViewSmall;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.BackpackModel;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.SupercraftingModel;
import ru.ralladex.client.core.model.data.ObjectData;

public class SupercraftingStepArea extends AbstractSupercraftingArea {

	/**
	 * Step index, set by the constructor. Its slots in the values array start at m_step * 3; for
	 * step 1 that is indices 3, 4 and 5.
	 */
	protected int m_step = -1;
	
	protected HorizontialListView m_artefacts = null;
	protected RelativeLayout m_variants = null;
	
	private GSpinner m_number = null;
	private GSelectImageGroup m_groupVariants = null;
	
	public SupercraftingStepArea(MobilePicturesModel pictures,
			SupercraftingModel supercraftingModel,
			StringsModel stringsModel, int step,
			BuildingModel.ActionData data, BuildingModel model,
			ISwitcher<BuildingActionArea> swicher) {
		super(data, model, swicher);
		
		m_step = step;
		registerModels(pictures, supercraftingModel, stringsModel);
		
		// After each backpack load, picture ids are requested again for the type 5 items, so new
		// items get images.
		registerListener(UnionModel.getInstance().getMdlBackpack(), new BackpackModel.IBackpackModelListener() {
			
			@Override
			public void onUpdateFinish(BackpackModel source) {
				List<Integer> ids = new ArrayList<Integer>();
				List<ObjectData> artefacts = UnionModel.getInstance().getUnionData().getItems(
						Arrays.asList(new Integer[] { 5 }));
				for (ObjectData artefact : artefacts) {
					ids.add(artefact.getPictureId());
				}

				m_mdlPictures.request(ids);
				m_mdlPictures.update();
			}
			
			@Override
			public void onFail(Throwable th) {
				
			}
			
			@Override
			public void onBackpackChanged(List<Integer> changedTypes) {
				
			}
		});
		
		registerListener(FilterModel.getInstance(), m_filterListener);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private FilterModel.IFilterModelListener m_filterListener = new FilterModel.IFilterModelListener() {
		
		@Override
		public void onUpdateFinish(FilterModel source) {
		}
		
		@Override
		public void onFail(Throwable th) {
		}
		
		@Override
		public void onDataChanged(int changedType) {
			// The area locks before the redraw, and updateControls unlocks it on the UI thread
			// once the lists are rebuilt.
			lock();
			runOnUiThreadIfNot(new Runnable() {
				
				@Override
				public void run() {
					updateControls();
				}
			});
		}
	};
	
	@Override
	protected ObjectData getDescriptionObject() {
		return getObject(m_groupVariants);
	}
	
	@Override
	public void requestData() {
		List<Integer> ids = new ArrayList<Integer>();
		List<ObjectData> artefacts = UnionModel.getInstance().getUnionData().getItems(
				Arrays.asList(new Integer[] { 5 }));
		
		for (ObjectData artefact : artefacts) {
			ids.add(artefact.getPictureId());
		}

		List<ObjectData> variants = m_mdlSupercrafting.getVariants(m_step);
		// Pictures for every variant of this step are requested in the same batch as the item
		// pictures, so one readiness check covers both rows.
		for (int i = 0; i < variants.size(); i++) {
			ids.add(variants.get(i).getPictureId());
		}
				
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlPictures.isDataReady();
	}
	
	@Override
	protected int selectionId() {
		// GSelectImage identifiers are the variant ids given when setStep builds each image.
		return ((GSelectImage) m_groupVariants.getSelectedView()).getIdentifier();
	}
	
	@Override
	protected byte getDescCode() {
		return 7;
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		ViewGroup vg = getViewGroup();
		
		m_artefacts = (HorizontialListView) registerRemovable((AndroidArea.IRemovable) vg.findViewById(R.id.id_area_building_supercrafting_step_artefacts));
		m_variants = (RelativeLayout) vg.findViewById(R.id.id_area_building_supercrafting_step_variants);
		m_groupVariants = new GSelectImageGroup();
		
		m_number = (GSpinner) registerRemovable((AndroidArea.IRemovable) vg.findViewById(R.id.id_area_building_supercrafting_step_quantity));
		m_number.setMin(0);
		m_number.setMax(Integer.MAX_VALUE);
		m_number.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {
			
			@Override
			public void onNumberChanged(GSpinner v) {
				// Only the quantity slot of this step is passed as a real value; the variant and
				// artefact slots get -1.
				m_mdlSupercrafting.setValues(m_step, -1, -1, v.getValue());
				
				toggleButtons();
			}
		});
		
		m_artefacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItem, int position, long id) {
				ObjectData current = (ObjectData) m_artefacts.getSelectedItem();
				
				if (current != null) {
					// The artefact slot of this step receives the selected item's id.
					m_mdlSupercrafting.setValues(m_step, -1, current.getId(), -1);
					toggleButtons();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
		
		// A long press asks the description model for code 1 and the pressed item's id, then locks
		// the area until m_descListener receives the result.
		m_artefacts.setOnItemLongClickListener(new HorizontialListView.OnItemLongClickListener() {

			@Override
			public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ObjectData data = (ObjectData) parent.getItemAtPosition(position);
				UnionModel.getInstance().getMdlDescription().addDataModelListener(m_descListener);
				UnionModel.getInstance().getMdlDescription().update((byte) 1, data.getId());
				lock();
			}
		});
	}

	@Override
	public void updateControls() {
		setStep();
		toggleButtons();
		
		unlock();
	}
	
	private void setStep() {
		// With no step data the lists stay as they are and only the quantity spinner is hidden.
		ObjectData step = m_mdlSupercrafting.getStep(m_step);
		
		if (step != null) {						
			m_artefacts.removeAllViewsInLayout();
			
			List<ObjectData> artefacts = FilterModel.getInstance().filter(
					UnionModel.getInstance().getUnionData().getItems(
					Arrays.asList(new Integer[] { 5 })), FilterModel.FilterType.FILTER_ARTEFACTS, false);
			CircleAdapter adapter = registerRemovable(new CircleAdapter(getViewGroup().getContext(), 
					new GSelectImageGroup(), 
					m_mdlPictures, 
					artefacts, 
					42, 42));
			m_artefacts.setAdapter(adapter);
			
			// three values per step: variant, artefact id, quantity
			int[] values = m_mdlSupercrafting.getValues();
			if (artefacts.size() > 0) {
				int loc = -1;
				for (int i = 0; i < artefacts.size() ; i ++) {
					ObjectData artefact = artefacts.get(i);
					// The stored artefact id for this step is at values[m_step * 3 + 1]; for step
					// 2 that is index 7.
					if (artefact.getId() == values[m_step * 3 + 1]) {
						loc = i;
						break;
					}
				}
				
				// When no listed item matches the stored id, the first item is stored with
				// quantity 1 and selected.
				if (loc == -1) {
					m_mdlSupercrafting.setValues(m_step, -1, artefacts.get(0).getId(), 1);
					loc = 0;
				}
				
				m_artefacts.setSelection(loc);
				final int finalPos = loc; 
				
				// Scroll offset in pixels: 64 dp per item, cast to int, times the items beyond the
				// third. For example loc 5 at density 2 gives 128 * 2 = 256 px, and loc 3 or less
				// gives 0.
				final int finalPos1 = (int)(64 * ViewHelper.getDensity()) * (finalPos > 3 ? finalPos - 3 : 0);
				
				runOnUiThreadIfNot(new Runnable() {
					
					@Override
					public void run() {
						m_artefacts.scrollTo(finalPos1, true);						
					}
				});
				
				m_number.setVisibility(View.VISIBLE);
				// The spinner shows the quantity stored at values[m_step * 3 + 2], including the 1
				// just set when no match was found.
				m_number.setValue(values[m_step * 3 + 2]);
			} else {
				m_number.setVisibility(View.INVISIBLE);
			}					
						
			// Every child except the last one is removed and destroyed. New images are inserted at
			// indices 0 to n-1, so the last child is the layout's own view and stays after them.
			while (m_variants.getChildCount() > 1) {
				GSelectImage si = (GSelectImage) m_variants.getChildAt(0);
				si.destroy();
				m_variants.removeViewAt(0);
			}
					
			List<ObjectData> variants = m_mdlSupercrafting.getVariants(m_step);
			
			if (variants != null) {
				
				// The group is reset before new images join it, so old variants take no part in
				// selection.
				m_groupVariants.init();
				
				GSelectImage prevRL = null; 
				for (int i = 0; i < variants.size(); i++) {
					GSelectImage img = new GSelectImage(variants.get(i).getId(), 
							R.drawable.button_circle_selector,
							new GArtefactViewSmall(m_variants.getContext(), variants.get(i), m_mdlPictures),
							m_groupVariants,
							m_variants.getContext());
					img.addSelectImageListener(new GSelectImage.ISelectImageListener() {
						
						@Override
						public void stopDragNDrop(GContainerItem item, int x, int y) {
						}
						
						@Override
						public void onSelect(GSelectImage v) {
							setDescription();
							// Images sit at child indices 0 to n-1 in variant order, so
							// indexOfChild gives the variant index that is stored in this step's
							// first slot.
							m_mdlSupercrafting.setValues(m_step, m_variants.indexOfChild(v), -1, -1);
							toggleButtons();
						}
						
						@Override
						public void onClick(GSelectImage v) {
						}
						
						@Override
						public void onLongClick(GSelectImage v) {							
						}
					});
					// Each image's view id is its picture id, so the RIGHT_OF rule of the next
					// image can refer to it. This chains the images left to right with an 8 dp
					// overlap.
					img.setId(variants.get(i).getPictureId());
					img.setImageSize(36, 36);
					img.setSize(58, 58);					

					if (prevRL != null) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						params.leftMargin = (int) (-8 * ViewHelper.getDensity());
						params.addRule(RelativeLayout.RIGHT_OF, prevRL.getId());

						img.setLayoutParams(params);
					}					
					
					m_variants.addView(img, i);
					
					// The image whose position equals the stored variant index, values[m_step *
					// 3], is selected, and its name is shown as the description.
					if (i == values[m_step * 3]) {
						img.select();
						m_description.setText(variants.get(i).getName());
					}
					
					prevRL = img;
				}
			}
		} else {
			m_number.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void setDescription() {
		ObjectData data = getDescriptionObject();
		String description = "";
		
		if (data != null) {
			// The step screen shows only the variant's name as its description; no separate
			// description is loaded.
			description = data.getName();
		}

		m_description.scrollTo(0, 0);
		if (description == null) {
			description = "";
		}
		m_description.setText(description);	
	}
		
	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_supercrafting_step;
	}

	@Override
	public void onUpdateFinish(SupercraftingModel model) {
	}
	
	@Override
	protected void next() {
		// Steps run 0, 1 and 2, so the choices fill values 0 to 8 before the views area.
		if (m_step  == 2) {
			new SupercraftingViewsArea(m_mdlPictures, m_mdlSupercrafting, m_mdlStrings, data, model, switcher).init();
		} else {
			new SupercraftingStepArea(m_mdlPictures, m_mdlSupercrafting, m_mdlStrings, m_step + 1, data, model, switcher).init();
		}
	}
	
	@Override
	public String getTitle() {
		ObjectData step = m_mdlSupercrafting.getStep(m_step);
		// The title is the step's name, with the inherited title used when the model has no data
		// for this step.
		return step != null ? step.getName() : super.getTitle(); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener field is cleared after base cleanup so the destroyed area no longer holds
		// it.
		m_filterListener = null;
	}
}
