/*
 * Detail screen for one skin: a large image, a favorite star, a back button, saving the file to
 * Downloads, and exporting it as a Minecraft pack. Storage read and write permissions are checked
 * when the view is created and before each action. Request codes 200 and 400 make the save or
 * export run once access is granted, while 600 only asks. Export sends the archive through a
 * FileProvider URI to the app named by the package_name resource, and opens its store page if that
 * fails.
 */
package fof.dnbcj.doiurf;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

public class SecondFragment extends Fragment {
    private static final String TAG = "Second Fragment";
    private static final String ARG_NAME = "name";
    /**
     * Set directly by newInstance. After the system recreates the fragment it is null until
     * onCreate finds it by name.
     */
    private Entity entity;

    public SecondFragment() {
        // Required empty public constructor
    }

    /**
     * The entity's name also goes through arguments, so a fragment that the system recreates
     * finds the same skin in Controller again.
     */
    public static SecondFragment newInstance(Entity entity) {
        SecondFragment fragment = new SecondFragment();
        fragment.entity = entity;
        Bundle args = new Bundle();
        args.putString(ARG_NAME, entity.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no skin has the saved name, entity stays null.
        if (entity == null) {
            String name = getArguments().getString(ARG_NAME);
            // Searches the full list, not only favorites, so the skin is found whether or not it
            // is starred.
            for (Entity el : Controller.getInstance(getActivity().getApplication()).getList(false)) {
                if (el.getName().equals(name)) {
                    entity = el;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_second, container, false);
        ImageView imageView = view.findViewById(R.id.imageView3);
        imageView.setImageDrawable(entity.getImage());
        ImageView star = view.findViewById(R.id.star);
        star.setImageResource(entity.isFavorite() ? R.drawable.star : R.drawable.unstar);
        star.setOnClickListener(v -> {
            entity.setFavorite(!entity.isFavorite());
            star.setImageResource(entity.isFavorite() ? R.drawable.star : R.drawable.unstar);
            // Notifying makes the lists in FirstFragment redraw the star too.
            Controller.getInstance(getActivity().getApplication()).notifyDataSetChanged();
        });
        ImageView back = view.findViewById(R.id.back_button);
        back.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        Button saveButton = view.findViewById(R.id.button);
        saveButton.setOnClickListener(v -> {
            if (!checkPermission()) {
                // Code 200 tells onRequestPermissionsResult to do the save after access is
                // granted.
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 200);
            } else {
                Controller controller = Controller.getInstance(getActivity().getApplication());
                controller.copyToDownloads(entity.getName());
                Toast.makeText(getContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
            }
        });
        Button exportButton = view.findViewById(R.id.button2);
        exportButton.setOnClickListener(v -> {
            if (!checkPermission()) {
                // Code 400 tells onRequestPermissionsResult to run the export after access is
                // granted.
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 400);
            } else {
                Controller controller = Controller.getInstance(getActivity().getApplication());
                callMinecraftIntent(controller.exportToMinecraft(entity));
            }
        });
        // Code 600 matches neither branch in onRequestPermissionsResult, so a grant here only
        // enables later clicks.
        if (!checkPermission()) {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 600);
        }
        return view;
    }

    private boolean checkPermission() {
        // Without an attached activity this returns false, which callers treat as not granted.
        if (getActivity() == null) return false;
        return (
                ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current state of both permissions instead of grantResults. If either is
        // missing, a toast is shown and the screen is left. An empty permissions array skips the
        // loop.
        for (int i = 0; i < permissions.length; i++) {
            if (!checkPermission()) {
                Toast.makeText(getContext(), getString(R.string.permission_read_write_not_granted), Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
                return;
            }
        }
        // For example, code 200 with both permissions granted copies the skin to Downloads and
        // shows "done".
        if (checkPermission()) {
            if (requestCode == 200) {
                Controller controller = Controller.getInstance(getActivity().getApplication());
                controller.copyToDownloads(entity.getName());
                Toast.makeText(getContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
            }
            if (requestCode == 400) {
                Controller controller = Controller.getInstance(getActivity().getApplication());
                callMinecraftIntent(controller.exportToMinecraft(entity));
            }
        }
    }

    private void callMinecraftIntent(File file) {
        Log.d(TAG, file.getAbsolutePath());
        PackageManager manager = getActivity().getPackageManager();
        // This is null when that package is not installed. The call on it below then throws a
        // NullPointerException, which the catch turns into opening the store.
        Intent intent = manager.getLaunchIntentForPackage(getString(R.string.package_name));
        try {
            //This is the intent which opens Minecraft addon intent :)
            intent.setAction(Intent.ACTION_VIEW);
            //Create a FileProvider URI
            Uri uri = FileProvider.getUriForFile(getContext(), "fof.dnbcj.doiurf.provider", file);
            //Grant read permission to the URI
            getContext().grantUriPermission(getString(R.string.package_name), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "minecraft/import");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
            //start market intent
            try {
                // Tries the store app's market URI first. If no activity handles it, the web store
                // page opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.package_name))));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.package_name))));
            }
        }
    }
}
