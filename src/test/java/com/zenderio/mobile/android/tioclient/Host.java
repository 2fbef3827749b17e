package com.zenderio.mobile.android.tioclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.service.RefreshService;
import com.zenderio.mobile.android.tioclient.service.TioSessionService;
import com.zenderio.mobile.android.tioclient.service.TransactionService;
import com.zenderio.mobile.android.tioclient.ui.locations.MappingService;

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
        bindServices();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        run();
        return activity;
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
