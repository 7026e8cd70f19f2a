/*
 * Shows the refund breakdown for one order. initData reads orderId and refundId from the launching
 * intent, finds the toolbar and list, shows a loading dialog, and posts both ids to the
 * refund-detail endpoint. On success the JSON is parsed with Gson, and a header view is inflated
 * and attached to the list together with the adapter. The header and the shared details list are
 * then filled before the adapter is notified. The adapter draws each detail with one of two row
 * layouts chosen by its accountType, and tapping the header's order row opens the order detail
 * screen with the order id and a rent type taken from the response.
 */
package cn.zaldarix.app.activity.person;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.utils.LoadingDialog;
import lib.common.utils.StringUtils;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.bean.UserRefundDetail;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.DictCache;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithDrawActivity extends BaseActivity {
	private LinearLayout headerLayout;
	private TextView totalAmountText;
	private TextView carNameText;
	private TextView orderNumberText;
	private ListView listView;
	private RelativeLayout orderLayout;
	private String orderId;
	private String refundId;

	/**
	 * Backing list for the adapter. It is the same instance for the activity's whole life and is
	 * cleared and refilled on each successful response, so the adapter reads it directly by
	 * position.
	 */
	private List<UserRefundDetail.Detail> details = new ArrayList<>();
	private LoadingDialog loadingDialog;
	private Toolbar toolbar;
	/**
	 * Order type from the response, kept as an int so the order-row click can pass consumerType +
	 * 1. It stays 0 until a response arrives, or when the response leaves it empty.
	 */
	private int consumerType = 0;

	@Override
	public void widgetClick(View v) {
	}

	@Override
	public void initData() {
		// The dialog is shown before the request starts and is closed in the success, failure and
		// error callbacks below.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		// The ids must be read before loadRefundDetail sends them. Views must be found before the
		// toolbar setup and before the header, which attaches to listView.
		readIntentExtras();
		initViews();
		ToolbarHelper.setupToolbar(this, toolbar, R.string.withdraw);
		loadRefundDetail();
	}

	private void loadRefundDetail() {
		Map<String, String> params = new HashMap<>();
		params.put("orderId", orderId);
		params.put("refundId", refundId);
		ApiRequest.request(this, ApiUrls.userRefundDetailUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(String content) {
				// The header is built here rather than in initData, so the header views and the
				// adapter are only attached once a response has arrived. Fields such as
				// totalAmountText stay null until then.
				initHeader();
				UserRefundDetail userRefundDetail = new Gson().fromJson(content, UserRefundDetail.class);

				// An empty consumerType is parsed as "0". Any other value must be an integer
				// string, or parseInt throws.
				consumerType = Integer.parseInt(StringUtils.isEmpty(userRefundDetail.consumerType) ? "0"
						: userRefundDetail.consumerType);
				totalAmountText.setText("￥" + userRefundDetail.totalRefund);
				// With no order number the whole header layout is hidden, so the car name and
				// order number are only shown when an order number is present.
				if (StringUtils.isEmpty(userRefundDetail.orderNumber)) {
					headerLayout.setVisibility(View.GONE);
				} else {
					carNameText.setText(userRefundDetail.carName);
					orderNumberText.setText(userRefundDetail.orderNumber);
				}
				List<UserRefundDetail.Detail> detailList = userRefundDetail.details;
				// Clearing and refilling the same list object, instead of swapping in detailList,
				// keeps the adapter's reference valid. notifyDataSetChanged then redraws the rows.
				details.clear();
				details.addAll(detailList);
				adapter.notifyDataSetChanged();
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(String errorCode, String error) {
				loadingDialog.dismiss();
			}

			@Override
			public void onError(VolleyError error) {
				loadingDialog.dismiss();
			}
		});
	}

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		// Missing extras default to empty strings, which are still sent as request parameters.
		orderId = extras.getString("orderId", "");
		refundId = extras.getString("refundId", "");
	}

	private void initHeader() {
		View headerView = View.inflate(this, R.layout.header_withdraw, null);
		headerLayout = (LinearLayout) headerView.findViewById(R.id.layout);
		orderLayout = (RelativeLayout) headerView.findViewById(R.id.dingdan);

		totalAmountText = (TextView) headerView.findViewById(R.id.tv_amount);
		carNameText = (TextView) headerView.findViewById(R.id.tv_accountType);
		orderNumberText = (TextView) headerView.findViewById(R.id.ddbh);
		// The header is added before setAdapter and takes the first list position, ahead of the
		// adapter's rows.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		orderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				// rentType is consumerType shifted by one, so a missing consumerType (0) gives 1.
				bundle.putInt("rentType", consumerType + 1);
				openActivity(OrderDetailActivity.class, bundle);
			}
		});

	}

	private void initViews() {
		toolbar = (Toolbar) findView(R.id.toolbar);
		listView = (ListView) findView(R.id.listview);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_withdraw_detail;
	}

	/**
	 * Adapter over details with two row types. View type 0 is for entries whose accountType is "5"
	 * and uses item_withdraw_info_yue with BalanceItemHolder. Type 1 covers all other entries and
	 * uses item_withdraw_info with RefundItemHolder.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getItemViewType(int position) {
			return "5".equals(getDetail(position).accountType) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the number of distinct values getItemViewType returns, so ListView keeps
			// a separate recycle pool per layout and a reused convertView always carries the
			// holder of its own type.
			return 2;
		}

		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(int position) {
			return getDetail(position);
		}

		public UserRefundDetail.Detail getDetail(int position) {
			return details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			RefundItemHolder refundItemHolder = null;
			BalanceItemHolder balanceItemHolder = null;
			// A recycled view comes from the same view type's pool, so its tag can be cast to that
			// type's holder. After this block only the holder for viewType is non-null, and the
			// binding switch below uses that same one.
			if (convertView != null) {
				switch (viewType) {
					case 0:
						balanceItemHolder = (BalanceItemHolder) convertView.getTag();
						break;
					case 1:
						refundItemHolder = (RefundItemHolder) convertView.getTag();
						break;
				}
			} else {
				switch (viewType) {
					case 0:
						convertView = View.inflate(WithDrawActivity.this, R.layout.item_withdraw_info_yue, null);
						balanceItemHolder = new BalanceItemHolder();
						balanceItemHolder.accountTypeText = (TextView) convertView.findViewById(R.id.yinhang);
						balanceItemHolder.priceText = (TextView) convertView.findViewById(R.id.price);
						balanceItemHolder.statusText = (TextView) convertView.findViewById(R.id.state);
						balanceItemHolder.timeText = (TextView) convertView.findViewById(R.id.time);
						convertView.setTag(balanceItemHolder);
						break;
					case 1:
						convertView = View.inflate(WithDrawActivity.this, R.layout.item_withdraw_info, null);
						refundItemHolder = new RefundItemHolder();
						refundItemHolder.accountTypeText = (TextView) convertView.findViewById(R.id.yinhang);
						refundItemHolder.priceText = (TextView) convertView.findViewById(R.id.price);
						refundItemHolder.statusText = (TextView) convertView.findViewById(R.id.state);
						refundItemHolder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
						refundItemHolder.successTimeText = (TextView) convertView.findViewById(R.id.suctime);
						refundItemHolder.divider = convertView.findViewById(R.id.line);
						refundItemHolder.statusIcon = (ImageView) convertView.findViewById(R.id.right);
						convertView.setTag(refundItemHolder);
						break;
				}
			}
			UserRefundDetail.Detail detail = getDetail(position);
			switch (viewType) {
				case 0: {
					bindAccountType(balanceItemHolder.accountTypeText, detail.accountType);
					balanceItemHolder.priceText.setText("￥" + detail.refundPrice);
					balanceItemHolder.timeText.setText(detail.createTime);

					// Status "1" and "2" both show the applied text, "3" shows failed and "4"
					// shows success. Any other value, or an empty status, leaves the status text
					// unchanged.
					if (!StringUtils.isEmpty(detail.refundStatus)) {
						if ("1".equals(detail.refundStatus) || "2".equals(detail.refundStatus)) {
							balanceItemHolder.statusText.setText(getString(R.string.already_apply));
						} else if ("3".equals(detail.refundStatus)) {
							balanceItemHolder.statusText.setText(getString(R.string.refund_failed));
						} else if ("4".equals(detail.refundStatus)) {
							balanceItemHolder.statusText.setText(getString(R.string.refund_success));
						}
					}
				}
				break;
				case 1: {
					bindAccountType(refundItemHolder.accountTypeText, detail.accountType);
					refundItemHolder.priceText.setText("￥" + detail.refundPrice);
					refundItemHolder.startTimeText.setText(detail.createTime);
					// Besides the status text, the refund row's second time line, divider colour
					// and check icon all follow the status. "1" and "2" show a fixed waiting text
					// in grey, "4" shows successTime in green, and "3" clears the time in grey.
					// Other values change none of these views.
					if (!StringUtils.isEmpty(detail.refundStatus) && (detail.refundStatus.equals("1") || detail.refundStatus.equals("2"))) {
						refundItemHolder.statusText.setText(getString(R.string.already_apply));
						refundItemHolder.successTimeText.setText(getString(R.string.fifteen_need));
						refundItemHolder.divider
								.setBackgroundColor(getResources().getColor(R.color.color_grays));
						refundItemHolder.statusIcon.setBackgroundResource(R.drawable.greygou);
					} else if (!StringUtils.isEmpty(detail.refundStatus) && detail.refundStatus.equals("4")) {
						refundItemHolder.statusText.setText(getString(R.string.refund_success));
						refundItemHolder.successTimeText.setText(detail.successTime);
						refundItemHolder.divider
								.setBackgroundColor(getResources().getColor(R.color.green));
						refundItemHolder.statusIcon.setBackgroundResource(R.drawable.greengou);
					} else if (!StringUtils.isEmpty(detail.refundStatus) && detail.refundStatus.equals("3")) {
						refundItemHolder.statusText.setText(getString(R.string.refund_failed));
						refundItemHolder.successTimeText.setText("");
						refundItemHolder.divider
								.setBackgroundColor(getResources().getColor(R.color.color_grays));
						refundItemHolder.statusIcon.setBackgroundResource(R.drawable.greygou);
					}
				}
				break;
			}
			return convertView;
		}

		// Looks up the account type name in the shared dictionary. When accountType is empty, or
		// maps to no non-empty entry, the entry under key "0" is shown instead; for example, an
		// accountType missing from the dictionary displays the "0" entry.
		private void bindAccountType(TextView tv, String accountType) {
			String typeName = StringUtils.isEmpty(accountType) ? null : DictCache.getInstance().getDict().get(accountType);
			tv.setText(StringUtils.isEmpty(typeName) ? DictCache.getInstance().getDict().get("0") : typeName);
		}
	};

	/**
	 * Cached child views of a type-1 row, stored in the row's tag so getView skips findViewById
	 * when the row is reused.
	 */
	private static class RefundItemHolder {
		public TextView accountTypeText;
		public TextView priceText;
		public TextView statusText;
		public TextView startTimeText;
		public TextView successTimeText;
		public View divider;
		public ImageView statusIcon;
	}

	/**
	 * Cached child views of a type-0 row, which has a single time field and no divider or icon.
	 */
	class BalanceItemHolder {
		public TextView accountTypeText;
		public TextView priceText;
		public TextView statusText;
		public TextView timeText;
	}

}
