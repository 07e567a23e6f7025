/*
 * A sync adapter whose every sync pass restarts QuickReadManager with the "sync" reason and logs
 * the account. It ignores the bundle, the authority and the provider client, and reports nothing
 * through SyncResult.
 */
package com.belvalin.quickread.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.belvalin.quickread.QuickReadManager;
import com.belvalin.utils.Logger;

class QuickReadSyncAdapter extends AbstractThreadedSyncAdapter
{
    public QuickReadSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult)
    {
        QuickReadManager.getInstance().restart("sync");

        Logger.logError("SyncAdapter", "### SyncAdapter sync: " + account);
    }
}
