package fof.dnbcj.doiurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import fof.dnbcj.doiurf.doggystyle.whduf;

/** The subscription gate, the paywall, subscribing and the splash. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    @Before
    public void emptyStore() {
        BillingClient.clear();
    }

    private static void assertOpened(Activity activity, Class<?> next) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(next.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void boughtSubscriptionOpensSplash() {
        BillingClient.addPurchase("mamboroow");
        assertOpened(Robolectric.setupActivity(whduf.class), mamojem.class);
    }

    @Test
    public void paywallShowsWhenNotSubscribed() throws Exception {
        BillingClient.addPurchase("another_subscription");
        whduf activity = Robolectric.setupActivity(whduf.class);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.table_duboviy).getVisibility());

        VideoView video = activity.findViewById(R.id.playerLayout);
        Uri promo = Uri.parse("android.resource://fof.dnbcj.doiurf/" + R.raw.promoviseo);
        assertEquals(promo.toString(), shadowOf(video).getVideoURIString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, promo), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(activity, promo);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        int[][] links = {{R.id.link_on_left, R.string.lefty, R.string.left_pr}, {R.id.link_on_right, R.string.reighty, R.string.right_t}};
        for (int[] link : links) {
            assertEquals(activity.getString(link[1]), text(activity, link[0]));
            activity.findViewById(link[0]).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(activity.getString(link[2]), browser.getDataString());
        }

        assertEquals(activity.getString(R.string.bttntitle_1), text(activity, R.id.bttn1title));
        ImageView gif = activity.findViewById(R.id.holy_gif);
        for (int i = 0; i < 100 && gif.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("Glide set no image", gif.getDrawable());

        String price = activity.getString(R.string.price_by_default);
        assertEquals(activity.getString(R.string.scroll_title) + price, text(activity, R.id.scrollpriced1));
        assertTrue(text(activity, R.id.scrollpriced2).startsWith(activity.getString(R.string.scroll_bottom1) + price));
    }

    @Test
    public void subscribingLaunchesFlowAndCompletedPurchaseOpensSplash() {
        BillingClient.addSkuDetails("mamboroow", "$9.99");
        whduf activity = Robolectric.setupActivity(whduf.class);
        assertEquals(activity.getString(R.string.scroll_title) + "$9.99", text(activity, R.id.scrollpriced1));

        activity.findViewById(R.id.letsDogIt).performClick();
        assertNull(ShadowToast.getLatestToast());
        BillingClient.completeLaunchedFlow();
        assertOpened(activity, mamojem.class);
    }

    @Test
    public void subscribingWithoutDetailsShowsKillop() {
        whduf activity = Robolectric.setupActivity(whduf.class);
        activity.findViewById(R.id.letsDogIt).performClick();
        assertEquals(activity.getString(R.string.killop), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splashTurnsItsTextThenOpensMainScreen() {
        mamojem activity = Robolectric.setupActivity(mamojem.class);
        int[] turns = {R.string.loading2, R.string.loading, R.string.loading1, R.string.loading2};
        for (int turn : turns) {
            assertEquals(activity.getString(turn), text(activity, R.id.loading));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertOpened(activity, provoda.class);
    }
}
