/*
 * Translates text from the current app language into English and shows the result in a dialog.
 * translate checks canTranslate and splits the text with StringChunker. It then translates each
 * chunk on the AsyncTask thread pool. Back on the main thread, it either joins the pieces and
 * shows them or toasts a failure. Both outcomes go through a shared main-looper Handler.
 */
package com.belvalin.utils.translate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.HostSettingsDialog;
import com.belvalin.lite.R;
import com.belvalin.network.ApiError;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TranslateDialog {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void translate(final Context context, String text) {
        if (!canTranslate(context)) {
            Log.e("", "#### 只有在debug模式以及印地语模式下才可以翻译~~");
            return;
        }
        ToastUtils.showShortToast(context, "translating...");
        // Kept final so onPostExecute can compare the result count with the chunk count.
        final List chunks = StringChunker.split(text);

        AsyncTask<Void, Void, List> asyncTask = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                List resultList = new ArrayList();
                try {
                    for (Object o : chunks) {
                        String s = (String) o;
                        // The source language is looked up again for each chunk and mapped from
                        // the manager's id through Language.fromCode.
                        Language from = Language.fromCode(LanguageManager.getInstance().getLanguageId(context));
                        String result = GoogleTranslator.translate(s, from, Language.ENGLISH);
                        // GoogleTranslator falls back to the original chunk, so only an empty
                        // chunk gives an empty result. Empty text becomes one empty chunk, which
                        // is skipped, so 0 results against 1 chunk shows the failure toast.
                        if (!TextUtils.isEmpty(result)) {
                            resultList.add(result);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return resultList;
            }

            @Override
            protected void onPostExecute(List resultList) {
                // All or nothing: a partial list goes to showFailure instead of showing some
                // translated text.
                if(resultList.size() == chunks.size()) {
                    showResultDelayed(context, joinStrings(resultList));
                } else {
                    showFailure(context, null);
                }
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Allowed only when the current language is not English and
     * HostSettingsDialog.hostRestoreEnabled is set.
     */
    private static boolean canTranslate(Context context) {
        return !LanguageManager.getInstance().isEnglish(context) && HostSettingsDialog.hostRestoreEnabled;
    }

    /**
     * Appends with no separator, matching how StringChunker cut the text with nothing between
     * chunks.
     */
    private static String joinStrings(List list) {
        StringBuilder sb = new StringBuilder();
        for(Object o : list) {
            sb.append(o);
        }
        return sb.toString();
    }

    private static void showFailure(final Context context, ApiError apiError) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(context, "translate failed : ");
            }
        });
    }

    private static void showResultDelayed(final Context context, final String html) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResult(context, html);
            }
        }, 100);
    }

    private static void showResult(final Context context, final String html) {
        View view = LayoutInflater.from(context).inflate(R.layout.bd, null);

        TextView msgTv = (TextView) view.findViewById(R.id.iy);
        // The joined text is parsed as HTML, so tags in the translation render and entities are
        // decoded.
        msgTv.setText(Html.fromHtml(html));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle("Translation Result");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies the raw joined string, tags included, rather than the rendered text shown
                // above.
                if(TextUtils.isEmpty(html)) {
                    Toast.makeText(context, "Nothing can be copied", Toast.LENGTH_SHORT).show();
                } else {
                    // android.content.ClipboardManager extends this text ClipboardManager, so the
                    // cast holds; CLIPBOARD_SERVICE is the static Context constant.
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(BelvaLinApp.getInstance()
                            .CLIPBOARD_SERVICE);

                    cm.setText(html);

                    Toast.makeText(context, "copied", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
