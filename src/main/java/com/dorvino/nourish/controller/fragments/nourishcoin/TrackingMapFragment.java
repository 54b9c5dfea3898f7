package com.dorvino.nourish.controller.fragments.nourishcoin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.TrackedPoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Live map page of the step tracking screen: the route of the ongoing activity, drawn from the
 * point lists the tracking service broadcasts, and cleared when the activity is stopped. A tap on
 * the map asks the host to go full screen, and the exit button, shown while full screen, asks it
 * to come back.
 */
public class TrackingMapFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Map zoom when following the last point.
     */
    private static final float FOLLOW_ZOOM = 16f;

    private MapView mMapView;
    private GoogleMap map;
    private ImageView exitFullscreen;
    private MapEventListener listener;
    private boolean fullscreen;
    private BroadcastReceiver updateMapReceiver;

    /**
     * The last route received, drawn again once the map is ready.
     */
    private List<TrackedPoint> trackingPoints;

    /**
     * Told about the map taps that change the full screen mode.
     */
    public interface MapEventListener {
        void onMapClick();

        void onExitFullScreenClick();
    }

    public static TrackingMapFragment newInstance() {
        return new TrackingMapFragment();
    }

    public void setListener(MapEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking_map, container, false);
        mMapView = (MapView) view.findViewById(R.id.map);
        exitFullscreen = (ImageView) view.findViewById(R.id.exit_fullscreen);
        exitFullscreen.setOnClickListener(this);
        exitFullscreen.setVisibility(View.GONE);

        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        updateMapReceiver = new BroadcastReceiver() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.dorvino.nourish.INTENT_UPDATE_MAP".equals(intent.getAction())) {
                    trackingPoints = (List<TrackedPoint>) intent.getSerializableExtra("points_list");
                } else {
                    // The activity was paused or stopped: the route is cleared.
                    trackingPoints = null;
                }
                drawRoute();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorvino.nourish.INTENT_UPDATE_MAP");
        filter.addAction("com.dorvino.nourish.INTENT_RESET_UI");
        // Not exported, so only broadcasts sent from within this app reach this receiver.
        ContextCompat.registerReceiver(getActivity(), updateMapReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true);
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Only the first tap enters full screen; the exit button leaves it.
                if (!fullscreen) {
                    fullscreen = true;
                    exitFullscreen.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onMapClick();
                    }
                }
            }
        });
        // The blue dot of the current location needs a location permission; without one the map
        // still shows the route.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }
        drawRoute();
    }

    /**
     * Draws the last route received: the line, a start marker, and the camera on the last point.
     */
    private void drawRoute() {
        if (map == null || getContext() == null) {
            return;
        }
        map.clear();
        if (trackingPoints == null || trackingPoints.isEmpty()) {
            return;
        }
        PolylineOptions polyOptions = new PolylineOptions()
                .width(getResources().getDimensionPixelSize(R.dimen.map_line_height))
                .color(ContextCompat.getColor(getContext(), R.color.theme_color))
                .geodesic(true);
        for (TrackedPoint point : trackingPoints) {
            polyOptions.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        map.addPolyline(polyOptions);

        TrackedPoint first = trackingPoints.get(0);
        map.addMarker(new MarkerOptions().position(new LatLng(first.getLatitude(), first.getLongitude()))
                .title(getString(R.string.map_start_point))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gps_start_point)));

        TrackedPoint last = trackingPoints.get(trackingPoints.size() - 1);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(last.getLatitude(), last.getLongitude()), FOLLOW_ZOOM));
    }

    @Override
    public void onClick(View v) {
        if (v.equals(exitFullscreen)) {
            fullscreen = false;
            exitFullscreen.setVisibility(View.GONE);
            if (listener != null) {
                listener.onExitFullScreenClick();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(updateMapReceiver);
        mMapView.onDestroy();
        map = null;
        super.onDestroyView();
    }
}
