/*
 * Binds ContactResult entries into swipeable contact rows. Each row has a left part as wide as the
 * row and a right part whose width is fixed at construction. For each row it fills in name and
 * phone, a relationship label from the role code and an admin tag, loads the avatar through the
 * shared ImageLoader, and decides from app-wide RbtUserApp state whether a delete button shows.
 * Tapping the left part opens a user detail screen for an admin contact and the member screen for
 * anyone else. Right-part, phone and delete taps go to callbacks the owner registers, and the
 * right and left listeners use the interfaces nested in SwipeDoctorAdapter.
 */
package com.yk2020.rbtuser.main.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.MainMemberActivity;
import com.yk2020.rbtuser.main.activity.UserDetailsActivity;
import com.yk2020.rbtuser.main.model.ContactResult;
import com.yk2020.rbtuser.main.view.RoundImageView;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {

	/**
	 * 需要绘制的数据
	 */
	private List<ContactResult> data;
	private Context mContext = null;
	/**
	 * 右侧按钮子项宽度
	 */
	private int mRightWidth = 0;

	/**
	 * These fields are typed with SwipeDoctorAdapter's nested interfaces, so the owner passes the
	 * same listener types it would give that adapter.
	 */
	private SwipeDoctorAdapter.onRightItemClickListener mListener = null;
	private SwipeDoctorAdapter.setOnLeftItemClickListener mLeftListener = null;
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public interface setOnLeftItemClickListener {
		void onLeftItemClick(View v, int position);
	}

	/**
	 * rightWidth is used as the pixel width of every row's right part.
	 */
	public SwipeAdapter(Context ctx, List<ContactResult> data, int rightWidth) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_contact_list_item, parent, false);
			holder = new ViewHolder();
			holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
			holder.img = (RoundImageView) convertView.findViewById(R.id.iv_icon_contact);
			holder.name = (TextView) convertView.findViewById(R.id.main_cont_name);
			holder.telnum = (TextView) convertView.findViewById(R.id.main_cont_tel);
			holder.relationship = (TextView) convertView.findViewById(R.id.main_cont_relation);
			holder.admin = (TextView) convertView.findViewById(R.id.main_cont_admin);
			holder.message = (ImageButton) convertView.findViewById(R.id.main_contact_list_msg);
			holder.video = (ImageButton) convertView.findViewById(R.id.main_contact_list_video);
			holder.telephone = (ImageButton) convertView.findViewById(R.id.main_contact_list_tel);
			holder.delete = (TextView) convertView.findViewById(R.id.main_contact_list_del);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		//根据是否是号主显示是否为管理员是否删除按钮
		if (RbtUserApp.AUTHORITY==0&&!TextUtils.isEmpty(RbtUserApp.RBT_CLIENT_ID)) {
			// This is reached only when AUTHORITY is 0 and RBT_CLIENT_ID is non-empty; otherwise
			// delete is hidden. Even then, delete is hidden for an admin and for the contact whose
			// mobile equals VIP_MOBILE. For example, a contact with isAdmin 0 and some other
			// mobile shows delete. Every branch sets the visibility, so recycled rows are reset.
			if (data.get(position).getIsAdmin()==1||TextUtils.equals(data.get(position).getMobile(),RbtUserApp.VIP_MOBILE)) {
				holder.delete.setVisibility(View.GONE);
			}else {
				holder.delete.setVisibility(View.VISIBLE);
			}
		}else {
			holder.delete.setVisibility(View.GONE);
		}


		//左侧占满整行，右侧按钮使用固定宽度
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The layout params are rebuilt on every bind, so a recycled row always gets the current
		// right width.
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		final ContactResult contact = data.get(position);
		holder.name.setText(contact.getUsername());
		holder.telnum.setText(contact.getMobile());
		// A null role clears the label, so a recycled row does not keep an old relationship. Any
		// non-null code other than "0" to "7" shows "其他". For example, role "3" shows "妈妈"
		// (mother).
		if (contact.getRole()!=null) {
			switch (contact.getRole()) {
				case "0":
					holder.relationship.setText("爷爷");
					break;
				case "1":
					holder.relationship.setText("奶奶");
					break;
				case "2":
					holder.relationship.setText("爸爸");
					break;
				case "3":
					holder.relationship.setText("妈妈");
					break;
				case "4":
					holder.relationship.setText("儿子");
					break;
				case "5":
					holder.relationship.setText("女儿");
					break;
				case "6":
					holder.relationship.setText("孙子");
					break;
				case "7":
					holder.relationship.setText("孙女");
					break;
				default:
					holder.relationship.setText("其他");
					break;
			}
		} else {
			holder.relationship.setText("");
		}
		// The left-part listener is replaced on every bind according to isAdmin. A value of 1
		// calls UserDetailsActivity.start with the contact's mobile. Any other value starts
		// MainMemberActivity from mContext, with the mobile in the "memberPhone" extra.
		if (contact.getIsAdmin()==1) {
			holder.admin.setVisibility(View.VISIBLE);
			holder.admin.setText("(管理员)");
			holder.item_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					//跳转用户详情界面
					UserDetailsActivity.start(contact.getMobile());
				}
			});
		}else {
			holder.admin.setVisibility(View.GONE);
			holder.item_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					//设置联系人电话号码
					Intent intent = new Intent();
					intent.putExtra("memberPhone",contact.getMobile());
					Logger.i("TagMemberTel_开始",contact.getMobile());
					//跳转联系人界面
					intent.setClass(mContext, MainMemberActivity.class);
					mContext.startActivity(intent);
				}
			});
		}

		// The avatar URL goes to the shared ImageLoader along with display options that the app
		// builds from the con_user_profile drawable.
		ImageLoader.getInstance().displayImage(contact.getPic(),holder.img, RbtUserApp.getInstance().getOptions(R.drawable.con_user_profile));
		Logger.i("img"+contact.getPic());
		// Right-part taps are dropped while no listener is set.
		holder.item_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		// The mobile is read when the button is tapped, not at bind time. onCheckPhoneStat is
		// asked first, and only a false result hands the position to onTelephoneClick. Both
		// callbacks must be registered before a tap.
		holder.telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//调用打电话
				String phoneString = data.get(position).getMobile();
				Logger.i("phoneString============="+phoneString);
				//检查电话状态，返回true时不拨打
				if (!onCheckPhoneStat.onCheckPhoneStat()) {
					onTelephoneClick.onTelephoneClick(position);
				}
			}
		});
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Records the tapped contact's ruserId in the adapter before handing the position
				// to onDeleteClick, which must already be set.
				ruserId = data.get(position).getRuserId();
				//删除回调
				onDeleteClick.onDeleteClick(position);
			}
		});

		return convertView;
	}

	public void setOnRightItemClickListener(SwipeDoctorAdapter.onRightItemClickListener listener) {
		mListener = listener;
	}
	public void setOnLeftItemClickListener(SwipeDoctorAdapter.setOnLeftItemClickListener listener) {
		mLeftListener = listener;
	}

	public OnDeleteClick onDeleteClick;
	private OnTelephoneClick onTelephoneClick;
	private OnCheckPhoneStat onCheckPhoneStat;
	/**
	 * Holds the ruserId of the contact whose delete button was tapped most recently.
	 */
	private String ruserId;

	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		LinearLayout item_left;
		LinearLayout item_right;
		RoundImageView img;
		TextView name;
		TextView telnum;
		TextView relationship;
		TextView admin;
		ImageButton message;
		ImageButton video;
		ImageButton telephone;
		TextView delete;
	}
	//删除联系人按钮监听
	public interface OnDeleteClick{
		public void onDeleteClick(int position);
	}
	public void setOnDeleteClick(OnDeleteClick onDeleteClick){
		this.onDeleteClick=onDeleteClick;
	}
	/**
	 * 联系人拨打电话按钮监听
	 */
	public interface OnTelephoneClick{
		public void onTelephoneClick(int position);
	}
	public void setOnTelephoneClick(OnTelephoneClick onTelephoneClick){
		this.onTelephoneClick = onTelephoneClick;
	}

	/**
	 * 检查电话状态
	 */
	public interface OnCheckPhoneStat{
		public boolean onCheckPhoneStat();
	}
	public void setonCheckPhoneStat(OnCheckPhoneStat onCheckPhoneStat){
		this.onCheckPhoneStat = onCheckPhoneStat;
	}

}
