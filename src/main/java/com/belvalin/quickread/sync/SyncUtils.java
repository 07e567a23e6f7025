package com.belvalin.quickread.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.belvalin.lite.R;
import com.belvalin.utils.Logger;

public class SyncUtils {

    /**
     * Creates the sync account only when none of this type exists, so repeat calls do nothing; any
     * failure is only printed.
     */
    public static void ensureSyncAccount(Context context) {
        String accountType = context.getString(R.string.iw);

        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(accountType);
            if (accounts.length <= 0) {
                String account_name = context.getString(R.string.av);
                createSyncAccount(context, account_name, accountType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createSyncAccount(Context context, String account_name, String accountType) {
        String authority = context.getString(R.string.js);
        try {
            Account account = new Account(account_name, accountType);

            AccountManager accountManager = AccountManager.get(context);

            // Null password and extras; the return value is ignored, so an existing account still
            // gets the sync setup below.
            accountManager.addAccountExplicitly(account, null, null);

            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, authority, 1);

            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, authority, true);

            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            ContentResolver.addPeriodicSync(account, authority, new Bundle(), 10);

            Logger.logError("SyncUtils", "account: " + account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
