/*
 * Runs MainActivity under Robolectric against a real MyService instance, checking the map, texts,
 * menu dialogs, started intents and stored settings. setUp creates the service and registers its
 * binder before any activity starts, so the activity's bindService reaches the same object the
 * tests read. GPS fixes are injected through the shadow LocationManager and reach the screen only
 * through the service's listener and callbacks. Most helpers end by idling the main looper,
 * because dialogs and location callbacks are queued there rather than run at once.
 */
package ru.dalvinia.m.mt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.software.shell.fab.ActionButton;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.dalvinia.m.mt.entity.MyService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application application;
    private MyService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // With UTC the date text made from the fixed epoch times below does not depend on the
        // machine's zone, so marker titles compare exactly.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        application = RuntimeEnvironment.getApplication();
        // Android's part: it creates the service and hands its binder to bindService.
        service = Robolectric.setupService(MyService.class);
        // Maps the MyService component to this binder, so a bindService for it connects to the
        // instance created above.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MyService.class), service.onBind(null));
    }

    private void start() {
        // setup drives the activity through create, start and resume; the idle after it runs what
        // those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs everything queued on the main looper; without it, shown dialogs and delivered fixes
        // are not yet visible to assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MaterialDialog latestDialog() {
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(int item) {
        // Clicks the list row at that adapter position in the newest dialog; if that row has not
        // been laid out, the view holder is null and this throws.
        latestDialog().getRecyclerView().findViewHolderForAdapterPosition(item).itemView.performClick();
        idle();
    }

    private void menu(int item) {
        // Item indexes as the tests use them: 0 mode, 1 traffic, 2 tell a friend, 3 help, 4
        // developer mail, 5 exit.
        activity.findViewById(R.id.action_button).performClick();
        pick(item);
    }

    private GoogleMap map() {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private Marker marker() throws Exception {
        // Reads MainActivity's private field now by reflection, so renaming that field fails these
        // tests only at run time.
        Field now = MainActivity.class.getDeclaredField("now");
        now.setAccessible(true);
        return (Marker) now.get(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int speedColor() {
        return ((TextView) activity.findViewById(R.id.textviewSpeed)).getCurrentTextColor();
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    private void fix(double latitude, double longitude, float metersPerSecond, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(metersPerSecond);
        location.setTime(time);
        // Milliseconds times 1000000 gives nanoseconds, so both clocks of the fix carry the same
        // time.
        location.setElapsedRealtimeNanos(time * 1000000);
        // Delivers the fix to listeners registered for GPS; with none registered, as in mode 0,
        // nothing changes.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
    }

    private String[] modes() {
        return activity.getResources().getStringArray(R.array.mode_app_list);
    }

    @Test
    public void startShowsMapTextsAndButton() {
        start();
        assertNotNull(map());
        assertNotNull(activity.findViewById(R.id.textviewMode));
        assertNotNull(activity.findViewById(R.id.textviewSizeArchive));
        ActionButton button = (ActionButton) activity.findViewById(R.id.action_button);
        assertEquals(color(R.color.fab_material_blue_500), button.getButtonColor());
        assertEquals(color(R.color.fab_material_blue_900), button.getButtonColorPressed());
    }

    @Test
    public void trafficSettingIsStoredAndApplied() {
        start();
        SharedPreferences settings = application.getSharedPreferences("mtSettings", Context.MODE_PRIVATE);
        // After a first start the value under key "0" is "0" and traffic is off.
        assertEquals("0", settings.getString("0", null));
        assertFalse(map().isTrafficEnabled());
        // Destroying first lets the next start read the edited value anew.
        controller.pause().stop().destroy();

        // commit writes synchronously, so the value is there when the activity starts again.
        settings.edit().putString("0", "1").commit();
        start();
        assertTrue(map().isTrafficEnabled());
    }

    @Test
    public void serviceIsBoundThenLeftRunning() {
        start();
        // The activity also starts the service by action and package, which with START_STICKY
        // keeps it running after unbinding.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals("ru.dalvinia.m.mt.entity.MyService", started.getAction());
        assertEquals(application.getPackageName(), started.getPackage());
        assertEquals(modes()[2], text(R.id.textviewMode));
        assertEquals("0", text(R.id.textviewSpeed));

        controller.pause().stop();
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
        // After stop the fix still reaches the service (10 m/s gives "36"), but the screen keeps
        // "0".
        fix(55.75, 37.62, 10, 0);
        assertEquals("36", service.getSpeed());
        assertEquals("0", text(R.id.textviewSpeed));
    }

    @Test
    public void positionsReachTheScreen() throws Exception {
        start();
        Marker marker = marker();
        // First fix at 10 m/s: 36 km/h, below the limit, so speed_allow is expected.
        fix(55.75, 37.62, 10, 1785585600000L);
        // The marker object stays the same across fixes; only its fields change.
        assertSame(marker, marker());
        assertEquals("Ваше местоположение 01.08.2026 12:00:00", marker.getTitle());
        assertEquals("55.75, 37.62 [36 км/ч]", marker.getSnippet());
        assertEquals(55.75, map().getCameraPosition().target.latitude, 0);
        assertEquals(14, map().getCameraPosition().zoom, 0);
        assertEquals("36 км/ч", text(R.id.textviewSpeed));
        assertEquals(color(R.color.speed_allow), speedColor());

        // 27.5 m/s * 3.6 = 99 km/h, above 90, so the colour turns to speed_disallow and the
        // archive counts two fixes.
        fix(55.76, 37.63, 27.5f, 1785585660000L);
        assertSame(marker, marker());
        assertEquals(55.76, marker.getPosition().latitude, 0);
        assertEquals("55.76, 37.63 [99 км/ч]", marker.getSnippet());
        assertEquals(37.63, map().getCameraPosition().target.longitude, 0);
        assertEquals(14, map().getCameraPosition().zoom, 0);
        assertEquals("99 км/ч", text(R.id.textviewSpeed));
        assertEquals(color(R.color.speed_disallow), speedColor());
        assertEquals("2", text(R.id.textviewSizeArchive));
    }

    @Test
    public void modeFromMenuReachesService() {
        start();
        menu(0);
        // Mode 0 leaves no GPS listener, so the next fix changes nothing and the speed text stays
        // "0".
        pick(0);
        assertEquals(modes()[0], service.getMode());
        assertEquals(modes()[0], text(R.id.textviewMode));
        fix(55.75, 37.62, 10, 0);
        assertEquals("0", text(R.id.textviewSpeed));

        menu(0);
        // Mode 3 registers again with 1000 ms, so the same fix now reaches the screen.
        pick(3);
        assertEquals(modes()[3], text(R.id.textviewMode));
        fix(55.75, 37.62, 10, 0);
        assertEquals("36 км/ч", text(R.id.textviewSpeed));
    }

    @Test
    public void trafficTogglesFromMenu() {
        start();
        // Each press flips traffic, so two presses return it to off.
        menu(1);
        assertTrue(map().isTrafficEnabled());
        menu(1);
        assertFalse(map().isTrafficEnabled());
    }

    @Test
    public void tellFriendSendsText() {
        start();
        menu(2);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(activity.getString(R.string.text_tellfriend), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpOpensDialog() {
        start();
        menu(3);
        MaterialDialog help = latestDialog();
        assertTrue(help.isShowing());
        assertEquals(activity.getString(R.string.option_sprav_head), help.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.option_sprav_positive),
                help.getActionButton(DialogAction.POSITIVE).getText().toString());
    }

    @Test
    public void developerMailIsSentOnlyFromPositive() {
        start();
        menu(4);
        MaterialDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMail)).setText("Привет");
        // Only the positive button starts a chooser wrapping the mail; the body gets a leading
        // space before the typed text.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {activity.getString(R.string.support_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Сообщение из MT", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(" Привет", mail.getStringExtra(Intent.EXTRA_TEXT));

        menu(4);
        // The negative button closes the dialog without starting anything.
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitOpensHomeScreen() {
        start();
        menu(5);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Exit shows the home screen but leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void speedColourChangesAbove90AndIgnoresText() {
        start();
        // 90 still counts as allowed and 90.5 does not; text that cannot be read as a number also
        // gets speed_disallow but leaves the shown speed unchanged.
        activity.setTextSpeed("90");
        assertEquals(color(R.color.speed_allow), speedColor());
        activity.setTextSpeed("90.5");
        assertEquals(color(R.color.speed_disallow), speedColor());
        activity.setTextSpeed("быстро");
        assertEquals(color(R.color.speed_disallow), speedColor());
        assertEquals("90.5 км/ч", text(R.id.textviewSpeed));
    }

    @Test
    public void sameCoordinatesLeaveMarkerAlone() throws Exception {
        start();
        activity.setUpMap(55.75, 37.62, "01.08.2026 12:00:00", "36");
        // Equal coordinates leave the title and snippet from the first call.
        activity.setUpMap(55.75, 37.62, "01.08.2026 12:01:00", "50");
        assertEquals("Ваше местоположение 01.08.2026 12:00:00", marker().getTitle());
        assertEquals("55.75, 37.62 [36 км/ч]", marker().getSnippet());
    }
}
