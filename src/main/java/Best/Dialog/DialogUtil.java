/*
 * Shows a non-cancelable AlertDialog on an activity unless a boolean preference read at the start
 * of show() is already true. show() decodes its title, message and three button labels from slices
 * of one shared char table, then attaches a single DialogUtil instance as the listener for all
 * three buttons. That instance's onClick is the only caller within this class that writes a
 * preference: the neutral button stores true, the negative button ends the process, and the
 * positive button only closes the dialog. Every string is a slice of encryptedChars, so the index
 * pairs passed to the decode helpers must stay within the table's length.
 */
package Best.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;

/**
 * Instances are used only as the button listener; all other members are static helpers called from
 * show() or onClick().
 */
public class DialogUtil implements DialogInterface.OnClickListener {

    private static int[] dialogCodes = {17895178};
    private static int[] buttonCodes = {86092402, 91149621};
    private static int[] exitCodes = {16722591};
    private static int[] showCodes = {90173528, 91522014, 74632750, 29384333, 86840463, 39810522, 72339233};
    private static int[] dismissCodes = {5034239};

    // XOR-encoded text; decodeString picks a slice and applies a key
    private static short[] encryptedChars = {
            (short) -12906, (short) -12911, (short) -12921, (short) -12928, (short) -12885,
            (short) -12903, (short) -12911, (short) -1615, (short) -1606, (short) -1654,
            (short) -1605, (short) -1606, (short) -1631, (short) -1654, (short) -1626,
            (short) -1603, (short) -1606, (short) -1630, (short) -1654, (short) -1612,
            (short) -1614, (short) -1612, (short) -1604, (short) -1605, (short) -19723,
            (short) -30297, (short) -20184, (short) -18157, (short) -17778, (short) 22726,
            (short) -20176, (short) -26337, (short) -26315, (short) -17205, (short) 22684,
            (short) -22096, (short) -31009, (short) -24165, (short) -23209, (short) -20429,
            (short) 10259, (short) 23784, (short) 23351, (short) -18863, (short) -26528,
            (short) -24009, (short) 10259, (short) -29027, (short) -20349, (short) -26497,
            (short) -20176, (short) -30683, (short) -31447, (short) 24217, (short) -24119,
            (short) -29546, (short) 24538, (short) -24165, (short) -17285, (short) -23209,
            (short) -20429, (short) 10259, (short) 23784, (short) 18130, (short) -19793,
            (short) -29546, (short) 24538, (short) -26337, (short) 18258, (short) 10259,
            (short) -31086, (short) -19116, (short) -31305, (short) 24217, (short) -24119,
            (short) -26337, (short) -17346, (short) -21532, (short) -22080, (short) -24079,
            (short) -30646, (short) -24165, (short) 23774, (short) -26247, (short) -19816,
            (short) -26135, (short) 10259, (short) -26118, (short) -31150, (short) 18239,
            (short) -19185, (short) 17141, (short) 18207, (short) 10270, (short) -20449,
            (short) -31983, (short) 10259, (short) -10416, (short) -10415, (short) -10406,
            (short) -10422, (short) -10410, (short) -10433, (short) -10410, (short) -10420,
            (short) -10433, (short) -10421, (short) -10409, (short) -10406, (short) -10433,
            (short) -10403, (short) -10406, (short) -10420, (short) -10421, (short) -10447,
            (short) -10475, (short) 22291, (short) -19186, (short) -31482, (short) -29927,
            (short) 18887, (short) 18887, (short) -20828, (short) -31580, (short) 10259,
            (short) -31086, (short) 24286, (short) -31973, (short) -26542, (short) -10475,
            (short) -31949, (short) 23787, (short) -20458, (short) -26203, (short) -22542,
            (short) -23250, (short) -30963, (short) -31671, (short) 10259, (short) 18364,
            (short) -19186, (short) -31499, (short) 22498, (short) 23787, (short) -26337,
            (short) -31494, (short) 10245, (short) -31949, (short) -19186, (short) 23787,
            (short) 3874, (short) 2909, (short) 3874, (short) 2909, (short) 3874,
            (short) 2909, (short) 23357, (short) 23357, (short) -26497, (short) 3874,
            (short) 2384, (short) 3874, (short) 2384, (short) 3874, (short) 2384,
            (short) -32257, (short) -26331, (short) -20458, (short) -26497, (short) 3874,
            (short) 2902, (short) 3874, (short) 2902, (short) 3874, (short) 2902,
            (short) -18122, (short) -20087, (short) -26215, (short) -32316, (short) -29572,
            (short) 3875, (short) 2071, (short) 3875, (short) 2071, (short) 3875,
            (short) 2071, (short) 23357, (short) 23357, (short) -26497, (short) 3874,
            (short) 2384, (short) 3874, (short) 2384, (short) 3874, (short) 2384,
            (short) -18944, (short) 23357, (short) -20458, (short) -26497, (short) 3874,
            (short) 2902, (short) 3874, (short) 2902, (short) 3874, (short) 2902,
            (short) -26359, (short) -23981, (short) -19989, (short) -22383, (short) -26334,
            (short) 3875, (short) 2064, (short) 3875, (short) 2064, (short) 3875,
            (short) 2064, (short) -19186, (short) 24222, (short) 23357, (short) 23357,
            (short) -26497, (short) 3874, (short) 2384, (short) 3874, (short) 2384,
            (short) 3874, (short) 2384, (short) -32257, (short) -26331, (short) -20458,
            (short) -26497, (short) 3874, (short) 2902, (short) 3874, (short) 2902,
            (short) 3874, (short) 2902, (short) -23250, (short) -30425, (short) -32713,
            (short) -30500, (short) -30326, (short) -3973, (short) 10512, (short) -3973,
            (short) 10512, (short) -3973, (short) 10512, (short) 23357, (short) 23357,
            (short) -26497, (short) -10433, (short) 3874, (short) 2384, (short) 3874,
            (short) 2384, (short) 3874, (short) 2384, (short) -18944, (short) 23357,
            (short) -20458, (short) -26497, (short) 3874, (short) 2392, (short) -2286,
            (short) -3747, (short) 3874, (short) 2392, (short) -2286, (short) -3747,
            (short) 3874, (short) 2392, (short) -2286, (short) -3747, (short) -19051,
            (short) -30361, (short) -20848, (short) -26561, (short) 18189, (short) -20053,
            (short) 16993, (short) -20700, (short) -28294, (short) -30110, (short) -27166,
            (short) -22593, (short) -17067, (short) -32243, (short) -32246, (short) -32228,
            (short) -32229, (short) -32208, (short) -32254, (short) -32246, (short) -29578,
            (short) -29571, (short) -29619, (short) -29572, (short) -29571, (short) -29594,
            (short) -29619, (short) -29599, (short) -29574, (short) -29571, (short) -29595,
            (short) -29619, (short) -29581, (short) -29579, (short) -29581, (short) -29573,
            (short) -29572
    };

    /**
     * Set once by the constructor and read back through getActivity in onClick, which needs a
     * Context for SharedPreferences. The constructor does not check it for null, so onClick does.
     */
    Activity mActivity;
   public DialogUtil(Activity activity) {
	   mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case -3: // BUTTON_NEUTRAL
                {
                    Activity act = getActivity(this);
                    if (act != null) {
                        // Writes true into a private preferences file whose name comes from slice
                        // [287,294) and whose key comes from slice [294,311). The read in show()
                        // uses slices [0,7) and [7,24) with different keys.
                        saveBooleanPref(act, decodePrefsName(287, 294, -32145), decodePrefKey(294, 311, -29678), boxBoolean(true));
                        int check = buttonCodes[1];
                        if (check >= 0) {
                            int remainder;
                            do {
                                remainder = check & (0x51091f0 ^ check);
                                check = 7226373;
                            } while (remainder != 7226373);
                        }
                    }
                    break;
                }
            case -2: // BUTTON_NEGATIVE
                {
                    // System.exit does not return normally, so on this branch the dismiss call
                    // below is never reached.
                    exitApp(0);
                    int check = buttonCodes[0];
                    if (check >= 0) {
                        int remainder;
                        do {
                            remainder = check % (0x2b91a4 ^ check);
                            check = 1535644;
                        } while (remainder != 1535644);
                    }
                    break;
                }
            // The positive button and any other value take no action beyond the dismiss below.
            default:
                break;
        }
        // Runs for the neutral and positive buttons; the dialog is not cancelable, so a button
        // click is its only way to close.
        dialog.dismiss();
    }

    /**
     * Mode 0 is MODE_PRIVATE. apply() updates the in-memory preferences at once and writes the
     * file in the background. A null value throws a NullPointerException in unboxBoolean before
     * anything is stored.
     */
    private static void setBoolean(Context context, String name, String key, Boolean value) {
        SharedPreferences.Editor editor = getPrefsForWrite(context, name, 0).edit(); // MODE_PRIVATE
        editor.putBoolean(key, unboxBoolean(value));
        editor.apply();
    }

    private static boolean optBoolean(Context context, String name, String key) {
        // The default is false when the file or key does not exist, so on a fresh install the
        // check in show() fails and the dialog appears.
        return getPrefs(context, name, 0).getBoolean(key, false); // MODE_PRIVATE
    }

    /**
     * Builds and shows the dialog without blocking. A pass that reaches showDialog ends with the
     * break, so show() returns as soon as the dialog is on screen, and the later click is handled
     * by onClick.
     */
    public static void show(Activity activity) {
        // The flag is read fresh on every call, so once it becomes true, later calls skip the
        // whole body and show nothing.
        while (!DialogUtil.getBooleanPref(activity, decodePrefsFileName(0, 7, -12812), DialogUtil.decodeShownKey(7, 24, -1579))) {

            AlertDialog.Builder builder = DialogUtil.newBuilder(activity);

            // Only the title goes through Html.fromHtml, so any markup in its five-character slice
            // [24,29) is rendered. The message at [29,279) is passed as plain text.
            CharSequence title = toHtmlSpanned(decodeTitle(24, 29, -14420));
            setTitleText(builder, title);
            int titleCheck = showCodes[0];
            if (titleCheck >= 0) {
                while ((titleCheck & (0x5bf68c6 ^ titleCheck)) <= 0) {}
            }
            // The message is the longest slice: 279 minus 29 gives 250 characters.
            CharSequence message = decodeMessage(29, 279, -10465);
            setMessageText(builder, message);
            int messageCheck = showCodes[1];
            if (messageCheck >= 0) {
                int remainder;
                do {
                    remainder = messageCheck % (0x3355f4d ^ messageCheck);
                    messageCheck = 91522014;
                } while (remainder != 91522014);
            }

            // One listener serves all three buttons and carries the activity that onClick needs
            // for the preference write.
            DialogUtil dialogUtil = DialogUtil.newDialogUtil(activity);

            // The labels use adjacent slices: positive [279,281) has 2 chars, negative [281,283)
            // has 2, and neutral [283,287) has 4. The next slice, used by onClick, starts at 287.
            CharSequence positiveButtonText = decodePositiveLabel(279, 281, -13883);
            addPositiveButton(builder, positiveButtonText, dialogUtil);
            int positiveCheck = showCodes[2];
            if (positiveCheck >= 0 && (positiveCheck & (0x1e70f23 ^ positiveCheck)) == 0) {
                continue;
            }

            CharSequence negativeButtonText = decodeNegativeLabel(281, 283, -782);
           addNegativeButton(builder, negativeButtonText, dialogUtil);
            int negativeCheck = showCodes[3];
            if (negativeCheck >= 0) {
                while ((negativeCheck & (0x2f74cc1 ^ negativeCheck)) <= 0) {}
            }

            CharSequence neutralButtonText = decodeNeutralLabel(283, 287, -15249);
            addNeutralButton(builder, neutralButtonText, dialogUtil);
            int neutralCheck = showCodes[4];
            if (neutralCheck >= 0 && neutralCheck % (0x22ad742 ^ neutralCheck) == 0) {
                continue;
            }

            // With cancelable set to false, the back key and taps outside the dialog do not close
            // it. Every exit goes through a button and therefore through onClick.
            DialogUtil.setDialogCancelable(builder, false);
            int cancelCheck = showCodes[5];
            if (cancelCheck >= 0 && cancelCheck % (0x4efa965 ^ cancelCheck) == 0) {
                continue;
            }

            AlertDialog dialog = DialogUtil.createDialog(builder);

            DialogUtil.showDialog(dialog);
            int showCheck = showCodes[6];
            if (showCheck >= 0 && showCheck % (0x27e9335 ^ showCheck) == 72339233) {}
            break;
        }
    }


    /**
     * The output length is endIndex minus startByte. For example, decodeShownKey(7, 24, -1579)
     * yields 17 chars from entries 7 through 23. Each short is sign-extended to int, XORed with
     * the key, and cast to char, which keeps the low 16 bits, so only the key's low 16 bits affect
     * the result. If endIndex is less than startByte, a NegativeArraySizeException is thrown; if
     * endIndex exceeds the table's length, an ArrayIndexOutOfBoundsException is thrown.
     */
    private static String decodeString(int startByte, int endIndex, int xorKey) {
        char[] decodedChars = new char[endIndex - startByte];
        for (int i = 0; i < endIndex - startByte; i++) {
            decodedChars[i] = (char) (encryptedChars[startByte + i] ^ xorKey);
        }
        return charsToString(decodedChars);
    }

    /**
     * Like the other builder helpers, it returns the same builder so that calls can be chained.
     */
    public static AlertDialog.Builder addNegativeButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(text, listener);
    }

    public static AlertDialog.Builder addNeutralButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setNeutralButton(text, listener);
    }

    /**
     * Passing false is what makes the dialog respond only to its buttons.
     */
    public static AlertDialog.Builder setDialogCancelable(AlertDialog.Builder builder, boolean cancelable) {
        return builder.setCancelable(cancelable);
    }

    public static AlertDialog createDialog(AlertDialog.Builder builder) {
        return builder.create();
    }

    /**
     * dialog.show() returns immediately; button clicks arrive later on the listener.
     */
    public static void showDialog(AlertDialog dialog) {
        dialog.show();
        int check = dismissCodes[0];
        if (check >= 0) {
            int remainder;
            do {
                remainder = check & (0x1b7300c ^ check);
                check = 4767987;
            } while (remainder != 4767987);
            return;
        }
    }

    /**
     * Ends the whole process with the given status, which closes every activity rather than only
     * the current one.
     */
    public static void exitApp(int status) {
        System.exit(status);
        int check = exitCodes[0];
        if (check >= 0) {
            while (check % (0x544350d ^ check) <= 0) {}
        }
    }

    /**
     * A static accessor that onClick uses to reach the activity stored at construction.
     */
    public static Activity getActivity(DialogUtil util) {
        return util.mActivity;
    }

    /**
     * Autoboxes the primitive; the result is never null.
     */
    public static Boolean boxBoolean(boolean value) {
        return value;
    }

    /**
     * This and every other decode helper delegate unchanged to decodeString. Only the index pair
     * and key chosen by the caller determine which string comes out.
     */
    public static String decodePrefsName(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    public static String decodePrefKey(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    /**
     * Used only for the neutral button's write in onClick.
     */
    public static void saveBooleanPref(Context context, String name, String key, Boolean value) {
        DialogUtil.setBoolean(context, name, key, value);
        int check = dialogCodes[0];
        if (check >= 0) {
            int remainder;
            do {
                remainder = check % (0x46b0491 ^ check);
                check = 17895178;
            } while (remainder != 17895178);
            return;
        }
    }

    /**
     * Auto-unboxing throws a NullPointerException if value is null.
     */
    public static boolean unboxBoolean(Boolean value) {
        return value;
    }

    public static String decodePrefsFileName(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    public static String decodeShownKey(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    /**
     * Returns false when the preference is missing, because optBoolean uses false as its default.
     */
    public static boolean getBooleanPref(Context context, String prefsName, String key) {
        return DialogUtil.optBoolean(context, prefsName, key);
    }

    /**
     * The dialog is themed and attached through this context, so it should be a live activity.
     */
    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static String decodeTitle(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    /**
     * Converts HTML tags in source into styled spans, and the AlertDialog title displays those
     * spans.
     */
    public static Spanned toHtmlSpanned(String source) {
        return Html.fromHtml(source);
    }

    public static AlertDialog.Builder setTitleText(AlertDialog.Builder builder, CharSequence title) {
        return builder.setTitle(title);
    }

    public static String decodeMessage(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    public static AlertDialog.Builder setMessageText(AlertDialog.Builder builder, CharSequence message) {
        return builder.setMessage(message);
    }

    public static DialogUtil newDialogUtil(Activity activity) {
        return new DialogUtil(activity);
    }

    public static String decodePositiveLabel(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    public static AlertDialog.Builder addPositiveButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(text, listener);
    }

    public static String decodeNegativeLabel(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    public static String decodeNeutralLabel(int startByte, int endIndex, int xorKey) {
        return decodeString(startByte, endIndex, xorKey);
    }

    /**
     * Used on the read path; getPrefsForWrite below makes the identical call, so the two paths
     * differ only in the name and mode passed in.
     */
    public static SharedPreferences getPrefs(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static SharedPreferences getPrefsForWrite(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    /**
     * The new String copies the chars, so later changes to the array do not affect the returned
     * string.
     */
    public static String charsToString(char[] chars) {
        return new String(chars);
    }
}
