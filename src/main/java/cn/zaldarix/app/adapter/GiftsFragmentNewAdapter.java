/*
 * Pages through campaigns, creating a new GiftsFragment for each index and passing it the stored
 * context plus that campaign's id and type. setGifts must run before the pager asks for the count,
 * since the list starts null.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.zaldarix.app.bean.GiftsBean;
import cn.zaldarix.app.fragment.gifts.GiftsFragment;

import java.util.List;

public class GiftsFragmentNewAdapter extends FragmentStatePagerAdapter {
	public List<GiftsBean> giftsList;
	public Context context;

	public GiftsFragmentNewAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setGifts(List<GiftsBean> giftsList) {
		this.giftsList = giftsList;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public Fragment getItem(int index) {
		GiftsFragment fragment = new GiftsFragment();
		fragment.setContext(context);
		fragment.setCampaignId(giftsList.get(index).campaignId);
		fragment.setCampaignType(giftsList.get(index).campaignType);
		return fragment;
	}

	@Override
	public int getCount() {
		return giftsList.size();
	}

}
