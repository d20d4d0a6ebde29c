// Stand-in for the Unity engine's side of the game (part of the Unity stand-in): starts the
// manifest's launcher activity under Robolectric, makes the bridge calls that the game's C#
// makes with AndroidJavaClass.CallStatic, and keeps what UnitySendMessage prints.
//
// A call is one line: a class and a static method (or $activity and an instance method of the
// launcher), then the arguments: "JSON strings", numbers, true, false, null, $activity.
// ${host}, ${http} and ${https} in a string stand for the game-server stand-in.
// Other lines: "wait <ms>", "await <UnityMethod> [<ms>]", "activity pause|resume|stop|start",
// "activity newIntent {json extras}", and "#" comments.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import gameserver.GameServer;

public final class UnityCalls {
    public final GameServer server;
    public final ActivityController<? extends Activity> controller;
    /** Every UnitySendMessage line, oldest first. */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private int awaited;
    private static UnityCalls current;
    private static boolean listening;

    private UnityCalls(GameServer server, ActivityController<? extends Activity> controller) {
        this.server = server;
        this.controller = controller;
    }

    /** Starts the game-server stand-in and the launcher activity that the manifest names. */
    public static UnityCalls start() throws Exception {
        return start(null);
    }

    /** The same, with the launch intent carrying the string extras of a JSON object. */
    @SuppressWarnings("unchecked")
    public static UnityCalls start(String extras) throws Exception {
        GameServer server = GameServer.start();
        // The device's own id, as every device has one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong() | Long.MIN_VALUE));
        // The manifest's content providers start with the application, as on a device.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }
        // The install grants the manifest's normal permissions, as on a device; the dangerous ones wait for
        // the app's runtime request. Robolectric's package manager knows few framework permissions, so their
        // protection levels come from the framework's own manifest, in the system assets.
        Map<String, Integer> levels = new HashMap<>();
        XmlResourceParser framework = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int event; (event = framework.next()) != XmlPullParser.END_DOCUMENT; ) {
            if (event == XmlPullParser.START_TAG && framework.getName().equals("permission")) {
                levels.put(framework.getAttributeValue(ANDROID, "name"), framework.getAttributeIntValue(ANDROID, "protectionLevel", 0));
            }
        }
        framework.close();
        for (String name : info.requestedPermissions != null ? info.requestedPermissions : new String[0]) {
            Integer level = levels.get(name);
            if (level != null && (level & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(name);
            }
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            launch.putExtras(bundle(new JSONObject(extras)));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        UnityCalls unity = new UnityCalls(server, Robolectric.buildActivity(launcher, launch));
        current = unity;
        if (!listening) {
            listening = true;
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                private final ByteArrayOutputStream line = new ByteArrayOutputStream();

                @Override
                public synchronized void write(int b) {
                    out.write(b);
                    if (b != '\n') {
                        line.write(b);
                        return;
                    }
                    String text = line.toString(StandardCharsets.UTF_8);
                    line.reset();
                    if (text.startsWith("UnitySendMessage ")) {
                        current.messages.add(text.substring("UnitySendMessage ".length()));
                    }
                }
            }, true, StandardCharsets.UTF_8));
        }
        unity.controller.setup();
        unity.idle(100);
        return unity;
    }

    public Activity activity() {
        return controller.get();
    }

    /** Runs each line of a calls file. */
    public void runFile(String path) throws Exception {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            run(line);
        }
    }

    /** Runs one line; a call's return value is printed and returned. */
    public Object run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return null;
        }
        List<Object> tokens = tokens(line);
        String head = String.valueOf(tokens.get(0));
        switch (head) {
            case "wait":
                idle(((Number) tokens.get(1)).longValue());
                return null;
            case "await":
                return await(String.valueOf(tokens.get(1)), tokens.size() > 2 ? ((Number) tokens.get(2)).longValue() : 10000);
            case "activity":
                lifecycle(String.valueOf(tokens.get(1)), tokens.size() > 2 ? (JSONObject) tokens.get(2) : null);
                return null;
            default:
                // Calls run on the test's thread, which holds the main looper. In Unity they come
                // from the engine's thread, not Android's UI thread.
                Object result = call(tokens);
                idle(50);
                return result;
        }
    }

    private Object call(List<Object> tokens) throws Exception {
        Object target = tokens.get(0) == Token.ACTIVITY ? activity() : null;
        Class<?> type = target != null ? target.getClass() : Class.forName((String) tokens.get(0));
        String name = (String) tokens.get(1);
        Object[] args = new Object[tokens.size() - 2];
        for (int i = 0; i < args.length; i++) {
            args[i] = tokens.get(i + 2) == Token.ACTIVITY ? activity() : tokens.get(i + 2);
        }
        // The first public method whose arguments convert is called, so a number fits an int or a
        // long overload alike. Unity picks the overload from the C# argument types.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length
                    || Modifier.isStatic(method.getModifiers()) != (target == null)) {
                continue;
            }
            Object[] converted = convert(method.getParameterTypes(), args);
            if (converted != null) {
                Object result = method.invoke(target, converted);
                if (method.getReturnType() != void.class) {
                    // Unity's CallStatic prints nothing. This line only feeds the test log.
                    System.out.println("Call " + type.getSimpleName() + "." + name + " returned " + result);
                }
                return result;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " for " + args.length + " arguments");
    }

    private static Object[] convert(Class<?>[] types, Object[] args) {
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (a == null) {
                if (t.isPrimitive()) return null;
            } else if (a instanceof Number) {
                Number n = (Number) a;
                if (t == int.class || t == Integer.class) a = n.intValue();
                else if (t == long.class || t == Long.class) a = n.longValue();
                else if (t == float.class || t == Float.class) a = n.floatValue();
                else if (t == double.class || t == Double.class) a = n.doubleValue();
                else if (t == short.class || t == Short.class) a = n.shortValue();
                else return null;
            } else if (a instanceof Boolean) {
                if (t != boolean.class && t != Boolean.class) return null;
            } else if (!t.isInstance(a)) {
                return null;
            }
            out[i] = a;
        }
        return out;
    }

    private void lifecycle(String step, JSONObject extras) {
        switch (step) {
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "stop": controller.stop(); break;
            case "start": controller.restart(); break;
            case "destroy": controller.pause().stop().destroy(); break;
            case "newIntent":
                Intent intent = new Intent(activity(), activity().getClass());
                intent.putExtras(bundle(extras));
                controller.newIntent(intent);
                break;
            default: throw new IllegalArgumentException("activity " + step);
        }
        idle(50);
    }

    private static Bundle bundle(JSONObject extras) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, extras.optString(key));
        }
        return bundle;
    }

    /** Lets the main looper run for ms: the device's clock moves ms on, and as much real time passes. */
    public void idle(long ms) {
        for (long step = 0; step < Math.max(1, ms / 10); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits for the next UnitySendMessage to the given method; returns its message. */
    public String await(String method, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            synchronized (messages) {
                for (int i = awaited; i < messages.size(); i++) {
                    String[] parts = messages.get(i).split(" ", 3);
                    if (parts.length > 1 && parts[1].equals(method)) {
                        awaited = i + 1;
                        return parts.length > 2 ? parts[2] : "";
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no UnitySendMessage to " + method + " in " + ms + " ms; sent: " + messages);
            }
            idle(20);
        }
    }

    private enum Token { ACTIVITY }

    private List<Object> tokens(String line) throws Exception {
        List<Object> tokens = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"' || c == '{') {
                JSONTokener tokener = new JSONTokener(line.substring(i));
                Object value = tokener.nextValue();
                if (value instanceof String) {
                    value = ((String) value).replace("${host}", server.host())
                            .replace("${http}", server.http()).replace("${https}", server.https());
                }
                tokens.add(value);
                i = skipValue(line, i, c);
            } else {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) end++;
                String word = line.substring(i, end);
                i = end;
                if (word.equals("$activity")) tokens.add(Token.ACTIVITY);
                else if (word.equals("true") || word.equals("false")) tokens.add(Boolean.valueOf(word));
                else if (word.equals("null")) tokens.add(null);
                else if (word.matches("-?\\d+")) tokens.add(Long.valueOf(word));
                else if (word.matches("-?\\d*\\.\\d+")) tokens.add(Double.valueOf(word));
                else tokens.add(word);
            }
        }
        return tokens;
    }

    /** The index after the JSON string or object that starts at i. */
    private static int skipValue(String line, int from, char open) {
        int depth = 0;
        boolean inString = false;
        for (int i = from; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') {
                    inString = false;
                    if (open == '"') return i + 1;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                if (--depth == 0) return i + 1;
            }
        }
        return line.length();
    }
}
