package com.zenderio.mobile.android.tioclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.service.RefreshService;
import com.zenderio.mobile.android.tioclient.service.TioSessionService;
import com.zenderio.mobile.android.tioclient.service.TransactionService;
import com.zenderio.mobile.android.tioclient.ui.locations.MappingService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

import apiserver.ApiServer;

/**
 * The host's part, for the tests and the start: the replacement server, and the services that the
 * app starts or binds, run as Android would run them.
 */
public final class Host {

    private static ApiServer server;
    private static final Map<Class<?>, Service> services = new HashMap<>();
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
        services.clear();
        for (Class<?> cls : BOUND) {
            Intent intent = new Intent(app(), cls);
            Service service = (Service) Robolectric.buildService((Class) cls, intent).create().get();
            services.put(cls, service);
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app(), cls), service.onBind(intent));
        }
    }

    /** Launches the launcher activity from the manifest, as the home screen does. */
    public static Activity launch() throws Exception {
        server();
        newProcess();
        bindServices();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        run();
        return activity;
    }

    /** Starts the activity that the given one started last, as Android would, and runs what follows. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        run();
        return activity;
    }

    /** A new member with this e-mail and PIN signs in on the sign-in screen; returns the screen that follows. */
    public static Activity signIn(String email, String pin) throws Exception {
        server().addProgramAccount(0, null, 1, email, pin);
        return signInAs(email, pin);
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

    /**
     * Each test is a new process to the app: the singletons that an earlier test's application
     * left behind are dropped.
     */
    private static void newProcess() throws Exception {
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
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent == null) return;
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
            } else {
                Service service = services.get(cls);
                if (service == null) services.put(cls, service = (Service) Robolectric.buildService((Class) cls, intent).create().get());
                service.onStartCommand(intent, 0, i);
            }
        }
    }
}
