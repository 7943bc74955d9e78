package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.melnonex.smarklocking.ui.web.AnswerActivity;
import com.melnonex.smarklocking.ui.widget.SingleWheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host: starts the launcher intent, starts each activity the app asks for,
 * starts each service it asks for, performs the steps given in -Dsteps (comma separated: click:ID (on
 * the open dialog first), text:LABEL, popup:confirm|cancel (the confirm popup on top), page:ID=N
 * (swipe a pager), wheel:ID=N (turn a wheel picker to item N), type:ID=TEXT with $sms:PHONE for the
 * last SMS code the stand-in printed, wait:MS, launch, back, screen:off|on (the screen goes off, the
 * phone is unlocked), answer:right|wrong (the lock page's part, as its script would hand in)) and
 * saves a PNG of each screen under target/screens/, printing each activity's name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private int shots;

    @Test
    public void start() throws Exception {
        // the user allows every permission the app asks for
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        turnOnSystemSettings();
        launch();
        settle(1500);
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            System.out.println("step: " + step);
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            switch (verb) {
                case "click":
                    find(arg).performClick();
                    break;
                case "text":
                    clickText(top().getWindow().getDecorView(), arg);
                    break;
                case "type":
                    String value = arg.substring(arg.indexOf('=') + 1);
                    if (value.startsWith("$sms:")) {
                        value = smsCode(value.substring(5));
                    }
                    ((TextView) view(top(), arg.substring(0, arg.indexOf('=')))).setText(value);
                    break;
                case "popup":
                    ConfirmPopupView popup = confirmPopup(top().getWindow().getDecorView());
                    ("cancel".equals(arg) ? popup.getCancelTextView() : popup.getConfirmTextView()).performClick();
                    break;
                case "page":
                    ((ViewPager) view(top(), arg.substring(0, arg.indexOf('=')))).setCurrentItem(Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                    break;
                case "wheel":
                    ((SingleWheelView) find(arg.substring(0, arg.indexOf('=')))).setCurrentItem(Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                    break;
                case "screen":
                    for (Service running : services.values()) {
                        screen(running, "on".equals(arg) ? Intent.ACTION_USER_PRESENT : Intent.ACTION_SCREEN_OFF);
                    }
                    break;
                case "answer":
                    AnswerActivity page = (AnswerActivity) top();
                    handIn(page, result(send(page, "AnswerQuestion", 0, null, "onQuestions")).getAsJsonArray("questionList"), "right".equals(arg));
                    break;
                case "wait":
                    settle(Long.parseLong(arg));
                    break;
                case "launch":
                    launch();
                    break;
                case "back":
                    top().onBackPressed();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            settle(800);
            screenshot();
        }
    }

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
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // a singleTask activity that is already running gets the intent, with what is above it closed
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> running : stack) {
                    if (running.get().getClass() == type && !running.get().isFinishing()) {
                        stack.subList(stack.indexOf(running) + 1, stack.size()).forEach(c -> c.get().finish());
                        running.newIntent(intent);
                        return;
                    }
                }
            }
            System.out.println("activity: " + type.getName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        screenshot();
    }

    /** Lets time pass for the app, starting what it asks for and dropping what it finished. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("intent for the system: " + next);
                    // the user comes back from a system page that the app waits on
                    ShadowActivity.IntentForResult forResult;
                    while ((forResult = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                        if (forResult.intent.filterEquals(next) && forResult.requestCode >= 0) {
                            shadowOf(top()).receiveResult(forResult.intent, Activity.RESULT_OK, null);
                            break;
                        }
                    }
                } else {
                    open(next);
                }
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(service);
            }
            stack.removeIf(c -> {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    return true;
                }
                return false;
            });
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts a service the app asked for, the way the system would; one already running is left running. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (services.containsKey(name)) {
            return;
        }
        System.out.println("service: " + name);
        try {
            Service running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            services.put(name, running);
            // a bind to it now reaches its binder
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    intent.getComponent(), running.onBind(intent));
            running.onStartCommand(intent, 0, services.size());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new AssertionError("the app has no activity left");
        }
        return stack.get(stack.size() - 1).get();
    }

    /** A view by its id name: on the dialog on top, else on the activity on top. */
    private View find(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).getWindow().getDecorView().findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        return view(top(), idName);
    }

    private static ConfirmPopupView confirmPopup(View view) {
        if (view instanceof ConfirmPopupView) {
            return (ConfirmPopupView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                ConfirmPopupView found = confirmPopup(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean clickText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isShown()) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (clickText(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void screenshot() {
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        System.out.println("screen: " + file);
    }
}
