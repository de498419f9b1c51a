/*
 * Helpers for simple Android alert dialogs, plus two display utilities. One converts dp to pixels
 * from the current Unity activity's metrics. The other picks a translucent, title-less theme that
 * matches the activity's fullscreen flag. blockFileUrl ties these together by showing an alert on
 * that activity when it refuses a URL.
 */
package com.ralnevan.unity.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.TypedValue;
import android.view.WindowManager;

import com.ralnevan.unity.core.common.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * ダイアログを表すクラス.
 *
 */
public final class Dialogs {
    
    /**
     * 確認ダイアログを表示します.
     * @param context コンテキスト
     * @param title  タイトル
     * @param msg メッセージ
     * @param okListener OKボタン押下時のリスナ
     * @param cancelListener キャンセルボタン押下時のリスナ
     */
    public static void showConfirmDialog(Context context, String title,
            String msg, OnClickListener okListener,
            OnClickListener cancelListener) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setPositiveButton("OK", okListener);
        // A null cancel listener is swapped for an empty one; pressing the button still closes the
        // dialog, because AlertDialog buttons dismiss it after their listener runs.
        if (cancelListener == null) {
            cancelListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        }
        dlg.setNegativeButton("キャンセル", cancelListener);
        // Cancelable means the back key closes the dialog without calling either listener.
        dlg.setCancelable(true);
        dlg.create();
        dlg.show();
    }

    /**
     * アラートダイアログを表示します.
     * @param context コンテキスト
     * @param title タイトル
     * @param msg メッセージ
     * @param okListener OKボタン押下時のリスナ
     */
    public static void showAlertDialog(Context context, String title,
            String msg, OnClickListener okListener) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setPositiveButton("OK", okListener);
        dlg.setCancelable(true);
        dlg.create();
        dlg.show();
    }

    /**
     * file: で始まるURLの場合はアラートを表示してブロックします.
     * @param url URL
     * @return ブロックした場合は<code>true</code>
     */
    public static boolean blockFileUrl(String url) {
        if (url.toLowerCase().startsWith("file:")) {
            showAlertDialog(UnityPlayer.currentActivity, "", "Invlid page",
                    null);
            return true;
        }
        return false;
    }

    /**
     * dpをピクセルに変換します.
     * @param dp dp値
     * @return ピクセル値
     */
    public static int dpToPx(int dp) {
        // Multiplies by the display density and truncates: 10 dp at density 2.0 gives 20, and 3 dp
        // at density 1.5 gives 4.5, which the cast turns into 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, UnityPlayer.currentActivity
                        .getResources().getDisplayMetrics());
    }

    // アクティビティがフルスクリーンかどうかに合わせたテーマを返します.
    public static int getDialogTheme(Context context) {
        // This fullscreen theme is also the result for a non-activity context or a windowless
        // activity.
        int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

        Activity activity = null;

        try {
            // A failed cast is caught rather than thrown, so any Context is accepted.
            activity = (Activity) context;
        } catch (ClassCastException e) {
            Logger.logErrorWithException("Received context is not a activity.", e);
            return theme;
        }

        if (activity.getWindow() == null) {
            Logger.logWarning("activity is not visible.");
            return theme;
        }

        // Only the FLAG_FULLSCREEN bit of the window flags decides the theme.
        boolean isFullScreen = 
                (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) 
                  != 0;

        if (isFullScreen) {
            Logger.logDebug("activity is fullscreen.");
        } else {
            Logger.logDebug("activity is not fullscreen.");
            theme = android.R.style.Theme_Translucent_NoTitleBar;
        }

        return theme;
    }
}
