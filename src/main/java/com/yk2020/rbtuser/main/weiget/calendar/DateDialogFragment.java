/*
 * Dialog showing one month as a Monday-first grid of day numbers, with prev and next buttons
 * moving a shared Calendar by one month. showMonth rebuilds the title, the leading blank cells and
 * the adapter from that Calendar, and records in mFirstCell how many blanks come before day 1. A
 * tap turns the cell position back into a day and passes a CustomDate with a 1-based month to
 * OnCellClick, if one is set.
 */
package com.yk2020.rbtuser.main.weiget.calendar;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.yk2020.rbtuser.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择日期的月历对话框：点击某一天回调 OnCellClick.callBack
 */
public class DateDialogFragment extends DialogFragment implements View.OnClickListener {
    private OnCellClick onCellClick;
    /**
     * Kept on day 1 of the shown month, so add(MONTH) never clamps a day and DAY_OF_WEEK gives the
     * weekday of day 1.
     */
    private final Calendar month = Calendar.getInstance();
    private TextView mTvMonth;
    private GridView mGvDays;
    /**
     * Number of blank cells before day 1, from 0 to 6.
     */
    private int mFirstCell;

    public interface OnCellClick {
        void callBack(CustomDate customDate);
    }

    public void setOnCellClick(OnCellClick onCellClick) {
        this.onCellClick = onCellClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date, container, false);
        getDialog().setTitle("请选择期望就诊日期");
        mTvMonth = (TextView) view.findViewById(R.id.tv_calendar_month);
        mGvDays = (GridView) view.findViewById(R.id.gv_calendar_days);
        view.findViewById(R.id.bt_calendar_prev).setOnClickListener(this);
        view.findViewById(R.id.bt_calendar_next).setOnClickListener(this);
        mGvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Blank cells give a day below 1 and are ignored; for example, with 2 blanks,
                // position 2 is day 1.
                int day = position - mFirstCell + 1;
                if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) && onCellClick != null) {
                    onCellClick.callBack(new CustomDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day));
                }
            }
        });
        // Must happen before showMonth; each new view keeps the month but moves to its first day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
        return view;
    }

    @Override
    public void onClick(View v) {
        month.add(Calendar.MONTH, v.getId() == R.id.bt_calendar_prev ? -1 : 1);
        showMonth();
    }

    private void showMonth() {
        mTvMonth.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
        // 周一开始: 一 二 三 四 五 六 日
        mFirstCell = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < mFirstCell; i++) {
            cells.add("");
        }
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            cells.add(String.valueOf(d));
        }
        // A new adapter replaces the previous month's cells on every change of month.
        mGvDays.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_calendar_day, cells));
    }
}
