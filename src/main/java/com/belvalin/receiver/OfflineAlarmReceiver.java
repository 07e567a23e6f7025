/*
 * On the com.offline.alarm action, resets OfflineStorage and posts an ItemList with total set to 1
 * on the default EventBus; every other action is ignored.
 */
package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.event.ItemList;
import com.belvalin.offline.OfflineStorage;

import de.greenrobot.event.EventBus;

public class OfflineAlarmReceiver extends BroadcastReceiver
{


  @Override
  public void onReceive(Context context, Intent intent)
  {

    if(intent.getAction().equals("com.offline.alarm"))
    {
      OfflineStorage.getInstance().reset(context);

      ItemList empty = new ItemList();
      empty.total = 1;
      EventBus.getDefault().post(empty);
    }
  }
}
