/*
 * Packs many small deferred jobs into one Runnable. The int taskType, fixed at construction, picks
 * a branch of run(), which casts payload and target to the types that branch expects and then
 * works on them. Most branches hand a value to a callback or listener, or act on measurement
 * components such as consent, triggers, service connections and uploads. Branch 4 performs the
 * whole start-up of a MeasurementHost and begins with a worker-thread check. Branch 18 is a worker
 * loop that reuses this same object and rewrites payload with each next task from a
 * BoundedDispatcher. Callers must pair each taskType with objects of the matching types, because a
 * mismatch fails at the cast with ClassCastException.
 */
package app.tasks;

import authstate.AuthChangeListener;
import authstate.AuthStateCallback;

import authuser.AuthUser;
import authuser.VerificationCallbacks;

import binding.BindingConnection;
import binding.ConnectionTask;

import compat.ReceiverCompat;

import concurrent.FutureUtils;

import connection.ConnectionStatus;

import connectivity.ConnectivityMonitor;

import coroutinecontext.EmptyContext;

import coroutines.DispatchFailure;
import coroutines.Dispatcher;
import coroutines.ExceptionHandlers;
import coroutines.ResumeTarget;
import coroutines.SuspendedTask;

import device.DeviceChecks;
import device.PackageChecks;

import dispatch.BoundedDispatcher;
import dispatch.DispatchSupport;

import firebase.AppException;
import firebase.AppInstance;

import fonts.FontRequestState;

import futures.PendingFuture;

import handlers.AppBroadcastReceiver;
import handlers.TriggerHandler;

import ipc.MessengerProxy;

import jobs.JobServiceHelper;

import listeners.ConnectivityReceiver;
import listeners.FontCallback;
import listeners.NetworkListener;

import loaders.LoadTask;

import measurement.AppIdLoader;
import measurement.AppIdentity;
import measurement.AppInfo;
import measurement.Component;
import measurement.ConsentChecker;
import measurement.ConsentSendTask;
import measurement.ConsentSettings;
import measurement.ConsentStatus;
import measurement.ConsentType;
import measurement.DelayedTask;
import measurement.DeviceComponent;
import measurement.DmaConsent;
import measurement.EventInterceptor;
import measurement.Flags;
import measurement.Frontend;
import measurement.FrontendTask;
import measurement.HealthMonitor;
import measurement.JobCompletionCallback;
import measurement.LogChannel;
import measurement.Logger;
import measurement.LongPreference;
import measurement.MeasurementConfig;
import measurement.MeasurementHost;
import measurement.MeasurementPrefs;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.PropertyRecord;
import measurement.ReferrerRequest;
import measurement.ScheduledComponent;
import measurement.Scheduler;
import measurement.ScreenInfo;
import measurement.ServiceClient;
import measurement.ServiceConnectionHandler;
import measurement.ServiceTask;
import measurement.SessionTracker;
import measurement.StorageComponent;
import measurement.StringPreference;
import measurement.TcfPrefListener;
import measurement.TriggerUri;
import measurement.UploadJobScheduler;
import measurement.UploadService;
import measurement.UploadServiceHolder;

import objects.ToStringSupport;

import requests.StorageRequest;
import requests.UploadRequest;

import startup.StartupParams;

import support.BackgroundLoader;
import support.ValueNode;

import text.StringFormats;

import threads.ThreadUtils;

import tokens.RefreshFailureListener;
import tokens.TokenRefresher;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.WebView;

import com.google.android.gms.common.internal.I_2;
import com.google.android.gms.internal.measurement.zzbq;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.internal.measurement.zzdd;
import com.google.android.gms.internal.measurement.zzin;
import com.google.android.gms.internal.measurement.zzql;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.D_2;
import com.razorpay.J_2;
import com.razorpay.S_2;
import com.razorpay.T_2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable whose work is selected by {@link #taskType}; {@link #payload} and {@link #target}
 * hold the objects the selected task works on.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Set once at construction and never changed; run() and toString() switch on it. Cases 0 to 28
     * have their own branches, and any other value falls to the default branch, which treats
     * payload as a BindingConnection and target as an IBinder.
     */
    public final int taskType;
    /**
     * Not final because branch 18 replaces it with each next task it pulls from the dispatcher.
     * Its runtime type must match what the selected branch casts it to.
     */
    public Object payload;
    /**
     * Second operand, whose type depends on taskType: for example the Typeface for 0, the
     * MeasurementHost for 4 and the BoundedDispatcher for 18.
     */
    public Object target;

    /**
     * Every case ends in return or throw, so no branch falls through to the next. A payload or
     * target of the wrong type fails with ClassCastException at that branch's first cast.
     */
    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                // Delivers a fetched Typeface to the request's callback. A request whose callback
                // is null is dropped without error.
                FontRequestState request = (FontRequestState) this.payload;
                Typeface typeface = (Typeface) this.target;
                FontCallback callback = request.callback;
                if (callback != null) {
                    callback.onFontRetrieved(typeface);
                }
                return;
            }
            case 1: {
                ((ValueConsumer) this.payload).accept(this.target);
                return;
            }
            case 2: {
                // The delayed work must not run on the main thread. When called there, this same
                // runnable is reposted to the component's scheduler and returns, so the body below
                // runs on that second delivery.
                ScheduledComponent component = (ScheduledComponent) this.payload;
                component.ensureActive();
                if (ThreadUtils.isMainThread()) {
                    component.getScheduler().post(this);
                } else {
                    DelayedTask task = (DelayedTask) this.target;
                    // scheduledAt is read and cleared before runNow, so a task whose scheduledAt
                    // is already 0 is not run, and a second delivery of this runnable after the
                    // first finds 0 and does nothing.
                    boolean wasScheduled = task.scheduledAt != 0L;
                    task.scheduledAt = 0L;
                    if (wasScheduled) {
                        task.runNow();
                    }
                }
                return;
            }
            case 3: {
                // Asks the service in payload about the install referrer for the request's
                // package, on the worker thread. A null reply or any exception is only logged.
                ReferrerRequest request = (ReferrerRequest) this.target;
                MeasurementHost host = request.client.host;
                Scheduler scheduler = host.scheduler;
                MeasurementHost.ensureInitialized(scheduler);
                scheduler.checkOnWorkerThread();
                Bundle bundle = new Bundle();
                bundle.putString("package_name", request.packageName);
                zzbq referrerService = (zzbq) this.payload;
                try {
                    if (referrerService.zze(bundle) == null) {
                        Logger logger = host.logger;
                        MeasurementHost.ensureInitialized(logger);
                        logger.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    Logger logger = host.logger;
                    MeasurementHost.ensureInitialized(logger);
                    logger.error.logValue(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }
                MeasurementHost.ensureInitialized(scheduler);
                scheduler.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 4: {
                // Full start-up of the host in target, using the parameters in payload. Each
                // component's initialized flag means a second run for the same host throws "Can't
                // initialize twice" at the first guarded block.
                ConsentStatus uninitialized = ConsentStatus.UNINITIALIZED;
                MeasurementHost host = (MeasurementHost) this.target;
                StartupParams params = (StartupParams) this.payload;
                Scheduler scheduler = host.scheduler;
                Logger logger = host.logger;
                MeasurementPrefs prefs = host.prefs;
                MeasurementUtils utils = host.utils;
                MeasurementHost.ensureInitialized(scheduler);
                scheduler.checkOnWorkerThread();
                MeasurementConfig config = host.config;
                // All four components are constructed and registered, and stored on the host,
                // before any of them is initialized below, so later steps can reach each other
                // through host fields.
                DeviceComponent deviceComponent = new DeviceComponent(host);
                deviceComponent.registerEarlyComponent();
                host.deviceComponent = deviceComponent;
                zzdd initData = params.initData;
                // Without init data the dynamite version is 0. It is passed to AppIdentity
                // together with the version from the parameters, and both are logged during
                // identity initialization.
                long dynamiteVersion = initData == null ? 0L : initData.zza;
                long version = params.version;
                AppIdentity identity = new AppIdentity(host, version, dynamiteVersion);
                identity.registerComponent();
                host.identity = identity;
                StorageComponent storageComponent = new StorageComponent(host);
                storageComponent.registerComponent();
                host.storageComponent = storageComponent;
                ServiceClient serviceClient = new ServiceClient(host);
                serviceClient.registerComponent();
                host.serviceClient = serviceClient;

                // Utilities: random id
                boolean utilsReady = utils.initialized;
                MeasurementHost utilsHost = utils.owner;
                // Each init block below follows the same pattern: throw if already initialized, do
                // the work, add one to the owner's initializedComponents, then set initialized.
                // That counter is compared with componentCount once all blocks are done.
                if (utilsReady) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.checkOnWorkerThread();
                // A zero from SecureRandom is drawn again once. If the second draw is also zero, a
                // warning is logged and that value is stored.
                Random random = new SecureRandom();
                long nextLong = random.nextLong();
                if (nextLong == 0L) {
                    nextLong = random.nextLong();
                    if (nextLong == 0L) {
                        Logger utilsLogger = utils.owner.logger;
                        MeasurementHost.ensureInitialized(utilsLogger);
                        utilsLogger.warning.log("Utils falling back to Random for random id");
                    }
                }
                utils.randomId.set(nextLong);
                utilsHost.initializedComponents.incrementAndGet();
                utils.initialized = true;

                // Preferences and health monitor
                if (prefs.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                // has_been_opened reads false only on the very first open of this preferences
                // file. It is written as true at once, so every later start sees true.
                prefs.preferences = prefs.owner.context
                        .getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
                prefs.hasBeenOpened = prefs.preferences.getBoolean("has_been_opened", false);
                if (!prefs.hasBeenOpened) {
                    SharedPreferences.Editor edit = prefs.preferences.edit();
                    edit.putBoolean("has_been_opened", true);
                    edit.apply();
                }
                // Negative flag values are clamped to 0. The monitor keeps its start, count and
                // value under keys prefixed with health_monitor, and interval holds the clamped
                // value.
                long max = Math.max(0L, Flags.HEALTH_MONITOR_DURATION.get(null));
                HealthMonitor monitor = new HealthMonitor();
                monitor.prefs = prefs;
                I_2.e("health_monitor");
                I_2.c(max > 0L);
                monitor.startKey = "health_monitor:start";
                monitor.countKey = "health_monitor:count";
                monitor.valueKey = "health_monitor:value";
                monitor.interval = max;
                prefs.healthMonitor = monitor;
                prefs.owner.initializedComponents.incrementAndGet();
                prefs.initialized = true;

                // App identity
                AppIdentity appIdentity = host.identity;
                if (appIdentity.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                MeasurementHost identityHost = appIdentity.owner;
                Logger identityLogger = identityHost.logger;
                MeasurementHost.ensureInitialized(identityLogger);
                identityLogger.verbose.logValues("sdkVersion bundled with app, dynamiteVersion",
                        appIdentity.bundledSdkVersion, appIdentity.dynamiteVersion);
                Context context = identityHost.context;
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                // These defaults stand when PackageManager is null or a lookup fails: installer
                // "unknown", version name and app name "Unknown", and versionCode
                // Integer.MIN_VALUE.
                String installerPackageName = "unknown";
                String versionName = "Unknown";
                String appName = "Unknown";
                int versionCode = Integer.MIN_VALUE;
                if (packageManager != null) {
                    try {
                        installerPackageName = packageManager.getInstallerPackageName(packageName);
                    } catch (IllegalArgumentException e) {
                        MeasurementHost.ensureInitialized(identityLogger);
                        identityLogger.error.logValue(Logger.formatAppId(packageName), "Error retrieving app installer package name. appId");
                    }
                    // A null installer becomes manual_install, and the store package named here
                    // becomes an empty string. Any other installer name is kept exactly as
                    // returned.
                    if (installerPackageName == null) {
                        installerPackageName = "manual_install";
                    } else if ("com.android.vending".equals(installerPackageName)) {
                        installerPackageName = "";
                    }
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                        if (packageInfo != null) {
                            CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                            // An empty label keeps appName as Unknown. versionName and versionCode
                            // are copied straight from PackageInfo, even when the label was empty.
                            if (!TextUtils.isEmpty(applicationLabel)) {
                                appName = applicationLabel.toString();
                            }
                            versionName = packageInfo.versionName;
                            versionCode = packageInfo.versionCode;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        MeasurementHost.ensureInitialized(identityLogger);
                        identityLogger.error.logValues("Error retrieving package info. appId, appName", Logger.formatAppId(packageName), appName);
                    }
                } else {
                    MeasurementHost.ensureInitialized(identityLogger);
                    identityLogger.error.logValue(Logger.formatAppId(packageName), "PackageManager is null, app identity information might be inaccurate. appId");
                }
                appIdentity.packageName = packageName;
                appIdentity.installerPackage = installerPackageName;
                appIdentity.versionName = versionName;
                appIdentity.versionCode = versionCode;
                appIdentity.appName = appName;
                appIdentity.installTimestamp = 0L;
                // Only state 0 means collection is enabled. The values 1, 3, 4, 6, 7 and 8 each
                // log their own reason. Any other value, for example 2 or 5, reaches the innermost
                // branch and logs both a disabled message and an invalid-state error.
                int state = identityHost.getState();
                if (state != 0) {
                    if (state != 1) {
                        if (state != 3) {
                            if (state != 4) {
                                if (state != 6) {
                                    if (state != 7) {
                                        if (state != 8) {
                                            MeasurementHost.ensureInitialized(identityLogger);
                                            identityLogger.info.log("App measurement disabled");
                                            MeasurementHost.ensureInitialized(identityLogger);
                                            identityLogger.internalError.log("Invalid scion state in identity");
                                        } else {
                                            MeasurementHost.ensureInitialized(identityLogger);
                                            identityLogger.info.log("App measurement disabled due to denied storage consent");
                                        }
                                    } else {
                                        MeasurementHost.ensureInitialized(identityLogger);
                                        identityLogger.info.log("App measurement disabled via the global data collection setting");
                                    }
                                } else {
                                    MeasurementHost.ensureInitialized(identityLogger);
                                    identityLogger.notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                                }
                            } else {
                                MeasurementHost.ensureInitialized(identityLogger);
                                identityLogger.info.log("App measurement disabled via the manifest");
                            }
                        } else {
                            MeasurementHost.ensureInitialized(identityLogger);
                            identityLogger.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                        }
                    } else {
                        MeasurementHost.ensureInitialized(identityLogger);
                        identityLogger.info.log("App measurement deactivated via the manifest");
                    }
                } else {
                    MeasurementHost.ensureInitialized(identityLogger);
                    identityLogger.verbose.log("App measurement collection enabled");
                }
                // The id is reset to empty first, so a load that throws leaves an empty id rather
                // than a stale one. An empty or null result is also stored as empty.
                appIdentity.googleAppId = "";
                try {
                    String googleAppId = AppIdLoader.load(context, identityHost.appIdOverride);
                    appIdentity.googleAppId = !TextUtils.isEmpty(googleAppId) ? googleAppId : "";
                    if (state == 0) {
                        MeasurementHost.ensureInitialized(identityLogger);
                        identityLogger.verbose.logValues("App measurement enabled for app package, google app id", appIdentity.packageName, appIdentity.googleAppId);
                    }
                } catch (IllegalStateException e) {
                    MeasurementHost.ensureInitialized(identityLogger);
                    identityLogger.error.logValues("Fetching Google App Id failed with exception. appId", Logger.formatAppId(packageName), e);
                }
                // safelistedEvents stays null unless a non-empty list is loaded and every name in
                // it passes isValidName.
                List list = null;
                appIdentity.safelistedEvents = null;
                MeasurementConfig identityConfig = identityHost.config;
                MeasurementHost configHost = identityConfig.owner;
                I_2.e("analytics.safelisted_events");
                BaseBundle metadata = identityConfig.getMetadata();
                Integer resourceId;
                // The string-array resource id comes from this metadata key. Missing metadata logs
                // an error; a missing key yields no list without any log.
                if (metadata == null) {
                    Logger configLogger = configHost.logger;
                    MeasurementHost.ensureInitialized(configLogger);
                    configLogger.error.log("Failed to load metadata: Metadata bundle is null");
                    resourceId = null;
                } else if (metadata.containsKey("analytics.safelisted_events")) {
                    resourceId = metadata.getInt("analytics.safelisted_events");
                } else {
                    resourceId = null;
                }
                if (resourceId != null) {
                    try {
                        String[] stringArray = configHost.context.getResources().getStringArray(resourceId);
                        if (stringArray != null) {
                            list = Arrays.asList(stringArray);
                        }
                    } catch (Resources.NotFoundException e) {
                        Logger configLogger = configHost.logger;
                        MeasurementHost.ensureInitialized(configLogger);
                        configLogger.error.logValue(e, "Failed to load string array from metadata: resource not found");
                    }
                }
                if (list != null) {
                    if (list.isEmpty()) {
                        MeasurementHost.ensureInitialized(identityLogger);
                        identityLogger.notice.log("Safelisted event list is empty. Ignoring");
                    } else {
                        // A single invalid name drops the whole list. For names a, b, c where b
                        // fails, the loop stops at b and safelistedEvents stays null.
                        boolean allValid = true;
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            String eventName = (String) iterator.next();
                            MeasurementUtils identityUtils = identityHost.utils;
                            MeasurementHost.ensureCreated(identityUtils);
                            if (!identityUtils.isValidName("safelisted event", eventName)) {
                                allValid = false;
                                break;
                            }
                        }
                        if (allValid) {
                            appIdentity.safelistedEvents = list;
                        }
                    }
                }
                // deviceFlag is 1 only when a PackageManager exists and DeviceChecks reports true;
                // in every other case it is 0.
                if (packageManager != null) {
                    appIdentity.deviceFlag = DeviceChecks.isSpecialDevice(context) ? 1 : 0;
                } else {
                    appIdentity.deviceFlag = 0;
                }
                appIdentity.owner.initializedComponents.incrementAndGet();
                appIdentity.initialized = true;

                // Upload job scheduler
                UploadJobScheduler uploadScheduler = new UploadJobScheduler(host);
                uploadScheduler.registerComponent();
                host.uploadScheduler = uploadScheduler;
                if (uploadScheduler.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                uploadScheduler.jobScheduler = (JobScheduler) uploadScheduler.owner.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                uploadScheduler.owner.initializedComponents.incrementAndGet();
                uploadScheduler.initialized = true;

                MeasurementHost.ensureInitialized(logger);
                LogChannel debug = logger.debug;
                LogChannel info = logger.info;
                LogChannel verbose = logger.verbose;
                LogChannel error = logger.error;
                // The log lines that follow are informational. isDebugPackage decides whether to
                // say how to turn faster debug logging off or how to turn it on for this package.
                config.checkVersion();
                info.logValue(MeasurementConfig.SDK_VERSION, "App measurement initialized, version");
                MeasurementHost.ensureInitialized(logger);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String appPackage = identity.getAppPackage();
                if (utils.isDebugPackage(appPackage, config.debugApp)) {
                    MeasurementHost.ensureInitialized(logger);
                    info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                } else {
                    MeasurementHost.ensureInitialized(logger);
                    info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                            .concat(String.valueOf(appPackage)));
                }
                MeasurementHost.ensureInitialized(logger);
                debug.log("Debug-level message logging enabled");
                // Each init block above adds one to initializedComponents. A mismatch with
                // componentCount is only logged, and ready is set to true anyway.
                int componentCount = host.componentCount;
                AtomicInteger initializedComponents = host.initializedComponents;
                if (componentCount != initializedComponents.get()) {
                    MeasurementHost.ensureInitialized(logger);
                    error.logValues("Not all components initialized", host.componentCount, initializedComponents.get());
                }
                host.ready = true;

                // Trigger and upload receivers
                zzdd startupData = params.initData;
                long firstOpenTime = host.firstOpenTime;
                ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
                Frontend frontend = host.frontend;
                Scheduler hostScheduler = host.scheduler;
                MeasurementHost.ensureInitialized(hostScheduler);
                hostScheduler.checkOnWorkerThread();
                MeasurementHost.ensureAvailable(host.uploadScheduler);
                // The app receiver is needed when the upload scheduler reports
                // CLIENT_UPLOAD_ELIGIBLE, or when the trigger-URI flag is on and getTriggerMode
                // returns 1. An upload is scheduled only in the first case.
                zzin uploadState = host.uploadScheduler.getUploadState();
                zzin eligibleState = zzin.CLIENT_UPLOAD_ELIGIBLE;
                zzql.zza();
                boolean triggersEnabled = config.isEnabled(null, Flags.TRIGGER_URIS);
                boolean uploadEligible = uploadState == eligibleState;
                boolean registerReceiver = uploadEligible;
                if (triggersEnabled) {
                    utils.checkOnWorkerThread();
                    if (utils.getTriggerMode() == 1L) {
                        registerReceiver = true;
                    }
                }
                if (registerReceiver) {
                    utils.checkOnWorkerThread();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    intentFilter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                    AppBroadcastReceiver receiver = new AppBroadcastReceiver(utilsHost);
                    // Registered as exported so that the two actions in the filter can be
                    // delivered from outside the app's own process.
                    ReceiverCompat.registerReceiver(utilsHost.context, receiver, intentFilter, Context.RECEIVER_EXPORTED);
                    Logger receiverLogger = utilsHost.logger;
                    MeasurementHost.ensureInitialized(receiverLogger);
                    receiverLogger.debug.log("Registered app receiver");
                    if (uploadEligible) {
                        MeasurementHost.ensureAvailable(host.uploadScheduler);
                        host.uploadScheduler.scheduleUpload(Flags.UPLOAD_DELAY.get(null));
                    }
                }

                // Consent defaults
                StringPreference instanceIdPref = prefs.instanceIdPref;
                ConsentSettings storedConsent = prefs.getConsent();
                int storedSource = storedConsent.source;
                // Manifest defaults are used when either storage default is set and
                // ConsentSettings.canOverride allows source -10 over the stored consent_source,
                // which reads as 100 when absent. For example, with no stored source and the ad
                // storage default set, consent is built from the manifest at source -10.
                ConsentStatus adStorageDefault = config.readConsentDefault("google_analytics_default_allow_ad_storage", false);
                ConsentStatus analyticsStorageDefault = config.readConsentDefault("google_analytics_default_allow_analytics_storage", false);
                ConsentSettings consent;
                if ((adStorageDefault != uninitialized || analyticsStorageDefault != uninitialized)
                        && ConsentSettings.canOverride(-10, prefs.getPrefs().getInt("consent_source", 100))) {
                    EnumMap enumMap = new EnumMap<>(ConsentType.class);
                    enumMap.put(ConsentType.AD_STORAGE, adStorageDefault);
                    enumMap.put(analyticsStorage, analyticsStorageDefault);
                    consent = new ConsentSettings(enumMap, -10);
                } else if (!TextUtils.isEmpty(host.getIdentity().getGoogleAppId())) {
                    // With no manifest defaults but a non-empty Google app id, stored consent from
                    // source 0, 10, 30 or 40 is replaced by a default -10 setting passed with
                    // false. consent stays null in this case, so the stored value is the one
                    // applied below.
                    if (storedSource == 0 || storedSource == 30 || storedSource == 10 || storedSource == 40) {
                        MeasurementHost.ensureRegistered(frontend);
                        ConsentSettings defaultConsent = new ConsentSettings(-10);
                        frontend.setConsent(defaultConsent, false);
                    }
                    consent = null;
                } else {
                    consent = null;
                }
                // Only manifest-derived consent is passed to setConsent with true. Otherwise the
                // consent read from preferences is what applyConsent receives.
                if (consent != null) {
                    MeasurementHost.ensureRegistered(frontend);
                    frontend.setConsent(consent, true);
                } else {
                    consent = storedConsent;
                }
                MeasurementHost.ensureRegistered(frontend);
                MeasurementHost frontendHost = frontend.owner;
                frontend.applyConsent(consent);
                prefs.checkOnWorkerThread();
                // The stored DMA source decides whether manifest defaults or startup data may
                // overwrite the DMA consent.
                int dmaSource = DmaConsent.parse(prefs.getPrefs().getString("dma_consent_settings", null)).source;
                // The ad personalization default is only logged here. The ad user data default
                // below is the value that can be written into DMA consent.
                ConsentStatus adPersonalization = config.readConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
                if (adPersonalization != uninitialized) {
                    MeasurementHost.ensureInitialized(logger);
                    verbose.logValue(adPersonalization, "Default ad personalization consent from Manifest");
                }
                ConsentStatus adUserData = config.readConsentDefault("google_analytics_default_allow_ad_user_data", true);
                // Three exclusive routes: a manifest ad_user_data default that -10 may override;
                // else, with an app id and stored source 0 or 30, an all-null DMA consent at -10;
                // else, with no app id, values from the startup bundle at source 30, applied only
                // if at least one is not UNINITIALIZED.
                if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                    MeasurementHost.ensureRegistered(frontend);
                    EnumMap enumMap = new EnumMap<>(ConsentType.class);
                    enumMap.put(ConsentType.AD_USER_DATA, adUserData);
                    frontend.setDmaConsent(new DmaConsent(enumMap, -10, null, null), true);
                } else if (!TextUtils.isEmpty(host.getIdentity().getGoogleAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    MeasurementHost.ensureRegistered(frontend);
                    frontend.setDmaConsent(new DmaConsent((Boolean) null, -10, (Boolean) null, (String) null), true);
                } else if (TextUtils.isEmpty(host.getIdentity().getGoogleAppId()) && startupData != null) {
                    Bundle bundle = startupData.zzd;
                    if (bundle != null && ConsentSettings.canOverride(30, dmaSource)) {
                        DmaConsent dmaConsent = DmaConsent.fromBundle(30, bundle);
                        Iterator it = dmaConsent.values.values().iterator();
                        while (it.hasNext()) {
                            if ((ConsentStatus) it.next() != uninitialized) {
                                MeasurementHost.ensureRegistered(frontend);
                                frontend.setDmaConsent(dmaConsent, true);
                                break;
                            }
                        }
                    }
                }
                Boolean tcfEnabled = config.readBoolean("google_analytics_tcf_data_enabled");
                // TCF handling is on unless the manifest explicitly sets the flag to false; a
                // missing flag counts as enabled.
                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementHost.ensureInitialized(logger);
                    debug.log("TCF client enabled.");
                    MeasurementHost.ensureRegistered(frontend);
                    frontend.checkOnWorkerThread();
                    Logger frontendLogger = frontendHost.logger;
                    MeasurementHost.ensureInitialized(frontendLogger);
                    frontendLogger.debug.log("Register tcfPrefChangeListener.");
                    // The listener and its task (kind 2) are created only once and then reused, so
                    // later registrations pass the same listener object.
                    if (frontend.tcfListener == null) {
                        frontend.tcfTask = new FrontendTask(frontend, frontendHost, 2);
                        frontend.tcfListener = new TcfPrefListener(frontend);
                    }
                    MeasurementPrefs frontendPrefs = frontendHost.prefs;
                    MeasurementHost.ensureCreated(frontendPrefs);
                    frontendPrefs.getListenerPrefs().registerOnSharedPreferenceChangeListener(frontend.tcfListener);
                    MeasurementHost.ensureRegistered(frontend);
                    frontend.refreshTcfData();
                }
                LongPreference firstOpenPref = prefs.firstOpenPref;
                // First open time is persisted only when none is stored yet (value 0), so later
                // starts keep the original time.
                if (firstOpenPref.get() == 0L) {
                    MeasurementHost.ensureInitialized(logger);
                    verbose.logValue(firstOpenTime, "Persisting first open");
                    firstOpenPref.set(firstOpenTime);
                }
                MeasurementHost.ensureRegistered(frontend);
                ConsentChecker consentChecker = frontend.consentChecker;
                // Stored TCF data is cleared only when the consent checker is both pending and
                // ready.
                if (consentChecker.isPending() && consentChecker.isReady()) {
                    MeasurementPrefs checkerPrefs = consentChecker.host.prefs;
                    MeasurementHost.ensureCreated(checkerPrefs);
                    checkerPrefs.tcfPref.set(null);
                }

                // Upload readiness
                if (!host.canUpload()) {
                    if (host.isEnabled()) {
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            MeasurementHost.ensureInitialized(logger);
                            error.log("App is missing INTERNET permission");
                        }
                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            MeasurementHost.ensureInitialized(logger);
                            error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context appContext = host.context;
                        if (!PackageChecks.of(appContext).isInstantApp() && !config.isServiceSide()) {
                            if (!MeasurementUtils.isReceiverEnabled(appContext)) {
                                MeasurementHost.ensureInitialized(logger);
                                error.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!MeasurementUtils.isServiceEnabled(appContext)) {
                                MeasurementHost.ensureInitialized(logger);
                                error.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        MeasurementHost.ensureInitialized(logger);
                        error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    if (!TextUtils.isEmpty(host.getIdentity().getGoogleAppId())) {
                        String googleAppId = host.getIdentity().getGoogleAppId();
                        prefs.checkOnWorkerThread();
                        String storedAppId = prefs.getPrefs().getString("gmp_app_id", null);
                        boolean appIdEmpty = TextUtils.isEmpty(googleAppId);
                        boolean storedEmpty = TextUtils.isEmpty(storedAppId);
                        // A Google app id that differs from a stored non-empty gmp_app_id wipes
                        // these preferences, keeping only measurement_enabled if it was present,
                        // and resets the data store and service client. The clear also removed
                        // first open time and instance id, so first open is rewritten with this
                        // start's time and the instance id is cleared.
                        if (!appIdEmpty && !storedEmpty) {
                            I_2.h(googleAppId);
                            if (!googleAppId.equals(storedAppId)) {
                                MeasurementHost.ensureInitialized(logger);
                                info.log("Rechecking which service to use due to a GMP App Id change");
                                prefs.checkOnWorkerThread();
                                prefs.checkOnWorkerThread();
                                Boolean measurementEnabled;
                                if (prefs.getPrefs().contains("measurement_enabled")) {
                                    measurementEnabled = prefs.getPrefs().getBoolean("measurement_enabled", true);
                                } else {
                                    measurementEnabled = null;
                                }
                                SharedPreferences.Editor edit = prefs.getPrefs().edit();
                                edit.clear();
                                edit.apply();
                                if (measurementEnabled != null) {
                                    prefs.checkOnWorkerThread();
                                    SharedPreferences.Editor restoreEdit = prefs.getPrefs().edit();
                                    restoreEdit.putBoolean("measurement_enabled", measurementEnabled);
                                    restoreEdit.apply();
                                }
                                host.getDataStore().reset();
                                host.serviceClient.disconnect();
                                host.serviceClient.reset();
                                firstOpenPref.set(firstOpenTime);
                                instanceIdPref.set(null);
                            }
                        }
                        // The current id is stored whether or not it changed, so the next start
                        // compares against this value.
                        String currentAppId = host.getIdentity().getGoogleAppId();
                        prefs.checkOnWorkerThread();
                        SharedPreferences.Editor edit = prefs.getPrefs().edit();
                        edit.putString("gmp_app_id", currentAppId);
                        edit.apply();
                    }
                    // Without analytics storage consent, the stored instance id is cleared before
                    // it is copied into the frontend's cache.
                    if (!prefs.getConsent().isGranted(analyticsStorage)) {
                        instanceIdPref.set(null);
                    }
                    MeasurementHost.ensureRegistered(frontend);
                    String instanceId = instanceIdPref.get();
                    frontend.cachedInstanceId.set(instanceId);
                    try {
                        // If the remote-config class cannot be loaded, stored rollout data is
                        // dropped with a warning. When the class loads, nothing else happens.
                        utilsHost.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        StringPreference rolloutsPref = prefs.rolloutsPref;
                        if (!TextUtils.isEmpty(rolloutsPref.get())) {
                            MeasurementHost.ensureInitialized(logger);
                            logger.warning.log("Remote config removed with active feature rollouts");
                            rolloutsPref.set(null);
                        }
                    }
                    if (!TextUtils.isEmpty(host.getIdentity().getGoogleAppId())) {
                        boolean enabled = host.isEnabled();
                        SharedPreferences storedPrefs = prefs.preferences;
                        // Deferred collection is stored as the opposite of isEnabled only when
                        // neither the preferences nor the config already define it.
                        if ((storedPrefs == null ? true : !storedPrefs.contains("deferred_analytics_collection")) && !config.hasDeferredCollection()) {
                            prefs.setDeferredCollection(!enabled);
                        }
                        if (enabled) {
                            MeasurementHost.ensureRegistered(frontend);
                            frontend.startCollection();
                        }
                        SessionTracker sessionTracker = host.sessionTracker;
                        MeasurementHost.ensureRegistered(sessionTracker);
                        sessionTracker.timer.start();
                        host.getServiceClient().requestInstanceId(new AtomicReference<>());
                        host.getServiceClient().sendSettings(prefs.storedSettings.read());
                    }
                }

                // Delayed trigger URI fetch
                zzql.zza();
                if (config.isEnabled(null, Flags.TRIGGER_URIS)) {
                    utils.checkOnWorkerThread();
                    if (utils.getTriggerMode() == 1L) {
                        // Delay in ms = max(500, BOOT_WAIT_SECONDS*1000 + a random 0..4999 - time
                        // since boot). With a wait of 90 s, a draw of 2000 and 60000 ms since
                        // boot, that is 90000 + 2000 - 60000 = 32000. Once uptime passes the wait
                        // plus the draw, the floor of 500 applies.
                        long bootWait = Flags.BOOT_WAIT_SECONDS.get(null);
                        int nextInt = new Random().nextInt(5000);
                        long delay = Math.max(500L, bootWait * 1000L + nextInt - SystemClock.elapsedRealtime());
                        if (delay > 500L) {
                            MeasurementHost.ensureInitialized(logger);
                            verbose.logValue(delay, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                        }
                        MeasurementHost.ensureRegistered(frontend);
                        frontend.checkOnWorkerThread();
                        // The fetch task (kind 0) is created on first use and then rescheduled
                        // with the new delay on each start.
                        if (frontend.triggerFetchTask == null) {
                            frontend.triggerFetchTask = new FrontendTask(frontend, frontendHost, 0);
                        }
                        frontend.triggerFetchTask.schedule(delay);
                    }
                }
                // Set last, only after every step above has completed without throwing.
                prefs.launchFlag.set(true);
                return;
            }
            case 5: {
                // Applies a user property on the upload service. A record whose property value is
                // null clears that property, and any other value applies it. Records for an app
                // that findApp cannot find are ignored.
                UploadService service = ((UploadServiceHolder) this.target).service;
                service.ensureStarted();
                PropertyRecord record = (PropertyRecord) this.payload;
                if (record.property.getValue() == null) {
                    String appId = record.appId;
                    I_2.h(appId);
                    AppInfo appInfo = service.findApp(appId);
                    if (appInfo != null) {
                        service.clearProperty(record, appInfo);
                    }
                } else {
                    String appId = record.appId;
                    I_2.h(appId);
                    AppInfo appInfo = service.findApp(appId);
                    if (appInfo != null) {
                        service.applyProperty(record, appInfo);
                    }
                }
                return;
            }
            case 6: {
                // Answers a session-id request. The stored id is sent only with analytics storage
                // consent, an unexpired session and a non-zero stored id; otherwise the receiver
                // is called with null, and a RemoteException from that call is logged.
                zzcu receiver = (zzcu) this.payload;
                Component component = (Frontend) this.target;
                MeasurementHost host = component.owner;
                SessionTracker sessionTracker = host.sessionTracker;
                MeasurementHost.ensureRegistered(sessionTracker);
                MeasurementHost sessionHost = sessionTracker.owner;
                MeasurementPrefs prefs = sessionHost.prefs;
                MeasurementHost.ensureCreated(prefs);
                Long sessionId;
                if (!prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    Logger logger = sessionHost.logger;
                    MeasurementHost.ensureInitialized(logger);
                    logger.notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    MeasurementHost.ensureCreated(prefs);
                    LongPreference sessionIdPref = prefs.sessionIdPref;
                    if (!prefs.isSessionExpired(System.currentTimeMillis()) && sessionIdPref.get() != 0L) {
                        sessionId = sessionIdPref.get();
                    } else {
                        sessionId = null;
                    }
                }
                if (sessionId != null) {
                    MeasurementUtils utils = host.utils;
                    MeasurementHost.ensureCreated(utils);
                    utils.sendLong(receiver, sessionId);
                } else {
                    try {
                        receiver.zzb(null);
                    } catch (RemoteException e) {
                        Logger logger = host.logger;
                        MeasurementHost.ensureInitialized(logger);
                        logger.error.logValue(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            case 7: {
                ((Frontend) this.target).setMeasurementEnabled((Boolean) this.payload, true);
                return;
            }
            case 8: {
                Component component = (Frontend) this.target;
                MeasurementHost host = component.owner;
                MeasurementPrefs prefs = host.prefs;
                Logger logger = host.logger;
                MeasurementHost.ensureCreated(prefs);
                prefs.checkOnWorkerThread();
                prefs.checkOnWorkerThread();
                // The proposed DMA consent is stored only when ConsentSettings.canOverride allows
                // its source over the stored one; otherwise it is logged and dropped. After
                // storing, the client runs ServiceTask kind 1 if it supports DMA, or else sends
                // consent with locally built app info when canSendLocally allows.
                DmaConsent stored = DmaConsent.parse(prefs.getPrefs().getString("dma_consent_settings", null));
                DmaConsent proposed = (DmaConsent) this.payload;
                int source = proposed.source;
                if (ConsentSettings.canOverride(source, stored.source)) {
                    SharedPreferences.Editor edit = prefs.getPrefs().edit();
                    edit.putString("dma_consent_settings", proposed.serialized);
                    edit.apply();
                    MeasurementHost.ensureInitialized(logger);
                    logger.verbose.logValue(proposed, "Setting DMA consent(FE)");
                    MeasurementHost owner = component.owner;
                    if (owner.getServiceClient().supportsDma()) {
                        ServiceClient client = owner.getServiceClient();
                        client.checkOnWorkerThread();
                        client.checkRegistered();
                        client.runWithService(new ServiceTask(client, 1));
                    } else {
                        ServiceClient client = owner.getServiceClient();
                        client.checkOnWorkerThread();
                        client.checkRegistered();
                        if (client.canSendLocally()) {
                            AppInfo appInfo = client.buildAppInfo(false);
                            client.runWithService(new ConsentSendTask(client, appInfo));
                        }
                    }
                } else {
                    MeasurementHost.ensureInitialized(logger);
                    logger.info.logValue(source, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            case 9: {
                // Installs the handler in payload as the frontend's event interceptor, after the
                // worker-thread and registration checks.
                Frontend frontend = ((AppMeasurementDynamiteService) this.target).a.frontend;
                MeasurementHost.ensureRegistered(frontend);
                TriggerHandler handler = (TriggerHandler) this.payload;
                frontend.checkOnWorkerThread();
                frontend.checkRegistered();
                EventInterceptor current = frontend.interceptor;
                if (handler != current) {
                    I_2.j("EventInterceptor already set.", current == null);
                }
                frontend.interceptor = handler;
                return;
            }
            case 10: {
                Frontend frontend = (Frontend) this.payload;
                frontend.checkOnWorkerThread();
                // Trigger URIs are handled only on API level 30 (R) and up; on older devices this
                // branch does nothing. A trigger is queued only if its source has no stored
                // timestamp or an older one: a stored 1000 skips a trigger at 1000 but queues one
                // at 1001.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    List triggers = (List) this.target;
                    MeasurementPrefs prefs = frontend.owner.prefs;
                    MeasurementHost.ensureCreated(prefs);
                    SparseArray timestamps = prefs.getTriggerTimestamps();
                    for (TriggerUri trigger : (List<TriggerUri>) triggers) {
                        int source = trigger.source;
                        if (timestamps.contains(source) && (Long) timestamps.get(source) >= trigger.timestamp) {
                            continue;
                        }
                        frontend.getPendingTriggers().add(trigger);
                    }
                    // Processing runs even when every trigger was filtered out.
                    frontend.processTriggers();
                }
                return;
            }
            case 11: {
                MeasurementHost host = ((Frontend) this.payload).owner;
                AppIdentity identity = host.getIdentity();
                String value = (String) this.target;
                // A refresh happens when a non-null previous id is replaced by a different value,
                // including null. Setting the id from null, or to the same value, only stores it.
                String previous = identity.trackedId;
                boolean changed = previous != null && !previous.equals(value);
                identity.trackedId = value;
                if (changed) {
                    host.getIdentity().refresh();
                }
                return;
            }
            case 12: {
                ServiceClient client = (ServiceClient) this.target;
                MeasurementService service = client.service;
                MeasurementHost host = client.owner;
                // Without a bound service the screen is not sent and only an error is logged. A
                // null ScreenInfo is sent as id 0 with null name and class.
                if (service == null) {
                    Logger logger = host.logger;
                    MeasurementHost.ensureInitialized(logger);
                    logger.error.log("Failed to send current screen to service");
                    return;
                }
                try {
                    ScreenInfo screen = (ScreenInfo) this.payload;
                    if (screen == null) {
                        service.sendScreen(0L, null, null, host.context.getPackageName());
                    } else {
                        service.sendScreen(screen.screenId, screen.screenName, screen.screenClass, host.context.getPackageName());
                    }
                    // Reached only after sendScreen returns normally; a RemoteException skips it
                    // and is logged.
                    client.afterScreenSent();
                } catch (RemoteException e) {
                    Logger logger = client.owner.logger;
                    MeasurementHost.ensureInitialized(logger);
                    logger.error.logValue(e, "Failed to send current screen to the service");
                }
                return;
            }
            case 13: {
                ((ServiceConnectionHandler) this.target).client.handleDisconnected((ComponentName) this.payload);
                return;
            }
            case 14: {
                ServiceClient client = ((ServiceConnectionHandler) this.target).client;
                client.service = null;
                // Connection failure: the cached service is dropped first. Error code 7777
                // schedules a retry (IndexedTask kind 5) after RECONNECT_DELAY ms on a one-thread
                // executor created on first use. Every other code reconnects at once.
                if (((ConnectionStatus) this.payload).errorCode == 7777) {
                    if (client.reconnectExecutor == null) {
                        client.reconnectExecutor = Executors.newScheduledThreadPool(1);
                    }
                    client.reconnectExecutor.schedule(new IndexedTask(this, 5), Flags.RECONNECT_DELAY.get(null), TimeUnit.MILLISECONDS);
                } else {
                    client.reconnect();
                }
                return;
            }
            case 15: {
                UploadService service = (UploadService) this.payload;
                service.ensureStarted();
                Runnable runnable = (Runnable) this.target;
                service.getScheduler().checkOnWorkerThread();
                // The pending list is created on first use. Each runnable is appended in arrival
                // order before processPendingTasks runs.
                if (service.pendingTasks == null) {
                    service.pendingTasks = new ArrayList<>();
                }
                service.pendingTasks.add(runnable);
                service.processPendingTasks();
                return;
            }
            case 16: {
                JobServiceHelper helper = (JobServiceHelper) this.payload;
                JobParameters jobParameters = (JobParameters) this.target;
                // Logs on the FA tag, then reports the job parameters to the helper's service as
                // completed.
                Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
                ((JobCompletionCallback) helper.service).onJobComplete(jobParameters);
                return;
            }
            case 17: {
                ((SuspendedTask) this.target).resumeIn((ResumeTarget) this.payload);
                return;
            }
            case 18: {
                // Runs queued tasks; after 16 in a row it hands the worker back to the dispatcher if needed.
                int fairnessCounter = 0;
                try {
                    while (true) {
                        // A task that throws is reported to the exception handlers with an empty
                        // context, and the loop goes on, so one failure does not stop the worker.
                        try {
                            ((Runnable) this.payload).run();
                        } catch (Throwable th) {
                            ExceptionHandlers.handleException(th, EmptyContext.INSTANCE);
                        }
                        // When the queue is empty the worker returns without being dispatched
                        // again.
                        Runnable next = ((BoundedDispatcher) this.target).nextTask();
                        if (next == null) {
                            return;
                        }
                        this.payload = next;
                        // After 16 tasks in a row, and for every task after that because the
                        // counter is never reset, the dispatcher is asked whether to yield. If it
                        // says no, the loop keeps going on this thread.
                        if (++fairnessCounter < 16) {
                            continue;
                        }
                        BoundedDispatcher limited = (BoundedDispatcher) this.target;
                        Dispatcher dispatcher = limited.dispatcher;
                        boolean dispatchNeeded;
                        try {
                            dispatchNeeded = dispatcher.isDispatchNeeded(limited);
                        } catch (Throwable th) {
                            // A failure inside isDispatchNeeded is wrapped with both dispatchers
                            // and thrown, which sends it to the outer catch.
                            throw new DispatchFailure(th, dispatcher, limited);
                        }
                        if (!dispatchNeeded) {
                            continue;
                        }
                        BoundedDispatcher current = (BoundedDispatcher) this.target;
                        // This same runnable, with payload already set to the next task, is handed
                        // back to the dispatcher, and the current thread leaves the loop.
                        DispatchSupport.safeDispatch(current.dispatcher, current, this);
                        return;
                    }
                } catch (Throwable th) {
                    // Any throwable that escapes releases this worker's slot in RUNNING_WORKERS,
                    // under the dispatcher's lock, and is then rethrown unchanged.
                    BoundedDispatcher limited = (BoundedDispatcher) this.target;
                    synchronized (limited.lock) {
                        BoundedDispatcher.RUNNING_WORKERS.decrementAndGet(limited);
                    }
                    throw sneakyThrow(th);
                }
            }
            // Runs once the future is done. An ExecutionException passes its cause to onFailure,
            // while RuntimeException and Error are passed as they are. On success,
            // fetchingTriggers is cleared, triggerAttempts is reset to 1, the URI is logged and
            // the next trigger is processed.
            case 19: {
                TriggerHandler handler = (TriggerHandler) this.target;
                PendingFuture future = (PendingFuture) this.payload;
                try {
                    FutureUtils.getDone(future);
                } catch (ExecutionException e) {
                    handler.onFailure(e.getCause());
                    return;
                } catch (RuntimeException e) {
                    handler.onFailure(e);
                    return;
                } catch (Error e) {
                    handler.onFailure(e);
                    return;
                }
                Frontend frontend = (Frontend) handler.second;
                frontend.checkOnWorkerThread();
                handler.onSucceeded();
                frontend.fetchingTriggers = false;
                frontend.triggerAttempts = 1;
                Logger logger = frontend.owner.logger;
                MeasurementHost.ensureInitialized(logger);
                logger.debug.logValue(((TriggerUri) handler.first).uri, "Successfully registered trigger URI");
                frontend.processTriggers();
                return;
            }
            case 20: {
                LoadTask task = (LoadTask) this.target;
                Object result = this.payload;
                // A finished background load. A cancelled task, or one that is no longer current,
                // matters only if it is the cancelling task: that slot is cleared and the pending
                // task is started. The current task delivers its result unless the loader is
                // abandoned, calling j on the main looper and h on any other thread.
                if (task.cancelled.get()) {
                    BackgroundLoader loader = task.loader;
                    if (loader.cancellingTask == task) {
                        loader.cancellingTask = null;
                        loader.executePendingTask();
                    }
                } else {
                    BackgroundLoader loader = task.loader;
                    if (loader.currentTask != task) {
                        if (loader.cancellingTask == task) {
                            loader.cancellingTask = null;
                            loader.executePendingTask();
                        }
                    } else if (!loader.abandoned) {
                        loader.currentTask = null;
                        androidx.lifecycle.A_2 listener = loader.listener;
                        if (listener != null) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                listener.j(result);
                            } else {
                                listener.h(result);
                            }
                        }
                    }
                }
                // state becomes 3 on every path, including abandoned and stale tasks.
                task.state = 3;
                return;
            }
            case 21: {
                // Formats two values from the storage task and passes them with the application
                // context to prepare. ensureAlive runs before the context is read.
                StorageRequest request = (UploadRequest) this.payload;
                D_2 storageTask = (D_2) this.target;
                String first = StringFormats.formatFirst(storageTask.q);
                String second = StringFormats.formatSecond(storageTask.r);
                AppInstance app = storageTask.l.b.a;
                app.ensureAlive();
                request.prepare(app.applicationContext, first, second);
                return;
            }
            case 22: {
                WebView webView = (WebView) this.payload;
                Context context = (Context) this.target;
                // Runs two WebGL queries in the WebView, for the unmasked renderer string and then
                // the vendor string, each returning 'unknown' if the query fails; results go to
                // S_2 and T_2. Nothing runs when webView is null or J_2.s is true, and an
                // exception from either call goes to J_2.E.
                if (!J_2.s && webView != null) {
                    try {
                        webView.evaluateJavascript("(function() {   try {     var canvas = document.createElement('canvas');     var gl = canvas.getContext('webgl') || canvas.getContext('experimental-webgl');     if (gl) {       var debugInfo = gl.getExtension('WEBGL_debug_renderer_info');       if (debugInfo) {         return gl.getParameter(debugInfo.UNMASKED_RENDERER_WEBGL);       }     }   } catch(e) { }   return 'unknown'; })()",
                                new S_2());
                        webView.evaluateJavascript("(function() {   try {     var canvas = document.createElement('canvas');     var gl = canvas.getContext('webgl') || canvas.getContext('experimental-webgl');     if (gl) {       var debugInfo = gl.getExtension('WEBGL_debug_renderer_info');       if (debugInfo) {         return gl.getParameter(debugInfo.UNMASKED_VENDOR_WEBGL);       }     }   } catch(e) { }   return 'unknown'; })()",
                                new T_2(context));
                        return;
                    } catch (Exception e) {
                        J_2.E(e.getMessage(), "error:exception", "Error extracting GPU info");
                        return;
                    }
                }
                return;
            }
            case 23: {
                ((VerificationCallbacks) this.payload).onVerificationFailed((AppException) this.target);
                return;
            }
            case 24: {
                ((AuthChangeListener) this.payload).onAuthChanged((FirebaseAuth) this.target);
                return;
            }
            case 25: {
                ((AuthStateCallback) this.payload).onStateChanged((FirebaseAuth) this.target);
                return;
            }
            case 26: {
                // Looks up FirebaseAuth for the app named in payload. With no user in its f field
                // nothing happens; otherwise the task from i(user, true) gets a
                // RefreshFailureListener built with this runnable and kind 0.
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(AppInstance.byName((String) this.payload));
                AuthUser user = firebaseAuth.f;
                if (user != null) {
                    Task task = firebaseAuth.i(user, true);
                    TokenRefresher.LOG.e("Token refreshing started");
                    task.addOnFailureListener(new RefreshFailureListener(this, 0));
                }
                return;
            }
            case 27: {
                ((ConnectivityMonitor) this.target).connectivityManager.unregisterNetworkCallback((NetworkListener) this.payload);
                return;
            }
            case 28: {
                ((ConnectivityMonitor) this.target).context.unregisterReceiver((ConnectivityReceiver) this.payload);
                return;
            }
            default: {
                // Handles a binding result under the connection's monitor, so state and messenger
                // change together. A null binder or a RemoteException fails the connection. On
                // success, state becomes 2 and ConnectionTask kind 0 is queued on the owner's
                // executor.
                BindingConnection connection = (BindingConnection) this.payload;
                IBinder binder = (IBinder) this.target;
                synchronized (connection) {
                    if (binder == null) {
                        connection.fail("Null service connection");
                    } else {
                        try {
                            connection.messenger = new MessengerProxy(binder);
                        } catch (RemoteException e) {
                            connection.fail(e.getMessage());
                            return;
                        }
                        connection.state = 2;
                        connection.owner.executor.execute(new ConnectionTask(connection, 0));
                    }
                }
                return;
            }
        }
    }

    /**
     * Only branch 19 builds a custom string: one value node holding the TriggerHandler is linked
     * after the helper's tail before rendering. Every other type uses Object.toString.
     */
    @Override
    public String toString() {
        switch (taskType) {
            case 19: {
                StringPreference helper = ToStringSupport.helperFor(this);
                TriggerHandler handler = (TriggerHandler) this.target;
                ValueNode node = new ValueNode(22, false);
                ((ValueNode) helper.tail).next = node;
                helper.tail = node;
                node.value = handler;
                return helper.toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * Fixes the type to 23 and leaves payload and target null, so both must be assigned before
     * run().
     */
    public TaskRunnable() {
        this.taskType = 23;
    }

    /**
     * General form; the caller must choose payload and target types that match the branch for
     * taskType.
     */
    public TaskRunnable(int taskType, Object payload, Object target) {
        this.taskType = taskType;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Same as the general form but takes target before payload; the boolean is not stored.
     */
    public TaskRunnable(Object target, Object payload, int taskType, boolean unused) {
        this.taskType = taskType;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Builds the queue-a-task job (branch 15); helper is not stored.
     */
    public TaskRunnable(JobServiceHelper helper, UploadService service, Runnable runnable) {
        this.taskType = 15;
        this.payload = service;
        this.target = runnable;
    }

    /**
     * Builds the install-referrer job (branch 3); the third argument is not stored.
     */
    public TaskRunnable(ReferrerRequest request, zzbq referrerService, ReferrerRequest unused) {
        this.taskType = 3;
        this.payload = referrerService;
        this.target = request;
    }

    /**
     * Builds the session-id job (branch 6) and rejects a null frontend here rather than at run
     * time.
     */
    public TaskRunnable(Frontend frontend, zzcu receiver) {
        this.taskType = 6;
        this.payload = receiver;
        Objects.requireNonNull(frontend);
        this.target = frontend;
    }

    /**
     * Builds the screen job (branch 12); a null client is rejected here, while a null screen is
     * allowed and handled in run().
     */
    public TaskRunnable(ServiceClient client, ScreenInfo screen) {
        this.taskType = 12;
        this.payload = screen;
        Objects.requireNonNull(client);
        this.target = client;
    }

    /**
     * Builds the token-refresh job (branch 26). The refresher is kept as target, but run() reads
     * only the app name.
     */
    public TaskRunnable(TokenRefresher refresher, String appName) {
        this.taskType = 26;
        this.target = refresher;
        I_2.e(appName);
        this.payload = appName;
    }

    // Rethrows any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable, checked or not, leaves unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(th) so that the
        // branch is treated as ending.
        throw (T) thrown;
    }
}
