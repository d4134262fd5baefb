/*
 * Runs a certificate settings screen. onCreate wires five buttons to private handlers and shows or
 * hides four of them from one installed check, and onResume refreshes the status text and its
 * colour. The install paths either start an intent or activity, or go through showInstallDialog,
 * which posts a CaptureStopEvent and hands exportCertificate to AsyncJobs. The export-format list
 * leads to copyCertificateTo, which copies a cached file into StoragePaths.CERTIFICATE_DIR under
 * an md5-based name and reports back through runOnUiThread. Intent actions, permissions, file
 * names and lookup names are decoded from encodedChars slices at each call, and messageView is the
 * shared state that status and export messages write to.
 */
package com.torrorio.httpcanary.ui.certificate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.PermissionUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.StoragePaths;
import com.torrorio.httpcanary.jni.Bridge;
import com.torrorio.httpcanary.model.CaptureStopEvent;
import com.torrorio.httpcanary.report.ErrorReporter;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.runtime.StateCleaner;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Private handlers are reached only through static helpers that take the activity as an explicit
 * parameter. Field reads (messageViewOf), framework calls and dialog building all follow this same
 * helper pattern, so a new handler needs a matching static helper to be reachable from a listener.
 */
public class CertificateSettingsActivity extends BaseActivity {
    /**
     * Status line for the install state and for export results. It is assigned in onCreate through
     * setMessageView and stays null until then, so messageViewOf and its copies must not run
     * before onCreate has inflated the layout.
     */
    private TextView messageView;

    // Decodes a slice of the XOR-encoded string table.
    private static String decodeString(int start, int end, int key) {
        // The output length is end minus start: slice 94..119, used by exportCertificate, gives 25
        // chars. If start is greater than end, the array size is negative and a
        // NegativeArraySizeException is thrown. An end beyond the table length throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each short is sign-extended to int, XORed with the int key, then narrowed to char,
            // which keeps only the low 16 bits. That is why negative entries and negative keys
            // still produce ordinary chars. A slice only reads correctly with the key paired with
            // it at its call site.
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return fromChars(chars);
    }

    /**
     * new String(char[]) copies the characters, so later changes to chars do not alter the
     * returned string.
     */
    public static String fromChars(char[] chars) {
        return new String(chars);
    }

    /**
     * One flat table serves every decodeText helper. Each caller picks a half-open slice and a
     * key; for example, decodeText7(84,94,-496) reads entries 84 through 93. The slices used in
     * this class sit back to back, so inserting or removing entries shifts every later start and
     * end pair written in the methods below.
     */
    private static final short[] encodedChars = new short[]{-2077, -2051, -3829, -3792, -3777, -3780, -3790, -3781, -3714, -3798, -3791, -3714, -3779, -3791, -3789, -3794, -3797, -3798, -3781, -3714, -3786, -3777, -3795, -3786, -3728, -1056, -1060, -1060, -1064, -1045, -1079, -1082, -1079, -1062, -1071, -1146, -1064, -1075, -1083, -7911, -7915, -7913, -7852, -7909, -7916, -7906, -7928, -7915, -7917, -7906, -7852, -7927, -7905, -7922, -7922, -7917, -7916, -7907, -7927, -7852, -7890, -7896, -7889, -7895, -7890, -7873, -7874, -7899, -7879, -7896, -7873, -7874, -7873, -7884, -7890, -7885, -7877, -7882, -7895, -7899, -7889, -7895, -7873, -7896, -424, -412, -412, -416, -429, -399, -386, -399, -414, -407, -6390, -6346, -6346, -6350, -6399, -6365, -6356, -6365, -6352, -6341, -6302, -6399, -6397, -6302, -6399, -6361, -6352, -6346, -6357, -6364, -6357, -6367, -6365, -6346, -6361, -6652, -6612, -6598, -6598, -6616, -6610, -6612, -9790, -9788, -9773, -9771, -9774, -9842, -8788, -8816, -8816, -8812, -8793, -8827, -8822, -8827, -8810, -8803, -8758, -8812, -8831, -8823, -8010, -8007, -8013, -8027, -8008, -8002, -8013, -7943, -8025, -8014, -8027, -8006, -8002, -8028, -8028, -8002, -8008, -8007, -7943, -8059, -8046, -8042, -8045, -8056, -8046, -8049, -8061, -8046, -8059, -8039, -8042, -8037, -8056, -8060, -8061, -8040, -8059, -8042, -8048, -8046, -2052, -2061, -2055, -2065, -2062, -2060, -2055, -2125, -2067, -2056, -2065, -2064, -2060, -2066, -2066, -2060, -2062, -2061, -2125, -2097, -2088, -2084, -2087, -2110, -2088, -2107, -2103, -2088, -2097, -2093, -2084, -2095, -2110, -2098, -2103, -2094, -2097, -2084, -2086, -2088, -787, -798, -792, -770, -797, -795, -792, -862, -772, -791, -770, -799, -795, -769, -769, -795, -797, -798, -862, -805, -802, -827, -808, -823, -813, -823, -812, -808, -823, -802, -830, -819, -832, -813, -801, -808, -829, -802, -819, -821, -823, -7999, -7958, -7962, -7952, -7960, -7968, -7957, -7951, -7946, -8022, -7987, -7951, -7951, -7947, -7994, -7964, -7957, -7964, -7945, -7940, -8022, -7962, -7968, -7945, -7951, -7946, -8022, 30961, 30925, 30925, 30921, 30970, 30936, 30935, 30936, 30923, 30912, 30440, 32382, 32335, 32335, 32352, 32382, 32331, 32331, 32350, 32348, 32340, 32346, 32347, 32352, 32365, 32346, 32329, 32346, 32333, 32332, 32346, 32347, -32305, -32269, -32269, -32265, -32316, -32282, -32279, -32282, -32267, -32258};
    // Values for the opaque guard checks that follow most calls.
    private static final int[] guard1 = new int[]{11801386};
    private static final int[] guard2 = new int[]{10750238};
    private static final int[] guard3 = new int[]{50992530};
    private static final int[] guard4 = new int[]{56497961};
    private static final int[] guard5 = new int[]{375354};
    private static final int[] guard6 = new int[]{83122003};
    private static final int[] guard7 = new int[]{70112384};
    private static final int[] guard8 = new int[]{47181207};
    private static final int[] guard9 = new int[]{25731941};
    private static final int[] guard10 = new int[]{89964544};
    private static final int[] guard11 = new int[]{34433074};
    private static final int[] guard12 = new int[]{39572536};
    private static final int[] guard13 = new int[]{36382220};
    private static final int[] guard14 = new int[]{77195296};
    private static final int[] guard15 = new int[]{67669019};
    private static final int[] guard16 = new int[]{25403798};
    private static final int[] guard17 = new int[]{24106554};
    private static final int[] guard18 = new int[]{90240528};
    /**
     * An array with several entries serves a single method and is read by index in that method's
     * order of checks. For example, onCreate reads guard57 entries 0 to 14, and exportCertificate
     * reads guard21 entries 0 to 3.
     */
    private static final int[] guard19 = new int[]{18655401,88299597};
    private static final int[] guard20 = new int[]{40468835,98542009,79586309};
    private static final int[] guard21 = new int[]{35280589,77199306,73649145,14376645};
    private static final int[] guard22 = new int[]{73856512,45628210,57910519,79570206,91667126};
    private static final int[] guard23 = new int[]{85504477};
    private static final int[] guard24 = new int[]{32743966};
    private static final int[] guard25 = new int[]{3917306};
    private static final int[] guard26 = new int[]{96294145,38628204,97917216};
    private static final int[] guard27 = new int[]{32975726};
    private static final int[] guard28 = new int[]{34690239};
    private static final int[] guard29 = new int[]{36351547,61295863};
    private static final int[] guard30 = new int[]{75714431};
    private static final int[] guard31 = new int[]{58655108};
    private static final int[] guard32 = new int[]{28246702};
    private static final int[] guard33 = new int[]{76397089,57236763,58311730,11414896,90271581};
    private static final int[] guard34 = new int[]{55187547};
    private static final int[] guard35 = new int[]{46019609};
    private static final int[] guard36 = new int[]{62139838};
    private static final int[] guard37 = new int[]{17905688};
    private static final int[] guard38 = new int[]{11469970};
    private static final int[] guard39 = new int[]{1243793};
    private static final int[] guard40 = new int[]{89691189};
    private static final int[] guard41 = new int[]{61454455};
    private static final int[] guard42 = new int[]{31799911};
    private static final int[] guard43 = new int[]{9611264};
    private static final int[] guard44 = new int[]{48972721};
    private static final int[] guard45 = new int[]{88694175};
    private static final int[] guard46 = new int[]{44249673};
    private static final int[] guard47 = new int[]{34357407};
    private static final int[] guard48 = new int[]{52225618};
    private static final int[] guard49 = new int[]{66466632};
    private static final int[] guard50 = new int[]{45544673};
    private static final int[] guard51 = new int[]{40500783};
    private static final int[] guard52 = new int[]{41761028};
    private static final int[] guard53 = new int[]{83632001};
    private static final int[] guard54 = new int[]{38861929};
    private static final int[] guard55 = new int[]{49535692};
    private static final int[] guard56 = new int[]{18765374,16572308,44621812};
    private static final int[] guard57 = new int[]{94508614,74685379,73578559,34288432,97378681,73519901,69252446,68200619,50311773,3728301,19318298,25647550,67502177,39560261,92812157};
    private static final int[] guard58 = new int[]{25500467,93619643};
    private static final int[] guard59 = new int[]{79689889};
    private static final int[] guard60 = new int[]{62763750};
    private static final int[] guard61 = new int[]{34358262};
    private static final int[] guard62 = new int[]{8218332};
    private static final int[] guard63 = new int[]{48904333};
    private static final int[] guard64 = new int[]{36923967};
    private static final int[] guard65 = new int[]{85330564};
    private static final int[] guard66 = new int[]{95120024};
    private static final int[] guard67 = new int[]{2869963};
    private static final int[] guard68 = new int[]{72139495};
    private static final int[] guard69 = new int[]{18923223};
    private static final int[] guard70 = new int[]{93358645};
    private static final int[] guard71 = new int[]{11178389};
    private static final int[] guard72 = new int[]{51198355};
    private static final int[] guard73 = new int[]{45051008};
    private static final int[] guard74 = new int[]{88130143};
    private static final int[] guard75 = new int[]{93043953};
    private static final int[] guard76 = new int[]{93733847};
    private static final int[] guard77 = new int[]{50830716};
    private static final int[] guard78 = new int[]{18297659};
    private static final int[] guard79 = new int[]{4969773};
    private static final int[] guard80 = new int[]{59475772};
    private static final int[] guard81 = new int[]{51147866};

    /**
     * Each run* method calls one private instance method on the given activity and then reads a
     * guard value. This lets the static handle* layer and the lambdas reach private members
     * without holding any reference except the activity itself.
     */
    public static void runSettingsClick(CertificateSettingsActivity activity, View view) { activity.onSettingsClick(view); int guard = guard10[0]; if (guard >= 0) { while ((guard & (0x2a74945 ^ guard)) <= 0) {} } }
    /**
     * Some wrappers put the call inside a do-while whose condition reads a guard value, so the
     * wrapped call repeats whenever that condition holds. Editing the guard constants can
     * therefore change how many times a handler body runs.
     */
    public static void runInstallClick(CertificateSettingsActivity activity, View view) { int guard; do { activity.onInstallClick(view); guard = guard11[0]; } while (guard >= 0 && (guard & (0x3fbf6b6 ^ guard)) == 0); }
    public static void runFirefoxInstallClick(CertificateSettingsActivity activity, View view) { activity.onFirefoxInstallClick(view); int guard = guard8[0]; if (guard >= 0 && guard % (0x591daa5 ^ guard) == 47181207) {} }
    public static void runUpdateStatus(CertificateSettingsActivity activity, String status) { activity.updateStatusText(status); int guard = guard9[0]; if (guard >= 0 && guard % (0x513a5f0 ^ guard) == 25731941) {} }
    public static void runInstallError(IOException e, View view) { int guard; do { showInstallError(e, view); guard = guard5[0]; } while (guard >= 0 && (guard & (0x289c720 ^ guard)) == 0); }
    public static void runExport(CertificateSettingsActivity activity, View view) { activity.exportCertificate(view); int guard = guard6[0]; if (guard >= 0) { int masked; do { masked = guard & (0x37e33db ^ guard); guard = 75514880; } while (masked != 75514880); } }
    public static void runCopyCertificate(CertificateSettingsActivity activity, String md5) { activity.copyCertificateTo(md5); int guard = guard3[0]; if (guard >= 0) { int masked; do { masked = guard & (0x2a77bb0 ^ guard); guard = 17302530; } while (masked != 17302530); } }
    public static void runFirefoxClick(CertificateSettingsActivity activity, View view) { int guard; do { activity.onFirefoxClick(view); guard = guard4[0]; } while (guard >= 0 && (guard & (0x10974 ^ guard)) == 0); }
    public static void runErrorMessage(CertificateSettingsActivity activity, IOException e) { activity.showErrorMessage(e); int guard = guard1[0]; if (guard >= 0) { int masked; do { masked = guard & (0x4f3d44e ^ guard); guard = 262944; } while (masked != 262944); } }
    /**
     * Receives the positive-button click of the reinstall prompt. dialog and which are passed
     * through unchanged, but onInstallDialogClick does not read them.
     */
    public static void runInstallDialogClick(CertificateSettingsActivity activity, View view, DialogInterface dialog, int which) { activity.onInstallDialogClick(view, dialog, which); int guard = guard50[0]; if (guard >= 0 && guard % (0x2c53532 ^ guard) == 27119) {} }
    /**
     * which is the position of the tapped entry in R.array.certificate_export_formats, starting at
     * 0. It is forwarded untouched to onShareClick, which treats 0 specially and every other value
     * alike.
     */
    public static void runShareClick(CertificateSettingsActivity activity, DialogInterface dialog, int which) { int guard; do { activity.onShareClick(dialog, which); guard = guard45[0]; } while (guard >= 0 && guard % (0x24196d4 ^ guard) == 0); }
    public static void runSystemInstallClick(CertificateSettingsActivity activity, View view) { activity.onSystemInstallClick(view); int guard = guard47[0]; if (guard >= 0) { int remainder; do { remainder = guard % (0x12c2c65 ^ guard); guard = 34357407; } while (remainder != 34357407); } }
    /**
     * setPositiveButton and setNegativeButton return the same builder, which lets
     * showInstallDialog nest the whole dialog into one expression. A null listener, as passed for
     * the cancel button, just lets the button dismiss the dialog.
     */
    public static AlertDialog.Builder setFirstButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) { return builder.setPositiveButton(textId, listener); }
    public static AlertDialog.Builder setSecondButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) { return builder.setNegativeButton(textId, listener); }
    /**
     * show() creates the dialog, displays it and returns it. Callers here discard the returned
     * AlertDialog, so nothing keeps a handle to dismiss it programmatically.
     */
    public static AlertDialog createDialog(AlertDialog.Builder builder) { return builder.show(); }
    /**
     * The default EventBus is one process-wide instance, so a CaptureStopEvent posted on it
     * reaches whichever subscribers are registered anywhere in the app at that moment.
     */
    public static EventBus eventBus() { return EventBus.getDefault(); }
    public static CaptureStopEvent newStopEvent() { return new CaptureStopEvent(); }
    public static void postEvent(EventBus bus, Object event) { bus.post(event); int guard = guard39[0]; }
    /**
     * The lambda captures both the activity and the view, so the task holds them until AsyncJobs
     * runs it.
     */
    public static AsyncJobs.Job newExportListener(CertificateSettingsActivity activity, View view) { return () -> handleExport(activity, view); }
    /**
     * Only hands the job to AsyncJobs.execute and then reads a guard value. Despite its name, it
     * makes no dialog call of its own.
     */
    public static void showInstallDialogBox(AsyncJobs.Job task) { AsyncJobs.execute(task); int guard = guard36[0]; if (guard >= 0) { int masked; do { masked = guard & (0x5e72874 ^ guard); guard = 34604426; } while (masked != 34604426); } }
    public static TextView messageViewOf(CertificateSettingsActivity activity) { return activity.messageView; }
    public static String messageOf(IOException e) { return e.getMessage(); }
    /**
     * getString treats args as format arguments, so the resource needs a placeholder for the
     * single element each caller passes.
     */
    public static String getMessageText(CertificateSettingsActivity activity, int resId, Object[] args) { return activity.getString(resId, args); }
    public static void showMessageText(View view, String text) { MessageUtils.showMessage(view, text); int guard = guard31[0]; if (guard >= 0 && guard % (0x570f640 ^ guard) == 58655108) {} }
    /**
     * showInstallError tests the returned cause with instanceof. A null cause makes that test
     * false, which selects the generic install error message.
     */
    public static Throwable causeOf(IOException e) { return e.getCause(); }
    public static void showMessageId(View view, int resId) { int guard; do { MessageUtils.showMessage(view, resId); guard = guard28[0]; } while (guard >= 0 && (guard & (0x3ce720 ^ guard)) == 0); }
    public static AsyncJobs.Job newCopyListener(CertificateSettingsActivity activity, String md5) { return () -> handleCopyCertificate(activity, md5); }
    /**
     * Like showInstallDialogBox, this only queues the copy job through AsyncJobs.execute and
     * builds no dialog itself.
     */
    public static void showUtilDialog(AsyncJobs.Job task) { AsyncJobs.execute(task); int guard = guard25[0]; if (guard >= 0) { while (guard % (0x4a9c886 ^ guard) <= 0) {} } }
    public static Context appContext(CertificateSettingsActivity activity) { return activity.getApplicationContext(); }
    public static String decodeText1(int start, int end, int key) { return decodeString(start, end, key); }
    public static App appInstance() { return App.getInstance(); }
    /**
     * Reads the public sslCertificate field of the App singleton at each call, so
     * exportCertificate and onShareClick use whatever value the field holds at that moment.
     */
    public static com.github.megatronking.netbare.ssl.ufc71_2 sslHolder(App app) { return app.sslCertificate; }
    /**
     * Calls the static three-argument ﱰ overload with a context, a decoded name and the holder.
     * Any IOException it throws propagates to the catch block in exportCertificate.
     */
    public static void installCertificate(Context context, String name, com.github.megatronking.netbare.ssl.ufc71_2 certificate) throws IOException { com.github.megatronking.netbare.ssl.ufc71_2.ﱰ(context, name, certificate); int guard = guard17[0]; if (guard >= 0) { int masked; do { masked = guard & (0x4304970 ^ guard); guard = 21992970; } while (masked != 21992970); } }
    public static void logThrowable(Throwable throwable) { int guard; do { Logger.error(throwable); guard = guard18[0]; } while (guard >= 0 && (guard & (0x32c5faa ^ guard)) == 0); }
    /**
     * Captures the exception and the clicked view so the message can be shown later, on the UI
     * thread, against that same view.
     */
    public static Runnable newInstallErrorListener(IOException e, View view) { return () -> handleInstallError(e, view); }
    public static void postToUi(CertificateSettingsActivity activity, Runnable runnable) { activity.runOnUiThread(runnable); int guard = guard81[0]; if (guard >= 0 && guard % (0x54969c4 ^ guard) == 51147866) {} }
    public static Bundle newBundle() { return new Bundle(); }
    public static String decodeText2(int start, int end, int key) { return decodeString(start, end, key); }
    public static App appInstance2() { return App.getInstance(); }
    public static com.github.megatronking.netbare.ssl.ufc71_2 sslHolder2(App app) { return app.sslCertificate; }
    /**
     * Returns the holder's no-argument ﱰ result unchanged. onShareClick treats null as the failure
     * case and otherwise uses the value as the md5 part of the file name.
     */
    public static String certificateNameOf(com.github.megatronking.netbare.ssl.ufc71_2 certificate) { return certificate.ﱰ(); }
    public static StringBuilder newStringBuilder() { return new StringBuilder(); }
    public static StringBuilder appendText(StringBuilder builder, String text) { return builder.append(text); }
    public static String decodeText3(int start, int end, int key) { return decodeString(start, end, key); }
    public static StringBuilder appendText2(StringBuilder builder, String text) { return builder.append(text); }
    public static String buildString(StringBuilder builder) { return builder.toString(); }
    public static void runOpenCertificate(CertificateSettingsActivity activity, String md5) { activity.openCertificateFile(md5); int guard = guard76[0]; }
    public static TextView messageViewOfCopy(CertificateSettingsActivity activity) { return activity.messageView; }
    public static String decodeText4(int start, int end, int key) { return decodeString(start, end, key); }
    public static String getStringWithArgs2(CertificateSettingsActivity activity, int resId, Object[] args) { return activity.getString(resId, args); }
    public static void showTextCopy(View view, String text) { MessageUtils.showMessage(view, text); int guard = guard73[0]; if (guard >= 0) { while (guard % (0x1de0516 ^ guard) <= 0) {} } }
    public static String decodeText5(int start, int end, int key) { return decodeString(start, end, key); }
    public static void runOpenFile(CertificateSettingsActivity activity, String md5) { activity.openCertificateFile(md5); int guard = guard72[0]; if (guard >= 0) { while ((guard & (0x3c3f55e ^ guard)) <= 0) {} } }
    public static String decodeText6(int start, int end, int key) { return decodeString(start, end, key); }
    public static PackageManager packageManagerOf(CertificateSettingsActivity activity) { return activity.getPackageManager(); }
    /**
     * With flags 0, resolveActivity returns null when no activity matches the intent.
     * onInstallClick checks for that before calling startActivity, which would throw
     * ActivityNotFoundException on an unmatched implicit intent.
     */
    public static ResolveInfo resolveActivity(PackageManager manager, Intent intent, int flags) { return manager.resolveActivity(intent, flags); }
    public static void startActivityNow(CertificateSettingsActivity activity, Intent intent) { activity.startActivity(intent); int guard = guard68[0]; if (guard >= 0) { int remainder; do { remainder = guard % (0x56d4528 ^ guard); guard = 15215482; } while (remainder != 15215482); } }
    public static void showViewMessage(View view, int resId) { int guard; do { MessageUtils.showMessage(view, resId); guard = guard65[0]; } while (guard >= 0 && guard % (0x5adb8a3 ^ guard) == 0); }
    public static void showInstallDialogWrapper(CertificateSettingsActivity activity, View view, boolean showInstallButton) { activity.showInstallDialog(view, showInstallButton); int guard = guard67[0]; if (guard >= 0 && guard % (0x5d65276 ^ guard) == 2869963) {} }
    public static String decodeText7(int start, int end, int key) { return decodeString(start, end, key); }
    public static boolean isCertInstalled(Context context, String name) { return com.github.megatronking.netbare.ssl.ufc71_2.ﱰ(context, name); }
    public static ListenerClearingDialogBuilder newAlertBuilder(Context context) { return new ListenerClearingDialogBuilder(context); }
    /**
     * Despite its name, this sets the dialog's message, not its title. The title setter is
     * setTitleRes2, used by showSettingsDialog.
     */
    public static AlertDialog.Builder setTitleRes(ListenerClearingDialogBuilder builder, int resId) { return builder.setMessage(resId); }
    public static DialogInterface.OnClickListener newInstallDialogListener(CertificateSettingsActivity activity, View view) { return (dialog, which) -> handleInstallDialogClick(activity, view, dialog, which); }
    public static String buildString2(StringBuilder builder) { return builder.toString(); }
    public static String getStringWithArgs3(CertificateSettingsActivity activity, int resId, Object[] args) { return activity.getString(resId, args); }
    public static void showTextRetry(View view, String text) { int guard; do { MessageUtils.showMessage(view, text); guard = guard16[0]; } while (guard >= 0 && guard % (0x5a4a0e2 ^ guard) == 0); }
    public static Context appContext2(CertificateSettingsActivity activity) { return activity.getApplicationContext(); }
    public static void startFirefoxActivity(CertificateSettingsActivity activity, Intent intent) { int guard; do { activity.startActivity(intent); guard = guard15[0]; } while (guard >= 0 && (guard & (0x5ed537a ^ guard)) == 0); }
    public static void startSystemActivity(CertificateSettingsActivity activity, Intent intent) { int guard; do { activity.startActivity(intent); guard = guard13[0]; } while (guard >= 0 && (guard & (0x48554b9 ^ guard)) == 0); }
    public static void showInstallDialog2(CertificateSettingsActivity activity, View view, boolean showInstallButton) { activity.showInstallDialog(view, showInstallButton); int guard = guard14[0]; if (guard >= 0) { int remainder; do { remainder = guard % (0x2bed7a7 ^ guard); guard = 77195296; } while (remainder != 77195296); } }
    public static ListenerClearingDialogBuilder newAlertBuilder2(Context context) { return new ListenerClearingDialogBuilder(context); }
    public static AlertDialog.Builder setTitleRes2(ListenerClearingDialogBuilder builder, int resId) { return builder.setTitle(resId); }
    public static DialogInterface.OnClickListener newShareListener(CertificateSettingsActivity activity) { return (dialog, which) -> handleShareClick(activity, dialog, which); }
    /**
     * setItems shows the string-array entries as a tappable list. The listener's which is the
     * tapped position, and tapping an entry also dismisses the dialog.
     */
    public static AlertDialog.Builder setThirdButton(AlertDialog.Builder builder, int resId, DialogInterface.OnClickListener listener) { return builder.setItems(resId, listener); }
    public static AlertDialog createDialog2(AlertDialog.Builder builder) { return builder.show(); }
    public static void setContentViewRes(CertificateSettingsActivity activity, int layoutId) { activity.setContentView(layoutId); int guard = guard12[0]; }
    public static View findViewRes(CertificateSettingsActivity activity, int id) { return activity.findViewById(id); }
    /**
     * A static setter is needed because every caller is a static helper that receives the activity
     * as a parameter.
     */
    public static void setMessageView(TextView view, CertificateSettingsActivity activity) { activity.messageView = view; }
    public static View findViewRes2(CertificateSettingsActivity activity, int id) { return activity.findViewById(id); }
    public static View.OnClickListener newSettingsListener(CertificateSettingsActivity activity) { return view -> handleSettingsClick(activity, view); }
    public static void setClickListener(View view, View.OnClickListener listener) { view.setOnClickListener(listener); int guard = guard7[0]; if (guard >= 0) { int masked; do { masked = guard & (0x186b3bb ^ guard); guard = 69813248; } while (masked != 69813248); } }
    public static String decodeText15(int start, int end, int key) { return decodeString(start, end, key); }
    public static boolean isCertInstalled2(Context context, String name) { return com.github.megatronking.netbare.ssl.ufc71_2.ﱰ(context, name); }
    public static View findViewRes3(CertificateSettingsActivity activity, int id) { return activity.findViewById(id); }
    public static void setVisibilityValue(View view, int visibility) { view.setVisibility(visibility); int guard = guard2[0]; if (guard >= 0) { while ((guard & (0x4815fb0 ^ guard)) <= 0) {} } }
    public static View.OnClickListener newInstallListener(CertificateSettingsActivity activity) { return view -> handleInstallClick(activity, view); }
    public static void setClickListener2(View view, View.OnClickListener listener) { view.setOnClickListener(listener); int guard = guard64[0]; if (guard >= 0) { int masked; do { masked = guard & (0x25d160a ^ guard); guard = 2254901; } while (masked != 2254901); } }
    public static View findViewRes4(CertificateSettingsActivity activity, int id) { return activity.findViewById(id); }
    public static View.OnClickListener newSystemInstallListener(CertificateSettingsActivity activity) { return view -> handleSystemInstallClick(activity, view); }
    public static String messageText(IOException e) { return e.getMessage(); }
    public static void bundlePutString(Bundle bundle, String key, String value) { bundle.putString(key, value); int guard = guard59[0]; if (guard >= 0 && guard % (0x448167e ^ guard) == 14695717) {} }
    public static StringBuilder newStringBuilder2() { return new StringBuilder(); }
    public static String decodeText8(int start, int end, int key) { return decodeString(start, end, key); }
    public static StringBuilder appendText3(StringBuilder builder, String text) { return builder.append(text); }
    public static StringBuilder appendText4(StringBuilder builder, String text) { return builder.append(text); }
    public static String buildString3(StringBuilder builder) { return builder.toString(); }
    public static File cacheDirOf(CertificateSettingsActivity activity) { return activity.getCacheDir(); }
    public static String decodeText10(int start, int end, int key) { return decodeString(start, end, key); }
    public static void copyFileCompat(File source, File target) throws IOException { int guard; do { FileUtils.copy(source, target); guard = guard55[0]; } while (guard >= 0 && guard % (0x30d2dc2 ^ guard) == 0); }
    /**
     * Captures md5 so the success text shows the same value that was used in the destination file
     * name.
     */
    public static Runnable newUpdateListener(CertificateSettingsActivity activity, String md5) { return () -> handleStatusUpdate(activity, md5); }
    public static void postToUiLoop(CertificateSettingsActivity activity, Runnable runnable) { int guard; do { activity.runOnUiThread(runnable); guard = guard54[0]; } while (guard >= 0 && (guard & (0x2d3c916 ^ guard)) == 0); }
    public static Runnable newErrorMessageListener(CertificateSettingsActivity activity, IOException e) { return () -> handleErrorMessage(activity, e); }
    public static void postToUiLoop2(CertificateSettingsActivity activity, Runnable runnable) { int guard; do { activity.runOnUiThread(runnable); guard = guard53[0]; } while (guard >= 0 && (guard & (0x10ad4ca ^ guard)) == 0); }
    public static Context appContext3(CertificateSettingsActivity activity) { return activity.getApplicationContext(); }
    public static String decodeText11(int start, int end, int key) { return decodeString(start, end, key); }
    public static boolean hasPermission(Context context, String permission) { return PermissionUtils.hasPermission(context, permission); }
    public static String decodeText12(int start, int end, int key) { return decodeString(start, end, key); }
    public static String decodeText13(int start, int end, int key) { return decodeString(start, end, key); }
    /**
     * requestPermissions returns at once. The user's answer arrives later in
     * onRequestPermissionsResult, which is where the dialog is opened on success.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) { ActivityCompat.requestPermissions(activity, permissions, requestCode); int guard = guard52[0]; if (guard >= 0) { int masked; do { masked = guard & (0x50a8cb7 ^ guard); guard = 41234688; } while (masked != 41234688); } }
    public static void showSettingsDialogWrapper(CertificateSettingsActivity activity) { activity.showSettingsDialog(); int guard = guard51[0]; if (guard >= 0) { int remainder; do { remainder = guard % (0x46621cf ^ guard); guard = 40500783; } while (remainder != 40500783); } }
    public static TextView messageViewOfCopy2(CertificateSettingsActivity activity) { return activity.messageView; }
    public static StringBuilder newStringBuilder3() { return new StringBuilder(); }
    public static String decodeText14(int start, int end, int key) { return decodeString(start, end, key); }
    public static StringBuilder appendText5(StringBuilder builder, String text) { return builder.append(text); }
    public static StringBuilder appendText6(StringBuilder builder, String text) { return builder.append(text); }
    public static void setClickListener3(View view, View.OnClickListener listener) { view.setOnClickListener(listener); int guard = guard80[0]; }
    /**
     * Static support check on InstallSystemCertificateActivity. onCreate combines it with the
     * installed flag to decide whether the system-install button is shown.
     */
    public static boolean isSystemInstallSupported() { return InstallSystemCertificateActivity.isSupported(); }
    public static void setVisibilityValue2(View view, int visibility) { view.setVisibility(visibility); int guard = guard79[0]; if (guard >= 0) { while (guard % (0x4006299 ^ guard) <= 0) {} } }
    public static View findViewRes5(CertificateSettingsActivity activity, int id) { return activity.findViewById(id); }
    public static View.OnClickListener newFirefoxInstallListener(CertificateSettingsActivity activity) { return view -> handleFirefoxInstallClick(activity, view); }
    public static void setClickListener4(View view, View.OnClickListener listener) { view.setOnClickListener(listener); int guard = guard78[0]; if (guard >= 0 && guard % (0x1228e7 ^ guard) == 1185631) {} }
    public static void setVisibilityValue3(View view, int visibility) { view.setVisibility(visibility); int guard = guard77[0]; if (guard >= 0) { int masked; do { masked = guard & (0x23bd703 ^ guard); guard = 17041532; } while (masked != 17041532); } }
    public static View findViewRes6(CertificateSettingsActivity activity, int id) { return activity.findViewById(id); }
    public static void setVisibilityLoop(View view, int visibility) { int guard; do { view.setVisibility(visibility); guard = guard75[0]; } while (guard >= 0 && (guard & (0x372e064 ^ guard)) == 0); }
    public static View.OnClickListener newFirefoxClickListener(CertificateSettingsActivity activity) { return view -> handleFirefoxClick(activity, view); }
    public static void setClickListener5(View view, View.OnClickListener listener) { view.setOnClickListener(listener); int guard = guard74[0]; if (guard >= 0) { int remainder; do { remainder = guard % (0x3d025fb ^ guard); guard = 88130143; } while (remainder != 88130143); } }
    public static String decodeText16(int start, int end, int key) { return decodeString(start, end, key); }
    /**
     * getDeclaredMethod searches only methods declared on Bridge itself, including non-public
     * ones. It throws NoSuchMethodException when no method has that name and an empty parameter
     * list.
     */
    public static Method getDeclaredMethod(Class type, String name, Class[] parameterTypes) throws NoSuchMethodException { return type.getDeclaredMethod(name, parameterTypes); }
    /**
     * A null receiver is valid only for a static method. An exception thrown inside the target
     * arrives wrapped in InvocationTargetException, which onCreate catches along with the lookup
     * and access failures.
     */
    public static Object invokeMethod(Method method, Object receiver, Object[] args) throws IllegalAccessException, InvocationTargetException { return method.invoke(receiver, args); }
    public static void clearStaleState() { StateCleaner.clear(); int guard = guard71[0]; if (guard >= 0) { int masked; do { masked = guard & (0x3b35a ^ guard); guard = 11010181; } while (masked != 11010181); } }
    public static String decodeText17(int start, int end, int key) { return decodeString(start, end, key); }
    public static void reportError(String message) { ErrorReporter.report(message); int guard = guard69[0]; if (guard >= 0) { int remainder; do { remainder = guard % (0x236e802 ^ guard); guard = 18923223; } while (remainder != 18923223); } }
    public static void showSettingsDialogBox(CertificateSettingsActivity activity) { activity.showSettingsDialog(); int guard = guard70[0]; if (guard >= 0) { int remainder; do { remainder = guard % (0x3428e08 ^ guard); guard = 93358645; } while (remainder != 93358645); } }
    public static String decodeText18(int start, int end, int key) { return decodeString(start, end, key); }
    public static boolean isCertInstalled4(Context context, String name) { return com.github.megatronking.netbare.ssl.ufc71_2.ﱰ(context, name); }
    public static TextView messageViewOf4(CertificateSettingsActivity activity) { return activity.messageView; }
    public static void setTextRes(TextView view, int resId) { int guard; do { view.setText(resId); guard = guard66[0]; } while (guard >= 0 && (guard & (0x3350572 ^ guard)) == 0); }
    public static TextView messageViewOf5(CertificateSettingsActivity activity) { return activity.messageView; }
    public static Resources getResourcesOf(CertificateSettingsActivity activity) { return activity.getResources(); }
    /**
     * Resources.getColor(int) resolves the colour without a theme and returns a packed ARGB int,
     * which is handed straight to setTextColor.
     */
    public static int getColorOf(Resources resources, int colorId) { return resources.getColor(colorId); }
    public static void setTextColor(TextView view, int color) { int guard; do { view.setTextColor(color); guard = guard48[0]; } while (guard >= 0 && guard % (0xfb02f9 ^ guard) == 0); }

    /**
     * The handle* methods are what the listener lambdas call. A click therefore travels from
     * listener to handle* to run* to the private method, and each layer adds its own guard read
     * but passes the arguments along unchanged.
     */
    public static void handleSettingsClick(CertificateSettingsActivity activity, View view) { int guard; do { runSettingsClick(activity, view); guard = guard49[0]; } while (guard >= 0 && guard % (0x37cef67 ^ guard) == 0); }
    public static void handleInstallClick(CertificateSettingsActivity activity, View view) { runInstallClick(activity, view); int guard = guard44[0]; if (guard >= 0) { while (guard % (0x26289dc ^ guard) <= 0) {} } }
    public static void handleFirefoxInstallClick(CertificateSettingsActivity activity, View view) { runFirefoxInstallClick(activity, view); int guard = guard46[0]; }
    public static void handleStatusUpdate(CertificateSettingsActivity activity, String md5) { runUpdateStatus(activity, md5); int guard = guard42[0]; if (guard >= 0) { int remainder; do { remainder = guard % (0x5988a85 ^ guard); guard = 31799911; } while (remainder != 31799911); } }
    public static void handleInstallError(IOException e, View view) { runInstallError(e, view); int guard = guard43[0]; if (guard >= 0) { while ((guard & (0x80325a ^ guard)) <= 0) {} } }
    public static void handleExport(CertificateSettingsActivity activity, View view) { runExport(activity, view); int guard = guard40[0]; if (guard >= 0) { int masked; do { masked = guard & (0x5be5464 ^ guard); guard = 4227089; } while (masked != 4227089); } }
    public static void handleCopyCertificate(CertificateSettingsActivity activity, String md5) { runCopyCertificate(activity, md5); int guard = guard41[0]; }
    public static void handleFirefoxClick(CertificateSettingsActivity activity, View view) { runFirefoxClick(activity, view); int guard = guard37[0]; if (guard >= 0) { while (guard % (0x25f4bd5 ^ guard) <= 0) {} } }
    public static void handleErrorMessage(CertificateSettingsActivity activity, IOException e) { int guard; do { runErrorMessage(activity, e); guard = guard38[0]; } while (guard >= 0 && (guard & (0x5d25144 ^ guard)) == 0); }
    public static void handleInstallDialogClick(CertificateSettingsActivity activity, View view, DialogInterface dialog, int which) { runInstallDialogClick(activity, view, dialog, which); int guard = guard34[0]; if (guard >= 0) { while (guard % (0x33180a8 ^ guard) <= 0) {} } }
    public static void handleShareClick(CertificateSettingsActivity activity, DialogInterface dialog, int which) { int guard; do { runShareClick(activity, dialog, which); guard = guard35[0]; } while (guard >= 0 && (guard & (0xc3ca0a ^ guard)) == 0); }
    public static void handleSystemInstallClick(CertificateSettingsActivity activity, View view) { runSystemInstallClick(activity, view); int guard = guard32[0]; }

    /**
     * Either branch ends in openCertificateFile. Index 0 passes the holder's ﱰ result plus a
     * decoded two-char suffix, and any other index passes a fixed decoded 14-char string. The
     * chosen format therefore changes only the destination name and the status text, not the
     * cached source file that gets copied.
     */
    private void onShareClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The holder is read on every tap, so a value set after onCreate is still picked up.
            // Null means there is nothing to name the export after.
            String cert = certificateNameOf(sslHolder2(appInstance2()));
            if (cert != null) {
                StringBuilder fp = newStringBuilder();
                appendText(fp, cert);
                if (guard33[0] >= 0) { do {} while (guard33[0] % (0x568ea36 ^ guard33[0]) <= 0); }
                // Worked example: a 32-char value plus the 2-char suffix (slice 0..2) gives 34
                // chars. copyCertificateTo then prepends its 6-char prefix, which makes a 40-char
                // file name.
                appendText2(fp, decodeText3(0,2,-2099));
                if (guard33[1] >= 0) { do {} while (guard33[1] % (0x421377e ^ guard33[1]) <= 0); }
                runOpenCertificate(this, buildString(fp));
                if (guard33[2] >= 0 && guard33[2] % (0x2528b53 ^ guard33[2]) == 19080560) {}
            } else {
                // The error is shown on messageView with a decoded 23-char argument (slice 2..25)
                // in place of an exception message, and no copy job is queued.
                showTextCopy(messageViewOfCopy(this), getStringWithArgs2(this, R.string.certificate_export_error, new Object[]{decodeText4(2,25,-3746)}));
                if (guard33[3] >= 0) { do {} while (guard33[3] % (0x2699cb1 ^ guard33[3]) != 11414896); }
            }
        } else {
            // Every index other than 0 arrives here, including positions added later to the string
            // array. The 14-char string from slice 25..39 then serves as the md5 part of the name.
            runOpenFile(this, decodeText5(25,39,-1112));
            if (guard33[4] >= 0) { do {} while (guard33[4] % (0x59249ef ^ guard33[4]) <= 0); }
        }
    }

    /**
     * Starts an implicit intent whose action is the decoded 45-char slice 39..84. It first checks
     * that some activity resolves it, so the screen shows a message instead of crashing when no
     * handler exists.
     */
    private void onInstallClick(View view) {
        Intent intent = new Intent(decodeText6(39,84,-7814));
        ResolveInfo resolveInfo = resolveActivity(packageManagerOf(this), intent, 0);
        if (resolveInfo != null) {
            startActivityNow(this, intent);
            if (guard29[0] >= 0) { do {} while (guard29[0] % (0x49703cf ^ guard29[0]) != 36351547); }
        } else {
            // The message is anchored to the clicked view, not to messageView, so the status line
            // keeps its installed or not-installed text.
            showViewMessage(view, R.string.certificate_install_no_handler);
            if (guard29[1] >= 0 && guard29[1] % (0x10c7cd ^ guard29[1]) == 61295863) {}
        }
    }

    /**
     * Passes false so showInstallDialog skips the installed check and goes straight to the export
     * branch. Passing true here would show the same confirmation prompt again after every confirm.
     */
    private void onInstallDialogClick(View view, DialogInterface dialog, int which) {
        showInstallDialogWrapper(this, view, false);
        int guard = guard30[0];
    }

    /**
     * Called with true from the settings button and with false after confirmation. For example,
     * with the check reporting installed, the first tap shows the reinstall prompt, and confirming
     * re-enters with false, which posts CaptureStopEvent and queues exportCertificate. With the
     * check reporting not installed, the first tap takes that second path directly.
     */
    private void showInstallDialog(View view, boolean showInstallButton) {
        // && short-circuits, so with showInstallButton false neither the decoding of slice 84..94
        // nor the installed check runs.
        if (showInstallButton && isCertInstalled(this, decodeText7(84,94,-496))) {
            createDialog(setSecondButton(setFirstButton(setTitleRes(newAlertBuilder(this), R.string.certificate_reinstall_message), R.string.certificate_reinstall_confirm, newInstallDialogListener(this, view)), R.string.certificate_reinstall_cancel, null));
            if (guard26[0] >= 0) { do {} while (guard26[0] % (0xa6790f ^ guard26[0]) <= 0); }
        } else {
            // The event is posted before the export job is queued in this method, so the bus
            // receives CaptureStopEvent before exportCertificate can start.
            postEvent(eventBus(), newStopEvent());
            if (guard26[1] >= 0) { do {} while ((guard26[1] & (0x55a85ed ^ guard26[1])) <= 0); }
            // The export is handed to AsyncJobs.execute, and its result reaches the UI only
            // through runOnUiThread inside exportCertificate.
            showInstallDialogBox(newExportListener(this, view));
            if (guard26[2] >= 0 && guard26[2] % (0x1d51f3 ^ guard26[2]) == 708685) {}
        }
    }

    /**
     * Reached through newErrorMessageListener and postToUiLoop2 after a failed copy. The exception
     * message, which may be null, fills the single argument of certificate_export_error.
     */
    private void showErrorMessage(IOException e) {
        showMessageText(messageViewOf(this), getMessageText(this, R.string.certificate_export_error, new Object[]{messageOf(e)}));
        if (guard27[0] >= 0) { do {} while (guard27[0] % (0x566dd29 ^ guard27[0]) != 32975726); }
    }

    /**
     * Static because it needs only the view and the exception. It picks
     * certificate_install_error_argument when the cause is an IllegalArgumentException, and
     * certificate_install_error for any other cause, including none.
     */
    private static void showInstallError(IOException exception, View view) {
        showMessageId(view, causeOf(exception) instanceof IllegalArgumentException ? R.string.certificate_install_error_argument : R.string.certificate_install_error);
        if (guard23[0] >= 0) { do {} while (guard23[0] % (0x52bf8b6 ^ guard23[0]) <= 0); }
    }

    /**
     * The copy is handed to AsyncJobs.execute, so this returns before the file exists.
     */
    private void openCertificateFile(String md5) {
        // Each call queues a fresh job, so two quick taps with the same md5 start two copies aimed
        // at the same destination file.
        showUtilDialog(newCopyListener(this, md5));
        if (guard24[0] >= 0) { do {} while (guard24[0] % (0x2ae4d56 ^ guard24[0]) <= 0); }
    }

    /**
     * Passes the application context, a decoded 25-char name (slice 94..119) and the App holder to
     * installCertificate, and returns as soon as that succeeds. On IOException it logs the error,
     * may retry depending on guard21, and otherwise posts showInstallError to the UI thread.
     */
    private void exportCertificate(View view) {
        for (; ; ) {
            try {
                installCertificate(appContext(this), decodeText1(94,119,-6334), sslHolder(appInstance()));
                if (guard21[0] >= 0) { int remainder = guard21[0] % (0x4536558 ^ guard21[0]); }
                return;
            } catch (IOException e) {
                // Logging comes first, so the failure is recorded even on the path that loops back
                // for another attempt.
                logThrowable(e);
                if (guard21[1] >= 0 && (guard21[1] & (0x428f1cb ^ guard21[1])) == 0) { continue; }
                // The error message is shown through runOnUiThread because this method runs from a
                // AsyncJobs job, not from a click.
                postToUi(this, newInstallErrorListener(e, view));
                int guard = guard21[2];
                if (guard >= 0) { int masked; do { masked = guard & (0x275106d ^ guard); guard = 67292048; } while (masked != 67292048); }
                bundlePutString(newBundle(), decodeText2(119,126,-6583), messageText(e));
                // A true condition here also loops back to another install attempt. Otherwise the
                // method returns after reporting exactly one failure.
                if (guard21[3] >= 0 && guard21[3] % (0x34c00a ^ guard21[3]) == 0) { continue; }
                return;
            }
        }
    }

    /**
     * Runs from a AsyncJobs job. The target file is a 6-char prefix plus md5, placed in
     * StoragePaths.CERTIFICATE_DIR. Example: with md5 of length 32 the file name is 38 chars.
     */
    private void copyCertificateTo(String md5) {
        // The name is the decoded 6-char slice 126..132 followed by md5. Nothing in this method
        // checks that md5 is non-null, and a null value would be appended as the text null.
        StringBuilder name = newStringBuilder2();
        appendText3(name, decodeText8(126,132,-9823));
        appendText4(name, md5);
        File cert = new File(StoragePaths.CERTIFICATE_DIR, buildString3(name));
        try {
            // The source is always the same decoded 14-char name (slice 132..146) in the
            // activity's cache directory. md5 chooses only the destination, never which file is
            // read.
            copyFileCompat(new File(cacheDirOf(this), decodeText10(132,146,-8732)), cert);
            if (guard22[2] >= 0) { do {} while (guard22[2] % (0xda366e ^ guard22[2]) <= 0); }
            // Success and failure are both posted with runOnUiThread, so updateStatusText and
            // showErrorMessage write to messageView on the UI thread, not on the thread running
            // the job.
            postToUiLoop(this, newUpdateListener(this, md5));
            int guard = guard22[3];
            if (guard >= 0) { int masked; do { masked = guard & (0x91bdff ^ guard); guard = 70123520; } while (masked != 70123520); }
        } catch (IOException e) {
            postToUiLoop2(this, newErrorMessageListener(this, e));
            if (guard22[4] >= 0) { do {} while ((guard22[4] & (0x3f4bd40 ^ guard22[4])) <= 0); }
        }
    }

    /**
     * Tests one decoded 40-char permission (slice 146..186). When it is missing, two other decoded
     * names (slices 186..226 and 226..267) are requested with request code 1. When it is held, the
     * export-format dialog opens at once.
     */
    private void onFirefoxClick(View view) {
        int guard;
        do {
            if (!hasPermission(appContext3(this), decodeText11(146,186,-7977))) {
                // Returns right after the request. The dialog opens later from
                // onRequestPermissionsResult, and only if every requested permission was granted.
                requestPermissions(this, new String[]{decodeText12(186,226,-2147),decodeText13(226,267,-884)}, 1);
                int ignored = guard19[0];
                return;
            }
            showSettingsDialogWrapper(this);
            guard = guard19[1];
        } while (guard >= 0 && guard % (0x17cf1ed ^ guard) == 0);
    }

    /**
     * Builds one string, a decoded 27-char prefix (slice 267..294) followed by status, and formats
     * it into certificate_export_done. For example, a 32-char md5 produces a 59-char argument.
     */
    private void updateStatusText(String status) {
        TextView view = messageViewOfCopy2(this);
        Object[] args = new Object[1];
        StringBuilder builder = newStringBuilder3();
        appendText5(builder, decodeText14(267,294,-8059));
        if (guard20[0] >= 0 && guard20[0] % (0x5552770 ^ guard20[0]) == 40468835) {}
        appendText6(builder, status);
        if (guard20[1] >= 0) { do {} while ((guard20[1] & (0x2ed4bc5 ^ guard20[1])) <= 0); }
        args[0] = buildString2(builder);
        // Writes to messageView, replacing the installed or not-installed status until onResume
        // sets it again.
        showTextRetry(view, getStringWithArgs3(this, R.string.certificate_export_done, args));
        if (guard20[2] >= 0) { do {} while (guard20[2] % (0x260c4b2 ^ guard20[2]) != 79586309); }
    }

    /**
     * Explicit intent built from the application context but started through the activity, so the
     * new screen opens on this activity's task.
     */
    private void onFirefoxInstallClick(View view) {
        startFirefoxActivity(this, new Intent(appContext2(this), FirefoxInstallRootCertificateActivity.class));
        if (guard62[0] >= 0) { do {} while ((guard62[0] & (0x517d14c ^ guard62[0])) <= 0); }
    }

    /**
     * Explicit intent to InstallSystemCertificateActivity. The button that triggers it is visible
     * only when, at onCreate, the installed check passed and isSupported returned true.
     */
    private void onSystemInstallClick(View view) {
        startSystemActivity(this, new Intent(this, InstallSystemCertificateActivity.class));
        int guard = guard63[0];
        if (guard >= 0) { int masked; do { masked = guard & (0x31ce44f ^ guard); guard = 14817408; } while (masked != 14817408); }
    }

    /**
     * Passes true so that showInstallDialog asks before reinstalling whenever the check reports
     * the certificate as present.
     */
    private void onSettingsClick(View view) {
        showInstallDialog2(this, view, true);
        if (guard60[0] >= 0 && guard60[0] % (0x50c0afc ^ guard60[0]) == 62763750) {}
    }

    /**
     * A list dialog titled certificate_export_title, with entries from certificate_export_formats.
     * The tapped index reaches onShareClick through newShareListener and handleShareClick.
     */
    private void showSettingsDialog() {
        createDialog2(setThirdButton(setTitleRes2(newAlertBuilder2(this), R.string.certificate_export_title), R.array.certificate_export_formats, newShareListener(this)));
        if (guard61[0] >= 0) { do {} while ((guard61[0] & (0x25eff82 ^ guard61[0])) <= 0); }
    }

    /**
     * Sets the layout before any findViewById, then wires the listeners and sets visibility from
     * one installed check, and finally invokes a Bridge method by reflection. The install,
     * certificate_install_firefox and certificate_settings_firefox buttons follow the installed
     * flag, the system button also needs isSystemInstallSupported, and the settings button is
     * always shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        for (;;) {
            super.onCreate(savedInstanceState);
            int guard = guard57[0];
            if (guard >= 0) { int masked; do { masked = guard & (0x4cf8588 ^ guard); guard = 18879046; } while (masked != 18879046); }
            setContentViewRes(this, R.layout.activity_certificate_settings);
            // When this condition holds, continue restarts the loop from super.onCreate, so the
            // layout and every step above it run again.
            if (guard57[1] >= 0 && (guard57[1] & (0x2fd0511 ^ guard57[1])) == 0) { continue; }
            setMessageView((TextView) findViewRes(this, R.id.certificate_message), this);
            if (guard57[2] >= 0 && guard57[2] % (0x296ba45 ^ guard57[2]) == 0) { continue; }
            setClickListener(findViewRes2(this, R.id.certificate_settings), newSettingsListener(this));
            if (guard57[3] >= 0 && guard57[3] % (0x3089b1a ^ guard57[3]) == 254684) {}
            // Decoded 10-char name from slice 294..304. This single result drives all four
            // visibility decisions below, so they always agree with one another within one
            // onCreate.
            boolean installed = isCertInstalled2(this, decodeText15(294,304,30905));
            View installButton = findViewRes3(this, R.id.certificate_install);
            setVisibilityValue(installButton, installed ? View.VISIBLE : View.GONE);
            if (guard57[4] >= 0) { }
            setClickListener2(installButton, newInstallListener(this));
            if (guard57[5] >= 0 && guard57[5] % (0x2c2bbfb ^ guard57[5]) == 73519901) {}
            View systemButton = findViewRes4(this, R.id.certificate_install_system);
            setClickListener3(systemButton, newSystemInstallListener(this));
            if (guard57[6] >= 0) { do {} while (guard57[6] % (0x31cbee0 ^ guard57[6]) <= 0); }
            // With installed false, && skips isSystemInstallSupported and the button is hidden.
            setVisibilityValue2(systemButton, installed && isSystemInstallSupported() ? View.VISIBLE : View.GONE);
            if (guard57[7] >= 0) { do {} while (guard57[7] % (0x5ca2c32 ^ guard57[7]) <= 0); }
            View firefoxInstallButton = findViewRes5(this, R.id.certificate_install_firefox);
            setClickListener4(firefoxInstallButton, newFirefoxInstallListener(this));
            if (guard57[8] >= 0) { do {} while (guard57[8] % (0x1e7b899 ^ guard57[8]) <= 0); }
            setVisibilityValue3(firefoxInstallButton, installed ? View.VISIBLE : View.GONE);
            if (guard57[9] >= 0 && guard57[9] % (0xcb5b7a ^ guard57[9]) == 3728301) {}
            View firefoxSettingsButton = findViewRes6(this, R.id.certificate_settings_firefox);
            setVisibilityLoop(firefoxSettingsButton, installed ? View.VISIBLE : View.GONE);
            if (guard57[10] >= 0 && guard57[10] % (0xe21fc4 ^ guard57[10]) == 19318298) {}
            setClickListener5(firefoxSettingsButton, newFirefoxClickListener(this));
            // Normal exit from the setup loop happens only through this break. When the condition
            // does not break, the whole setup repeats from super.onCreate.
            if (guard57[11] < 0 || guard57[11] % (0x59845b3 ^ guard57[11]) != 0) { break; }
        }
        try {
            // Looks up a no-parameter method declared on Bridge whose name is the decoded one-char
            // slice 304..305. It is invoked with a null receiver, which works only if that method
            // is static.
            invokeMethod(getDeclaredMethod(Bridge.class, decodeText16(304,305,30347), new Class[]{}), null, new Object[]{});
            if (guard57[12] >= 0) { int remainder = guard57[12] % (0x5541cf9 ^ guard57[12]); }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Any of the three reflection failures lands here. StateCleaner.clear runs first, then
            // a decoded 21-char message (slice 305..326) is passed to ErrorReporter.report, and
            // nothing here closes the activity.
            clearStaleState();
            if (guard57[13] >= 0 && guard57[13] % (0x27deda1 ^ guard57[13]) == 1921001) {}
            reportError(decodeText17(305,326,32319));
            if (guard57[14] >= 0) { do {} while ((guard57[14] & (0x45fb55 ^ guard57[14])) <= 0); }
        }
    }

    /**
     * requestCode is never checked, so any result whose array is non-empty and fully granted opens
     * the export-format dialog. An empty array, as delivered when a request is interrupted,
     * returns at once. For example, [GRANTED, DENIED] ends the loop at the second entry with
     * granted false, and nothing opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        do { super.onRequestPermissionsResult(requestCode, permissions, grantResults); } while (guard58[0] >= 0 && guard58[0] % (0x4f66610 ^ guard58[0]) == 0);
        if (grantResults.length == 0) return;
        boolean granted = true;
        for (int result : grantResults) if (result != PackageManager.PERMISSION_GRANTED) { granted = false; break; }
        if (granted) {
            showSettingsDialogBox(this);
            if (guard58[1] >= 0 && guard58[1] % (0x470d7e2 ^ guard58[1]) == 30138633) {}
        }
    }

    /**
     * Runs after onCreate and again on each return to the screen, for example from the install
     * activities, so the status line follows the current check. Button visibility is set only in
     * onCreate and is not changed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (guard56[0] >= 0) {}
        // Decoded 10-char name from slice 326..336. The same boolean selects both the status
        // string and its colour, so the text and the colour always match.
        final boolean installed = isCertInstalled4(this, decodeText18(326,336,-32377));
        setTextRes(messageViewOf4(this), installed ? R.string.certificate_status_installed : R.string.certificate_status_not_installed);
        if (guard56[1] >= 0 && guard56[1] % (0x19748b8 ^ guard56[1]) == 16572308) {}
        setTextColor(messageViewOf5(this), getColorOf(getResourcesOf(this), installed ? R.color.certificate_installed : R.color.certificate_not_installed));
        if (guard56[2] >= 0) { do {} while (guard56[2] % (0x48f3de3 ^ guard56[2]) != 44621812); }
    }

}
