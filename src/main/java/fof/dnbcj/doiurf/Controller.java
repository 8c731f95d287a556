/*
 * Loads every skin image from the app's "harocr" assets into one shared list of Entity objects and
 * marks each as a favorite if its name is in the set stored in default shared preferences. The
 * single instance is built on the first getInstance call, and the assets are read then. Fragments
 * read the list, flip favorite flags on the shared entities and call notifyDataSetChanged so every
 * registered listener reloads. saveAllEntities writes the flags back. The export methods copy the
 * same-named file from the "verafd" assets, either into Downloads or into a folder with two JSON
 * files that is zipped into an .mcpack archive.
 */
package fof.dnbcj.doiurf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Controller {
    private static final String TAG = "Controller";

    interface DataChanged {
        void dataSetChanged();
    }

    private static final String FAVORITE = "Favorite";
    /**
     * Listeners are held weakly, so a registered fragment can still be garbage collected without
     * unregistering. Cleared entries are skipped when notifying but stay in the list.
     */
    private List<WeakReference<DataChanged>> listeners;

    /**
     * Created lazily by getInstance. After that, the Application passed on later calls is ignored.
     */
    private static Controller instance;

    /**
     * getList(false) returns this list itself, so a favorite flag set through any caller is seen
     * by every screen.
     */
    private List<Entity> list;
    private Application application;

    public static Controller getInstance(Application application) {
        if (instance == null) {
            instance = new Controller(application);
        }
        return instance;
    }

    private Controller(Application application) {
        this.application = application;
        list = new ArrayList<>();
        listeners = new ArrayList<>();
        readSkinsFolder();
    }

    private void readSkinsFolder() {
        // This is null when nothing has been saved yet, which means no skin starts as a favorite.
        Set<String> favoriteSet = PreferenceManager.getDefaultSharedPreferences(application).getStringSet(FAVORITE, null);
        try {
            List<String> images = new ArrayList<>(Arrays.asList(application.getAssets().list("harocr")));
            //cleanUp
            images.remove("android-logo-shine.png");
            images.remove("android-logo-mask.png");
            images.remove("clock_font.png");
            Log.d(TAG, "images size: " + images.size());
            for (String image : images) {
                Log.d(TAG, "image: " + image);
                Entity entity = new Entity();
                // Each asset is decoded into a Drawable up front. An IOException on any file ends
                // the loop, and the entities already added are kept.
                InputStream stream = application.getAssets().open("harocr/" + image);
                entity.setImage(Drawable.createFromStream(stream, null));
                stream.close();
                entity.setName(image);
                entity.setFavorite(favoriteSet != null && favoriteSet.contains(entity.getName()));
                list.add(entity);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * With true, a new filtered list is built on each call. For example, three entities with only
     * the second one starred give a list of one. That copy does not follow later flag changes, so
     * callers must fetch it again.
     */
    public List<Entity> getList(boolean isFavorite) {
        if (!isFavorite) {
            return list;
        }
        List<Entity> returnList = new ArrayList<>();
        for (Entity el : list) {
            if (el.isFavorite()) {
                returnList.add(el);
            }
        }
        return returnList;
    }

    public void addListener(DataChanged dataChanged) {
        listeners.add(new WeakReference<>(dataChanged));
    }

    /**
     * Goes by index and skips listeners whose fragment has already been collected.
     */
    public void notifyDataSetChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).get() != null) {
                listeners.get(i).get().dataSetChanged();
            }
        }
    }

    /**
     * Builds the whole favorite set from the current flags and replaces the stored set. apply
     * writes it asynchronously.
     */
    public void saveAllEntities() {
        Set<String> favoritesSet = new HashSet<>();
        for (Entity entity : list) {
            if (entity.isFavorite()) {
                favoritesSet.add(entity.getName());
            }
        }
        PreferenceManager.getDefaultSharedPreferences(application).edit().putStringSet(FAVORITE, favoritesSet).apply();
    }

    /**
     * Creates the parent folders, then overwrites the file with the text. Any error is logged and
     * the File is still returned.
     */
    public static File createFile(File folder, String fileName, String text) {
        File file = new File(folder, fileName);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
            try (FileWriter fw = new FileWriter(file)) {
                fw.append(text);
                fw.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return file;
    }

    //Copies a file from inside the apps assets folder to the mentioned folder
    private static File copyToExternal(Context context, String fileName, File outputFolder) {
        // Uses the time prefix, so repeated copies get new names.
        return copyToExternal(context, fileName, outputFolder, true);
    }

    /**
     * Copies asset "verafd/<fileName>" into outputFolder. With addMillis, the current time in
     * ms is prefixed: at time 123, "a.png" becomes "123a.png", so repeated copies never overwrite.
     * Returns null if the asset cannot be opened.
     */
    private static File copyToExternal(Context context, String fileName, File outputFolder, Boolean addMillis) {
        File outputFile = null;
        //Open the asset as the input stream
        try (InputStream myInput = context.getAssets().open("verafd/" + fileName)) {
            if (addMillis) {
                outputFile = new File(outputFolder, System.currentTimeMillis() + fileName);
            } else {
                outputFile = new File(outputFolder, fileName);
            }
            outputFile.getParentFile().mkdirs();
            Log.d(TAG, "File with name created: " + outputFile.createNewFile() + " name: " + outputFile.getAbsolutePath());
            //Open the empty file as the output stream; both streams are closed on any outcome
            try (OutputStream myOutput = new FileOutputStream(outputFile)) {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return outputFile;
    }

    /**
     * Each file directly inside the folder becomes one entry named by its own file name, so the
     * archive has no folder level. An IOException stops the archive and is only logged.
     */
    private static void zipFolder(String inputFolderPath, String outZipPath) {
        try (FileOutputStream fos = new FileOutputStream(outZipPath);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            File srcFile = new File(inputFolderPath);
            File[] files = srcFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                byte[] buffer = new byte[1024];
                try (FileInputStream fis = new FileInputStream(files[i])) {
                    zos.putNextEntry(new ZipEntry(files[i].getName()));
                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }
                    zos.closeEntry();
                }
            }
        } catch (IOException ioe) {
            Log.e("", ioe.getMessage());
        }
    }

    /**
     * For "skin.png" this builds <external files>/skin with manifest.json, skins.json and
     * skin.png. That folder is zipped into <external files>/skin.mcpack, and that file is
     * returned. The manifest gets the base name plus the current millis and two random UUIDs as
     * its format arguments.
     */
    public File exportToMinecraft(Entity entity) {
        File file = createFile(application.getExternalFilesDir(null), entity.getName().split(".png")[0] + "/manifest.json",
                String.format(application.getString(R.string.manifestFile
                ), entity.getName().split(".png")[0] + System.currentTimeMillis(), UUID.randomUUID().toString(), UUID.randomUUID().toString()));
        // The manifest's parent folder is the pack folder, and the next files go into it.
        file = file.getParentFile();
        createFile(file, "skins.json",
                String.format(application.getString(R.string.skinsFile),
                        entity.getName(), entity.getName().split(".png")[0], entity.getName().split(".png")[0]
                ));
        // No time prefix is used, so the texture keeps the exact name passed to skins.json.
        copyToExternal(application, entity.getName(), file, false);
        // The archive goes beside the folder, not inside it, so zipFolder does not pick up the
        // archive itself.
        String archivePath = file.getPath() + ".mcpack";
        zipFolder(file.getPath(), archivePath);
        return new File(archivePath);
    }

    /**
     * The copied File is not used. The time prefix keeps repeated saves from overwriting each
     * other.
     */
    public void copyToDownloads(String entityName) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        copyToExternal(application, entityName, file);

    }
}
