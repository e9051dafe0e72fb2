/*
 * Builds a settings screen whose widgets take their starting state from the shared AppContext
 * preferences and write user changes back, usually saving the preferences right away. onCreate
 * sets the layout and registers for notifications, and onResume calls initiate. initiate looks up
 * every widget, rebuilds the spinners' adapters and replaces the listeners. Spinners list the
 * model's panorama points and maps, the configured languages, and the location listener classes
 * found by reflection. A selection there updates AppContext. Model-status, download-status and
 * panorama-point notifications re-run parts of this setup, so the screen follows state changes
 * made elsewhere.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.util.ReflectionService;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.FenraviaPreferences;
import ch.ntb.fenravia.explore.context.MLocationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity which lets the user edit the app's configuration settings.
 * 
 */
public class ConfigurationActivity extends BaseActionBarActivity implements
		Notifiable {


	/**
	 * Label posted with the UI action event in onCreate, before the layout is set.
	 */
	public final static String googleAnalyticsTrackNameForConfigurationActivity = "Zauberfunktion ConfigView";

	private ToggleButton toggleButtonOutOfRange;

	private Spinner spinnerPanoramaSelection;

	/**
	 * Parallel containers: adapter position i holds the name of the point stored under key i in
	 * the sparse array. Both are rebuilt together in initiatePanoramaSpinner, so a spinner
	 * position can be turned back into a PanoramaPoint.
	 */
	private ArrayAdapter<CharSequence> aviablePanoramaNames;
	private SparseArray<PanoramaPoint> aviablePanoramaPoints;

	private Spinner spinnerMapSelection;

	/**
	 * Shows each map as "id - name" instead of the map's toString.
	 */
	private MapArrayAdapter availableMaps;

	private Spinner spinnerLocationProviderSelection;
	/**
	 * Entries wrap listener classes; finding the current one by position relies on
	 * LocationProviderClass.equals.
	 */
	private ArrayAdapter<LocationProviderClass> availableLocationProviders;

	private ToggleButton toggleButtonUseCustomerDataApi;

	private ToggleButton toggleButtonPanoramaUpdate;
	
	private ToggleButton toggleButtonDebugNavigationSpeech;
    
	private ToggleButton toggleButtonUseHeightMap;

	private ToggleButton toggleButtonShowMapDebugView;

    private ToggleButton toggleButtonUseSkylineDetection;
	
	private Spinner spinnerLanguageSelection;
	private ArrayAdapter<CharSequence> aviableLanguages;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationCenter.defaultCenter().postNotification(this,
				"sendGoogleAnalyticsUiActionEvent",
				googleAnalyticsTrackNameForConfigurationActivity);

		// The layout ID is resolved by name at runtime through the resource provider rather than
		// from a compiled R constant.
		final int layoutID = getResourceProvider().getLayoutRecourceId(
				"activity_configuration");
        setContentView(layoutID);


        // registerNotifications removes this observer before adding it, so a repeated registration
        // does not add this activity a second time.
        registerNotifications();



	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Everything is rebuilt on each resume, so preferences or model changes made while the
		// screen was hidden show up here. Each rebuild replaces the previous adapters and
		// listeners.
		initiate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Balances the registration in onCreate, so notifications stop reaching this activity once
		// it is destroyed.
		unregisterNotifications();


	}

	/**
	 * Each step looks up its widget and binds it to the current AppContext state. This runs on
	 * every resume and again whenever the model finishes loading, so every step creates fresh
	 * adapters and sets listeners that replace the old ones instead of adding to them.
	 */
	private void initiate() {
		initiateLanguageSpinner();
		initiateButtonPanoramaUpdate();
		initiateButtonOutOfRangeHandling();
		initiatePanoramaSpinner();
		initiateLocationProviderSpinner();
		initMapSpinner();
		initiateButtonShowMapDebugView();
		initiateButtonUseCustomerDataApi();
		initiateButtonDebugNaviagtion();
		initiateButtonUseHeightMap();
        initiateButtonUseSkylineDetection();
		initiateButtonLogGPS();
		initiateButtonTackGPS();
		initiateButtonTransmitGPS();
		initiateNumberPickerLowAccTimeGPS();
		initiateNumberPickerLowAccDistGPS();
		initiateButtonSetNewLowAccGPS();
		initiateNumberPickerHighAccTimeGPS();
		initiateNumberPickerHighAccDistGPS();
		initiateButtonSetNewHighAccGPS();
		initiateNumberPickerSendIntervalGPS();
		initiateButtonPauseNavigationSimulation();
	}

	private void initiatePanoramaSpinner() {
		final int spinnerPanoramaSelectionID = getResourceProvider().getIdR(
				"SpinnerPanoramaPoint");
		spinnerPanoramaSelection = (Spinner) findViewById(spinnerPanoramaSelectionID);
		// Made visible first; setSelectedPanoramaPoint below may hide it again, depending on model
		// status and the auto-update preference.
		spinnerPanoramaSelection.setVisibility(View.VISIBLE);
		aviablePanoramaNames = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item);
		aviablePanoramaPoints = new SparseArray<PanoramaPoint>();
		// Running position counter that keys the sparse array. For points A, B and C, names go to
		// positions 0, 1 and 2 and the points to keys 0, 1 and 2, so picking position 1 yields B.
		int i = 0;
		final Model panoramaModel = AppContext.instance()
				.getCurrentCustomer().getModel();
		// With no model for the current customer, the spinner gets an empty adapter instead of
		// failing.
		final Iterable<PanoramaPoint> panoramaPoints = panoramaModel != null ? panoramaModel
				.getPanoramaPoints() : null;
		if (panoramaPoints != null) {
			for (final PanoramaPoint actualPoint : panoramaPoints) {
				aviablePanoramaNames.add(actualPoint.getName());
				aviablePanoramaPoints.put(i, actualPoint);
				i++;
			}
		}
		aviablePanoramaNames
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPanoramaSelection.setAdapter(aviablePanoramaNames);
		// Selection is applied before the listener is attached, so setting the stored point does
		// not go through the handler below.
		setSelectedPanoramaPoint();
		spinnerPanoramaSelection
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> arg0,
							final View arg1, final int arg2, final long arg3) {
						// Positions match the sparse-array keys because both were filled in the
						// same loop above.
						final PanoramaPoint selectedPanoramaPoint = aviablePanoramaPoints
								.get(arg2);
						AppContext.instance().setCurrentPanoramaPoint(
								selectedPanoramaPoint);
					}

					@Override
					public void onNothingSelected(final AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * Range restriction toggle: starts from the preference and saves the new state on every click.
	 */
	private void initiateButtonOutOfRangeHandling() {
		final int toggleButtonOutOfRangeID = getResourceProvider().getIdR(
				"toggleButtonOutOfRange");
		toggleButtonOutOfRange = (ToggleButton) findViewById(toggleButtonOutOfRangeID);
		final boolean isRangeRestriction = AppContext.instance()
				.getPreferences().isRangeRestriction();
		toggleButtonOutOfRange.setChecked(isRangeRestriction);
		toggleButtonOutOfRange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final FenraviaPreferences preferences = AppContext.instance()
						.getPreferences();
				preferences
						.setRangeRestriction(toggleButtonOutOfRange.isChecked());
				AppContext.instance().savePreferences();

			}
		});
	}

	private void initiateButtonPanoramaUpdate() {
		final int toggleButtonPanoramaUpdateID = getResourceProvider().getIdR(
				"toggleButtonPanoramaUpdate");
		toggleButtonPanoramaUpdate = (ToggleButton) findViewById(toggleButtonPanoramaUpdateID);
		final boolean isAutoUpdate = AppContext.instance().getPreferences()
				.isAutoUpdatePanorama();
		toggleButtonPanoramaUpdate.setChecked(isAutoUpdate);
		toggleButtonPanoramaUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final FenraviaPreferences preferences = AppContext.instance()
						.getPreferences();
				
				// The toggle is accepted only when the last download has SUCCEEDED. Otherwise a
				// toast is shown, the button is forced back off, and the preference is left as it
				// was.
				if (AppContext.instance().getAppState().getDownloadStatus() == DataDownloader.DownloadStatus.SUCCEEDED) {
					preferences
							.setAutoUpdatePanorama(toggleButtonPanoramaUpdate
									.isChecked());
				} else {
					Toast.makeText(AppContext.instance().getAndroidContext(), "Download Active, please wait", Toast.LENGTH_SHORT).show();
					toggleButtonPanoramaUpdate.setChecked(false);
				}
				
				// Rebuilt after either branch, because setSelectedPanoramaPoint hides the spinner
				// while auto-update is on and shows it otherwise. The spinner's visibility then
				// follows the new preference.
				initiatePanoramaSpinner();
			}
		});
	}
	
	private void initiateLanguageSpinner() {
		final int spinnerLanguageSelectionID = getResourceProvider().getIdR(
				"spinnerLanguage");
		spinnerLanguageSelection = (Spinner) findViewById(spinnerLanguageSelectionID);
		aviableLanguages = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item);
		
		// Languages come from the configuration, in the order it returns them. That order is the
		// spinner order.
		for (final String language : getFenraviaConfiguration().getLanguages()) {
			aviableLanguages.add(language);
		}
		
		aviableLanguages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLanguageSelection.setAdapter(aviableLanguages);
		setSelectedLanguage();
		spinnerLanguageSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
				// The cast holds because only Strings are added to this adapter in the loop above.
				String language = (String) aviableLanguages.getItem(arg2);
				// A chosen language is stored as the backend language and saved, then passed to
				// the path provider. setSelectedLanguage reads the language back from the path
				// provider, not from preferences.
				AppContext.instance().getPreferences().setBackendLanguage(language);
				AppContext.instance().savePreferences();
				AppContext.instance().getPathProvider().setLanguage(language);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	private void initiateLocationProviderSpinner() {
		final int spinnerId = getResourceProvider().getIdR(
                "SpinnerLocationProvider");
		spinnerLocationProviderSelection = (Spinner) findViewById(spinnerId);
		// This spinner is optional in the layout; without it, the location provider setup is
		// skipped entirely.
		if (spinnerLocationProviderSelection != null) {
			spinnerLocationProviderSelection.setVisibility(View.VISIBLE);
			availableLocationProviders = new ArrayAdapter<LocationProviderClass>(
					this, android.R.layout.simple_spinner_item);

			
			List<Class<?>> classes = null;
			// NoClassDefFoundError from the reflection scan is swallowed, and the base class is
			// still offered on its own.
			try {
				classes = ReflectionService
						.getSubtypeList(MLocationListener.class);
			} catch (final NoClassDefFoundError e) {
				// ignore
			}
			if (classes == null) {
				classes = new ArrayList<Class<?>>();
			}
			
			// The base class always goes first. For example, a scan returning [A, B] becomes
			// [MLocationListener, A, B].
			classes.add(0, MLocationListener.class);
		
			
			for (final Class<?> clazz : classes) {
				final LocationProviderClass lc = new LocationProviderClass();
				lc.clazz = clazz;

				availableLocationProviders.add(lc);
			}
			availableLocationProviders
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLocationProviderSelection
					.setAdapter(availableLocationProviders);
			setSelectedLocationProvider();
			spinnerLocationProviderSelection
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(final AdapterView<?> arg0,
								final View arg1, final int arg2, final long arg3) {
							final LocationProviderClass selectedClass = availableLocationProviders
									.getItem(arg2);
                            // A plain MLocationListener is passed as the default instance to
                            // createInstance.
                            final MLocationListener provider = ReflectionService.createInstance(selectedClass.clazz, new MLocationListener(), MLocationListener.class);

							AppContext.instance().setLocationListener(provider);

							// The stored name comes from the instance actually created, not from
							// the selected entry. If createInstance hands back the default, the
							// base class name is saved.
							final String listenerName = provider.getClass()
									.getName();
							AppContext.instance().getPreferences()
									.setSensorProxyClassName(listenerName);
							AppContext.instance().savePreferences();
						}

						@Override
						public void onNothingSelected(final AdapterView<?> arg0) {
						}
					});
		}
	}

	private void initMapSpinner() {
		final int spinnerMapSelectionID = getResourceProvider().getIdR(
				"spinnerMapSelection");
		spinnerMapSelection = (Spinner) findViewById(spinnerMapSelectionID);
		spinnerMapSelection.setVisibility(View.VISIBLE);
		final Model mapModel = AppContext.instance()
				.getCurrentCustomer().getModel();
		// A missing model gives an empty list, so the spinner shows no maps.
		final List<FenraviaMap> availableMapsList = mapModel != null ? mapModel
				.getMaps() : new ArrayList<FenraviaMap>();
		availableMaps = new MapArrayAdapter(this,
				android.R.layout.simple_spinner_item, availableMapsList);
		availableMaps
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMapSelection.setAdapter(availableMaps);
		setSelectedMap();
		spinnerMapSelection
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						final FenraviaMap selectedMap = availableMaps
								.getItem(position);
						// Sets the current map in AppContext only; no preference is written here.
						AppContext.instance().setCurrentMap(selectedMap);

					}

					@Override
					public void onNothingSelected(final AdapterView<?> arg0) {
					}

				});
	}

	private void setSelectedLanguage() {
		// The current language is read from the path provider. With no language set there, the
		// spinner keeps its default position.
		String selectedLanguage = AppContext.instance().getPathProvider().getLanguage();
		if (selectedLanguage != null) {
			spinnerLanguageSelection.setSelection(aviableLanguages.getPosition(selectedLanguage));
		}
		
	}
	
	private void setSelectedLocationProvider() {
		final Class<?> selectedClass = AppContext.instance()
				.getLocationListener().getClass();
		if (selectedClass != null) {
			// A temporary wrapper is built only for lookup; ArrayAdapter.getPosition finds the
			// matching entry through LocationProviderClass.equals, which compares the wrapped
			// classes.
			final LocationProviderClass lc = new LocationProviderClass();
			lc.clazz = selectedClass;
			spinnerLocationProviderSelection
					.setSelection(availableLocationProviders.getPosition(lc));
		}
	}

	private void setSelectedPanoramaPoint() {
		final AppContext appContext = AppContext.instance();
		// The spinner is shown only when model loading has SUCCEEDED and auto-update is off; in
		// every other case it is set to GONE.
		final boolean failedModelLoading = appContext.getAppState()
				.getModelStatus() != ModelLoader.ModelStatus.SUCCEEDED;
		final boolean autoUpdate = appContext.getPreferences()
				.isAutoUpdatePanorama();
		if (!failedModelLoading && !autoUpdate) {
			spinnerPanoramaSelection.setVisibility(View.VISIBLE);
			// Relies on the customer's model being present whenever the model status is SUCCEEDED.
			// The point is looked up by the panorama name stored in preferences.
			final PanoramaPoint selectedPanoramaPoint = appContext
					.getCurrentCustomer()
					.getModel()
					.getPanoramaPoint(
							appContext.getPreferences().getPanoramaName());

			if (selectedPanoramaPoint != null) {
				// Matching is by name, so if two points share a name the first position with that
				// name is selected.
				spinnerPanoramaSelection.setSelection(aviablePanoramaNames
						.getPosition(selectedPanoramaPoint.getName()));
			}
		} else {
			spinnerPanoramaSelection.setVisibility(View.GONE);
		}
	}

	private void setSelectedMap() {
		final FenraviaMap selectedMap = AppContext.instance().getCurrentMap();
		// Position lookup uses FenraviaMap.equals through ArrayAdapter.getPosition; with no
		// current map, the spinner keeps its default position.
		if (selectedMap != null)
			spinnerMapSelection.setSelection(availableMaps
					.getPosition(selectedMap));
	}

	/**
	 * Optional map debug view toggle, bound to its preference and saved on each click.
	 */
	private void initiateButtonShowMapDebugView() {
		final int toggleButtonShowMapDebugViewID = getResourceProvider()
				.getIdR("toggleButtonShowMapDebugView");
		toggleButtonShowMapDebugView = (ToggleButton) findViewById(toggleButtonShowMapDebugViewID);
		if (toggleButtonShowMapDebugView != null) {
			toggleButtonShowMapDebugView.setChecked(AppContext.instance()
					.getPreferences().isShowMapDebugView());
			toggleButtonShowMapDebugView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							AppContext
									.instance()
									.getPreferences()
									.setShowMapDebugView(
											toggleButtonShowMapDebugView
													.isChecked());
							AppContext.instance().savePreferences();
						}

					});
		}
	}

	/**
	 * Optional toggle that drives both the data API provider's enabled state and the matching
	 * preference. The live provider is taken as the source of the initial checked state.
	 */
	private void initiateButtonUseCustomerDataApi() {
		final int toggleButtonUseCustomerDataApiID = getResourceProvider()
				.getIdR("toggleButtonUseCustomerDataApi");
		toggleButtonUseCustomerDataApi = (ToggleButton) findViewById(toggleButtonUseCustomerDataApiID);
		if (toggleButtonUseCustomerDataApi != null) {
			toggleButtonUseCustomerDataApi.setChecked(AppContext.instance()
					.getDataApiProvider().isEnabled());
			toggleButtonUseCustomerDataApi
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							AppContext ctx = AppContext.instance();
							ctx.getDataApiProvider().setEnabled(
									toggleButtonUseCustomerDataApi.isChecked());
							ctx.getPreferences().setUseCustomerDataApi(
									toggleButtonUseCustomerDataApi.isChecked());
							ctx.savePreferences();

							// Turning the API off sets every way of every map in the current model
							// back to OPEN. Way statuses set earlier then no longer apply while
							// the API is off.
							if (!toggleButtonUseCustomerDataApi.isChecked()) {
								Model model = ctx.getCurrentCustomer()
										.getModel();
								if (model != null) {
									for (FenraviaMap map : model.getMaps()) {
										for (MapWay way : map.getMapWays()) {
											way.setWayStatus(MapWay.MapWayStatus.OPEN);
										}
									}
								}
							}
						}

					});
		}
	}

	/**
	 * Optional height map toggle; the local ID name is reused from another method, but the widget
	 * looked up is "toggleButtonHeightMap".
	 */
	private void initiateButtonUseHeightMap() {
		final int toggleButtonNavigationDebugID = getResourceProvider().getIdR(
				"toggleButtonHeightMap");
		toggleButtonUseHeightMap = (ToggleButton) findViewById(toggleButtonNavigationDebugID);
		if (toggleButtonUseHeightMap != null) {
			final boolean isEnabled = AppContext.instance().getPreferences()
					.useHeightMap();
			toggleButtonUseHeightMap.setChecked(isEnabled);
			toggleButtonUseHeightMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppContext.instance()
								.getPreferences()
								.setUseHeightMap(
										toggleButtonUseHeightMap.isChecked());

					AppContext.instance().savePreferences();
				}
			});
		}
	}
	
	/**
	 * Optional skyline detection toggle, bound to its preference and saved on each click.
	 */
	private void initiateButtonUseSkylineDetection() {
		final int toggleButtonID = getResourceProvider().getIdR(
				"toggleButtonSkylineDetection");
		toggleButtonUseSkylineDetection = (ToggleButton) findViewById(toggleButtonID);
		if (toggleButtonUseSkylineDetection != null) {
			final boolean isEnabled = AppContext.instance().getPreferences()
					.isSkylineDetectionEnabled();
			toggleButtonUseSkylineDetection.setChecked(isEnabled);
			toggleButtonUseSkylineDetection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					AppContext.instance()
								.getPreferences()
								.setSkylineDetectionEnabled(
										toggleButtonUseSkylineDetection.isChecked());

					AppContext.instance().savePreferences();
				}
			});
		}
	}	

	/**
	 * Optional toggle for the navigation speech debug preference, saved on each click.
	 */
	private void initiateButtonDebugNaviagtion() {
		final int toggleButtonNavigationDebugID = getResourceProvider().getIdR(
				"toggleButtonDebugNavigationSpeech");
		toggleButtonDebugNavigationSpeech = (ToggleButton) findViewById(toggleButtonNavigationDebugID);
		if (toggleButtonDebugNavigationSpeech != null) {
			final boolean isEnabled = AppContext.instance().getPreferences()
					.isDebugNavigationSpeechEnabled();
			toggleButtonDebugNavigationSpeech.setChecked(isEnabled);
			toggleButtonDebugNavigationSpeech
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							AppContext
									.instance()
									.getPreferences()
									.setDebugNavigationSpeechEnabled(
											toggleButtonDebugNavigationSpeech
													.isChecked());

							AppContext.instance().savePreferences();
						}

					});
		}
	}	
	
	/**
	 * Optional toggle for the GPS logging preference, saved on each click.
	 */
	private void initiateButtonLogGPS() {
		final int toggleButtonButtonLogGPSID = getResourceProvider().getIdR(
				"toggleButtonLogGPS");
		toggleButtonButtonLogGPS = (ToggleButton) findViewById(toggleButtonButtonLogGPSID);
		if (toggleButtonButtonLogGPS != null) {
			final boolean isEnabled = AppContext.instance().getPreferences()
					.isLogGPS();
			toggleButtonButtonLogGPS.setChecked(isEnabled);
			toggleButtonButtonLogGPS
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							AppContext
									.instance()
									.getPreferences()
									.setLogGPS(
											toggleButtonButtonLogGPS
													.isChecked());

							AppContext.instance().savePreferences();
						}

					});
		}
	}

	/**
	 * Optional toggle for the GPS tracker preference, saved on each click.
	 */
	private void initiateButtonTackGPS() {
		final int toggleButtonID = getResourceProvider().getIdR(
				"toggleButtonTrackGps");
		toggleButtonButtonTrackGPS = (ToggleButton) findViewById(toggleButtonID);
		if (toggleButtonButtonTrackGPS != null) {
			final boolean isEnabled = AppContext.instance().getPreferences()
					.isGpsTrackerEnabled();
			toggleButtonButtonTrackGPS.setChecked(isEnabled);
			toggleButtonButtonTrackGPS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					AppContext
							.instance()
							.getPreferences()
							.setIsGpsTrackerEnabled(
                                    toggleButtonButtonTrackGPS
													.isChecked());

					AppContext.instance().savePreferences();
				}

			});
		}
	}

	/**
	 * Optional toggle for sending GPS tracker data, saved on each click.
	 */
	private void initiateButtonTransmitGPS() {
		final int toggleButtonID = getResourceProvider().getIdR(
				"toggleButtonTransmitGPS");
		toggleButtonButtonTansmitGPS = (ToggleButton) findViewById(toggleButtonID);
		if (toggleButtonButtonTansmitGPS != null) {
			final boolean isEnabled = AppContext.instance().getPreferences()
					.isGpsTrackerTransmissionEnabled();
			toggleButtonButtonTansmitGPS.setChecked(isEnabled);
			toggleButtonButtonTansmitGPS
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							AppContext
									.instance()
									.getPreferences()
									.setIsGpsTrackerTransmissionEnabled(
                                            toggleButtonButtonTansmitGPS
													.isChecked());

							AppContext.instance().savePreferences();
						}

					});
		}
	}

	private void initiateNumberPickerLowAccTimeGPS() {
		final int numberPickerID = getResourceProvider().getIdR(
				"numberPickerLowAccTimeGPS");
		numberPickerLowAccTimeGPS = (NumberPicker) findViewById(numberPickerID);
		// The picker works in seconds (0 to 600) while the preference holds milliseconds.
		numberPickerLowAccTimeGPS.setMinValue(0);
		numberPickerLowAccTimeGPS.setMaxValue(600);
		// The cast binds before the division. For example, a stored 30000 shows as 30.
		numberPickerLowAccTimeGPS.setValue((int) AppContext.instance()
				.getPreferences().getLowAccTimeGPS() / 1000);
		numberPickerLowAccTimeGPS.setWrapSelectorWheel(false);
		if (numberPickerLowAccTimeGPS != null) {
			numberPickerLowAccTimeGPS
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(final NumberPicker picker,
								final int oldVal, final int newVal) {
							// Converts back to milliseconds: picking 45 stores 45000. Only the
							// preference changes; the location listener is updated by the
							// low-accuracy button.
							AppContext.instance().getPreferences()
									.setLowAccTimeGPS(newVal * 1000);

							AppContext.instance().savePreferences();
						}

					});
		}
	}

	private void initiateNumberPickerLowAccDistGPS() {
		final int numberPickerID = getResourceProvider().getIdR(
				"numberPickerLowAccDistGPS");
		numberPickerLowAccDistGPS = (NumberPicker) findViewById(numberPickerID);
		// The distance is shown and stored with no unit conversion, limited to 0 through 100 on
		// the picker.
		numberPickerLowAccDistGPS.setMinValue(0);
		numberPickerLowAccDistGPS.setMaxValue(100);
		numberPickerLowAccDistGPS.setValue((int) AppContext.instance()
				.getPreferences().getLowAccDistanceGPS());
		numberPickerLowAccDistGPS.setWrapSelectorWheel(false);
		if (numberPickerLowAccDistGPS != null) {
			numberPickerLowAccDistGPS
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(final NumberPicker picker,
								final int oldVal, final int newVal) {
							AppContext.instance().getPreferences()
									.setLowAccDistanceGPS(newVal);
							AppContext.instance().savePreferences();
						}
					});
		}
	}

	/**
	 * Pushes the saved low-accuracy time and distance to the current location listener. The
	 * pickers only change preferences, so a new value reaches the listener only when this button
	 * is pressed.
	 */
	private void initiateButtonSetNewLowAccGPS() {
		final int buttonID = getResourceProvider().getIdR(
				"setNewLowAccGPSButton");
		setNewLowAccGPSButton = (Button) findViewById(buttonID);
		setNewLowAccGPSButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final AppContext appContext = AppContext.instance();
				appContext.getLocationListener().changeGPSAccuracy(
						appContext.getPreferences().getLowAccTimeGPS(),
						appContext.getPreferences().getLowAccDistanceGPS());

			}
		});
	}

	private void initiateNumberPickerHighAccTimeGPS() {
		final int numberPickerID = getResourceProvider().getIdR(
				"numberPickerHighAccTimeGPS");
		numberPickerHighAccTimeGPS = (NumberPicker) findViewById(numberPickerID);
		// Same seconds-to-milliseconds scheme as the low-accuracy time: 0 to 600 seconds, stored
		// times 1000.
		numberPickerHighAccTimeGPS.setMinValue(0);
		numberPickerHighAccTimeGPS.setMaxValue(600);
		numberPickerHighAccTimeGPS.setValue((int) AppContext.instance()
				.getPreferences().getHighAccTimeGPS() / 1000);
		numberPickerHighAccTimeGPS.setWrapSelectorWheel(false);
		if (numberPickerHighAccTimeGPS != null) {
			numberPickerHighAccTimeGPS
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(final NumberPicker picker,
								final int oldVal, final int newVal) {
							AppContext.instance().getPreferences()
									.setHighAccTimeGPS(newVal * 1000);
							AppContext.instance().savePreferences();
						}

					});
		}
	}

	private void initiateNumberPickerHighAccDistGPS() {
		final int numberPickerID = getResourceProvider().getIdR(
				"numberPickerHighAccDistGPS");
		numberPickerHighAccDistGPS = (NumberPicker) findViewById(numberPickerID);
		// Distance for the high-accuracy mode, stored as picked without conversion, limited to 0
		// through 100.
		numberPickerHighAccDistGPS.setMinValue(0);
		numberPickerHighAccDistGPS.setMaxValue(100);
		numberPickerHighAccDistGPS.setValue((int) AppContext.instance()
				.getPreferences().getHighAccDistanceGPS());
		numberPickerHighAccDistGPS.setWrapSelectorWheel(false);
		if (numberPickerHighAccDistGPS != null) {
			numberPickerHighAccDistGPS
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(final NumberPicker picker,
								final int oldVal, final int newVal) {
							AppContext.instance().getPreferences()
									.setHighAccDistanceGPS(newVal);
							AppContext.instance().savePreferences();
						}

					});
		}
	}

	/**
	 * Applies the saved high-accuracy time and distance to the current location listener, like the
	 * low-accuracy button.
	 */
	private void initiateButtonSetNewHighAccGPS() {
		final int buttonID = getResourceProvider().getIdR(
				"setNewHighAccGPSButton");
		setNewHighAccGPSButton = (Button) findViewById(buttonID);
		setNewHighAccGPSButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final AppContext appContext = AppContext.instance();
				appContext.getLocationListener().changeGPSAccuracy(
						appContext.getPreferences().getHighAccTimeGPS(),
						appContext.getPreferences().getHighAccDistanceGPS());

			}
		});
	}

	private void initiateNumberPickerSendIntervalGPS() {
		final int numberPickerID = getResourceProvider().getIdR(
				"numberPickerSendIntervalGPS");
		numberPickerSendIntervalGPS = (NumberPicker) findViewById(numberPickerID);
		// In minutes
		numberPickerSendIntervalGPS.setMinValue(1);
		numberPickerSendIntervalGPS.setMaxValue(180);
		// Milliseconds to minutes with integer division. 600000 gives 10, and 90000 truncates to
		// 1, which is also the picker minimum.
		numberPickerSendIntervalGPS
				.setValue(AppContext.instance().getPreferences()
						.getGpsTrackerTransmissionInterval()
						/ 1000 / 60);
		numberPickerSendIntervalGPS.setWrapSelectorWheel(false);
		if (numberPickerSendIntervalGPS != null) {
			numberPickerSendIntervalGPS
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(final NumberPicker picker,
								final int oldVal, final int newVal) {
							// Picking 10 minutes stores 10 * 60 * 1000 = 600000 milliseconds.
							AppContext.instance().getPreferences()
									.setGpsTrackerTransmissionInterval(
											newVal * 60 * 1000);
							AppContext.instance().savePreferences();

						}

					});
		}
	}


	private void initiateButtonPauseNavigationSimulation() {
		final int toggleButtonID = getResourceProvider()
				.getIdR("toggleButtonPauseNavigationSimulation");
		// Kept in a local variable instead of a field; the handler reads the state from the
		// clicked view through the instanceof check.
		final ToggleButton toggleButton = (ToggleButton) findViewById(toggleButtonID);

		if (toggleButton != null) {
			final boolean isEnabled = AppContext.instance().getPreferences()
					.isPauseNavigationTestWhileSpeakingEnabled();
			toggleButton.setChecked(isEnabled);
			toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v instanceof ToggleButton) {
						AppContext
								.instance()
								.getPreferences()
								.setIsPauseNavigationTestWhileSpeakingEnabled(
										((ToggleButton) v).isChecked());

						AppContext.instance().savePreferences();
					}
				}
			});
		}
	}

	/**
	 * Deletes the update check file if it exists.
	 *
	 * @param path Path to the update check file wrapped in pathInfo
	 */
	private void deleteOldUpdateCheckFile(IPathProvider.PathInfo path) {
		// The PathInfo's downloaded-file location is treated as a local filesystem path.
		File file = new File(path.getDownloadedFileUrl());
		if (file.exists()) {
			file.delete();
		}
	}

	// -----------------------------------------------------------
	// | notifications |
	// -----------------------------------------------------------
	@Override
	public void notify(final FenraviaNotification notify) {
		final AppContext appContext = AppContext.instance();

		final AppState appState = appContext.getAppState();

		final FenraviaPreferences preferences = appContext.getPreferences();

		// A point change elsewhere is mirrored only while auto-update is off, because the spinner
		// is hidden otherwise.
		if (notify.getId().equals("currentPanoramaPointChangedEvent")) {
			if (!preferences.isAutoUpdatePanorama()) {
				setSelectedPanoramaPoint();
			}
		} else if (notify.getId().equals("modelStatusChangedEvent")) {
			// A successful model load rebuilds every widget, so the panorama and map spinners pick
			// up the new model's points and maps.
			if (appState.getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED) {
				initiate();
			}
		} else if (notify.getId().equals("downloadStatusChangedEvent")) {
			// Any download status other than SUCCEEDED switches auto-update off in memory.
			// Identity comparison works because the info is compared with an enum constant.
			if (notify.getInfo() != DataDownloader.DownloadStatus.SUCCEEDED) {
				preferences.setAutoUpdatePanorama(false);
			}
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		unregisterNotifications();

		NotificationCenter.defaultCenter().addObserver(
				"modelStatusChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"downloadStatusChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"currentPanoramaPointChangedEvent", this);
	}

	// -----------------------------------------------------------
	// | commands |
	// -----------------------------------------------------------
	
	class OpenTermsAndConditionsFromConfiguration extends AbstractCommand {

		/**
		 * Public instance field returned by getId.
		 */
		public String COMMAND_ID = "kFenraviaOpenTermsAndConditionsFromConfiguration";

		@Override
		public void executeWithArgs(final CommandArgs args) throws Exception {
			// Opening the terms screen is delegated to AppContext; the command reports itself
			// enabled for any arguments.
			AppContext.instance().startTermsAndConditionsActivity();
		}

		@Override
		public String getId() {
			return COMMAND_ID;
		}

		@Override
		public boolean isEnabledWithArgs(final CommandArgs args) {
			return true;
		}

		@Override
		public String getCommandLabelWithArgs(final CommandArgs args) {
			return "Terms and Conditions";
		}

		@Override
		public String getCommandImageNameWithArgs(final CommandArgs args) {
			return "";
		}
	}

	// -----------------------------------------------------------
	// | classes |
	// -----------------------------------------------------------

	private class LocationProviderClass {

        public Class<?> clazz;

		@Override
		public String toString() {
			return clazz.getSimpleName();
		}

		@Override
		public boolean equals(final Object o) {
			if (o instanceof LocationProviderClass) {
				final LocationProviderClass oClass = (LocationProviderClass) o;

				return oClass.clazz.equals(clazz);
			}
			return false;
		}
	}
	
	
	/**
	 * Adapter over the model's maps. Both the closed view and the drop-down rows are relabelled
	 * through setText.
	 */
	private class MapArrayAdapter extends ArrayAdapter<FenraviaMap> {

		
		
		public MapArrayAdapter(final Context context, final int layoutResourceId,
				final List<FenraviaMap> data) {
			super(context, layoutResourceId, data);
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			setText(position, view, parent);
			return view;
		}

		@Override
		public View getDropDownView(final int position, final View convertView,
				final ViewGroup parent) {
			final View dropDownView = super.getDropDownView(position,
					convertView, parent);
			setText(position, dropDownView, parent);
			return dropDownView;
		}

		private void setText(final int position, final View convertView,
				final ViewGroup parent) {
			// Only TextView rows are relabelled; the simple_spinner_item layouts used here produce
			// TextViews.
			if (convertView instanceof TextView) {
				final FenraviaMap map = getItem(position);

				final TextView textView = (TextView) convertView;
				textView.setText(map.getId() + " - " + map.getName());

			}
		}		
	}

	/**
	 * GPS setting widgets, reassigned each time initiate runs; each one is bound to the preference
	 * of the same name.
	 */
	private ToggleButton toggleButtonButtonLogGPS;
	private ToggleButton toggleButtonButtonTrackGPS;
	private ToggleButton toggleButtonButtonTansmitGPS;
	/**
	 * Pickers and apply buttons for the low- and high-accuracy GPS modes and the sending interval;
	 * the buttons read the saved values from preferences, not from these pickers.
	 */
	private NumberPicker numberPickerLowAccTimeGPS;
	private NumberPicker numberPickerLowAccDistGPS;
	private Button setNewLowAccGPSButton;
	private NumberPicker numberPickerHighAccTimeGPS;
	private NumberPicker numberPickerHighAccDistGPS;
	private Button setNewHighAccGPSButton;
	private NumberPicker numberPickerSendIntervalGPS;

}
