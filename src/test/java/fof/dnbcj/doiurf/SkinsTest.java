package fof.dnbcj.doiurf;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Behind the gate: the main screen, the grid, favourites, the detail page, saving and export. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        newProcess();
    }

    /** Controller is one per process: a new one reads back what was stored. */
    private static void newProcess() throws Exception {
        Field instance = Controller.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(provoda activity, int tab) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        return page.getView().findViewById(R.id.recyclerView);
    }

    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapStar(View star) {
        star.performClick();
        idle();
    }

    private static void assertStar(boolean favorite, View star) {
        int expected = favorite ? R.drawable.star : R.drawable.unstar;
        assertEquals(expected, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
    }

    private static Fragment detail(provoda activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("SecondFragment");
    }

    private static View openDetail(provoda activity, int position) {
        cell(grid(activity, 0), position).performClick();
        idle();
        return detail(activity).getView();
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    /** Answers the storage request in flight as the system does: allowed, denied, or dismissed (null). */
    private void answerStorageRequest(provoda activity, Boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent answer = null;
        if (allow != null) {
            answer = new Intent();
            if (allow) {
                grantStorage();
            }
            int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions);
            answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        }
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        idle();
    }

    private static File[] downloads() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        return files == null ? new File[0] : files;
    }

    private byte[] asset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private String skinName(int position) {
        return Controller.getInstance(app).getList(false).get(position).getName();
    }

    @Test
    public void mainScreenTabsCloseAnOpenDetailPage() {
        provoda activity = Robolectric.setupActivity(provoda.class);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.tab_all), tabs.getTabAt(0).getText());
        assertEquals(app.getString(R.string.tab_favorites), tabs.getTabAt(1).getText());
        assertEquals(LinearLayout.SHOW_DIVIDER_MIDDLE, ((LinearLayout) tabs.getChildAt(0)).getShowDividers());
        // The first pick selects the favourites tab, the second re-picks it.
        for (int pick = 0; pick < 2; pick++) {
            openDetail(activity, 0);
            tabs.getTabAt(1).select();
            idle();
            assertNull(detail(activity));
        }
    }

    @Test
    public void gridShowsEverySkinWithItsStar() throws Exception {
        provoda activity = Robolectric.setupActivity(provoda.class);
        RecyclerView all = grid(activity, 0);
        assertEquals(app.getAssets().list("harocr").length, all.getAdapter().getItemCount());
        for (int i = 0; i < all.getAdapter().getItemCount(); i++) {
            assertNotNull(((ImageView) cell(all, i).findViewById(R.id.image)).getDrawable());
            assertStar(false, cell(all, i).findViewById(R.id.star));
        }
        assertEquals(0, grid(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void starFlipsBothTabsAndIsStoredOnPause() throws Exception {
        ActivityController<provoda> controller = Robolectric.buildActivity(provoda.class).setup();
        RecyclerView all = grid(controller.get(), 0);
        tapStar(cell(all, 1).findViewById(R.id.star));
        assertStar(true, cell(all, 1).findViewById(R.id.star));
        RecyclerView favorites = grid(controller.get(), 1);
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertStar(true, cell(favorites, 0).findViewById(R.id.star));

        controller.pause().stop().destroy();
        newProcess();
        provoda again = Robolectric.setupActivity(provoda.class);
        assertStar(true, cell(grid(again, 0), 1).findViewById(R.id.star));
        assertEquals(1, grid(again, 1).getAdapter().getItemCount());
    }

    @Test
    public void favoritesTabIsNewAfterEachChange() {
        provoda activity = Robolectric.setupActivity(provoda.class);
        RecyclerView all = grid(activity, 0);
        RecyclerView favorites = grid(activity, 1);
        tapStar(cell(all, 0).findViewById(R.id.star));
        tapStar(cell(all, 2).findViewById(R.id.star));
        assertEquals(2, favorites.getAdapter().getItemCount());
        // Unstarring the first favourite leaves skin 2 at position 0.
        tapStar(cell(favorites, 0).findViewById(R.id.star));
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertStar(false, cell(all, 0).findViewById(R.id.star));
        tapStar(cell(favorites, 0).findViewById(R.id.star));
        assertEquals(0, favorites.getAdapter().getItemCount());
        assertStar(false, cell(all, 2).findViewById(R.id.star));
    }

    @Test
    public void cellOpensDetailPageWithImageStarAndBack() {
        grantStorage();
        provoda activity = Robolectric.setupActivity(provoda.class);
        View page = openDetail(activity, 1);
        Entity skin = Controller.getInstance(app).getList(false).get(1);
        assertSame(skin.getImage(), ((ImageView) page.findViewById(R.id.imageView3)).getDrawable());
        tapStar(page.findViewById(R.id.star));
        assertStar(true, page.findViewById(R.id.star));
        assertStar(true, cell(grid(activity, 0), 1).findViewById(R.id.star));
        page.findViewById(R.id.back_button).performClick();
        idle();
        assertNull(detail(activity));
    }

    @Test
    public void detailPageShowsItsSkinAgainAfterRotation() {
        grantStorage();
        ActivityController<provoda> controller = Robolectric.buildActivity(provoda.class).setup();
        openDetail(controller.get(), 1);
        controller.recreate();
        idle();
        View page = detail(controller.get()).getView();
        Entity skin = Controller.getInstance(app).getList(false).get(1);
        assertSame(skin.getImage(), ((ImageView) page.findViewById(R.id.imageView3)).getDrawable());
    }

    @Test
    public void saveAsksForStorageThenCopiesToDownloadsEachTime() throws Exception {
        provoda activity = Robolectric.setupActivity(provoda.class);
        View page = openDetail(activity, 0);
        answerStorageRequest(activity, null);
        page.findViewById(R.id.button).performClick();
        assertEquals(0, downloads().length);
        answerStorageRequest(activity, true);
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        File[] saved = downloads();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d+" + skinName(0)));
        assertArrayEquals(asset("verafd/" + skinName(0)), Files.readAllBytes(saved[0].toPath()));

        Thread.sleep(2);
        page.findViewById(R.id.button).performClick();
        assertEquals(2, downloads().length);
    }

    @Test
    public void refusedStorageShowsMessageAndLeavesPage() {
        provoda activity = Robolectric.setupActivity(provoda.class);
        openDetail(activity, 0);
        answerStorageRequest(activity, false);
        assertEquals(app.getString(R.string.permission_read_write_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(detail(activity));
        assertEquals(0, downloads().length);
    }

    @Test
    public void exportOpensTheGameWithThePack() {
        String game = app.getString(R.string.package_name);
        ComponentName launcher = new ComponentName(game, game + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        grantStorage();
        provoda activity = Robolectric.setupActivity(provoda.class);
        openDetail(activity, 0).findViewById(R.id.button2).performClick();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, open.getComponent());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("minecraft/import", open.getType());
        assertEquals("fof.dnbcj.doiurf.provider", open.getData().getAuthority());
        String pack = skinName(0).replace(".png", ".mcpack");
        assertTrue(open.getData().getPath().endsWith("/" + pack));
        assertTrue(new File(app.getExternalFilesDir(null), pack).isFile());
    }

    @Test
    public void exportWithoutTheGameOpensItsStorePage() {
        grantStorage();
        provoda activity = Robolectric.setupActivity(provoda.class);
        openDetail(activity, 0).findViewById(R.id.button2).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getString(R.string.package_name), store.getDataString());
    }

    @Test
    public void exportedPackHoldsManifestSkinsAndImageWithNewUuids() throws Exception {
        grantStorage();
        provoda activity = Robolectric.setupActivity(provoda.class);
        View page = openDetail(activity, 0);
        String name = skinName(0);
        String packName = name.replace(".png", "");
        Set<String> uuids = new HashSet<>();
        for (int export = 0; export < 2; export++) {
            page.findViewById(R.id.button2).performClick();
            Map<String, byte[]> entries = new HashMap<>();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(app.getExternalFilesDir(null), packName + ".mcpack")))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    entries.put(entry.getName(), zip.readAllBytes());
                }
            }
            assertEquals(Set.of("manifest.json", "skins.json", name), entries.keySet());
            JSONObject manifest = new JSONObject(new String(entries.get("manifest.json"), UTF_8));
            assertTrue(manifest.getJSONObject("header").getString("name").startsWith(packName));
            uuids.add(manifest.getJSONObject("header").getString("uuid"));
            uuids.add(manifest.getJSONArray("modules").getJSONObject(0).getString("uuid"));
            JSONObject skins = new JSONObject(new String(entries.get("skins.json"), UTF_8));
            assertEquals(name, skins.getJSONArray("skins").getJSONObject(0).getString("texture"));
            assertArrayEquals(asset("verafd/" + name), entries.get(name));
        }
        assertEquals(4, uuids.size());
    }
}
