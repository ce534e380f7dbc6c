/*
 * Drives WXEntryActivity, launched through the manifest's launcher intent, and checks its banner
 * layout, WeChat registration, intent hand-off, sharing of the saved score image, location
 * fallback, date text and weather cache. WeChat is seen only through the broadcasts and activity
 * starts that the API from WXAPIFactory makes, read from Robolectric's shadow of the application.
 * The weather server starts once for the class and every launch starts a fetch, so each weather
 * test sets the fix and seeds the cache file before it launches.
 */
package com.teldedex.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.weather.WeatherServer;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * File the app keeps its weather line in, as date, city and weather joined by commas; tests
     * seed it and poll it.
     */
    private final Path weather = app.getFilesDir().toPath().resolve("weather.config");

    /**
     * Once per class, because each start call binds another server and moves the proxy to it.
     */
    @BeforeClass
    public static void startWeatherServer() throws Exception {
        WeatherServer.start();
    }

    /**
     * Checks that the manifest's launcher is WXEntryActivity, then builds the given subclass with
     * that same intent, so subclasses such as Receiving go through the same setup path.
     */
    private <T extends WXEntryActivity> T launch(Class<T> activity) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Makes the point the network provider's last known fix, which the activity's location text
     * and weather query are expected to use.
     */
    private void fixAt(double longitude, double latitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Gives the weather thread that the launch started up to five seconds to change the cache. */
    private String cachedAfterFetch(String before) throws Exception {
        // Waits while the file is missing or still equals before; with before as "" this means
        // until it exists with some content. After 50 tries it reads whatever is there, so an
        // unchanged cache comes back as it was.
        for (int i = 0; i < 50 && (!Files.exists(weather) || Files.readString(weather).equals(before)); i++) Thread.sleep(100);
        return Files.readString(weather);
    }

    /**
     * Month is zero-based, hence the +1, and the day is padded to two digits; for 16 December 2026
     * this gives "12月16日 " followed by 周三.
     */
    private static String today() {
        Calendar today = Calendar.getInstance();
        return String.format("%d月%02d日 ", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
                + WXEntryActivity.getDay(today.getTime());
    }

    /**
     * True once any broadcast aimed at package com.tencent.mm carries this app's APP_ID, which is
     * what registerApp sends.
     */
    private boolean registeredWithWeChat() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.mm".equals(sent.getPackage()) && Constants.APP_ID.equals(sent.getStringExtra("appId"))) return true;
        }
        return false;
    }

    @Test
    public void launchShowsTheBannerAtTheFrameBottomAndRegistersWithWeChat() {
        WXEntryActivity activity = launch(WXEntryActivity.class);
        assertSame(activity, WXEntryActivity.getActivityInstance());
        // Path is content, its first child as the frame, the frame's first child, and that view's
        // first child as the bottom bar, which must hug the parent's bottom with the AdView as its
        // first child.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bottom = (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        assertTrue(registeredWithWeChat());
    }

    /**
     * Records the request instead of handling it, so a test can see what handleIntent passed to
     * onReq.
     */
    public static class Receiving extends WXEntryActivity {
        BaseReq req;

        @Override
        public void onReq(BaseReq req) {
            this.req = req;
        }
    }

    @Test
    public void newIntentIsKeptAndHandedToWeChat() {
        Receiving activity = launch(Receiving.class);
        // A transaction with no errCode extra makes handleIntent call onReq, not onResp.
        Intent fromWeChat = new Intent().putExtra("transaction", "t1");
        activity.onNewIntent(fromWeChat);
        assertSame(fromWeChat, activity.getIntent());
        assertEquals("t1", activity.req.transaction);
    }

    @Test
    public void appRegisterRegistersOnWeChatsBroadcast() {
        // No activity is launched here, so a registration can only come from the app's receiver
        // for this WeChat refresh action.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Delivers the queued broadcast on the main looper before checking.
        shadowOf(app.getMainLooper()).idle();
        assertTrue(registeredWithWeChat());
    }

    @Test
    public void shareSendsTheSavedImageToTheTimelineAndNothingWithoutIt() throws Exception {
        WXEntryActivity activity = launch(WXEntryActivity.class);
        activity.shareWeChat();
        // Without 2048.png in the files directory, sharing must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/2048.png")) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((WXEntryActivity) WXEntryActivity.getActivityInstance()).shareWeChat();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // Transaction must be "img" followed by one or more digits.
        assertTrue(sent.getStringExtra("transaction").matches("img\\d+"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("scene", -1));
        assertEquals("2048plus", sent.getStringExtra("title"));
        assertEquals("我的最高分", sent.getStringExtra("description"));
        byte[] image = sent.getByteArrayExtra("imageData");
        assertEquals(400, BitmapFactory.decodeByteArray(image, 0, image.length).getHeight());
        byte[] thumb = sent.getByteArrayExtra("thumbData");
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(150, thumbnail.getWidth());
        assertEquals(225, thumbnail.getHeight());
        // One share starts exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void locationIsTheLastNetworkFixOrShanghai() {
        WXEntryActivity activity = launch(WXEntryActivity.class);
        // With no fix set, the Shanghai fallback is expected.
        assertEquals("121.4,31.2", activity.getLocatioin());
        fixAt(116.4, 39.9);
        assertEquals("116.4,39.9", activity.getLocatioin());
    }

    @Test
    public void dateTextIsTodayWithItsWeekday() {
        assertEquals(today(), launch(WXEntryActivity.class).getDateString());
        // 16 December 2026 falls on a Wednesday.
        assertEquals("周三", WXEntryActivity.getDay(new GregorianCalendar(2026, Calendar.DECEMBER, 16).getTime()));
    }

    @Test
    public void startCachesTheWeatherOfTheFixsCity() throws Exception {
        // Set before the launch, since the fetch starts with it; 116.4,39.9 is exactly the
        // server's 北京 entry, well inside its five-degree reach.
        fixAt(116.4, 39.9);
        WXEntryActivity activity = launch(WXEntryActivity.class);
        assertEquals(activity.getDateString() + ",北京,晴 2 ~ -7℃", cachedAfterFetch(""));
    }

    @Test
    public void todaysCacheOrAnErrorAnswerLeavesTheCacheAsItWas() throws Exception {
        // A cache already dated today must stay even though the fix would now give 北京.
        String today = today() + ",旧城,阴 1℃";
        Files.writeString(weather, today);
        fixAt(116.4, 39.9);
        launch(WXEntryActivity.class);
        assertEquals(today, cachedAfterFetch(today));
        String old = "1月01日 周一,旧城,阴 1℃";
        Files.writeString(weather, old);
        // At 0,0 no city lies within five degrees, so the server answers error 1 and the old-dated
        // cache must stay; both checks wait the full five seconds, as nothing changes.
        fixAt(0, 0);
        launch(WXEntryActivity.class);
        assertEquals(old, cachedAfterFetch(old));
    }
}
