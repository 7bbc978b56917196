/*
 * Fetches the notification list from the server each time the view is created and shows it in a
 * vertical list. The response refills notificationList in place, the same list NotificationAdapter
 * was built with, and the highest notification id in it is saved through NotificationPref as the
 * last seen id. A back button pops the fragment back stack on a tap or a remote key. The
 * activity's bottom bar is hidden from onResume until onDestroyView.
 */
package com.beltalor.livetvzon.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.RetrofitClient;
import com.beltalor.livetvzon.model.NotificationItem;
import com.beltalor.livetvzon.model.NotificationResponse;
import com.beltalor.livetvzon.ui.adapters.NotificationAdapter;
import com.beltalor.livetvzon.utils.NotificationPref;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment {

    private static final String TAG =
            "NotificationsFragment";

    private RecyclerView recyclerNotifications;
    private ImageView ivBack;
    private ProgressBar progressBar;

    private NotificationAdapter adapter;

    /**
     * Passed by reference to NotificationAdapter, so it stays the same object for the fragment's
     * whole life.
     */
    private final ArrayList<NotificationItem>
            notificationList =
            new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        View view =
                inflater.inflate(
                        R.layout.fragment_notifications,
                        container,
                        false
                );

        recyclerNotifications =
                view.findViewById(
                        R.id.recyclerNotifications
                );

        ivBack =
                view.findViewById(
                        R.id.ivBack
                );

        progressBar =
                view.findViewById(
                        R.id.progressBar
                );

        // The layout must provide recyclerNotifications; unlike the back button and progress bar,
        // it is used here without a null check.
        recyclerNotifications.setLayoutManager(
                new LinearLayoutManager(
                        requireContext()
                )
        );

        recyclerNotifications.setHasFixedSize(
                true
        );

        adapter =
                new NotificationAdapter(
                        notificationList
                );

        recyclerNotifications.setAdapter(
                adapter
        );

        if (ivBack != null) {

            // Pops the top entry of the activity's fragment back stack rather than finishing the
            // activity.
            ivBack.setOnClickListener(
                    v -> requireActivity()
                            .getSupportFragmentManager()
                            .popBackStack()
            );

            // Calls popBackStack directly instead of performClick, so a key-down DPAD_CENTER or
            // ENTER has the same effect as a tap; other keys pass through.
            ivBack.setOnKeyListener(
                    (v, keyCode, event) -> {

                        if (
                                event.getAction() ==
                                        KeyEvent.ACTION_DOWN
                                        &&
                                        (
                                                keyCode ==
                                                        KeyEvent.KEYCODE_DPAD_CENTER
                                                        ||
                                                        keyCode ==
                                                                KeyEvent.KEYCODE_ENTER
                                        )
                        ) {

                            requireActivity()
                                    .getSupportFragmentManager()
                                    .popBackStack();

                            return true;
                        }

                        return false;
                    }
            );
        }

        // Because this runs in onCreateView, returning to this fragment from the back stack
        // fetches the list again.
        loadNotifications();

        return view;
    }

    /**
     * Shows the progress bar and queues an asynchronous request, and both callbacks hide the bar
     * again. A fresh ApiService is created from RetrofitClient's client on each call.
     */
    private void loadNotifications() {

        ApiService apiService =
                RetrofitClient.getClient()
                        .create(
                                ApiService.class
                        );

        if (progressBar != null) {

            progressBar.setVisibility(
                    View.VISIBLE
            );
        }

        Call<NotificationResponse> call =
                apiService.getNotifications();

        call.enqueue(
                new Callback<NotificationResponse>() {

                    @Override
                    public void onResponse(
                            Call<NotificationResponse> call,
                            Response<NotificationResponse> response
                    ) {

                        // Skips all handling once the fragment is no longer attached, since
                        // requireContext used below would throw.
                        if (!isAdded()) {
                            return;
                        }

                        if (progressBar != null) {

                            progressBar.setVisibility(
                                    View.GONE
                            );
                        }

                        Log.d(
                                TAG,
                                "notifications code = "
                                        +
                                        response.code()
                        );

                        // A non-success status or a null body ends in the "Notification load
                        // failed" toast, and the current list is left as it was.
                        if (
                                response.isSuccessful() &&
                                        response.body() != null
                        ) {

                            List<NotificationItem> list =
                                    response.body()
                                            .getNotifications();

                            notificationList.clear();

                            // Tracks the largest id in the response. For ids 3, 7 and 5 the loop
                            // ends with maxId 7; an empty or null list, or one without a positive
                            // id, leaves 0.
                            int maxId = 0;

                            // A null list leaves notificationList empty after the clear, which
                            // leads to the "No notifications found" toast below.
                            if (list != null) {

                                notificationList.addAll(
                                        list
                                );

                                for (
                                        NotificationItem
                                                item :
                                        list
                                ) {

                                    if (
                                            item.getId()
                                                    >
                                                    maxId
                                    ) {

                                        maxId =
                                                item.getId();
                                    }
                                }
                            }

                            // The list was refilled in place, so every row is rebound.
                            adapter.notifyDataSetChanged();

                            // Only a positive id is stored, so an empty response leaves the saved
                            // last seen id unchanged.
                            if (maxId > 0) {

                                NotificationPref.setLastSeenId(
                                        requireContext(),
                                        maxId
                                );
                            }

                            if (
                                    notificationList.isEmpty()
                            ) {

                                Toast.makeText(
                                        requireContext(),
                                        "No notifications found",
                                        Toast.LENGTH_SHORT
                                ).show();

                            } else {

                                // Posted so the list has bound its rows first. The first row takes
                                // focus if its holder exists, and the back button otherwise.
                                recyclerNotifications.post(
                                        () -> {

                                            RecyclerView.ViewHolder
                                                    holder =
                                                    recyclerNotifications
                                                            .findViewHolderForAdapterPosition(
                                                                    0
                                                            );

                                            if (
                                                    holder != null
                                            ) {

                                                holder.itemView.requestFocus();

                                            } else if (
                                                    ivBack != null
                                            ) {

                                                ivBack.requestFocus();
                                            }
                                        }
                                );
                            }

                        } else {

                            Toast.makeText(
                                    requireContext(),
                                    "Notification load failed",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<NotificationResponse> call,
                            Throwable t
                    ) {

                        if (!isAdded()) {
                            return;
                        }

                        if (progressBar != null) {

                            progressBar.setVisibility(
                                    View.GONE
                            );
                        }

                        // Shows the throwable's message in the toast and logs the full stack trace
                        // under TAG.
                        Toast.makeText(
                                requireContext(),
                                "Fail: "
                                        +
                                        t.getMessage(),
                                Toast.LENGTH_SHORT
                        ).show();

                        Log.e(
                                TAG,
                                "Notification API Error",
                                t
                        );
                    }
                }
        );
    }

    @Override
    public void onResume() {

        super.onResume();

        // Hidden on every resume, the bar is shown again only when the view is destroyed.
        setBottomBarVisibility(
                View.GONE
        );
    }

    @Override
    public void onDestroyView() {

        setBottomBarVisibility(
                View.VISIBLE
        );

        super.onDestroyView();
    }

    /**
     * Finds the bar by id in the hosting activity's layout, and does nothing when detached or when
     * no such view exists.
     */
    private void setBottomBarVisibility(
            int visibility
    ) {

        if (getActivity() == null) {
            return;
        }

        View bottomBar =
                getActivity().findViewById(
                        R.id.bottomBarContainer
                );

        if (bottomBar != null) {
            bottomBar.setVisibility(
                    visibility
            );
        }
    }
}
