package com.belvalin.data;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.utils.ChannelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.belvalin.data.DbTestSupport.Captor;
import static com.belvalin.data.DbTestSupport.await;
import static org.junit.Assert.assertEquals;

/**
 * The channel list saved and loaded again through ChannelPresenter, as the splash and the
 * category editor use it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelStoreTest {

    @Before
    public void setUp() {
        DbTestSupport.clearDatabase();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void channelListIsSavedAndLoaded() {
        ChannelPresenter presenter = new ChannelPresenter();
        presenter.saveChannels(Arrays.asList(
                new ChannelItem("sports", "Sports", 2, true),
                new ChannelItem("tech", "Tech", 3, false),
                new ChannelItem("rec", "For you", 1, true)));

        Captor captor = new Captor();
        new ChannelPresenter().loadFromDb(captor);
        // A fresh presenter, so the list comes from the database and not from the one that saved
        // it.
        List<ChannelItem> mine = (List<ChannelItem>) await(captor);

        assertEquals(2, mine.size());
        // rec comes first though saved last: my channels follow the third argument (1 before 2),
        // not save order.
        assertEquals("rec", mine.get(0).key);
        assertEquals("For you", mine.get(0).name);
        assertEquals("sports", mine.get(1).key);
        // All three, whichever flag they carry, end up among the other channels.
        assertEquals(3, ChannelManager.getInstance().getOtherChannels().size());
        assertEquals(mine, ChannelManager.getInstance().getMyChannels());
    }
}
