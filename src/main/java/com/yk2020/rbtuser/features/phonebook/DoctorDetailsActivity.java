/*
 * Shows one doctor's details. The ID extra is read as a list index, then the family medical list
 * is fetched with an HTTP GET that passes the app-wide token and mobile number. The callback
 * parses the JSON array with Gson and fills name, title, picture and skill text from the entry at
 * that index. The callback writes to views assigned in iniView, so those must exist before the
 * response arrives.
 */
package com.yk2020.rbtuser.features.phonebook;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yk2020.common.logger.Logger;
import com.yk2020.rbtuser.R;
import com.yk2020.rbtuser.main.RbtUserApp;
import com.yk2020.rbtuser.main.activity.UserBaseActivity;
import com.yk2020.rbtuser.main.model.Doctor;
import com.yk2020.rbtuser.main.model.UserInfoBean;
import com.yk2020.rbtuser.main.net.callback.LoadingDialogCallback;
import com.yk2020.rbtuser.main.view.RoundImageView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class DoctorDetailsActivity extends UserBaseActivity {

	private List<Doctor> doctorInfoList;

	/**
	 * Zero-based position into the fetched doctor list, used for every field lookup in the
	 * callback.
	 */
	private int mId;

	private UserInfoBean userInfo;

	private RoundImageView mDoctorIcon;

	private TextView mDoctorName;

	private TextView mDoctorTitle;

	private TextView mDoctorSkilledContent;

	@Override
	protected String getTitleText() {
		return "医生详情页面";
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_doctor_detail;
	}

	@Override
	protected int getFragmentContentId() {
		return 0;
	}

	@Override
	protected void iniView() {
		super.iniView();
		//初始化控件
		((TextView) findViewById(R.id.main_title)).setText("详细资料");

		mDoctorIcon = (RoundImageView) findViewById(R.id.doctor_pic);
		mDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
		mDoctorTitle = (TextView) findViewById(R.id.tv_doctor_title);
		mDoctorSkilledContent = (TextView) findViewById(R.id.tv_title_introduction);

	}

	@Override
	protected void iniData() {
		super.iniData();
		//初始化数据
		Intent intent = getIntent();
		// The extra arrives as a string, so "3" gives index 3; Integer.parseInt throws
		// NumberFormatException if the extra is missing or not a whole number.
		mId = Integer.parseInt(intent.getStringExtra("ID"));
		Logger.i("id", "点击的当前位置" + mId);
		//获取医生列表信息
		OkHttpUtils.get()
				.url("https://service.example/familiy/getFamilyMedical")
				.addParams("access_token", RbtUserApp.ALL_TOKEN)
				.addParams("mobile", RbtUserApp.MY_MOBILE)
				.build()
				.execute(new LoadingDialogCallback() {
					@Override
					public void onSuccess(String result) {
						// TypeToken keeps the List<Doctor> element type so Gson builds Doctor
						// objects. An index past the end, such as 5 on a 3-item list, throws
						// IndexOutOfBoundsException on the get calls below.
						List<Doctor> doctorList = new Gson().fromJson(result, new TypeToken<List<Doctor>>() {
						}.getType());
						mDoctorName.setText(doctorList
								.get(mId)
								.getMedicalData()
								.getName());
						// The title is set only when it is non-empty and not the literal text
						// "null"; otherwise the view keeps what the layout gave it.
						if (!TextUtils.isEmpty(doctorList.get(mId).getMedicalData()
								.getTitle()) && !TextUtils.equals(doctorList.get(mId).getMedicalData()
								.getTitle(), "null")) {
							mDoctorTitle.setText(doctorList
									.get(mId)
									.getMedicalData()
									.getTitle());
						}
						// Loads the picture asynchronously into the round view, using app options
						// built around the default profile drawable.
						ImageLoader.getInstance().displayImage(doctorList
										.get(mId)
										.getMedicalData()
										.getPic()
								, mDoctorIcon, RbtUserApp.getInstance().getOptions(R.drawable.con_user_profile));
						// The same empty and "null" guard as the title applies to the skill text.
						if (!TextUtils.isEmpty(doctorList
								.get(mId)
								.getMedicalData()
								.getSkilledContent()) && !TextUtils.equals(doctorList
								.get(mId)
								.getMedicalData()
								.getSkilledContent(), "null")) {
							mDoctorSkilledContent.setText(doctorList
									.get(mId)
									.getMedicalData()
									.getSkilledContent());
						}
					}
				});
	}
}
