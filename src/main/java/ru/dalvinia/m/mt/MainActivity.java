/*
 * Shows the user's position as one marker on a Google map, with mode, speed and archive-size text
 * views and a floating button that opens an options menu. onStart starts and binds a MyService,
 * and onServiceConnected registers the activity through setCallbacks. The activity then takes
 * position, camera and text updates through the ServiceCallbacks methods it implements. onStop
 * clears that registration and unbinds. Map setup also loads the "mtSettings" preferences into the
 * static cMain.mSettings, where key "0" holds the saved traffic-layer flag as a string. The menu's
 * choices set the service mode, toggle traffic, share text, show info dialogs, send mail or go to
 * the home screen.
 */
package ru.dalvinia.m.mt;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.software.shell.fab.ActionButton;

import ru.dalvinia.m.mt.entity.MyService;
import ru.dalvinia.m.mt.entity.ServiceCallbacks;
import ru.dalvinia.m.mt.entity.cMain;
import ru.dalvinia.m.mt.utils.Function;

public class MainActivity extends FragmentActivity implements ServiceCallbacks {
    private GoogleMap mMap; // Might be null if Google Play services APK is not available.
    /**
     * The single position marker: created by the first setUpMap call that brings a new position,
     * then moved and relabelled in place.
     */
    private Marker now;
    private TextView tvMode;
    private TextView tvSpeed;
    private TextView tvSizeArchive;
    /**
     * Last position passed to setUpMap while the map existed, used to skip marker updates when the
     * position has not changed.
     */
    private LatLng lastLatLng;
    /**
     * Set in onServiceConnected from the local binder; it keeps its last value after a disconnect.
     */
    private MyService service;
    /**
     * True only from onServiceConnected until onStop or a disconnect. onStop uses it to clear the
     * callbacks only when a service is connected.
     */
    private boolean bound = false;
    private ActionButton actionButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setUpMapIfNeeded();

        initButtonTrack();
    }
    private void initSprav() {

    }
    /**
     * Looks up the three status text views that the callback methods write to, styles the floating
     * button and routes its clicks to chooseMenu. It runs from onCreate, before onStart binds the
     * service.
     */
    private void initButtonTrack(){
        tvMode = findViewById(R.id.textviewMode);
        tvSpeed = findViewById(R.id.textviewSpeed);
        tvSizeArchive = findViewById(R.id.textviewSizeArchive);



        actionButton = findViewById(R.id.action_button);
        actionButton.setButtonColor(getResources().getColor(R.color.fab_material_blue_500));
        actionButton.setButtonColorPressed(getResources().getColor(R.color.fab_material_blue_900));
        actionButton.setType(ActionButton.Type.DEFAULT);
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseMenu();
                }
            });
        }

    }
    /**
     * Builds an ACTION_SEND with a one-element recipient array, subject and body, and lets the
     * user pick the mail app through a chooser. String.valueOf turns a null argument into the text
     * "null". The second setType replaces the first, so the intent is sent as text/html.
     */
    private void sendEmail(String to, String subject, String message) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { String.valueOf(to) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                String.valueOf(subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(message));
        emailIntent.setType("text/html");

        startActivity(Intent.createChooser(emailIntent, "Отправка письма..."));
    }
    /**
     * Opens the top-level options list with no item preselected (-1). The selected index picks the
     * action: 0 mode sub-dialog, 1 traffic toggle, 2 share, 3 reference dialog, 4 developer mail
     * dialog, 5 home screen.
     */
    private void chooseMenu() {
        new MaterialDialog.Builder(this)
                .title(R.string.option_dialog_title)
                .items(R.array.option_dialog_list)
                .itemsCallbackSingleChoice(
                        -1,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog,
                                                        View view, int which,
                                                        CharSequence text) {
                                // Hides the options list before any follow-up dialog or activity
                                // is opened.
                                dialog.hide();
                                switch (which){

                                    case 0: {

                                        new MaterialDialog.Builder(
                                                view.getContext())
                                                .title(R.string.option_mode_head)
                                                .items(R.array.mode_app_list)
                                                .itemsCallbackSingleChoice(
                                                        -1,
                                                        new MaterialDialog.ListCallbackSingleChoice() {
                                                            @Override
                                                            public boolean onSelection(
                                                                    MaterialDialog dialog,
                                                                    View view,
                                                                    int whichMode,
                                                                    CharSequence text) {
                                                                // The chosen mode index goes straight to
                                                                // service.setOption, so list positions 0 to 3 are
                                                                // the mode codes. Any other index changes nothing.
                                                                switch (whichMode) {

                                                                    case 0: {
                                                                        service.setOption(0);
                                                                        break;
                                                                    }
                                                                    case 1: {
                                                                        service.setOption(1);

                                                                        break;
                                                                    }
                                                                    case 2: {
                                                                        service.setOption(2);

                                                                        break;
                                                                    }
                                                                    case 3: {
                                                                        service.setOption(3);

                                                                        break;
                                                                    }

                                                                }
                                                                return true;
                                                            }
                                                        })
                                                .show();
                                        break;
                                    }
                                    case 1: {
                                         // Flips the traffic layer on the current map only.
                                         // Preference key "0" is read during map setup and is not
                                         // written here.
                                         if(mMap.isTrafficEnabled()){
                                             mMap.setTrafficEnabled(false);
                                        }else{
                                             mMap.setTrafficEnabled(true);
                                         }
                                        break;
                                    }
                                    case 2: {
                                        // Shares the text_tellfriend string as plain text without
                                        // a chooser, so the system resolves the receiving app.
                                        Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                                    getString(R.string.text_tellfriend));
                                            sendIntent.setType("text/plain");
                                            startActivity(sendIntent);



                                        break;
                                    }
                                    case 3: {
                                        // Shows the static reference layout with one button and no
                                        // callback.
                                        new MaterialDialog.Builder(
                                                view.getContext())
                                                .title(R.string.option_sprav_head)
                                                .customView(R.layout.dialog_sprav, true)
                                                .positiveText(R.string.option_sprav_positive)
                                                .show();



                                        break;
                                    }
                                    case 4: {

                                        new MaterialDialog.Builder(
                                                view.getContext())
                                                .title(R.string.option_developer_head)
                                                .customView(R.layout.dialog_developer, true)
                                                .positiveText(R.string.option_developer_positive)
                                                .negativeText(R.string.option_developer_negative)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        // Reads the message typed into the developer
                                                        // dialog's custom view. Concatenating with " "
                                                        // converts the editable text to a String with a
                                                        // leading space.
                                                        EditText editTextMail = (EditText)dialog.findViewById(R.id.editTextMail);
                                                        String mailSource = " " + editTextMail.getText();
                                                        // The recipient is the support_email resource, and
                                                        // the subject line is fixed.
                                                        sendEmail(getString(R.string.support_email),
                                                                "Сообщение из MT", mailSource);
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                    }
                                                })
                                                .show();



                                        break;
                                    }
                                    case 5: {
                                        // Sends the user to the home screen through a new-task
                                        // HOME intent. The activity is not finished, only moved to
                                        // the background.
                                        Intent intent = new Intent(Intent.ACTION_MAIN); intent.addCategory(Intent.CATEGORY_HOME); intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(intent);
                                        break;
                                    }
                                }
                                // Runs after every branch, including indices with no case, and
                                // logs the index and its label.
                                Function.addLog("on Selection " + which + " "
                                        + text);
                                return true;
                            }
                        }).show();
    }

    /**
     * Starting the service before binding keeps it running as a started service after onStop
     * unbinds. The intent names an action, and setPackage limits resolution to this app, which
     * Android requires for service intents that name no class.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Function.addLog("on Start");
        Intent intent = new Intent("ru.dalvinia.m.mt.entity.MyService");
        intent.setPackage(getPackageName());
        startService(intent);
        bindService(intent,serviceConnection, BIND_AUTO_CREATE);
        Function.addLog("on Start END");
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Passing null drops the registration made in onServiceConnected. This is skipped when the
        // connection never arrived or was lost.
        if (bound) {
            service.setCallbacks(null);
            bound = false;
        }
        // onStart always binds, so the binding is released even if it has not connected yet.
        unbindService(serviceConnection);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Retries map setup on every resume, which matters when the map was unavailable in
        // onCreate. Once mMap is set, this call does nothing.
        setUpMapIfNeeded();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                mMap.getUiSettings().setMapToolbarEnabled(true);

            }

            // Loads the preferences into the shared static field each time this block runs, which
            // is only while mMap is still null.
            cMain.mSettings = getSharedPreferences("mtSettings", MODE_PRIVATE);
            // Key "0" stores the traffic flag as a string, and only the value 1 turns the layer
            // on. On the first run the key is missing, so it is written as "0" and the layer stays
            // off. Integer.valueOf throws on a non-numeric stored value.
            if (cMain.mSettings.contains("0")) {
                int trafficSet = Integer.valueOf(cMain.mSettings.getString("0", "0"));
                if(trafficSet == 1 && mMap != null) {
                    mMap.setTrafficEnabled(true);
                }
            } else {
                // Запоминаем данные
                SharedPreferences.Editor editor = cMain.mSettings.edit();
                editor.putString("0", "0");
                editor.apply();
            }

            if(mMap != null){
                // Places the initial marker at (0, 0) with an empty date. setUpMap turns the empty
                // speed into "0", so the snippet reads "0.0, 0.0 [0 км/ч]".
                setUpMap(0, 0,
                        "", "");
            }
        }
    }
    /**
     * Does nothing until the map exists, and lastLatLng is not updated in that case. An empty
     * speed becomes "0", and a null speed is left as is and appears as "null" in the snippet.
     */
    @Override
    public void setUpMap(double latitude, double longitude,
                         String dateCreate, String speed) {
        if(mMap != null) {
            try {
                if (speed != null) {
                    if (speed.equals("")) {
                        speed = "0";
                    }
                }
            } catch (Exception ex) {
                speed = "0";
                Function.addLog("Error speed " + ex.toString());
            }
            LatLng latLng = new LatLng(latitude, longitude);
            // Coordinates are compared exactly, and the marker is touched only when the position
            // changes. For example, calls with (55.75, 37.61) and speed "40", then the same point
            // with "60", leave the snippet showing 40.
            if (lastLatLng == null || (lastLatLng.latitude != latLng.latitude ||
                    lastLatLng.longitude != latLng.longitude)) {

                if (now == null) {
                    Log.i("GOOGLEMAP", "create marker ");
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                            .title("Ваше местоположение " + dateCreate);
                    markerOptions = markerOptions.snippet(latitude + ", " + longitude + " ["
                            + speed
                            + " км/ч]");
                    now = mMap.addMarker(markerOptions);
                    Log.i("GOOGLEMAP", "create marker end");
                } else {
                    Log.i("GOOGLEMAP", "move marker ");
                    now.setPosition(latLng);
                    now.setTitle("Ваше местоположение " + dateCreate);
                    now.setSnippet(latitude + ", " + longitude + " [" + speed
                            + " км/ч]");
                    Log.i("GOOGLEMAP", "move marker end");
                }
            }
            // Recorded whether or not the marker changed, so the next call is compared with this
            // point.
            lastLatLng = latLng;
        }
    }
    /**
     * Zero means the camera has not yet been zoomed. The first setCamera call assigns 14 inside
     * the factory call, and later calls keep the user's current zoom.
     */
    private int Zoom = 0;
    @Override
    public void setCamera(double latitude, double longitude) {
        try {
            if(mMap != null) {
                LatLng latLng = new LatLng(latitude, longitude);
                CameraUpdate cameraUpdate;
                if (Zoom == 0) {
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,
                            Zoom = 14);
                } else {
                    cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                }
                // The camera jumps to the point first, so the animation that follows only changes
                // the zoom on the first call and has nothing to move on later calls. Any exception
                // is logged rather than thrown.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.animateCamera(cameraUpdate);
            }
        } catch (Exception ex) {
            Function.addLog("Error setCamera " + ex.toString());
        }
    }
    @Override
    public void setTextMode(String nameMode) {
        if(tvMode != null) {
            tvMode.setText(nameMode);
        }
    }
    @Override
    public void setTextSizeArchive(String sizeArchive){
        if(tvSizeArchive != null) {
            tvSizeArchive.setText(sizeArchive);
        }
    }
    @Override
    public void setTextSpeed(String sSpeed) {
        try {
            if (tvSpeed != null) {
                if (sSpeed != null) {
                    float fspeed = Float.parseFloat(sSpeed);
                    if (fspeed > 90) {
                        tvSpeed.setTextColor(getResources().getColor(R.color.speed_disallow));
                    } else {
                        tvSpeed.setTextColor(getResources().getColor(R.color.speed_allow));
                    }
                    tvSpeed.setText(sSpeed + " км/ч");
                }
            }
        } catch (Exception ex) {
            Function.addLog("Error Speed " + ex.toString());
        }
    }

    /**
     * Links the activity to the bound service and keeps bound in step with the connection state.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // The cast only succeeds for the in-process binder that MyService returns.
            MyService.LocalBinder binder = (MyService.LocalBinder) serviceBinder;
            service = binder.getService();
            bound = true;
            // After registration, the activity receives updates through its ServiceCallbacks
            // methods until onStop clears it.
            service.setCallbacks(MainActivity.this); // register
            // Shows the service's current mode and speed at once, rather than waiting for a
            // callback. The speed is set without the unit suffix and colour that setTextSpeed
            // adds.
            if(tvMode != null){
                tvMode.setText(service.getMode());
            }
            if(tvSpeed != null){
                tvSpeed.setText(service.getSpeed());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this when the connection is lost, not on unbindService. Clearing bound
            // makes onStop skip setCallbacks but still unbind.
            bound = false;
        }
    };

}
