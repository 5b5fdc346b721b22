/*
 * Robolectric tests that drive the frame-based glue code by calling apply with SparseArray frames
 * and checking the objects or callbacks that come out. frame() builds each frame with the call's
 * code under SIGN. The static received list records every frame a RecordingAdapter sees and is
 * cleared before each test. The tests cover adapter loading and the registry, event and stats
 * dispatch, callback bridging, bridge parameter wrapping, sign-in options and the binder wrapper.
 */
package app;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import ads.adapter.registry.AdapterLoader;
import ads.adapter.registry.AdapterRegistry;
import ads.bridge.callback.SdkCallbackBridge;
import ads.bridge.event.AdEventHandler;
import app.ad.info.AdEventListener;
import app.ad.info.AdInfo2;
import app.ad.info.AdInfoImpl;
import app.ad.info.AdMetaData;
import app.ad.info.AdRequestMarker;
import app.ad.info.AdStats;
import app.ad.info.bridge.RemoteCallBridge;
import app.ad.info.functions.AdEventFunction;
import app.ad.info.functions.AdInfoFunction;
import app.ad.info.functions.AdMetaFunction;
import app.ad.info.functions.AdStatsFunction;
import app.ad.info.functions.ViewFactoryFunction;
import app.ad.video.LegacyCallback;
import app.ad.video.MediationManager;
import app.ad.video.VideoListener;
import app.ad.video.params.AbstractParamFunction;
import app.ad.video.params.BridgeParamFunction;
import app.bridge.Bridge;
import app.bridge.ValueBundle;
import app.signin.SignInApi;
import app.signin.SignInOptions;
import app.wrapper.ObjectWrapper;

import b.e.a.a.k0;

import com.support.function.FunctionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class BridgeGlueTest {
    /**
     * These tests use reserved frame keys as follows: SIGN holds the code, STYPE holds the class a
     * result should have, and a frame whose code is ALL asks the callee for its whole value frame.
     */
    private static final int SIGN = -99999987, STYPE = -99999985, ALL = -99999986;

    /** Frames the adapters built by class name receive, in order. */
    static final List<SparseArray<Object>> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * Recording every frame and answering null lets the tests count how often an adapter was
     * reached.
     */
    public static class RecordingAdapter implements Function<SparseArray<Object>, Object> {
        @Override
        public Object apply(SparseArray<Object> frame) {
            received.add(frame);
            return null;
        }
    }

    /** A registry factory: asked with 9000 it hands out an adapter; that adapter answers 10000 with a RecordingAdapter. */
    public static class AdapterFactory implements Function<SparseArray<Object>, Object> {
        @Override
        public Object apply(SparseArray<Object> frame) {
            // Unboxing the SIGN value requires every frame to carry a code, which frame() always
            // puts there; other codes get null.
            if ((int) frame.get(SIGN) != 9000) return null;
            return (Function<SparseArray<Object>, Object>) f -> (int) f.get(SIGN) == 10000 ? new RecordingAdapter() : null;
        }
    }

    private static SparseArray<Object> frame(int sign, Object... keyValues) {
        SparseArray<Object> frame = new SparseArray<>();
        frame.put(SIGN, sign);
        // Arguments come in key, value pairs with Integer keys; an odd count runs past the end of
        // the array.
        for (int i = 0; i < keyValues.length; i += 2) frame.put((Integer) keyValues[i], keyValues[i + 1]);
        return frame;
    }

    @Before
    public void setUp() {
        // received is static and shared by all tests, so it is emptied before each one.
        received.clear();
    }

    @Test
    public void adapterLoaderBuildsTheAdapterAndSendsItTheInitFrame() {
        AdapterLoader loader = new AdapterLoader();
        SparseArray<Object> extras = new SparseArray<>();
        extras.put(8536, RecordingAdapter.class.getName());
        // Key 8004 carries extras that name RecordingAdapter under 8536, and STYPE asks for a
        // Boolean answer.
        SparseArray<Object> load = frame(8100, STYPE, Boolean.class, 8004, extras);
        // Called before loading so that key 8009 of the init frame can be compared with what
        // k0.d() returns.
        k0.init(RuntimeEnvironment.getApplication(), "5001");

        assertEquals(Boolean.TRUE, loader.apply(load));
        SparseArray<Object> init = received.get(0);
        assertEquals(8240, init.get(SIGN));
        assertSame(k0.d(), init.get(8009));
        // The adapter's init frame carries the load frame itself under 8424, not a copy.
        assertSame(load, init.get(8424));

        // Without extras: the registry path, then the fallback class.
        assertEquals(Boolean.TRUE, loader.apply(frame(8100, 8001, "ks", 8002, AdapterFactory.class.getName())));
        assertEquals(2, received.size());
        assertEquals(Boolean.TRUE, loader.apply(frame(8100, 8001, "other", 8003, RecordingAdapter.class.getName())));
        assertEquals(3, received.size());

        SparseArray<Object> missing = new SparseArray<>();
        missing.put(8536, "no.such.Adapter");
        // An adapter class that cannot be found makes the loader answer FALSE instead of throwing,
        // and so does an unknown fallback class.
        assertEquals(Boolean.FALSE, loader.apply(frame(8100, 8004, missing)));
        assertEquals(Boolean.FALSE, loader.apply(frame(8100, 8003, "no.such.Fallback")));
        assertFalse(ShadowLog.getLogsForTag("TTMediationSDK").isEmpty());
        assertNull(loader.apply(frame(8200)));
        assertNull(loader.apply(frame(ALL)));
    }

    @Test
    public void registryCachesAdaptersByPlatform() {
        // A factory whose 9000 answer is an adapter registers successfully, and the adapter can
        // then be fetched under the platform name.
        assertTrue(AdapterRegistry.registerAdapter(AdapterFactory.class.getName(), "gdt"));
        assertNotNull(AdapterRegistry.getAdapter("gdt"));
        assertTrue(AdapterRegistry.registerAdapter(AdapterFactory.class.getName(), "unknown"));
        // Registration under "unknown" still answers true, yet nothing can be fetched for that
        // name.
        assertNull(AdapterRegistry.getAdapter("unknown"));
        // RecordingAdapter answers null to every frame, so it offers no adapter and registration
        // fails; a missing class or a null platform fails as well.
        assertFalse(AdapterRegistry.registerAdapter(RecordingAdapter.class.getName(), "baidu"));
        assertFalse(AdapterRegistry.registerAdapter("no.such.Factory", "admob"));
        assertFalse(AdapterRegistry.registerAdapter(AdapterFactory.class.getName(), null));
        assertNull(AdapterRegistry.getAdapter(null));
    }

    @Test
    public void adEventHandlerDispatchesFramesToTheVideoListener() {
        List<String> calls = new ArrayList<>();
        VideoListener listener = new VideoListener() {
            public void onVideoStart() { calls.add("start"); }
            public void onVideoPrepared(Bundle extra) { calls.add("prepared " + extra.getString("k")); }
            public void onVideoComplete() { calls.add("complete"); }
            public void onVideoError() { calls.add("error"); }
            public void onVideoFailed(int code, String msg) { calls.add("failed " + code + " " + msg); }
            public void onVideoEvent() { calls.add("event"); }
            public void onShow() { calls.add("show"); }
            public void onVideoBarClick() { calls.add("click"); }
            public void onClose() { calls.add("close"); }
            public void onSkippedVideo() { calls.add("skip"); }
        };
        AdEventHandler handler = new AdEventHandler(listener);
        Bundle prepared = new Bundle();
        prepared.putString("k", "v");
        // Codes 131101 to 131110 are sent in order; 131106 gets code 3 and message "decode" under
        // keys 0 and 1, and 131110 gets a Bundle under key 0.
        for (int code = 131101; code <= 131110; code++) {
            handler.apply(code == 131106 ? frame(code, 0, 3, 1, "decode") : code == 131110 ? frame(code, 0, prepared) : frame(code));
        }
        // An unknown code is ignored, and a 131106 frame with no values reports the defaults 0 and
        // null.
        handler.apply(frame(131199));
        handler.apply(frame(131106));
        assertEquals(List.of("show", "click", "close", "complete", "skip", "failed 3 decode", "error", "start", "event",
                "prepared v", "failed 0 null"), calls);
        assertNull(new AdEventHandler(null).apply(frame(131101)));
    }

    @Test
    public void legacyCallbacksGoOutAsFramesToTheSdk() {
        List<SparseArray<Object>> out = new ArrayList<>();
        SdkCallbackBridge bridge = new SdkCallbackBridge(f -> out.add(f));
        AdInfo2 info = new AdInfoImpl.Builder().putExtra("slot", "s1").build();
        bridge.onLegacyResult(info);
        bridge.onLegacyExtras(Map.of("a", 1));
        assertEquals(270016, out.get(0).get(SIGN));
        // A result goes out as code 270016, with key 0 holding a function that answers code
        // 8260031 with the original info object.
        assertSame(info, ((Function<SparseArray<Object>, Object>) out.get(0).get(0)).apply(frame(8260031)));
        assertEquals(271050, out.get(1).get(SIGN));
        // Extras go out as code 271050 with the map itself under key 0.
        assertEquals(Map.of("a", 1), out.get(1).get(0));
        bridge.setHandler(null);
        bridge.onLegacyResult(info);
        assertEquals(2, out.size());

        k0.init(RuntimeEnvironment.getApplication(), "5001");
        LegacyCallback callback = MediationManager.getInstance().getMediationManager();
        callback.onLegacyResult(info);
        // The manager's own callback sends the same 270016 frame, which shows up here as the first
        // log entry under the MediationManager tag.
        assertTrue(ShadowLog.getLogsForTag("MediationManager").get(0).msg.startsWith("frame 270016"));
    }

    @Test
    public void frameFunctionsAnswerFromTheObjectsTheyWrap() {
        AdInfo2 info = new AdInfoImpl.Builder().putExtra("k", "v").build();
        AdInfoFunction infoFn = new AdInfoFunction(info);
        // An info built with only an extra answers 266010 with 80f and 266103 with the empty
        // string.
        assertEquals(80f, infoFn.apply(frame(266010)));
        assertEquals("", infoFn.apply(frame(266103)));
        assertEquals(Map.of("k", "v"), infoFn.apply(frame(266006)));
        assertTrue(infoFn.apply(frame(266102)) instanceof AdMetaFunction);
        assertNull(infoFn.apply(frame(1)));
        assertNull(new AdInfoFunction(null).apply(frame(266010)));

        AdMetaData meta = new AdMetaData() {
            public String getCreativeId() { return "c1"; }
            public String getAdId() { return null; }
            public String getAppId() { return "app"; }
            public String getAdSource() { return "src"; }
        };
        assertEquals("c1", new AdMetaFunction(meta).apply(frame(267001)));
        // These answers are empty strings rather than null, including when the meta object itself
        // is null.
        assertEquals("", new AdMetaFunction(meta).apply(frame(267002)));
        assertEquals("", new AdMetaFunction(null).apply(frame(267004)));

        FixedStats stats = new FixedStats();
        AdStatsFunction statsFn = new AdStatsFunction(stats);
        // FixedStats returns a different number from each method, so each answer shows which
        // method is behind a key: 271021 gives 2, from b, and 271033 gives 13, from k.
        assertEquals(2, statsFn.apply(frame(271021)));
        assertEquals(13, statsFn.apply(frame(271033)));
        assertEquals(Map.of("s", 1), statsFn.apply(frame(271034)));
        assertNull(statsFn.apply(frame(271099)));

        List<String> events = new ArrayList<>();
        AdEventFunction eventFn = new AdEventFunction(new AdEventListener() {
            public void onRenderSuccess(View view, float w, float h, boolean interactive) { events.add("render " + w + "x" + h + " " + interactive); }
            public void onRenderFail(View view, String message, int code) { events.add("fail " + message + " " + code); }
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
        });
        // Render success reads the width, height and interactive flag from keys 1, 2 and 3; render
        // failure reads the message from key 1 and the code from key 2.
        eventFn.apply(frame(142101, 1, 320f, 2, 50f, 3, true));
        eventFn.apply(frame(142102, 1, "timeout", 2, 7));
        eventFn.apply(frame(142104));
        eventFn.apply(frame(142103));
        assertEquals(List.of("render 320.0x50.0 true", "fail timeout 7", "show", "click"), events);

        List<AdRequestMarker> requests = new ArrayList<>();
        View made = new View(RuntimeEnvironment.getApplication());
        ViewFactoryFunction viewFn = new ViewFactoryFunction(request -> { requests.add(request); return made; });
        SparseArray<Object> all = frame(0, 5, "x");
        // Key 0 of the 266013 frame is a function that answers ALL with the frame all; the factory
        // is called with a RemoteCallBridge request, and its view is returned unchanged.
        assertSame(made, viewFn.apply(frame(266013, 0, (Function<SparseArray<Object>, Object>) f -> (int) f.get(SIGN) == ALL ? all : null)));
        assertTrue(requests.get(0) instanceof RemoteCallBridge);
        assertNull(viewFn.apply(frame(266014)));
    }

    static class FixedStats implements AdStats {
        public int a() { return 10; } public int b() { return 2; } public int c() { return 8; } public int d() { return 6; }
        public int e() { return 11; } public int f() { return 12; } public int g() { return 3; } public int h() { return 7; }
        public int i() { return 4; } public int j() { return 1; } public int k() { return 13; } public int l() { return 9; }
        public int m() { return 5; }
        public Map<String, Object> getExtras() { return Map.of("s", 1); }
    }

    @Test
    public void bridgeParamFunctionCallsTheBridgeWithTheFrameValues() {
        SparseArray<Object> values = frame(0, 1, "one");
        Bridge bridge = new Bridge() {
            @SuppressWarnings("unchecked")
            public <T> T call(int code, ValueBundle bundle, Class<T> type) {
                return (T) (code + ":" + bundle.stringValue(1) + ":" + bundle.intValue(2, 9) + ":" + type.getSimpleName());
            }
            public ValueBundle values() { return FunctionUtils.wrap(values).toValueBundle(); }
        };
        Function<SparseArray<Object>, Object> fn = BridgeParamFunction.wrap(bridge);
        // Key 2 is absent, so intValue falls back to 9, and the STYPE entry becomes the String
        // class passed as the type.
        assertEquals("42:a:9:String", fn.apply(frame(42, 1, "a", STYPE, String.class)));
        // An ALL frame returns the sparse array behind bridge.values(), which is the same object
        // the bridge was given.
        assertSame(values, fn.apply(frame(ALL)));
        assertEquals(7000, ((AbstractParamFunction) fn).getAsInt());
        // Wrapping something that is already such a function returns it as is, and a plain string
        // gives null.
        assertSame(fn, BridgeParamFunction.wrap(fn));
        assertNull(BridgeParamFunction.wrap("text"));
        assertNull(new BridgeParamFunction(null).apply(frame(1)));
        assertEquals(0, ((SparseArray<?>) new BridgeParamFunction(null).apply(frame(ALL))).size());
        ValueBundle.ValueSupplier<String> supplier = () -> "x";
        assertEquals("x", AbstractParamFunction.objectValue(supplier, String.class, "d"));
        // The supplier is unwrapped to "x"; since "x" is not an Integer, the default 5 comes back.
        assertEquals(Integer.valueOf(5), AbstractParamFunction.objectValue(supplier, Integer.class, 5));
    }

    @Test
    public void signInClientAndOptions() {
        Object client = SignInApi.SIGN_IN_API.a(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), new com.google.android.gms.common.internal.e_2(),
                SignInOptions.DEFAULT_OPTIONS, null, null);
        assertTrue(client instanceof com.google.android.gms.signin.internal.a);
        assertEquals(SignInOptions.DEFAULT_OPTIONS, SignInOptions.DEFAULT_OPTIONS);
        assertTrue(SignInOptions.DEFAULT_OPTIONS.equals(copyOfDefault()));
        assertFalse(SignInOptions.DEFAULT_OPTIONS.equals("x"));
        // The default options hash as Arrays.hashCode over nine values: false, false, null, false,
        // false, null, null, null, null.
        assertEquals(java.util.Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null}),
                SignInOptions.DEFAULT_OPTIONS.hashCode());
    }

    private static SignInOptions copyOfDefault() {
        try {
            // Takes the first declared constructor and calls it with ten arguments, the last of
            // them null.
            java.lang.reflect.Constructor<?> c = SignInOptions.class.getDeclaredConstructors()[0];
            c.setAccessible(true);
            return (SignInOptions) c.newInstance(true, true, "id", true, "d", "n", true, 1L, 2L, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void objectWrapperAsInterfaceGivesLocalObjectOrProxy() {
        ObjectWrapper.Stub local = new ObjectWrapper.Stub() {};
        // A local Stub comes back unchanged, a plain Binder is wrapped in a proxy that returns it
        // from asBinder, and null gives null.
        assertSame(local, ObjectWrapper.Stub.asInterface(local));
        IBinder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(remote);
        assertNotSame(remote, proxy);
        assertSame(remote, proxy.asBinder());
        assertNull(ObjectWrapper.Stub.asInterface(null));
    }
}
