package com.zenderio.mobile.android.tioclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;

import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.service.RefreshService;
import com.zenderio.mobile.android.tioclient.service.TioSessionService;
import com.zenderio.mobile.android.tioclient.service.TransactionService;
import com.zenderio.mobile.android.tioclient.ui.locations.MappingService;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;

import apiserver.ApiServer;

/**
 * The host's part, for the tests and the start: the replacement server, and the screens and the
 * services that the app starts or binds, moved through their lifecycle as Android moves them.
 */
public final class Host {

    /**
     * One server serves every test in the JVM; it is started on first use. Data added by one test
     * stays for the next.
     */
    private static ApiServer server;
    private static final Map<Class<?>, Service> services = new HashMap<>();
    /** The services started and not stopped, and those started or bound when last looked at. */
    private static final Set<Class<?>> started = new HashSet<>(), inUse = new HashSet<>();
    /** The screens, the front one first, with the request code each was started with. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * These services are created before each launch so that bindService finds their binders. Any
     * other service is created when it is first started.
     */
    private static final Class<?>[] BOUND = { CacheService.class, RefreshService.class,
            TransactionService.class, MappingService.class, TioSessionService.class };

    private Host() {
    }

    /** The running server, started on first use. */
    public static synchronized ApiServer server() throws Exception {
        if (server == null) server = ApiServer.start(ApiServer.PORT);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes the app's bound services answer bindService with their binders. */
    public static void bindServices() {
        // The records are cleared so that services of the previous test are never reused.
        services.clear();
        started.clear();
        inUse.clear();
        for (Class<?> cls : BOUND) create(cls);
    }

    /** A new service of the class, which answers both startService and bindService. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Service create(Class<?> cls) {
        Intent intent = new Intent(app(), cls);
        // create() runs onCreate. The binder is then registered so that bindService for this
        // intent connects to this instance.
        Service service = (Service) Robolectric.buildService((Class) cls, intent).create().get();
        services.put(cls, service);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), cls), service.onBind(intent));
        return service;
    }

    /** Launches the launcher activity from the manifest, as the home screen does. */
    public static Activity launch() throws Exception {
        server();
        // The singletons are dropped before the first screen is built, so the app starts as in a
        // fresh process.
        newProcess();
        bindServices();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        screens.clear();
        requestCodes.clear();
        // setup() takes the screen through create, start and resume, so it is in front and
        // visible.
        screens.push(Robolectric.buildActivity(cls, launch).setup());
        run();
        return screens.peek().get();
    }

    /**
     * Starts the activity that the given one started last, as Android would: the screen left is
     * paused, then stopped, and destroyed if it finished. Runs what follows.
     */
    public static Activity next(Activity from) throws Exception {
        // This also takes the same start from the plain intent queue, so that queue stays in step
        // with the one read next.
        shadowOf(from).getNextStartedActivity();
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> left = screens.peek();
        // This follows Android's order: the old screen pauses, the new one is created and resumed,
        // and then the old one stops.
        if (left != null && left.get() == from) left.pause();
        screens.push(Robolectric.buildActivity(cls, started.intent).setup());
        requestCodes.put(screens.peek().get(), started.requestCode);
        if (left != null && left.get() == from) {
            left.stop();
            if (from.isFinishing()) screens.remove(left.destroy());
        }
        run();
        return screens.peek().get();
    }

    /**
     * The finished screen in front closes as Android closes it: it is paused, the screen under it
     * gets its result and comes to the front, and it is stopped and destroyed; so does each screen
     * that finishes as it comes to the front. Returns the screen left in front.
     */
    public static Activity back(Activity finished) throws Exception {
        if (screens.peek().get() != finished || !finished.isFinishing()) throw new AssertionError(finished + " is not a finished front screen");
        // The bottom screen is never popped, even when it is finishing.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> child = screens.pop();
            Activity done = child.pause().get();
            // restart() runs onRestart and onStart, but not onResume, so the result arrives before
            // resume as on a device.
            ActivityController<? extends Activity> caller = screens.peek().restart();
            // Every screen above the bottom has a code, put here by next or moved by recreate.
            int requestCode = requestCodes.remove(done);
            // A negative code means the screen was not started for a result, so no result is
            // delivered.
            if (requestCode >= 0) {
                shadowOf(caller.get()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            caller.resume();
            child.stop().destroy();
            // Pending work runs after each step, so a screen that finishes while coming to the
            // front is closed in the next round.
            run();
        }
        return screens.peek().get();
    }

    /** A new member with this e-mail and PIN signs in on the sign-in screen; returns the screen that follows. */
    public static Activity signIn(String email, String pin) throws Exception {
        server().addProgramAccount(0, null, 1, email, pin);
        return signInAs(email, pin);
    }

    /**
     * The screen is destroyed and made anew from its saved state, passed through a parcel as after
     * a rotation or in a new process; returns the new one. What was pending is left to the next step.
     */
    public static Activity recreate(Activity screen) throws Exception {
        // The first element is the front screen, because push adds at the front.
        List<ActivityController<? extends Activity>> stack = new ArrayList<>(screens);
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get() != screen) continue;
            ActivityController<? extends Activity> gone = stack.get(i);
            boolean front = i == 0;
            Bundle saved = new Bundle();
            // Only the front screen is resumed. Screens under it are already stopped.
            if (front) gone.pause();
            gone.saveInstanceState(saved);
            if (front) gone.stop();
            gone.destroy();
            // The parcel round trip makes state that cannot be parcelled fail here, as it would on
            // a device.
            Parcel parcel = Parcel.obtain();
            saved.writeToParcel(parcel, 0);
            // The parcel is rewound before it is read back.
            parcel.setDataPosition(0);
            ActivityController<? extends Activity> again = Robolectric.buildActivity(screen.getClass(), screen.getIntent())
                    .setup(parcel.readBundle(screen.getClassLoader()));
            // a screen under another waits stopped, as it was
            if (!front) again.pause().stop();
            stack.set(i, again);
            screens.clear();
            screens.addAll(stack);
            // The request code moves to the new instance, so back() can still deliver its result.
            Integer requestCode = requestCodes.remove(screen);
            if (requestCode != null) requestCodes.put(again.get(), requestCode);
            return again.get();
        }
        throw new AssertionError(screen + " is not on screen");
    }

    /** A member the server already holds signs in on a newly started app; returns the screen that follows. */
    public static Activity signInAs(String email, String pin) throws Exception {
        Activity splash = launch();
        enter(splash, email, pin);
        return next(splash);
    }

    /** Types the identifier and PIN on the sign-in screen, taps Sign in and runs what follows. */
    public static void enter(Activity splash, String identifier, String pin) throws Exception {
        ((EditText) splash.findViewById(R.id.signinUsernameField)).setText(identifier);
        ((EditText) splash.findViewById(R.id.signinPinField)).setText(pin);
        splash.findViewById(R.id.addAccountSigninButton).performClick();
        run();
    }

    /** A new member signs in and opens My bills; with no bills the top providers open by themselves. */
    public static Activity openTopProviders() throws Exception {
        // nanoTime makes the e-mail unique, because the server keeps members across tests. The PIN
        // is four digits, as Patterns.PIN requires.
        Activity dashboard = signIn("top" + System.nanoTime() + "@example.com", "2468");
        // The first next opens My bills. The second opens the top providers, which My bills starts
        // by itself when there are no bills.
        return next(next(click(dashboard, R.id.dashboard_my_bills)));
    }

    /** Types each text into the field with the id before it: id, text, id, text... */
    public static void type(Activity screen, Object... idsAndTexts) {
        // Arguments come in pairs. An odd count ends with an ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Taps the view and runs what follows; returns the screen. */
    public static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        run();
        return screen;
    }

    /** The text of the view with the id inside the parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the row at the position, as a user does, and runs what follows. */
    public static void clickItem(AdapterView<?> list, int position) throws Exception {
        // A fresh row view is built for the click, and the id comes from the adapter, as a real
        // tap would give.
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, list.getItemIdAtPosition(position));
        run();
    }

    /**
     * Each test is a new process to the app: the singletons that an earlier test's application
     * left behind are dropped.
     */
    private static void newProcess() throws Exception {
        // Each named field must exist and be static and not final. Otherwise the lookup or the set
        // throws, and launch fails.
        String[][] fields = {
                { "android.support.v4.content.LocalBroadcastManager", "mInstance" },
                { "com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl", "self" },
                { "com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager", "instance" },
                { "com.zenderio.mobile.android.tioclient.utilities.validation.ValidatorUtility", "instance" },
                { "com.zenderio.mobile.android.tioclient.utilities.ConfigUtilityImpl", "configUtility" },
                { "com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager", "mInstance" },
                { "com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager", "appContext" },
                { "com.zenderio.mobile.android.tioclient.service.TransactionService", "instance" },
                { "com.zenderio.mobile.android.tioclient.ui.splash.SplashActivity", "FlaggedSignIntoAccount" },
                { "com.zenderio.mobile.android.tioclient.ui.bills.FinalizeBill", "account" },
                { "com.zenderio.mobile.android.tioclient.ui.bills.FinalizeBill", "method" },
                { "com.zenderio.mobile.android.tioclient.ui.bills.FinalizeBill", "quote" },
                { "com.zenderio.mobile.android.tioclient.ui.bills.MyBillsTopProvidersActivity", "selectedProduct" } };
        for (String[] field : fields) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs what is waiting on the main looper and every service started meanwhile, until none is left. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void run() throws Exception {
        // After 500 rounds this returns even if services are still being started, so a loop of
        // starts cannot hang the test.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            renewServices();
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent == null) return;
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                // An IntentService handles its intent in one go and is destroyed, as the platform
                // does once its queue is empty.
                Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
            } else {
                // A service not in BOUND is created on its first start and kept for later starts.
                Service service = services.containsKey(cls) ? services.get(cls) : create(cls);
                started.add(cls);
                // The round number serves as the start id.
                service.onStartCommand(intent, 0, i);
            }
        }
    }

    /** A service that the app no longer starts or binds is destroyed; its next start or bind creates it anew. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renewServices() throws Exception {
        for (Intent stopped; (stopped = shadowOf(app()).getNextStoppedService()) != null; ) {
            started.remove(Class.forName(stopped.getComponent().getClassName()));
        }
        // This reads a private Robolectric field to learn which component each live connection is
        // bound to. It depends on that field's name.
        Field field = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForServiceConnection");
        field.setAccessible(true);
        Map<ServiceConnection, Object> bindings = (Map) field.get(
                Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()));
        Set<String> bound = new HashSet<>();
        for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
            Object binding = bindings.get(connection);
            if (binding != null) bound.add(((ComponentName) binding.getClass().getField("componentNameForBindService").get(binding)).getClassName());
        }
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            Service service = services.get(cls);
            // A service that called stopSelf no longer counts as started.
            if (shadowOf(service).isStoppedBySelf()) started.remove(cls);
            if (started.contains(cls) || bound.contains(cls.getName())) {
                inUse.add(cls);
            } else if (inUse.remove(cls)) {
                service.onDestroy();
                create(cls);
            }
        }
    }
}
