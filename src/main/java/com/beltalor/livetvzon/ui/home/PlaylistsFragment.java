package com.beltalor.livetvzon.ui.home;

import androidx.fragment.app.Fragment;

public class PlaylistsFragment extends Fragment {
}
