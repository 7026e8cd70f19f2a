/*
 * Connects the fragment's bound fields and click handlers to views found in source. bind looks up
 * each required view by id, casts it into the matching field of target, and gives the clickable
 * ones a DebouncingOnClickListener that forwards to onClickReTry, onClickConfirm or onBack. unbind
 * clears the five fields that bind filled, so it only makes sense after a bind on the same target.
 */
package cn.zaldarix.app.activity.payAfter.cardetail;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.zaldarix.app.views.pullzoomview.PullToZoomScrollViewEx;
import cn.zaldarix.biyuanzuche.R;

public class PayAfterCarDetailFragment$$ViewBinder<T extends cn.zaldarix.app.activity.payAfter.cardetail.PayAfterCarDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field or method that needs the view, so ButterKnife's error
    // for a missing id says which binding failed; castView then converts the view to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
    target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scroll_view'");
    target.scroll_view = finder.castView(view, R.id.scroll_view, "field 'scroll_view'");
    view = finder.findRequiredView(source, R.id.no_net_ground, "field 'no_net_ground'");
    target.no_net_ground = finder.castView(view, R.id.no_net_ground, "field 'no_net_ground'");
    // One lookup serves both the field and the click handler, so the same view gets the listener.
    view = finder.findRequiredView(source, R.id.no_net_repeat, "field 'no_net_repeat' and method 'onClickReTry'");
    target.no_net_repeat = finder.castView(view, R.id.no_net_repeat, "field 'no_net_repeat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickReTry();
      }
    });
    view = finder.findRequiredView(source, R.id.commit, "field 'commit' and method 'onClickConfirm'");
    target.commit = finder.castView(view, R.id.commit, "field 'commit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickConfirm();
      }
    });
    // The back view has only a click method and no field, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled; the click listeners stay on the views.
    target.toolbar_title = null;
    target.scroll_view = null;
    target.no_net_ground = null;
    target.no_net_repeat = null;
    target.commit = null;
  }
}
