package com.beltalor.livetvzon.ui.home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.AppTestBase;
import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the app does and reaches the screens through its bottom bar and toolbars. */
abstract class ScreenTestBase extends AppTestBase {

    protected MainActivity main;

    /** Starts MainActivity and taps bottom bar item index (1 Sports, 2 Categories). */
    protected <T extends Fragment> T openTab(int index, Class<T> type) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(index).performClick();
        return shown(type);
    }

    /** The fragment in MainActivity's container once it is of this type. */
    protected <T extends Fragment> T shown(Class<T> type) {
        assertTrue(waitFor(() -> type.isInstance(current()), 2000));
        return type.cast(current());
    }

    protected Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static View view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /** Texts of the view textId in each row of the list, once it has rows. */
    protected static List<String> names(RecyclerView list, int textId) {
        waitFor(() -> list.getAdapter().getItemCount() > 0
                && list.getChildCount() == list.getAdapter().getItemCount(), 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    protected static View tile(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static boolean toastShown(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 2000);
    }
}
