/*
 * Stores quick-read news in the qc_news table through a QcNewsStore DAO taken from DatabaseProxy,
 * using helper queries inherited from BaseDbPresenter. saveAll first counts the "notify" rows and
 * trims enough of them to keep that category around 100. fetchNextOfflineNews fetches one unread
 * offline item, retries on empty results and eventually re-saves all rows through syncNews.
 * retryCount is instance state shared across those recursive calls.
 */
package com.belvalin.quickread.store;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.data.callback.NewsRecordView;
import com.belvalin.data.dao.QcNewsStore;
import com.belvalin.mvp.base.BaseDbPresenter;
import com.simple.database.DatabaseHolder;
import com.simple.database.task2.BaseTask;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task.DatabaseProxy;
import com.belvalin.utils.Logger;

import java.util.List;

public class QuickReadPresenter2 extends BaseDbPresenter
{

  private QcNewsStore newsDao;
  /**
   * Counts consecutive empty results in fetchNextOfflineNews; it is reset to 0 on success or when
   * giving up.
   */
  private int retryCount;

  public QuickReadPresenter2()
  {
    database = DatabaseProxy.create(QcNewsStore.class);
    newsDao = (QcNewsStore) database.getDatabase();

    createTable();
  }

  private void createTable()
  {
    String pkgName = BelvaLinApp.getInstance().getPackageName();

    // The table is created only when the package name is exactly com.belvalin; other package names
    // skip this step.
    if("com.belvalin".equals(pkgName))
    {
      BaseTask<Void> task = new BaseTask<Void>()
      {
        @Override
        protected Void doInBackground()
        {
          try
          {
            // IF NOT EXISTS makes repeated construction harmless; any failure is only printed.
            newsDao.getSqliteDatabase().execSQL("CREATE TABLE IF NOT EXISTS qc_news (id TEXT unique ,title TEXT not null,content TEXT ,time TEXT not null ,source TEXT ,origin_url TEXT ,is_read INTEGER default 0 ,category TEXT NOT NULL,seq_id TEXT NOT NULL,fav_id TEXT ,type INTEGER ,is_offline_content INTEGER default 0 ,like_count INTEGER ,video_url TEXT,type_str TEXT,share_url TEXT,is_hot INTEGER default 0,is_trending INTEGER default 0,raw_json TEXT,news_group INTEGER default 0,comment_count INTEGER default 0,g_index INTEGER default 0,show_origin INTEGER default 0,m_subscribed INTEGER default 0,site_url TEXT,refresh_time TEXT,m_id TEXT,m_avatar TEXT,is_offline_show INTEGER default 0,category_label TEXT,refresh_id TEXT,is_readed INTEGER default 0,is_qc_offline_read INTEGER default 0,ad_type TEXT,offline_label TEXT,is_share INTEGER default 0,is_comment INTEGER default 0) ;");

          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          return null;
        }
      };

      task.execute();
    }
  }

  @Override
  public void saveAll(final List items)
  {
    // Nothing is saved when the database holder is not initialized.
    if(DatabaseHolder.isInitialized())
    {
      String[] params = new String[]{"notify"};

      count("category=?", params, new ResultCallback<Integer>()
      {
        @Override
        public void onResult(Integer count)
        {
          // Example: 90 notify rows plus 20 new items gives needDel = 10. Only notify rows are
          // counted, but every item is saved regardless of its category.
          int needDel = count + items.size() - 100;
          if(needDel > 0)
          {
            // Trimming goes through its own query callback and is not awaited before the save
            // below.
            trimNotifyItems(needDel);
          }

          newsDao.saveAll(items);
        }
      });
    }
  }

  /**
   * 删除多余的通知新闻，使通知新闻总数不超过100条
   */
  private void trimNotifyItems(int needDel)
  {
    // No order is given, so the first needDel rows in the store's default order are removed, with
    // one delete per id.
    queryWithLimit("category=?", new String[] {"notify"}, null, "0," + needDel, new ResultCallback<List<NewsItem>>()
    {
      @Override
      public void onResult(List<NewsItem> result)
      {
        List<NewsItem> list = result;

        for (NewsItem item : list)
        {
          delete("id=?", new String[] {item.id});

          Logger.logError("", "### 清空新闻 : " + item.id + ", index : " + item.timestamp);
        }
      }
    });
  }

  public void deleteNews(final NewsItem item)
  {
    BaseTask<Void> task = new BaseTask<Void>()
    {
      @Override
      protected Void doInBackground()
      {
        newsDao.delete("id=?", new String[]{item.id});
        return null;
      }
    };

    task.execute();
  }

  public void deleteById(String id)
  {
    delete("id=?", new String[]{id});
  }

  public void fetchTopNews(final ResultCallback callback)
  {
    // Hands the callback the row with the latest refresh_time among is_hctr = 1, or null if there
    // are none; a null list or callback returns silently.
    queryOrdered("is_hctr=?", new String[]{"1"}, "refresh_time desc", new ResultCallback<List<NewsItem>>()
    {
      @Override
      public void onResult(List<NewsItem> list)
      {
        if(list == null || callback == null)return;

        NewsItem item = list.size() > 0 ? list.get(0) : null;

        callback.onResult(item);
      }
    });
  }


  public void fetchNextOfflineNews(final ResultCallback callback)
  {
    // Limit "0,1" with g_index desc takes the single unread offline row with the highest g_index.
    queryWithLimit("is_qc_offline_read=?", new String[] {"0"}, "g_index desc", "0,1", new NewsRecordView<List<NewsItem>>()
    {
      @Override
      public void onResult(List<NewsItem> list)
      {
        // An empty result is retried twice; after that, the table is resynced from the whole
        // database and the query is tried again; if it is still empty, the callback gets null.
        if(list == null || list.size() <= 0)
        {
          // 多次查询为空后，先同步新闻再重新获取
          if(retryCount > 2)
          {
            retryCount = 0;
            callback.onResult(null);
          }
          else if(retryCount > 1)
          {
            // Trace from 0: two plain retries raise the count to 2, this branch syncs and raises
            // it to 3, and the next empty result gives up. If syncNews finds no rows, it calls
            // callback with null itself and the count stays at 2.
            syncNews(new NewsRecordView<List<NewsItem>>() {
              @Override
              public void onResult(List<NewsItem> list) {
                retryCount++;
                fetchNextOfflineNews(callback);
              }
            },callback);
          }
          else
          {
            retryCount++;
            fetchNextOfflineNews(callback);
          }
        }
        else
        {
          retryCount = 0;
          callback.onResult(list.get(0));
        }
      }
    });
  }

  public void syncNews(final NewsRecordView listener, final ResultCallback callback)
  {
        // Reads through the proxy and writes through the DAO; a null or empty result goes to
        // callback with null, and the listener is skipped.
        this.database.getAll(new ResultCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> list)
            {
              if(list != null && list.size() >0 )
              {
                saveNews(list, listener);
              }
              else
              {
                callback.onResult(null);
              }
            }
        });

  }

  private void saveNews(final List list,final NewsRecordView listener)
  {
    BaseTask<Void> task = new BaseTask<Void>(){
      @Override
      protected Void doInBackground() {
        newsDao.saveAll(list);
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        // The listener is called only after saveAll has finished in doInBackground.
        listener.onResult(list);
      }
    };

    task.execute();
  }


}
