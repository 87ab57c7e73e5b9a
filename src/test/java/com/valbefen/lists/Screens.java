package com.valbefen.lists;

import static com.valbefen.TestSupport.row;
import static com.valbefen.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.getset.FilesGetSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the list tests share: starting screens as the app does, laying out and pulling lists, the network. */
final class Screens {
    private Screens() {
    }

    /** Taps the Home tile with this title and returns the intent it starts. */
    static Intent homeTile(String title) {
        Activity home = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.rvDashboard);
        row(tiles, texts(tiles, R.id.tvTitle).indexOf(title)).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the activity and waits until its list has an adapter. */
    static <T extends Activity> T open(Class<T> type, Intent intent, int listId) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView list = activity.findViewById(listId);
        TestSupport.await("the list of " + type.getSimpleName(), () -> list.getAdapter() != null);
        layout(list);
        return activity;
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A post as the server may send it; the fields left out keep their defaults. */
    static FilesGetSet post(String type, String folder, String link) {
        FilesGetSet post = new FilesGetSet();
        post.setPost_type(type);
        post.setFolder_name(folder);
        post.setLink(link);
        return post;
    }

    /** One holder of the adapter bound to each position in turn, as the list reuses a row while the user scrolls. */
    static <H extends RecyclerView.ViewHolder> View recycled(RecyclerView list, RecyclerView.Adapter<H> adapter,
            int... positions) {
        H holder = adapter.createViewHolder(list, 0);
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
            layout(holder.itemView);
        }
        return holder.itemView;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Pulls the list down; Robolectric draws no frames, so the spinner's animation is ended and drawn. */
    static void pull(ViewGroup swipe) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 140, 400, 800};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 200, ys[i], 0));
        }
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                swipe.getChildAt(i).getAnimation().setStartTime(-10000);
            }
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        swipe.draw(canvas);
        swipe.draw(canvas);
    }

    static void network(boolean on) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
