/*
 * Shows a recorded activity route on an embedded Google map, with numbered distance markers, start
 * and end markers, a plain polyline and a colored tile overlay, and switches between a framed
 * preview and an interactive full-screen view. onCreateView wires the views and starts the
 * asynchronous map load. onMapReady then calls update, which parses the host's semicolon-separated
 * coordinates into positions, draws the markers and line, and computes the overlay values and
 * legend on a background task. focusMapFullscreen and focusMapPreview both frame the camera on
 * positions and do nothing while it is null. The animation callbacks finish the control and legend
 * transitions those methods start.
 */
package com.dorvino.nourish.controller.fragments.nourishcoin;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.interfaces.ActivityCategoryCallback;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.TimeUtil;
import com.dorvino.nourish.utils.nourishcoin.ColoredPolylineTileOverlay;
import com.dorvino.nourish.utils.nourishcoin.TextDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Acts as its own listener for map readiness, button clicks, control animations and camera
 * changes, so the callbacks below tell sources apart by comparing against the fields.
 */
public class ResultMapContainerFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, Animation.AnimationListener, GoogleMap.OnCameraChangeListener {
    /**
     * slideIn and slideOut move the map controls in and out; slideOutGradientBar is reloaded on
     * each hide, so onAnimationEnd can recognise that exact instance.
     */
    private Animation slideOut, slideIn, slideOutGradientBar;
    private GoogleMap map;
    private MapView mMapView;
    private ImageView exitFullscreen, layerSelect, coloredTracks;
    private TextView minValue, maxValue, coloredTrackType;
    private String minValueText, maxValueText, typeValueText;
    private ControlClickListener controlClickListener;
    private LinearLayout mapControls, gradientBar;
    /**
     * Distance markers, added in pairs (circle and number label) so setMarkersVisibility shows or
     * hides both together; the start and end markers are not kept here.
     */
    private ArrayList<Marker> markers;
    /**
     * Current map type, advanced by the layer button; starts at the normal type that onMapReady
     * also sets.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * Parsed route points in recording order; rebuilt on each update and read by both focus
     * methods and the tile overlay.
     */
    private Vector<LatLng> positions;
    private ActivityCategory activityCategory;
    private ColoredPolylineTileOverlay overlay;
    private DecimalFormat formatZeroDigits = new DecimalFormat("0");
    /**
     * Zoom captured by a centered preview fit and reused, minus two, by later preview calls.
     */
    private float zoomLevel = 0f;
    private Spinner spinner;
    /**
     * padding comes from the fragment arguments and shifts the preview center; overlayMaxValue is
     * the top of the value scale handed to the tile overlay.
     */
    private int padding, overlayMaxValue;
    /**
     * Per-point overlay values as strings, filled by the background task.
     */
    private String[] overlayValues;
    /**
     * Mirrors the stored preference and holds one of the COLORED_TRACK_TYPE values, which double
     * as spinner positions.
     */
    int selectedColoredTrack;

    public static final int COLORED_TRACK_TYPE_SPEED = 0;
    public static final int COLORED_TRACK_TYPE_PACE = 1;
    public static final int COLORED_TRACK_TYPE_ELEVATION = 2;

    /**
     * Puts padding in the arguments bundle, which the framework keeps across fragment re-creation.
     */
    public static ResultMapContainerFragment newInstance(int padding) {
        ResultMapContainerFragment fragment = new ResultMapContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("padding", padding);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without arguments, padding stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            padding = bundle.getInt("padding");
        }

        // Created here so that update and setMarkersVisibility never see a null list.
        markers = new ArrayList<>();

        View view = inflater.inflate(R.layout.map_container, container, false);
        mMapView = (MapView) view.findViewById(R.id.map);
        // The host activity must implement ActivityCategoryCallback, or this cast throws. The
        // category supplies coordinates, speeds, timestamps and altitudes as semicolon-separated
        // strings.
        activityCategory = ((ActivityCategoryCallback) getActivity()).getActivityCategory();
        exitFullscreen = (ImageView) view.findViewById(R.id.exit_fullscreen);
        exitFullscreen.setOnClickListener(this);
        layerSelect = (ImageView) view.findViewById(R.id.layer_select);
        layerSelect.setOnClickListener(this);
        mapControls = (LinearLayout) view.findViewById(R.id.controls);
        gradientBar = (LinearLayout) view.findViewById(R.id.gradient_bar);
        minValue = (TextView) view.findViewById(R.id.min_value);
        maxValue = (TextView) view.findViewById(R.id.max_value);
        coloredTrackType = (TextView) view.findViewById(R.id.colored_track_type);
        coloredTracks = (ImageView) view.findViewById(R.id.colored_track);
        coloredTracks.setVisibility(View.GONE);
        coloredTracks.setOnClickListener(this);
        spinner = (Spinner) view.findViewById(R.id.spinner);

        // Each new view resets the colored track to speed and then reads it back, so a type chosen
        // in an earlier view is not kept.
        NourishPreferences.setSelectedColoredTrack(getActivity(), COLORED_TRACK_TYPE_SPEED);
        selectedColoredTrack = NourishPreferences.getSelectedColoredTrack(getActivity());

        // MapView needs the lifecycle forwarded by hand. getMapAsync leads to onMapReady once the
        // map is usable.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        mMapView.onResume();

        // The adapter holds a single speed entry, so position 0 matches COLORED_TRACK_TYPE_SPEED.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{getString(R.string.category_property_speed)});
        spinner.setAdapter(spinnerArrayAdapter);
        // Clearing the listener before setSelection keeps the programmatic selection from reaching
        // onItemSelected.
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(NourishPreferences.getSelectedColoredTrack(getActivity()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only a changed type is stored and redrawn. update(false) rebuilds markers and
                // overlay without adding the one-shot camera listener again.
                if (position != NourishPreferences.getSelectedColoredTrack(getActivity())) {
                    NourishPreferences.setSelectedColoredTrack(getActivity(), position);
                    selectedColoredTrack = NourishPreferences.getSelectedColoredTrack(getActivity());
                    update(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both animations report to this fragment: onAnimationEnd hides the controls after
        // slideOut and shows the markers after slideIn.
        slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.map_controls_slide_in);
        slideIn.setAnimationListener(this);
        slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.map_controls_slide_out);
        slideOut.setAnimationListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null if onCreateView has not run.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Forwarded before the superclass call, the reverse of the order in onResume.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Zoom buttons are turned on here, but update turns them off again after drawing.
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // Without fine or coarse location permission, the method returns before enabling the
        // location layer and before calling update, so no route is drawn in that case.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);

        // true registers the camera change listener that frames the first preview.
        update(true);
    }

    /**
     * Rebuilds everything on the map from activityCategory: it clears the map, parses coordinates,
     * places distance, start and end markers and the polyline, then starts the background
     * computation of the colored overlay. It is called from onMapReady and on spinner changes.
     */
    private void update(boolean addCameraListener) {
        if (map != null) {
            // Clearing removes every marker, line and overlay, including an earlier tile overlay,
            // so each call starts from an empty map.
            map.clear();
            markers.clear();
            positions = new Vector<>();
            // Latitudes and longitudes are parallel lists that share one index.
            String[] arrayLatitudes = activityCategory.getLatitude().split(";"), arrayLongitudes = activityCategory.getLongitude().split(";");

            final boolean isImperialSystem = NourishPreferences.isImperialSystemActivated(getContext().getApplicationContext());

            // Markers are spaced 1609 m (one mile) or 1000 m apart; nextMarkerIndex is the number
            // the next marker will show.
            int distanceMarkerSpace = isImperialSystem ? 1609 : 1000, overallDistance = 0, nextMarkerIndex = 1;
            for (int i = 0; i < arrayLatitudes.length; i++) {
                // Parsing stops at the first null or empty entry, so positions is an unbroken
                // prefix and positions.get(i) is the point at index i.
                if (arrayLatitudes[i] != null && arrayLongitudes[i] != null && !"".equals(arrayLatitudes[i]) && !"".equals(arrayLongitudes[i])) {
                    positions.add(new LatLng(Double.parseDouble(arrayLatitudes[i]), Double.parseDouble(arrayLongitudes[i])));

                    // The last point has no following segment, so the loop ends after adding it.
                    if (i + 1 == arrayLatitudes.length) {
                        break;
                    } else {
                        // Do the markers
                        if (nextMarkerIndex >= 100) {
                            // From marker 100 on, no more markers are placed, but later points
                            // still go into positions.
                            continue;
                        }

                        final double latitude_1 = Double.parseDouble(arrayLatitudes[i]), longitude_1 = Double.parseDouble(arrayLongitudes[i]);
                        final double latitude_2 = Double.parseDouble(arrayLatitudes[i + 1]), longitude_2 = Double.parseDouble(arrayLongitudes[i + 1]);
                        // The running total is truncated to whole metres after each segment.
                        overallDistance = (int) ((float) overallDistance + (float) CalculationUtil.getDistance(latitude_1, longitude_1, latitude_2, longitude_2));
                        // Example with 1000 m spacing: the total jumps from 950 to 2150 m.
                        // passedMarkers is 2, and one marker labelled with the current
                        // nextMarkerIndex 1 goes at point i, the segment's start. nextMarkerIndex
                        // then becomes 3, so no marker numbered 2 is drawn.
                        final int passedMarkers = overallDistance / distanceMarkerSpace;
                        if (passedMarkers >= nextMarkerIndex) {
                            // The number is rendered to a bitmap so it can serve as a marker icon
                            // drawn over the circle.
                            final Bitmap textBitmap = TextDrawable.textDrawableToBitmap(new TextDrawable(getActivity(), String.valueOf(nextMarkerIndex)));

                            // Both markers are centered on the point and start visible only when
                            // the full-screen controls are showing.
                            final Marker kilometerMarker = map.addMarker(new MarkerOptions()
                                    .position(positions.get(i))
                                    .anchor(0.5f, 0.5f)
                                    .visible(mapControls.getVisibility() == View.VISIBLE)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_circle_indicator)));

                            final Marker textMarker = map.addMarker(new MarkerOptions()
                                    .position(positions.get(i))
                                    .anchor(0.5f, 0.5f)
                                    .visible(mapControls.getVisibility() == View.VISIBLE)
                                    .icon(BitmapDescriptorFactory.fromBitmap(textBitmap)));

                            markers.add(kilometerMarker);
                            markers.add(textMarker);

                            nextMarkerIndex = passedMarkers + 1;
                        }
                    }
                } else {
                    break;
                }
            }

            // positions must hold at least one point here, or get(0) throws; start and end markers
            // are not in markers, so they stay visible in the preview.
            map.addMarker(new MarkerOptions().position(positions.get(0))
                    .title(getString(R.string.map_start_point))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gps_start_point)));

            map.addMarker(new MarkerOptions().position(positions.get(positions.size() - 1))
                    .title(getString(R.string.map_end_point))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gps_start_point)));

            // Geodesic segments follow the earth's curvature between points.
            PolylineOptions polyOptions = new PolylineOptions()
                    .width(getResources().getDimensionPixelSize(R.dimen.map_line_height))
                    .color(ContextCompat.getColor(getContext(), R.color.map_line_overlay))
                    .geodesic(true);

            for (int i = 0; i < positions.size(); i++) {
                polyOptions.add(positions.get(i));
            }

            // Unit and label strings are read here on the main thread and captured by the
            // background task.
            final String ELEVATION_UNIT = getString(isImperialSystem ? R.string.unit_feet_short : R.string.unit_meter_short),
                    SPEED_UNIT = getString(isImperialSystem ? R.string.unit_mph_short : R.string.unit_kmh_short),
                    PACE_UNIT = getString(isImperialSystem ? R.string.unit_minutes_per_mile_short : R.string.unit_minutes_per_kilometer_short);
            final String ELEVATION_STRING = getString(R.string.category_property_elevation),
                    SPEED_STRING = getString(R.string.category_property_speed),
                    PACE_STRING = getString(R.string.category_property_pace);

            // The chosen type decides which values color the track and what the legend shows.
            if (selectedColoredTrack != -1) {
                // Darkens the map beneath before the colored tiles arrive.
                setGroundOverlay();
                // doInBackground writes overlayMaxValue, overlayValues and the three legend texts
                // into fields, and onPostExecute reads them back on the main thread.
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        if (selectedColoredTrack == COLORED_TRACK_TYPE_SPEED) {
                            // The scale top is 130 percent of the maximum speed, truncated: a
                            // maximum of 20 gives 26.
                            overlayMaxValue = (int) (activityCategory.getMaxVelocity() * 1.3f);
                            overlayValues = activityCategory.getSpeedValues().split(";");
                            typeValueText = SPEED_STRING;
                            minValueText = "0 " + SPEED_UNIT;
                            // The legend shows the maximum itself, rounded and converted to mph in
                            // imperial mode, not the scaled top.
                            maxValueText = String.valueOf(Math.round(isImperialSystem ? CalculationUtil.convertKmhToMph(activityCategory.getMaxVelocity()) : activityCategory.getMaxVelocity())) + " " + SPEED_UNIT;
                        } else if (selectedColoredTrack == COLORED_TRACK_TYPE_PACE) {
                            // Pace colors the track with the same speed values and scale; only the
                            // legend differs.
                            overlayMaxValue = (int) (activityCategory.getMaxVelocity() * 1.3f);
                            overlayValues = activityCategory.getSpeedValues().split(";");
                            final String[] timestamps = activityCategory.getTimestamps().split(";");
                            final int paceMarkerSpace = isImperialSystem ? 1609 : 1000;
                            float overallDistance = 0.0f;
                            // Timestamps are treated as milliseconds, since elapsed times are
                            // divided by 1000 to get seconds.
                            long lastTimestamp = Long.valueOf(timestamps[0]);
                            int slowestPace = 0, fastestPace = Integer.MAX_VALUE, paceCarry = 0;
                            // Accumulates segment distances until one mile or kilometre is
                            // reached, then derives that unit's pace from the timestamps.
                            for (int i = 0; i < timestamps.length - 1; i++) {
                                overallDistance += (float) CalculationUtil.getDistance(Double.parseDouble(arrayLatitudes[i]), Double.parseDouble(arrayLongitudes[i]),
                                        Double.parseDouble(arrayLatitudes[i + 1]), Double.parseDouble(arrayLongitudes[i + 1]));

                                boolean paceMarkerReached = overallDistance / (float) paceMarkerSpace >= 1;

                                if (paceMarkerReached) {
                                    // Share of the accumulated distance that belongs to the
                                    // completed unit, at most 1.
                                    final float intervalRatio = paceMarkerSpace / overallDistance;

                                    // Uses the previous point's timestamp, with the index clamped
                                    // to 0.
                                    final int lastTimestampIndex = i - 1 > 0 ? i - 1 : 0;
                                    final long currentTimestamp = Long.valueOf(timestamps[lastTimestampIndex]);
                                    final long elapsed = currentTimestamp - lastTimestamp;

                                    // Pace of the completed segment in seconds, including the time carried over from the previous one
                                    int pace = (int) (elapsed * intervalRatio) / 1000 + paceCarry;

                                    // Subtracting the ratio share leaves exactly the excess beyond
                                    // one unit. Example with 1000 m units: 1250 m, 300000 ms
                                    // elapsed and no carry give a ratio of 0.8 and a pace of
                                    // 240000 / 1000 = 240 s. The remaining distance is 250 m and
                                    // paceCarry becomes 0 + 300 - 240 = 60 s, which the next
                                    // unit's pace includes.
                                    overallDistance -= intervalRatio * overallDistance;
                                    paceCarry = paceCarry + (int) elapsed / 1000 - pace;
                                    // A larger pace is slower; a pace of zero is never taken as
                                    // the fastest.
                                    if (pace > slowestPace) {
                                        slowestPace = pace;
                                    }
                                    if (pace < fastestPace && pace > 0) {
                                        fastestPace = pace;
                                    }
                                    lastTimestamp = currentTimestamp;
                                }
                            }

                            // The low end of the legend shows the slowest pace and the high end
                            // the fastest, as minutes and seconds: 240 s becomes formatTime(4, 0).
                            minValueText = TimeUtil.formatTime(slowestPace / 60, slowestPace % 60) + " " + PACE_UNIT;
                            maxValueText = TimeUtil.formatTime(fastestPace / 60, fastestPace % 60) + " " + PACE_UNIT;
                            typeValueText = PACE_STRING;
                        } else if (selectedColoredTrack == COLORED_TRACK_TYPE_ELEVATION) {
                            // Each altitude must parse as an integer, or Integer.valueOf throws.
                            final String[] altitude = activityCategory.getAltitude().split(";");
                            overlayValues = new String[altitude.length];
                            int maxAltitude = Integer.MIN_VALUE, minAltitude = Integer.MAX_VALUE;
                            for (String alt : altitude) {
                                final int current = Integer.valueOf(alt);

                                if (current > maxAltitude) {
                                    maxAltitude = current;
                                }
                                if (current < minAltitude) {
                                    minAltitude = current;
                                }
                            }
                            // Values are shifted so the lowest point is 0: altitudes 120, 150 and
                            // 135 give a scale top of 30 and values 0, 30 and 15.
                            overlayMaxValue = Math.abs(maxAltitude - minAltitude);
                            for (int i = 0; i < overlayValues.length; i++) {
                                overlayValues[i] = String.valueOf(Integer.valueOf(altitude[i]) - minAltitude);
                            }

                            // Labels show the real altitudes, converted to feet in imperial mode
                            // and formatted with no decimals.
                            minValueText = formatZeroDigits.format(isImperialSystem ? (double) CalculationUtil.convertMeterToFeet(minAltitude) : minAltitude) + " " + ELEVATION_UNIT;
                            maxValueText = formatZeroDigits.format(isImperialSystem ? (double) CalculationUtil.convertMeterToFeet(maxAltitude) : maxAltitude) + " " + ELEVATION_UNIT;
                            typeValueText = ELEVATION_STRING;
                        }

                        // The result is unused; onPostExecute reads the fields instead.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Skips drawing if the fragment detached while the task ran.
                        if (getActivity() != null) {
                            minValue.setText(minValueText);
                            maxValue.setText(maxValueText);
                            coloredTrackType.setText(typeValueText);
                            // The overlay colors the route by overlayValues on a 0 to
                            // overlayMaxValue scale; its full-screen flag follows whether the
                            // controls are showing.
                            overlay = new ColoredPolylineTileOverlay(getActivity(), positions, overlayMaxValue, overlayValues);
                            overlay.setIsFullscreen(mapControls.getVisibility() == View.VISIBLE);

                            TileOverlayOptions overlayOptions = new TileOverlayOptions();
                            overlayOptions.fadeIn(true);
                            overlayOptions.tileProvider(overlay);

                            map.addTileOverlay(overlayOptions);
                        }
                    }
                }.execute();
            }


            // The plain polyline is added without waiting for the task, so it shows before the
            // colored tiles fade in.
            map.addPolyline(polyOptions);
            map.getUiSettings().setZoomControlsEnabled(false);

            // Only the first draw registers the camera listener, which removes itself after one
            // call.
            if (addCameraListener) {
                map.setOnCameraChangeListener(this);
            }

            // Shows or hides the legend to match the current control visibility.
            animateGradientBar();
        } else {
            // A null map is handled as a Play services problem, and the library's error dialog
            // appears when the services are unavailable.
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

            if (code != ConnectionResult.SUCCESS) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, getActivity(), 69);
                dialog.show();
            }
        }
    }

    /**
     * Covers the map with the dark image in two ground overlays between latitudes -84.999999 and
     * 84.999999. One spans longitudes 0 to 179.999999 and the other spans -179.999999 to 0.
     */
    private void setGroundOverlay() {
        final BitmapDescriptor image = BitmapDescriptorFactory.fromResource(R.drawable.dark_overlay);
        final LatLngBounds nwBounds = new LatLngBounds(new LatLng(-84.999999, 00), new LatLng(84.999999, 179.999999));
        final LatLngBounds seBounds = new LatLngBounds(new LatLng(-84.999999, -179.999999), new LatLng(84.999999, 00));
        final GroundOverlayOptions nwOverlay = new GroundOverlayOptions().image(image).positionFromBounds(nwBounds);
        final GroundOverlayOptions seOverlay = new GroundOverlayOptions().image(image).positionFromBounds(seBounds);

        map.addGroundOverlay(nwOverlay);
        map.addGroundOverlay(seOverlay);
    }

    /**
     * Switches to the interactive full-screen view: it marks the overlay full-screen, animates the
     * camera to fit every point, enables gestures and slides the controls in. The markers appear
     * when slideIn ends.
     */
    public void focusMapFullscreen() {
        if (positions != null && positions.size() != 0) {
            if (overlay != null) {
                overlay.setIsFullscreen(true);
            }

            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (LatLng point : positions) {
                bounds.include(point);
            }

            LatLngBounds latLngBounds = bounds.build();

            // newLatLngBounds can throw if the padding does not fit the current map size; the
            // failure is reported and the fit is retried with smaller padding.
            try {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getResources().getDimensionPixelSize(R.dimen.padding_map)));
            } catch (Throwable throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getResources().getDimensionPixelSize(R.dimen.padding_map_small)));
            }
            map.getUiSettings().setAllGesturesEnabled(true);
            mapControls.setVisibility(View.VISIBLE);
            mapControls.startAnimation(slideIn);

            animateGradientBar();
        }
    }

    /**
     * With controls hidden or no track type selected, it slides the legend out, and onAnimationEnd
     * then sets it GONE; only the right side is padded. Otherwise it shows the legend and adds
     * bottom padding so the map's own UI sits above it.
     */
    private void animateGradientBar() {
        if (mapControls.getVisibility() == View.GONE || NourishPreferences.getSelectedColoredTrack(getActivity()) < 0) {
            slideOutGradientBar = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_slide_out);
            gradientBar.startAnimation(slideOutGradientBar);
            slideOutGradientBar.setAnimationListener(this);
            map.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.map_controls_result_padding_side), 0);
        } else {
            gradientBar.setVisibility(View.VISIBLE);
            final Animation slideInGradientBar = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.gradient_bar_slide_in);
            gradientBar.startAnimation(slideInGradientBar);
            map.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.map_controls_result_padding_side), getResources().getDimensionPixelSize(R.dimen.map_controls_result_padding));
        }
    }

    /**
     * Frames the route as a compact, non-interactive preview: it fits the bounds, shifts the
     * center down, zooms out two levels and hides controls and markers. useCenteredCoordinates
     * records the fitted zoom for later calls; animateCamera chooses an animated or instant move.
     */
    public void focusMapPreview(boolean useCenteredCoordinates, boolean animateCamera) {
        if (isAdded() && map != null && positions != null) {
            map.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.map_controls_result_padding_side), 0);

            if (overlay != null) {
                overlay.setIsFullscreen(false);
            }

            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (LatLng point : positions) {
                bounds.include(point);
            }

            LatLngBounds latLngBounds = bounds.build();


            // Each failure falls back to a smaller padding, ending with no padding; each caught
            // failure is reported to Crashlytics.
            try {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getResources().getDimensionPixelSize(R.dimen.padding_map)));
            } catch (Throwable throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();

                try {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getResources().getDimensionPixelSize(R.dimen.padding_map_small)));
                } catch (Throwable throwable2) {
                    FirebaseCrashlytics.getInstance().recordException(throwable2);
                    throwable2.printStackTrace();

                    try {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getResources().getDimensionPixelSize(R.dimen.padding_map_very_small)));
                    } catch (Throwable throwable3) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                        FirebaseCrashlytics.getInstance().recordException(throwable3);
                        throwable3.printStackTrace();
                    }
                }
            }

            // The bounds center is converted to screen pixels at the fitted zoom and moved down by
            // map_vertical_padding plus padding. The new camera target lies below the route, so
            // the route appears higher on screen.
            Point point = map.getProjection().toScreenLocation(latLngBounds.getCenter());
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.map_vertical_padding);
            // Both branches add the same two values.
            verticalPadding = useCenteredCoordinates ? (verticalPadding + padding) : (padding + verticalPadding);
            point.set(point.x, point.y + verticalPadding);

            // Other calls keep the last recorded zoom, which is 0 before any centered call.
            if (useCenteredCoordinates) {
                zoomLevel = map.getCameraPosition().zoom;
            }

            // The pixel shift was measured at the fitted zoom. Two levels further out, each pixel
            // covers four times the distance, so a 200 px shift shows as about 50 px.
            if (animateCamera) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getProjection().fromScreenLocation(point), zoomLevel - 2));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getProjection().fromScreenLocation(point), zoomLevel - 2));
            }

            // Gestures are off in the preview. slideOut hides the controls only when it ends,
            // while the markers are hidden at once.
            map.getUiSettings().setAllGesturesEnabled(false);
            mapControls.startAnimation(slideOut);

            setMarkersVisibility(false);
        }
    }

    /**
     * Affects only the distance markers held in markers.
     */
    private void setMarkersVisibility(boolean visible) {
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
    }

    /**
     * Called when an animation has ended.
     *
     * @param animation the animation which has ended
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Animations are matched against the fields by equals; the legend slide-in has no field
        // and needs no end action.
        if (animation.equals(slideOutGradientBar)) {
            gradientBar.setVisibility(View.GONE);
        } else if (animation.equals(slideOut)) {
            mapControls.setVisibility(View.GONE);
        } else if (animation.equals(slideIn)) {
            setMarkersVisibility(true);
        }
    }

    /**
     * Called when an animation is repeated.
     *
     * @param animation the animation which is repeated
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Called when an animation has started.
     *
     * @param animation the animation which has started
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        if (v.equals(exitFullscreen)) {
            if (controlClickListener != null) {
                controlClickListener.onExitFullScreenClicked();
            }
        } else if (v.equals(layerSelect)) {
            // Cycles the map type 2, 3, 1, 2 and so on, starting from the normal type.
            mapType++;

            if (mapType > 3) {
                mapType = 1;
            }

            map.setMapType(mapType);
        } else if (v.equals(coloredTracks)) {
        }
    }

    /**
     * The listener is optional; without one, the exit button does nothing.
     */
    public void setControlClickListener(ControlClickListener controlClickListener) {
        this.controlClickListener = controlClickListener;
    }

    /**
     * Called when the camera on the given map has changed.
     *
     * @param cameraPosition the new camera position
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The first camera change frames the centered preview at once, then unregisters this
        // listener so later camera moves do not trigger it again.
        focusMapPreview(true, false);
        map.setOnCameraChangeListener(null);
    }

    /**
     * Implemented by the owner to leave full-screen mode; set through setControlClickListener.
     */
    interface ControlClickListener {
        void onExitFullScreenClicked();
    }
}
