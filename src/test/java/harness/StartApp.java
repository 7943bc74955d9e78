/*
 * Drives the app in a JVM the way a person with a phone would, and records what it does. start()
 * grants permissions, launches the app, then reads the -Dsteps list, performs each step, lets time
 * pass and saves a screenshot. open() and settle() together keep the back stack in stack: open()
 * builds each activity and stops the one under it, while settle() turns the app's own start
 * requests into open() or startService() calls. settle() also destroys finished activities, passes
 * their results back and resumes whatever is on top again. stopped, askers and services are shared
 * state that only these methods change, and top() always means the last entry of stack.
 */
package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.melnonex.smarklocking.service.LBSAccessibilityService;
import com.melnonex.smarklocking.ui.permission.CaptureActivity;
import com.melnonex.smarklocking.ui.web.AnswerActivity;
import com.melnonex.smarklocking.ui.widget.SingleWheelView;
import com.stx.xhb.androidx.XBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

/**
 * The start command's host: starts the launcher intent, starts each activity the app asks for
 * (pausing and stopping the one under it, resuming it when it is on top again, and handing back the
 * result of one started for a result), starts each service it asks for, performs the steps given in
 * -Dsteps (comma separated, listed in the README) and saves a PNG of each screen, with the dialogs
 * open over it, under target/screens/, printing each activity's name and each toast.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    /**
     * The back stack, oldest first; the last entry is the activity on screen, and finished entries
     * stay until the next settle() pass removes them.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Activities that have been paused and stopped because another opened over them, so that each
     * is stopped once and restarted once.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** An activity started for a result: the one that asked, and the intent it asked with. */
    private record Asker(ActivityController<? extends Activity> activity, Intent intent) {
    }

    /**
     * Keyed by the activity started for a result, so its result can be delivered when settle()
     * finds it finishing.
     */
    private final Map<ActivityController<? extends Activity>, Asker> askers = new HashMap<>();
    /**
     * Running services by class name; startService() skips a name already here, and the screen and
     * top steps reach services through it.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Counts screenshots so that file names sort in the order they were taken.
     */
    private int shots;
    /**
     * Number of toasts already printed, compared with Robolectric's running count to print only
     * new ones.
     */
    private int toasts;

    /**
     * Each step is VERB or VERB:ARG; when ARG holds '=', the part before it is a view id name and
     * the part after it is a value. For example, type:phone=$sms:123 sets the phone field to the
     * SMS code for 123.
     */
    @Test
    public void start() throws Exception {
        // the user allows every permission the app asks for, has a finger enrolled, and the phone plays any sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Asks for every permission in the manifest so that all of them can be granted at once;
        // runtime permission requests then find them already held.
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        turnOnSystemSettings();
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        // Launch, then give the first screen time to post and run its startup work before any step
        // acts on it.
        launch();
        settle(1500);
        String steps = System.getProperty("steps", "");
        // Splitting an empty string would give one empty step, which would hit the default case,
        // so no -Dsteps means no steps.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            System.out.println("step: " + step);
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            // With no '=', Math.max turns indexOf's -1 into 0, so name is empty; value then starts
            // at index 0 and is the whole argument.
            String name = arg.substring(0, Math.max(0, arg.indexOf('=')));
            String value = arg.substring(arg.indexOf('=') + 1);
            switch (verb) {
                case "click":
                    find(arg).performClick();
                    break;
                case "longclick":
                    find(arg).performLongClick();
                    break;
                case "text":
                    // Reversed so that the window drawn last, which lies over the others, is
                    // searched first, as a tap would reach it first.
                    List<View> windows = windows(top());
                    Collections.reverse(windows);
                    if (!clickText(windows, arg)) {
                        throw new AssertionError("no shown view with the text " + arg);
                    }
                    break;
                case "type":
                    ((TextView) find(name)).setText(code(value));
                    break;
                case "popup":
                    // popup:cancel taps the dialog's cancel button; any other argument taps
                    // confirm.
                    ConfirmPopupView popup = confirmPopup(top());
                    ("cancel".equals(arg) ? popup.getCancelTextView() : popup.getConfirmTextView()).performClick();
                    break;
                case "page":
                    ((ViewPager) find(name)).setCurrentItem(Integer.parseInt(value), false);
                    break;
                case "row":
                    // row:ID=N taps item N; row:ID=N/CHILD taps the view CHILD in it
                    View item = item(find(name), Integer.parseInt(value.split("/")[0]));
                    (value.contains("/") ? item.findViewById(top().getResources().getIdentifier(
                            value.split("/")[1], "id", top().getPackageName())) : item).performClick();
                    break;
                case "wheel":
                    ((SingleWheelView) find(name)).setCurrentItem(Integer.parseInt(value));
                    break;
                case "screen":
                    // screen:on sends every running service ACTION_USER_PRESENT; any other
                    // argument sends ACTION_SCREEN_OFF.
                    for (Service running : services.values()) {
                        screen(running, "on".equals(arg) ? Intent.ACTION_USER_PRESENT : Intent.ACTION_SCREEN_OFF);
                    }
                    break;
                case "answer":
                    AnswerActivity page = (AnswerActivity) top();
                    // Fetches the question list the page would get, then prints how many questions
                    // there are and their distinct subject ids, sorted by the TreeSet;
                    // answer:right hands in correct answers.
                    JsonArray questions = result(send(page, "AnswerQuestion", 0, null, "onQuestions")).getAsJsonArray("questionList");
                    Set<String> subjects = new TreeSet<>();
                    questions.forEach(q -> subjects.add(q.getAsJsonObject().get("subjectId").getAsString()));
                    System.out.println("questions: " + questions.size() + ", subjects " + subjects);
                    handIn(page, questions, "right".equals(arg));
                    break;
                case "notice":
                    NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
                    // Opens the newest notification, by its when time, through its content intent;
                    // the resulting activity start is picked up by the next settle().
                    shadowOf(notifications).getAllNotifications().stream().max(Comparator.comparingLong(n -> n.when))
                            .orElseThrow(() -> new AssertionError("the app posted no notification")).contentIntent.send();
                    break;
                case "scan":
                    scan(code(arg));
                    break;
                case "top":
                    top(arg);
                    break;
                case "install":
                    install(name, value);
                    break;
                case "uninstall":
                    // Resolves the system handler for a delete request on this app's own package
                    // and opens it as if it were an activity.
                    Intent delete = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName()));
                    ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(delete, 0);
                    open(delete.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
                    break;
                case "finger":
                    if ("ok".equals(arg)) {
                        // Completes or fails the biometric prompt that is showing, standing for
                        // the enrolled finger set up at the start.
                        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                    } else {
                        ShadowBiometricPrompt.failCurrentSessionOnce();
                    }
                    break;
                case "wait":
                    settle(Long.parseLong(arg));
                    break;
                case "launch":
                    launch();
                    break;
                case "back":
                    // Calls onBackPressed on the top activity; if that finishes it, the following
                    // settle() destroys it and resumes the one below.
                    top().onBackPressed();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            // Every step is followed by 800 ms of app time and a screenshot, so the screens
            // directory shows the result of each step in order.
            settle(800);
            screenshot();
        }
    }

    /**
     * Looks up the launcher activity of this package, the way the home screen does, and fails if
     * the manifest declares none.
     */
    private void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)
                .stream().findFirst().map(r -> new Intent(main).setClassName(r.activityInfo.packageName, r.activityInfo.name))
                .orElseThrow(() -> new AssertionError("no launcher activity"));
        open(launcher);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            // The component must name a class in this package; intents from other apps are sorted
            // out earlier in settle().
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // a singleTask activity that is already running gets the intent, with what is above it closed
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> running : stack) {
                    if (running.get().getClass() == type && !running.get().isFinishing()) {
                        // Activities above the singleTask one are only marked finishing here;
                        // settle() destroys them and then resumes the running instance.
                        stack.subList(stack.indexOf(running) + 1, stack.size()).forEach(c -> c.get().finish());
                        running.newIntent(intent);
                        return;
                    }
                }
            }
            System.out.println("activity: " + type.getName());
            // With FLAG_ACTIVITY_CLEAR_TASK every activity on the stack is finished, and the new
            // one becomes the only survivor once settle() runs.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                stack.forEach(c -> c.get().finish());
            }
            ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // Peeked before the activity under it is stopped, so that the request stays queued
            // unless it turns out to belong to this intent.
            ShadowActivity.IntentForResult asked = under == null ? null : shadowOf(under.get()).peekNextStartedActivityForResult();
            // stopped.add returns false when the activity is already stopped, which keeps pause
            // and stop from running twice on it.
            if (under != null && stopped.add(under)) {
                under.pause().stop();
            }
            // setup() takes the new activity through create, start, post-create and resume, so it
            // is on screen when added to the stack.
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
            stack.add(opened);
            // The pending for-result request counts as this start only when its intent matches the
            // one being opened; it is then taken off the queue and recorded for delivering the
            // result later.
            if (asked != null && asked.intent.filterEquals(intent)) {
                shadowOf(under.get()).getNextStartedActivityForResult();
                askers.put(opened, new Asker(under, asked.intent));
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // Runs what the new activity posted during setup before the screenshot is taken.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot();
    }

    /** Lets time pass for the app, starting what it asks for and dropping what it finished. */
    private void settle(long millis) throws InterruptedException {
        // Wall-clock bound: the loop runs at least once, in slices of about 50 ms, until millis
        // have passed; settle(800) makes about 16 passes.
        long end = System.currentTimeMillis() + millis;
        do {
            // the phone's clock goes on as the wall clock does, so what the app posts for later runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            // Loops because opening one activity can make it start another, and that start is also
            // taken from the queue in this pass.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // an intent with no component goes to the activity whose filter takes it
                ResolveInfo handler = next.getComponent() != null ? null
                        : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                if (handler != null) {
                    next.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
                }
                // No component after resolving, or a component in another package, means the
                // intent is meant for the system and no activity is built for it.
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("intent for the system: " + next);
                    // the user comes back from a system page that the app waits on
                    ShadowActivity.IntentForResult asked;
                    // Pending for-result requests of the top activity are taken in order until one
                    // matches the system intent; only a real request code, zero or more, gets
                    // RESULT_OK, and unmatched ones are dropped.
                    while ((asked = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                        if (asked.intent.filterEquals(next) && asked.requestCode >= 0) {
                            shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, null);
                            break;
                        }
                    }
                } else {
                    open(next);
                }
            }
            Intent service;
            // Each requested service is built once; a repeated request for a running service is
            // skipped by startService().
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(service);
            }
            // Finished activities are taken out of the stack; one that was never stopped first
            // goes through pause and stop, so destroy always follows stop.
            stack.removeIf(c -> {
                if (c.get().isFinishing()) {
                    if (!stopped.remove(c)) {
                        c.pause().stop();
                    }
                    c.destroy();
                    // the result it set reaches the activity that started it for one
                    Asker asker = askers.remove(c);
                    // The result is delivered only while the asking activity is still alive, with
                    // the code and data that the finished one set.
                    if (asker != null && !asker.activity().get().isFinishing()) {
                        shadowOf(asker.activity().get()).receiveResult(asker.intent(),
                                shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    }
                    return true;
                }
                return false;
            });
            // the activity on top again is resumed
            if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
                stack.get(stack.size() - 1).restart().resume();
            }
            // Robolectric's count only grows, so a higher count means at least one new toast, and
            // only the latest one is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts a service the app asked for, the way the system would; one already running is left running. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        // Requests arrive with an explicit component, so the class name identifies the service.
        String name = intent.getComponent().getClassName();
        if (services.containsKey(name)) {
            return;
        }
        System.out.println("service: " + name);
        try {
            // create() runs onCreate; onBind and onStartCommand are then called directly in the
            // order a started-and-bound service sees.
            Service running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            services.put(name, running);
            // a bind to it now reaches its binder
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    intent.getComponent(), running.onBind(intent));
            // The start id is the number of services running, so the first service gets 1.
            running.onStartCommand(intent, 0, services.size());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** $sms:PHONE and $code:PHONE stand for the last SMS code and login code the stand-in printed for that phone. */
    private static String code(String text) {
        // Text without one of the two prefixes passes through unchanged; the prefix lengths 5 and
        // 6 leave just the phone number.
        return text.startsWith("$sms:") ? smsCode(text.substring(5)) : text.startsWith("$code:") ? loginCode(text.substring(6)) : text;
    }

    /** Item N of a list, a pager or a banner, shown, for a finger to tap (the item's own click listener runs). */
    private static View item(View list, int n) {
        // Scrolls to position n and forces a measure and layout at the current size so that n has
        // a bound view holder before it is looked up.
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(n);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            return rv.findViewHolderForAdapterPosition(n).itemView;
        }
        if (list instanceof ViewPager) {
            ViewPager pager = (ViewPager) list;
            pager.setCurrentItem(n, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                // After the jump, the page scrolled into view is the child whose left edge equals
                // the pager's scroll offset.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    return pager.getChildAt(i);
                }
            }
        }
        ((XBanner) list).setBannerCurrentItem(n);
        return list;
    }

    /**
     * The camera of the scan screen sees a QR code holding the text: zxing decodes the frame and the
     * result reaches the scanner's handler, as a decoded camera frame does.
     */
    private void scan(String text) throws Exception {
        int size = 240;
        // The QR code fills a 240 by 240 frame, encoded as NV21 so it matches what a camera
        // preview delivers.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds one luminance byte per pixel followed by interleaved chroma at a quarter
        // resolution: 240 * 240 * 3 / 2 = 86400 bytes, and 128 is neutral chroma, so the picture
        // is gray.
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size * size; i++) {
            // Byte i is the pixel at column i % size and row i / size; a dark module is 0, black,
            // and the rest is 255, white.
            nv21[i] = code.get(i % size, i / size) ? 0 : (byte) 255;
        }
        SourceData frame = new SourceData(nv21, size, size, ImageFormat.NV21, 0) {
            @Override
            public Bitmap getBitmap(Rect crop, int scale) {
                // Robolectric has no YUV-to-JPEG conversion: the frame's picture is drawn from its luminance
                int[] pixels = new int[size * size];
                for (int i = 0; i < pixels.length; i++) {
                    // Multiplying by 0x010101 copies the luminance byte into red, green and blue,
                    // and 0xFF000000 makes the pixel opaque.
                    pixels[i] = 0xFF000000 | (nv21[i] & 0xFF) * 0x010101;
                }
                return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            }
        };
        frame.setCropRect(new Rect(0, 0, size, size));
        // The text is decoded from the frame first, so the result carries real result points and
        // format, as a real scan's would.
        Result decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(frame.createSource())));
        BarcodeView camera = ((CaptureActivity) top()).barcodeView.getBarcodeView();
        // The handler is private in BarcodeView; posting the decode-succeeded message to it runs
        // the same path a decoded camera frame takes.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(camera), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(decoded, frame)).sendToTarget();
    }

    /** Another app's window comes to the top: the system tells the accessibility service that is turned on. */
    private void top(String packageName) {
        // If the app never started the accessibility service, one is built on the spot and kept in
        // services so that later events reach the same instance.
        Service service = services.computeIfAbsent(LBSAccessibilityService.class.getName(),
                n -> Robolectric.buildService(LBSAccessibilityService.class).create().get());
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".MainActivity");
        ((LBSAccessibilityService) service).onAccessibilityEvent(event);
    }

    /** An app with a launcher activity is installed on the phone. */
    private static void install(String packageName, String label) {
        // The added activity is named PACKAGE.MainActivity, the same class name that the top step
        // reports for that package.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Both the activity and its application get the label, so the app shows the name whichever
        // label it reads; the launcher filter makes queries for launchable apps return it.
        ActivityInfo activity = packages.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /**
     * The last entry can be finishing and still on the stack until the next settle() pass removes
     * it.
     */
    private Activity top() {
        if (stack.isEmpty()) {
            throw new AssertionError("the app has no activity left");
        }
        return stack.get(stack.size() - 1).get();
    }

    private View find(String idName) {
        return view(top(), idName);
    }

    /**
     * Windows are tried in the given order, and the first match stops the search.
     */
    private static boolean clickText(List<View> windows, String label) {
        for (View window : windows) {
            if (clickText(window, label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A text view counts only when its text equals the label exactly and it and its parents are
     * shown.
     */
    private static boolean clickText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isShown()) {
            // the finger's tap lands on the view that takes clicks under it
            View target = view;
            // Climbs from the label to the first clickable ancestor, stopping at the root when
            // nothing on the way is clickable.
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched last first, since a later child is drawn over earlier ones and
            // takes the tap first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (clickText(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A PNG of the screen: the activity on top with each dialog open over it where its window lies. */
    private void screenshot() {
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has no size to draw, so nothing is saved.
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows(activity)) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // A dialog window that dims what is behind it gets black painted at alpha dimAmount *
            // 255 first; for example, 0.5 gives alpha 127.
            if (window != decor && lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor((int) (lp.dimAmount * 255) << 24);
            }
            // Windows are centered horizontally; a bottom or top gravity puts them at that edge,
            // and any other gravity centers them vertically.
            int gravity = lp == null ? Gravity.CENTER : lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int x = (bitmap.getWidth() - window.getWidth()) / 2;
            int y = gravity == Gravity.BOTTOM ? bitmap.getHeight() - window.getHeight()
                    : gravity == Gravity.TOP ? 0 : (bitmap.getHeight() - window.getHeight()) / 2;
            canvas.save();
            canvas.translate(x, y);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by shot number and top activity, for example 07-CaptureActivity.png, and
        // later runs overwrite files with the same names.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        System.out.println("screen: " + file);
    }
}
