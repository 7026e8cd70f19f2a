/*
 * Feeds a pager two guide pages. getItem makes a HelpFragment whose arguments carry a string
 * resource id from PAGES, and the fragment shows that string in its TextView layout.
 */
package cn.zaldarix.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaldarix.biyuanzuche.R;

/**
 * 首次使用的引导页: 两页说明.
 */
public class HelpFragmentAdapter extends FragmentPagerAdapter {
    /**
     * String resource ids in page order; the page count is this array's length.
     */
    private static final int[] PAGES = {R.string.help_page1, R.string.help_page2};

    public HelpFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt("text", PAGES[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    /**
     * 一页引导.
     */
    public static class HelpFragment extends Fragment {
        /**
         * fragment_help must have a TextView as its root, or the cast fails; the text is set from
         * the resource id in the arguments.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = (TextView) inflater.inflate(R.layout.fragment_help, container, false);
            view.setText(getArguments().getInt("text"));
            return view;
        }
    }
}
