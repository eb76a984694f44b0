/*
 * Handles a dialog button or list click in one of two roles chosen by the constructor. In mode 0
 * it reads an entered code, checks an optional day-count suffix against a start date, compares the
 * first six characters with a hex digest of a username plus a salt, saves results to the
 * activity's preferences and shows a result dialog. In mode 1 it acts as a spinner's popup,
 * showing a single-choice list dialog and passing the picked row back to the spinner. The four
 * generic fields hold different objects in each mode, so each cast is valid only for its own mode.
 */
package app.listdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import widget.ActivityHelper;
import widget.ItemAdapter;
import widget.ListPopup;
import widget.SpinnerView;

import alertbuilder.DialogBuilder;
import alert.AlertParams;
import alert.LoadingDialog;
import app.config.AppConfig;

import app.ui.CancelClickListener;
import app.browser.BrowserActivity;
import app.browser.TextDecoder;

public final class ListDialogClickHandler implements DialogInterface.OnClickListener, ListPopup {
  /**
   * Fixed at construction: 0 selects the code check in onClick, 1 selects the spinner branch.
   */
  public final int mode;
  /**
   * Mode 0: the code input. Mode 1: the list dialog created by show, or null when none is open.
   */
  public KeyEvent.Callback dialog;
  /**
   * Mode 0: the activity used for preferences and dialogs. Mode 1: the prompt text set by
   * setPromptText.
   */
  public Object title;
  /**
   * Mode 0: the username input. Mode 1: the item adapter set by setAdapter.
   */
  public Object adapter;
  /**
   * Mode 0: the salt appended to the username before hashing. Mode 1: the spinner that receives
   * selections.
   */
  public final Object owner;

  /**
   * Mode 0 setup: all four objects are fixed here and read only when a dialog button is clicked.
   */
  public ListDialogClickHandler(EditText editText, BrowserActivity activity, EditText username, String password) {
    this.mode = 0;
    this.dialog = editText;
    this.title = activity;
    this.adapter = username;
    this.owner = password;
    emptyString();
  }

  /**
   * Mode 1 setup: only the spinner is known; the title and adapter arrive later through the popup
   * setters.
   */
  public ListDialogClickHandler(SpinnerView spinnerView) {
    this.mode = 1;
    this.owner = spinnerView;
    emptyString();
  }

  public static void noOp(String first, String second) {}

  public static String emptyString() {
    return "";
  }

  // Decodes a Base64 payload and unescapes it; returns the input unchanged if it cannot be decoded.
  public static String decodeBase64Text(String text) {
    String part;
    try {
      Runtime.getRuntime();
      // Flag 0 is Base64.DEFAULT; malformed input throws and falls through to the catch, which
      // returns the text as given.
      byte[] bytes = Base64.decode(text, 0);
      SystemClock.uptimeMillis();
      String decoded = new String(bytes);
      emptyString();
      Resources.getSystem();
      String[] parts = decoded.split("");
      Locale.getDefault();
      // Only the second part is used; a decoded string that yields fewer parts throws here and
      // also returns the input unchanged.
      part = parts[1];
    } catch (Exception e) {
      emptyString();
      return text;
    }
    System.currentTimeMillis();
    emptyString();
    SystemClock.elapsedRealtime();
    emptyString();
    noOp("'", "'");
    // Turns each escaped quote into a plain quote before the two further replacements.
    String unescaped = part.replace("\\'", "'");
    Looper.getMainLooper();
    emptyString();
    noOp("", "");
    emptyString();
    noOp("\n", "\n");
    String withNewlines = unescaped.replace("", "\n");
    ViewConfiguration.getPressedStateDuration();
    emptyString();
    Resources.getSystem();
    emptyString();
    ViewConfiguration.getLongPressTimeout();
    String result = withNewlines.replace("", "");
    ViewConfiguration.getLongPressTimeout();
    emptyString();
    return result;
  }

  @Override
  public boolean isShowing() {
    Dialog loadingDialog = (LoadingDialog) this.dialog;
    // Reports false until show has created a dialog and again after dismiss clears it.
    return loadingDialog != null && loadingDialog.isShowing();
  }

  @Override
  public void setHorizontalOriginalOffset(int offset) {
    emptyString();
    noOp("", "");
    String tag = TextDecoder.decodeText(decodeBase64Text(""));
    emptyString();
    noOp("", "");
    Log.e(tag, TextDecoder.decodeText(decodeBase64Text("")));
    emptyString();
  }

  @Override
  public int getVerticalOffset() {
    // Always 0, matching the ignored setter.
    return 0;
  }

  @Override
  public void show(int dialogWidth, int dialogHeight) {
    // Without an adapter there are no rows to list, so nothing is shown and the dialog field is
    // left as it was.
    if (this.adapter == null) {
      emptyString();
      return;
    }
    SpinnerView spinnerView = (SpinnerView) this.owner;
    DialogBuilder builder = new DialogBuilder(spinnerView.getPopupContext());
    CharSequence prompt = (CharSequence) this.title;
    AlertParams params = builder.params;
    // A null prompt leaves the dialog without a title.
    if (prompt != null) {
      params.title = prompt;
    }
    ItemAdapter itemAdapter = (ItemAdapter) this.adapter;
    int selectedItemPosition = spinnerView.getSelectedItemPosition();
    params.adapter = itemAdapter;
    // Registering this object as the list listener routes row clicks to the default branch of
    // onClick.
    params.onClickListener = this;
    // Pre-checks the spinner's current row, so the list opens on the existing choice.
    params.checkedItem = selectedItemPosition;
    params.singleChoice = true;
    LoadingDialog created = builder.create();
    // Kept so isShowing and dismiss can act on this dialog later.
    this.dialog = created;
    AlertController.RecycleListView listView = created.alert.listView;
    // The width and height passed by the spinner are applied to the list view before showing.
    ActivityHelper.setWidth(listView, dialogWidth);
    ActivityHelper.setHeight(listView, dialogHeight);
    created.show();
    emptyString();
  }

  @Override
  public void dismiss() {
    LoadingDialog dialog = (LoadingDialog) this.dialog;
    if (dialog != null) {
      dialog.dismiss();
      // Clearing the field makes a repeated dismiss do nothing and makes isShowing report false.
      this.dialog = null;
    }
    emptyString();
  }

  @Override
  public int getHorizontalOffset() {
    return 0;
  }

  @Override
  public Drawable getBackground() {
    emptyString();
    return null;
  }

  @Override
  public CharSequence getHintText() {
    CharSequence prompt = (CharSequence) this.title;
    emptyString();
    return prompt;
  }

  @Override
  public void setPromptText(CharSequence title) {
    this.title = title;
    emptyString();
  }

  @Override
  public void setBackgroundDrawable(Drawable line) {
    emptyString();
    noOp("", "");
    String tag = TextDecoder.decodeText(decodeBase64Text(""));
    emptyString();
    noOp("", "");
    Log.e(tag, TextDecoder.decodeText(decodeBase64Text("")));
    emptyString();
  }

  @Override
  public void setVerticalOffset(int vertOffset) {
    emptyString();
    Thread.yield();
    String tag = TextDecoder.decodeText(decodeBase64Text(""));
    emptyString();
    noOp("", "");
    Log.e(tag, TextDecoder.decodeText(decodeBase64Text("")));
    emptyString();
  }

  @Override
  public void setAdapter(ListAdapter listAdapter) {
    // The cast requires an ItemAdapter, since show and onClick use it as one.
    this.adapter = (ItemAdapter) listAdapter;
    emptyString();
  }

  @Override
  public void setHorizontalOffset(int horizOffset) {
    emptyString();
    Collections.emptySet();
    String tag = TextDecoder.decodeText(decodeBase64Text(""));
    emptyString();
    Log.e(tag, TextDecoder.decodeText(decodeBase64Text("")));
    emptyString();
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    Object owner = this.owner;
    switch (this.mode) {
      case 0:
        {
          String code = ((EditText) this.dialog).getText().toString().trim();
          int codeLength = code.length();
          Activity res = (BrowserActivity) this.title;
          emptyString();
          Executors.defaultThreadFactory();
          String errorMessage = TextDecoder.decodeText(decodeBase64Text(""));
          emptyString();
          noOp("", "");
          String buttonText = TextDecoder.decodeText(decodeBase64Text(""));
          emptyString();
          noOp("", "");
          String dialogTitle = TextDecoder.decodeText(decodeBase64Text(""));
          String successMessage;
          // Anything past six characters is read as an expiry suffix; the first six stay as the
          // code to compare.
          if (codeLength > 6) {
            String expiryCode = code.substring(6);
            code = code.substring(0, 6);
            Calendar calendar = Calendar.getInstance();
            emptyString();
            noOp("", "");
            String startDate = TextDecoder.decodeText(decodeBase64Text(""));
            // The start date comes from a decoded string parsed by the Date(String) constructor.
            calendar.setTime(new Date(startDate));
            int keyNumber = -1;
            try {
              // The suffix is hex and counts only when it is a multiple of 23: "2E" is 46, which
              // gives 2 days, while "ff" is 255 and keeps -1.
              int parsed = Integer.parseInt(expiryCode, 16);
              if (parsed % 23 == 0) {
                keyNumber = parsed / 23;
              }
            } catch (NumberFormatException e) {
              // An unreadable suffix leaves the default of -1 days.
            }
            // Field 6 is Calendar.DAY_OF_YEAR, so the day count moves the start date forward or,
            // with -1, back one day.
            calendar.add(6, keyNumber);
            Date endDate = calendar.getTime();
            // An end date at or before now shows the error dialog and returns, so an expired code
            // never reaches the digest check.
            if (endDate.compareTo(new Date()) <= 0) {
              AlertDialog dialog = new AlertDialog.Builder(res).create();
              dialog.setMessage(errorMessage);
              dialog.setTitle(dialogTitle);
              dialog.setCancelable(false);
              // -2 is DialogInterface.BUTTON_NEGATIVE; the dialog cannot be cancelled, so this
              // button is the only way out.
              dialog.setButton(-2, buttonText, new CancelClickListener(6));
              dialog.show();
              emptyString();
              return;
            }
            String timestampStr = endDate.toString();
            int configMode = AppConfig.mode;
            // Stores the end date's toString form under a decoded key; commit writes it
            // synchronously.
            SharedPreferences.Editor timestampPrefs = res.getPreferences(0).edit();
            emptyString();
            noOp("", "");
            timestampPrefs.putString(TextDecoder.decodeText(decodeBase64Text("")), timestampStr);
            timestampPrefs.commit();
            emptyString();
            noOp("", "");
            String messagePrefix = TextDecoder.decodeText(decodeBase64Text(""));
            StringBuilder messageBuilder = new StringBuilder(messagePrefix);
            emptyString();
            noOp("", "");
            String dateFormat = TextDecoder.decodeText(decodeBase64Text(""));
            // The success text is the decoded prefix, the end date in a decoded format and a
            // decoded suffix.
            StringBuilder withDate = messageBuilder.append(new SimpleDateFormat(dateFormat).format(endDate));
            emptyString();
            noOp("", "");
            successMessage = withDate.append(TextDecoder.decodeText(decodeBase64Text(""))).toString();
          } else {
            emptyString();
            SystemClock.uptimeMillis();
            // Codes of six characters or fewer carry no expiry and use a fixed decoded message.
            successMessage = TextDecoder.decodeText(decodeBase64Text(""));
          }
          String username = ((EditText) this.adapter).getText().toString();
          String salt = (String) owner;
          String timestampMd5;
          try {
            // The digest input is the username text followed directly by the salt.
            String stringToMd5 = username + salt;
            emptyString();
            SystemClock.uptimeMillis();
            Looper.getMainLooper();
            MessageDigest md = MessageDigest.getInstance("");
            byte[] bytes = stringToMd5.getBytes();
            VelocityTracker.obtain();
            md.update(bytes);
            Thread.yield();
            byte[] result = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
              // Adding 256 to the unsigned byte forces three hex digits, and dropping the first
              // gives a zero-padded pair: byte 0x0A gives "10a", so "0a"; byte -1 gives "1ff", so
              // "ff".
              sb.append(Integer.toString((result[i] & 0xff) + 256, 16).substring(1));
            }
            // Only the first six hex digits are compared with the code.
            timestampMd5 = sb.toString().substring(0, 6);
          } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // With no digest, code.equals(null) is false and the error dialog is shown.
            timestampMd5 = null;
          }
          // A match stores a decoded value and a device key under two decoded preference keys
          // before the success dialog; a mismatch changes no preferences in this branch.
          if (code.equals(timestampMd5)) {
            int configMode = AppConfig.mode;
            SharedPreferences.Editor timestampPrefs = res.getPreferences(0).edit();
            emptyString();
            noOp("", "");
            String timestampKey = TextDecoder.decodeText(decodeBase64Text(""));
            emptyString();
            SystemClock.elapsedRealtime();
            timestampPrefs.putString(timestampKey, decodeBase64Text(""));
            timestampPrefs.commit();
            String deviceKey = AppUtils.getDeviceKey(res);
            SharedPreferences.Editor devicePrefs = res.getPreferences(0).edit();
            emptyString();
            noOp("", "");
            devicePrefs.putString(TextDecoder.decodeText(decodeBase64Text("")), deviceKey);
            devicePrefs.commit();
            AlertDialog dialog = new AlertDialog.Builder(res).create();
            dialog.setMessage(successMessage);
            dialog.setTitle(dialogTitle);
            dialog.setCancelable(false);
            dialog.setButton(-2, buttonText, new CancelClickListener(7));
            dialog.show();
          } else {
            AlertDialog dialog = new AlertDialog.Builder(res).create();
            dialog.setMessage(errorMessage);
            dialog.setTitle(dialogTitle);
            dialog.setCancelable(false);
            dialog.setButton(-2, buttonText, new CancelClickListener(8));
            dialog.show();
          }
          emptyString();
          return;
        }
      default:
        {
          AdapterView view = (SpinnerView) owner;
          // The spinner moves to the clicked row before any item-click listener runs, so the
          // listener sees the new selection.
          view.setSelection(which);
          if (view.getOnItemClickListener() != null) {
            // The item id passed to the listener comes from the same adapter that filled the list.
            view.performItemClick(null, which, ((ItemAdapter) this.adapter).getItemId(which));
          }
          // Closes the list after each pick and clears the stored dialog.
          this.dismiss();
          emptyString();
          return;
        }
    }
  }
}
