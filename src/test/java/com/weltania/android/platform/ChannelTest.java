package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.CoreManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Activity activity;
    private TestChannel channel;
    private TestChannel.Game game;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new TestChannel();
        game = new TestChannel.Game();
        CoreManager.getInstance().init(activity, channel, game);
    }

    @Test
    public void initRunsOnInitOnceThenReportsSuccess() {
        channel.onInitFailure("no network");
        channel.onInitSuccess();
        channel.initialize(WeltaNiaState.success("again"));
        assertEquals(List.of("init"), channel.hooks);
        assertEquals(List.of("init FAILURE no network", "init SUCCESS success", "init SUCCESS success"), game.reports);
    }
}
