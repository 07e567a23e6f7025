/*
 * Tracks popup dialogs by news id in a static SparseArray so they can be checked and dismissed
 * from anywhere. registerDialog adds an entry, dismissDialog removes one, and dismissAll dismisses
 * every showing dialog and then empties the map.
 */
package com.belvalin.push.common;

import android.util.SparseArray;

import com.belvalin.dialog.PushPopupDialog;

public class PushDialogManager {

    /**
     * Keys are news ids. Registering a second dialog under the same id replaces the first without
     * dismissing it.
     */
    private static final SparseArray dialogs = new SparseArray();

    public static void dismissAll(){
        if(dialogs.size() > 0){
            for (int i = 0; i < dialogs.size(); i++){
                int key = dialogs.keyAt(i);
                PushPopupDialog dialog = (PushPopupDialog) dialogs.get(key);
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
            dialogs.clear();
        }
    }


    public static void dismissDialog(int newsId){
        // A news id of 0 is ignored, so a dialog registered under 0 is removed only by dismissAll.
        if(dialogs.size() > 0 && newsId != 0){
            PushPopupDialog dialog = (PushPopupDialog) dialogs.get(newsId);
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            dialogs.remove(newsId);
        }
    }

    public static void registerDialog(int newsId, PushPopupDialog dialog){
        dialogs.put(newsId, dialog);
    }

    public static boolean hasShowingDialog(){
        boolean isShowing = false;
        // Stops at the first showing dialog; registered dialogs that are not showing don't count.
        for (int i = 0; i < dialogs.size(); i++){
            int key = dialogs.keyAt(i);
            PushPopupDialog dialog = (PushPopupDialog) dialogs.get(key);
            if(dialog != null && dialog.isShowing()){
                isShowing = true;
                break;
            }
        }
        return isShowing;
    }
}
