package com.beltalor.livetvzon.ui.home;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.model.PlaylistItem;
import com.beltalor.livetvzon.ui.adapters.PlaylistAdapter;
import com.beltalor.livetvzon.utils.PlaylistManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The user's .m3u playlists, saved on the device by PlaylistManager. A playlist is an http(s) URL
 * or a file picked through the system's document picker. Opening one reads and parses it off the
 * main thread and shows its channels in CategoryChannelsActivity. The bottom bar stays visible:
 * MainActivity highlights its Categories item for this screen.
 */
public class PlaylistsFragment extends Fragment
        implements PlaylistAdapter.OnPlaylistActionListener {

    private static final Pattern ATTRIBUTE_PATTERN =
            Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private RecyclerView recyclerPlaylists;
    private FloatingActionButton fabAdd;

    private PlaylistAdapter adapter;

    private final ArrayList<PlaylistItem> playlists =
            new ArrayList<>();

    // One background thread reads playlists; results come back on the main thread.
    private final ExecutorService loader =
            Executors.newSingleThreadExecutor();

    private final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    // Registered with the fragment itself, before it is created, as the Activity Result API
    // requires. A cancelled picker gives a null uri.
    private final ActivityResultLauncher<String[]> pickPlaylistFile =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    uri -> {
                        if (uri != null) {
                            onPlaylistFilePicked(uri);
                        }
                    }
            );

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        View view =
                inflater.inflate(
                        R.layout.fragment_playlists,
                        container,
                        false
                );

        recyclerPlaylists =
                view.findViewById(
                        R.id.recyclerPlaylists
                );

        fabAdd =
                view.findViewById(
                        R.id.fabAdd
                );

        recyclerPlaylists.setLayoutManager(
                new LinearLayoutManager(requireContext())
        );

        adapter =
                new PlaylistAdapter(
                        playlists,
                        this
                );

        recyclerPlaylists.setAdapter(adapter);

        fabAdd.setOnClickListener(
                this::showAddMenu
        );

        loadPlaylists();

        return view;
    }

    private void loadPlaylists() {

        playlists.clear();
        playlists.addAll(
                PlaylistManager.getPlaylists(
                        requireContext()
                )
        );

        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the list and rebinds every row. The adapter captures positions at bind time, so after
     * a removal all rows must be rebound, not only the changed one.
     */
    private void saveAndRefresh() {

        PlaylistManager.savePlaylists(
                requireContext(),
                playlists
        );

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows popup_playlist_add_menu just above the add button, aligned to its right edge.
     */
    private void showAddMenu(View anchor) {

        View menuView =
                LayoutInflater.from(requireContext())
                        .inflate(
                                R.layout.popup_playlist_add_menu,
                                null,
                                false
                        );

        PopupWindow popup =
                new PopupWindow(
                        menuView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true
                );

        // A background lets a touch outside the popup dismiss it.
        popup.setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );

        menuView.findViewById(R.id.btnAddUrl)
                .setOnClickListener(v -> {
                    popup.dismiss();
                    showAddDialog(null);
                });

        menuView.findViewById(R.id.btnSelectFile)
                .setOnClickListener(v -> {
                    popup.dismiss();
                    pickPlaylistFile.launch(
                            new String[]{"*/*"}
                    );
                });

        menuView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
        );

        popup.showAsDropDown(
                anchor,
                anchor.getWidth() - menuView.getMeasuredWidth(),
                -(anchor.getHeight() + menuView.getMeasuredHeight())
        );
    }

    private void onPlaylistFilePicked(Uri uri) {

        // Keeps the read permission across restarts, so the saved playlist still opens later.
        // Some providers grant no persistable permission; the file then opens until the app
        // stops.
        try {
            requireContext().getContentResolver()
                    .takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
        } catch (SecurityException ignored) {
        }

        showAddDialog(uri.toString());
    }

    /**
     * dialog_add_playlist for a new playlist. With a picked file (fileUri not null) only the title
     * is asked; otherwise the title and the playlist URL. An empty field is refused with a toast.
     */
    private void showAddDialog(@Nullable String fileUri) {

        View dialogView =
                LayoutInflater.from(requireContext())
                        .inflate(
                                R.layout.dialog_add_playlist,
                                null,
                                false
                        );

        TextView tvDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
        EditText etTitle = dialogView.findViewById(R.id.etTitle);
        EditText etUrl = dialogView.findViewById(R.id.etUrl);

        if (fileUri != null) {
            tvDialogTitle.setText("Add playlist file");
            etUrl.setVisibility(View.GONE);
        }

        AlertDialog dialog = createDialog(dialogView);

        dialogView.findViewById(R.id.btnAdd)
                .setOnClickListener(v -> {

                    String title = etTitle.getText().toString().trim();
                    String url = fileUri != null
                            ? fileUri
                            : etUrl.getText().toString().trim();

                    if (title.isEmpty()) {
                        showToast("Enter a playlist name");
                        return;
                    }

                    if (url.isEmpty()) {
                        showToast("Enter a playlist URL");
                        return;
                    }

                    playlists.add(new PlaylistItem(title, url));
                    saveAndRefresh();
                    dialog.dismiss();
                });

        dialog.show();
    }

    /**
     * The edit button opens dialog_add_playlist as the playlist's edit dialog: its title, Rename
     * (the add button, relabelled) and Delete, which the layout hides for a new playlist.
     */
    @Override
    public void onEditClick(int position) {

        if (position < 0 || position >= playlists.size()) {
            return;
        }

        PlaylistItem item = playlists.get(position);

        View dialogView =
                LayoutInflater.from(requireContext())
                        .inflate(
                                R.layout.dialog_add_playlist,
                                null,
                                false
                        );

        TextView tvDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
        TextView btnAdd = dialogView.findViewById(R.id.btnAdd);
        View btnDelete = dialogView.findViewById(R.id.btnDelete);

        tvDialogTitle.setText(item.getTitle());
        dialogView.findViewById(R.id.etTitle).setVisibility(View.GONE);
        dialogView.findViewById(R.id.etUrl).setVisibility(View.GONE);
        btnAdd.setText("Rename");
        btnDelete.setVisibility(View.VISIBLE);

        AlertDialog dialog = createDialog(dialogView);

        btnAdd.setOnClickListener(v -> {
            dialog.dismiss();
            showRenameDialog(item);
        });

        btnDelete.setOnClickListener(v -> {
            playlists.remove(item);
            saveAndRefresh();
            dialog.dismiss();
            showToast("Playlist deleted");
        });

        dialog.show();
    }

    private void showRenameDialog(PlaylistItem item) {

        View dialogView =
                LayoutInflater.from(requireContext())
                        .inflate(
                                R.layout.dialog_edit_playlist_name,
                                null,
                                false
                        );

        EditText etPlaylistName = dialogView.findViewById(R.id.etPlaylistName);
        etPlaylistName.setText(item.getTitle());
        etPlaylistName.setSelection(etPlaylistName.length());

        AlertDialog dialog = createDialog(dialogView);

        dialogView.findViewById(R.id.btnSave)
                .setOnClickListener(v -> {

                    String title = etPlaylistName.getText().toString().trim();

                    if (title.isEmpty()) {
                        showToast("Enter a playlist name");
                        return;
                    }

                    item.setTitle(title);
                    saveAndRefresh();
                    dialog.dismiss();
                });

        dialog.show();
    }

    /** Every playlist dialog closes on its btnCancel. */
    private AlertDialog createDialog(View dialogView) {

        AlertDialog dialog =
                new AlertDialog.Builder(requireContext(), R.style.NetworkStreamDialogTheme)
                        .setView(dialogView)
                        .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialogView.findViewById(R.id.btnCancel)
                .setOnClickListener(v -> dialog.dismiss());

        return dialog;
    }

    /**
     * Reads the playlist on the loader thread: an http(s) URL over the network, anything else
     * (a picked file's content:// uri) through the ContentResolver. A failed read gives null.
     */
    @Override
    public void onItemClick(int position) {

        if (position < 0 || position >= playlists.size()) {
            return;
        }

        PlaylistItem item = playlists.get(position);
        String title = item.getTitle();
        String url = item.getUrl();

        // Taken on the main thread; the loader thread must not touch the fragment.
        ContentResolver resolver = requireContext().getContentResolver();

        loader.execute(() -> {

            ArrayList<ChannelItem> channels;

            try (InputStream in = openPlaylist(resolver, url)) {
                channels = parsePlaylist(in);
            } catch (IOException | RuntimeException e) {
                channels = null;
            }

            ArrayList<ChannelItem> result = channels;
            mainHandler.post(() -> showChannels(title, result));
        });
    }

    private static InputStream openPlaylist(
            ContentResolver resolver,
            String url
    ) throws IOException {

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {

            HttpURLConnection connection =
                    (HttpURLConnection) new URL(url).openConnection();

            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // Throws for an error status, so an error page is never parsed as a playlist.
            return connection.getInputStream();
        }

        InputStream in = resolver.openInputStream(uri);

        if (in == null) {
            throw new IOException("Cannot open " + url);
        }

        return in;
    }

    /**
     * Turns each "#EXTINF:-1 tvg-logo="..." group-title="...",Name" line and the stream URL line
     * after it into a ChannelItem with one stream. A URL line without #EXTINF becomes a channel
     * named by its URL; other # lines are skipped. ChannelItem has no setters, so each channel is
     * built as JSON with the API's keys and read by Gson.
     */
    static ArrayList<ChannelItem> parsePlaylist(InputStream in) throws IOException {

        BufferedReader reader =
                new BufferedReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)
                );

        Gson gson = new Gson();
        ArrayList<ChannelItem> channels = new ArrayList<>();
        JsonObject pending = null;

        String line;

        while ((line = reader.readLine()) != null) {

            // Drops a byte order mark and the \r of Windows line ends.
            line = line.replace("\uFEFF", "").trim();

            if (line.isEmpty()) {
                continue;
            }

            if (line.startsWith("#EXTINF")) {

                pending = parseExtInf(line);

            } else if (!line.startsWith("#")) {

                if (pending == null) {
                    pending = new JsonObject();
                    pending.addProperty("name", line);
                }

                // Playlist entries have no ids. The player finds the playing channel in its list
                // by id, so each gets one from its stream URL, negative so it never matches an
                // API channel's id (favourites match by id too).
                pending.addProperty("id", -1 - (line.hashCode() & Integer.MAX_VALUE));

                JsonObject stream = new JsonObject();
                stream.addProperty("stream_url", line);

                JsonArray streams = new JsonArray();
                streams.add(stream);
                pending.add("streams", streams);

                channels.add(gson.fromJson(pending, ChannelItem.class));
                pending = null;
            }
        }

        return channels;
    }

    /**
     * The name follows the first comma outside quotes, so a comma inside an attribute value (or
     * in the name) does not split it. Attributes are read from the part before that comma.
     */
    private static JsonObject parseExtInf(String line) {

        JsonObject channel = new JsonObject();

        int nameStart = line.length();
        boolean quoted = false;

        for (int i = 0; i < line.length(); i++) {

            char c = line.charAt(i);

            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                nameStart = i + 1;
                break;
            }
        }

        channel.addProperty("name", line.substring(nameStart).trim());

        Matcher matcher = ATTRIBUTE_PATTERN.matcher(line.substring(0, Math.max(0, nameStart - 1)));

        while (matcher.find()) {

            String key = matcher.group(1);
            String value = matcher.group(2).trim();

            if ("tvg-logo".equalsIgnoreCase(key) && !value.isEmpty()) {
                channel.addProperty("logo", value);
            } else if ("group-title".equalsIgnoreCase(key)) {
                channel.addProperty("category", value);
            }
        }

        return channel;
    }

    private void showChannels(
            String title,
            @Nullable ArrayList<ChannelItem> channels
    ) {

        // The read can finish after the user has left this screen.
        if (!isAdded()) {
            return;
        }

        if (channels == null) {
            showToast("Failed to load playlist");
            return;
        }

        if (channels.isEmpty()) {
            showToast("No channel found");
            return;
        }

        Intent intent =
                new Intent(
                        requireContext(),
                        CategoryChannelsActivity.class
                );

        intent.putExtra("title", title);
        intent.putParcelableArrayListExtra("channel_list", channels);

        startActivity(intent);
    }

    private void showToast(String message) {

        if (getContext() == null) {
            return;
        }

        Toast.makeText(
                requireContext(),
                message,
                Toast.LENGTH_SHORT
        ).show();
    }

    @Override
    public void onDestroyView() {

        recyclerPlaylists = null;
        fabAdd = null;
        adapter = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        loader.shutdownNow();

        super.onDestroy();
    }
}
