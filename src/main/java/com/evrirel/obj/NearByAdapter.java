/*
 * A list adapter that turns each map of strings into one row of the near_shop_list layout, reusing
 * recycled rows through a ViewHolder kept as the view's tag. For each row, getView asks the
 * helper's nearby FinalBitmap to load the ShopPic image. It then sets the visibility of the
 * discount block, discount text and score text from the ShopClass, Zkl, Jfl and Event keys, and
 * fills in name, address, distance and telephone. The list is held by reference, so the adapter
 * sees any later changes to it.
 */
package com.evrirel.obj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrirel.CommonHelper;
import com.evrirel.R;

import java.util.List;
import java.util.Map;

public class NearByAdapter extends BaseAdapter{
	private Context mContext;
	private CommonHelper cmHelper;
	private List<Map<String, String>> mList;
	private BaseApplication mApplication;
	public NearByAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		cmHelper = new CommonHelper();
		// getView calls display on cmHelper.mNearByBitmap, so this setup runs once in the
		// constructor, before any row is bound.
		cmHelper.initNearByBitmap(context);
		mList = list;
	}

	/**
	 * Narrows BaseAdapter's Object return type to the row map; a position outside the list throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public Map<String, String> getItem(int item){
		return mList.get(item);
	}
	
	/**
	 * Caches the child views found in a row, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView mName;
		TextView mAddr;
		TextView mTel,evDisCount,evScore;
		TextView mDistance;
		ImageView mImage,mImageDiscount,imgDiscount,imgScore;
		LinearLayout layout;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new row is inflated only when the list has no recycled view to offer; a recycled row
		// already carries its holder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.near_shop_list, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.SellerName);
			holder.mImageDiscount = (ImageView) convertView.findViewById(R.id.imgDiscount);
			holder.mTel = (TextView) convertView.findViewById(R.id.SellerTel);
			holder.mImage = (ImageView) convertView.findViewById(R.id.img);
			holder.mAddr = (TextView) convertView.findViewById(R.id.SellerAddr);
			holder.mDistance = (TextView) convertView.findViewById(R.id.SellerDistance);
			holder.evDisCount = (TextView) convertView.findViewById(R.id.evDisCount);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layDisCount2);
			holder.evScore = (TextView)convertView.findViewById(R.id.evScore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> result = mList.get(position);
		//用FinalBitmap模块, 从互联网获取Bitmap
		cmHelper.mNearByBitmap.display(holder.mImage, result.get("ShopPic"));
		// "2" shows the block, discount and score; "1" hides only the score; "0" hides all three.
		// Any other ShopClass value changes nothing, so a recycled row keeps the visibility of the
		// row it last showed.
		if (result.containsKey("ShopClass")) {
			if (result.get("ShopClass").equals("2")) {
				holder.layout.setVisibility(View.VISIBLE);
				holder.evDisCount.setVisibility(View.VISIBLE);
				holder.evScore.setVisibility(View.VISIBLE);
			}
			if (result.get("ShopClass").equals("1")) {
				holder.layout.setVisibility(View.VISIBLE);
				holder.evDisCount.setVisibility(View.VISIBLE);
				holder.evScore.setVisibility(View.INVISIBLE);
			} else if (result.get("ShopClass").equals("0")) {
				holder.layout.setVisibility(View.GONE);
				holder.evDisCount.setVisibility(View.INVISIBLE);
				holder.evScore.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.layout.setVisibility(View.GONE);
			holder.evDisCount.setVisibility(View.INVISIBLE);
			holder.evScore.setVisibility(View.INVISIBLE);
		}
		//设置折扣
		if (result.containsKey("Zkl")) {
			String strDiscount = result.get("Zkl");
			if (!strDiscount.equals("10")) {
				holder.layout.setVisibility(View.VISIBLE);
				holder.evDisCount.setText("  会员" + strDiscount + "折");
				holder.evDisCount.setVisibility(View.VISIBLE);
			}else {
				holder.evDisCount.setVisibility(View.GONE);
			}
		}else {
			holder.evDisCount.setVisibility(View.GONE);
		}
		
		
		// Only the text is set here, not visibility; for example, Jfl "5" shows "积分5%".
		if (result.containsKey("Jfl")) {
			String strScore = result.get("Jfl");
			holder.evScore.setText("积分" + strScore + "%");
		}else {
			holder.evScore.setText("会员积分");
		}
		

		// Any Event value other than "否" shows the marker image; a missing key hides it.
		if (result.containsKey("Event")) {
			if (result.get("Event").equals("否")) {
				holder.mImageDiscount.setVisibility(View.INVISIBLE);
			}else {
				holder.mImageDiscount.setVisibility(View.VISIBLE);
			}
		}else {
			holder.mImageDiscount.setVisibility(View.INVISIBLE);
		}
		if (result.containsKey("ShopName")) {
			String strShopName = result.get("ShopName");
			// Names longer than 9 characters keep their first 8 and gain "...". A 12-character
			// name becomes 11 characters, while a 9-character name stays as it is. Without a
			// ShopName key, a recycled row keeps its old name.
			if (strShopName.length()>9) {
				strShopName = strShopName.substring(0, 8)+"...";
			}
			holder.mName.setText(strShopName);
		}

		holder.mAddr.setText(result.get("ShopAddr"));
		holder.mDistance.setText(result.get("ShopDistance"));
		// String concatenation renders a missing ShopTel as "电话:null".
		holder.mTel.setText("电话:" + result.get("ShopTel"));
		return convertView;
	}

	/** 角度转换为弧度 */
	@SuppressWarnings("unused")
	private double rad(double d){
		// Multiplies degrees by π/180, so 90 becomes π/2.
		return d * Math.PI / 180.0;
	}
}
