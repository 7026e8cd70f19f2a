package cn.zaldarix.app.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * An abstract adapter that wraps another {@link RecyclerView.Adapter} and animates its items as they are bound.
 * Any subclass will need to provide an implementation for {@link #createAnimators(View)}
 *
 * The implementation of this class hands the animators of each item to the {@link AnimationTracker},
 * after AnimatorMerger has merged them with a fade-in animator.
 */
public abstract class AnimatedRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected RecyclerView recyclerView;
    private AnimationTracker animationTracker;
    private RecyclerView.Adapter<T> delegate;

    /**
     * The tracker is built from the same RecyclerView that is kept in recyclerView.
     */
    public AnimatedRecyclerAdapter(RecyclerView.Adapter<T> delegate, RecyclerView recyclerView) {
        this.delegate = delegate;
        this.animationTracker = new AnimationTracker(recyclerView);
        this.recyclerView = recyclerView;
    }

    //Each adapter callback below is forwarded to the wrapped adapter
    
    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        // The wrapped adapter binds first so the animators act on the final content. The tracker
        // is then reset for this reused view before a new animation is queued for the position.
        delegate.onBindViewHolder(holder, position);
        animationTracker.reset(holder.itemView);
        animateItem(holder.itemView, position);
    }

    /**
     * Provides the animators for an item view.
     * @param view View we want to animate
     * @return An array of animators
     */
    public abstract Animator[] createAnimators(View view);

    /**
     * Called from {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}
     * @param view View we want to animate
     * @param position Position on the list
     */
    private void animateItem(View view, int position) {
        assert animationTracker != null;
        assert recyclerView != null;

        Animator[] customAnimators = createAnimators(view);
        // Every item fades from alpha 0 to 1, merged with whatever animators the subclass returns.
        Animator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        Animator[] finalAnimators = AnimatorMerger.merge(customAnimators, alphaAnimator);

        animationTracker.animate(position, view, finalAnimators);

    }

    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The observer goes to both the base class and the wrapped adapter, in that order.
        super.registerAdapterDataObserver(observer);
        delegate.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Same pairing as above: base class first, then the wrapped adapter.
        super.unregisterAdapterDataObserver(observer);
        delegate.unregisterAdapterDataObserver(observer);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    /**
     * The remaining callbacks go only to the wrapped adapter, not to the base class.
     */
    @Override
    public void onViewRecycled(T holder) {
        delegate.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(T holder) {
        return delegate.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(T holder) {
        delegate.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(T holder) {
        delegate.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        delegate.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        delegate.onDetachedFromRecyclerView(recyclerView);
    }
}
