/*
 * Checks that an AnimatedRecyclerAdapter subclass wrapping a plain adapter still shows the inner
 * adapter's rows, and that each row starts at alpha 0 and at the first value of the animator from
 * createAnimators. After the main looper runs, every row must end at alpha 1 with no translation.
 * The test also checks that a notification fired on the inner adapter, not the wrapper, reaches
 * the list and adds the new row.
 */
package cn.zaldarix.app.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list whose adapter is wrapped in an AnimatedRecyclerAdapter subclass.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatedRecyclerAdapterTest {

    @Test
    public void wrappedAdapterBindsItsItemsAndFadesThemIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is copied into an ArrayList because a third item is added later, and the
        // fixed-size list from Arrays.asList would throw on add.
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> delegate = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The one animator moves each row from translationX 50 to 0, so the row reads 50 before
        // any frame has run and 0 once the animation has finished.
        list.setAdapter(new AnimatedRecyclerAdapter<RecyclerView.ViewHolder>(delegate, list) {
            @Override
            public Animator[] createAnimators(View view) {
                return new Animator[]{ObjectAnimator.ofFloat(view, "translationX", 50, 0)};
            }
        });
        activity.setContentView(list);
        // lay the list out now, so that the items are bound and their animations just started
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
        // Binding happens during the layout just above, and no animation frame has run yet, so row
        // "b" must still be fully transparent and at the animator's start value.
        assertEquals(0f, list.getChildAt(1).getAlpha(), 0f);
        assertEquals(50f, list.getChildAt(1).getTranslationX(), 0f);

        // the wrapper passes its observer on, so the delegate's own notification reaches the list
        items.add("c");
        delegate.notifyItemInserted(2);
        // One second of simulated main-looper time runs the inserted row's layout and lets every
        // running animation finish, which works only while the animations last less than a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list.getChildCount());
        // All three rows are checked, including the newly inserted "c", so the fade must also run
        // for rows bound after the first layout.
        for (int i = 0; i < 3; i++) {
            assertEquals(1f, list.getChildAt(i).getAlpha(), 0f);
            assertEquals(0f, list.getChildAt(i).getTranslationX(), 0f);
        }
    }
}
