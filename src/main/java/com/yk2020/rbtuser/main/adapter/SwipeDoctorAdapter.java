/*
 * Binds Doctor entries into swipeable rows of the main_contact_list_doctor_item layout. Each row
 * has a left part as wide as the row and a right part of fixed width. It shows the doctor's
 * avatar, name and title, all read from the Doctor's medical data. Taps on either part are passed
 * with the row position to optional listeners, and the two listener interfaces declared here are
 * also used by SwipeAdapter.
 */
package com.yk2020.rbtuser.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.model.Doctor;
import com.yk2020.rbtuser.main.view.RoundImageView;

import java.util.List;

public class SwipeDoctorAdapter extends BaseAdapter {

	/**
	 * 需要绘制的数据
	 */
	private List<Doctor> data;
	private Context mContext = null;
	/**
	 * 右侧按钮子项宽度
	 */
	private int mRightWidth = 0;

	private onRightItemClickListener mListener = null;
	private setOnLeftItemClickListener mLeftListener = null;
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public interface setOnLeftItemClickListener {
		void onLeftItemClick(View v, int position);
	}

	/**
	 * rightWidth is used as the pixel width of each row's right part.
	 */
	public SwipeDoctorAdapter(Context ctx, List<Doctor> data, int rightWidth) {
		mContext = ctx;
		this.data = data;
		mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		// data must be non-null, and an empty list gives zero rows.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its ID.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_contact_list_doctor_item, parent, false);
			holder = new ViewHolder();
			holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
			holder.img = (RoundImageView) convertView.findViewById(R.id.iv_icon_contact);
			holder.name = (TextView) convertView.findViewById(R.id.main_cont_name);
			holder.telnum = (TextView) convertView.findViewById(R.id.main_cont_tel);
			holder.relationship = (TextView) convertView.findViewById(R.id.main_cont_relation);
			holder.message = (ImageButton) convertView.findViewById(R.id.main_contact_list_msg);
			holder.video = (ImageButton) convertView.findViewById(R.id.main_contact_list_video);
			holder.telephone = (ImageButton) convertView.findViewById(R.id.main_contact_list_tel);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		//左侧占满整行，右侧按钮使用固定宽度
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		Doctor doctor = data.get(position);
		// getMedicalData() must be non-null for every doctor. A non-null pic is loaded with
		// ImageLoader's default options. A null pic is passed as a null URI together with options
		// that the app builds from the con_user_profile drawable.
		if (doctor.getMedicalData().getPic()!=null) {
			ImageLoader.getInstance().displayImage(doctor.getMedicalData().getPic(), holder.img);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.img, RbtUserApp.getInstance().getOptions(R.drawable.con_user_profile));
		}
		holder.name.setText(doctor.getMedicalData().getName());
		// The title goes into the telnum view. An empty title, or the literal text "null", shows
		// as blank; any other title, such as "Professor", is shown as is.
		if (!TextUtils.isEmpty(doctor.getMedicalData().getTitle())&&!TextUtils.equals(doctor.getMedicalData().getTitle(),"null")) {
			holder.telnum.setText(doctor.getMedicalData().getTitle());
		} else {
			holder.telnum.setText("");
		}
		// Both part listeners are set on every bind, so the position they capture follows the
		// row's current item. A tap is ignored while the matching listener is null.
		holder.item_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		holder.item_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftListener != null) {
					mLeftListener.onLeftItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
	public void setOnLeftItemClickListener(setOnLeftItemClickListener listener) {
		mLeftListener = listener;
	}

	/**
	 * Caches the row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		LinearLayout item_left;
		LinearLayout item_right;
		RoundImageView img;
		TextView name;
		TextView telnum;
		TextView relationship;
		ImageButton message;
		ImageButton video;
		ImageButton telephone;
	}

}
