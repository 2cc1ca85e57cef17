/*
 * Static helpers for moving between screens and for showing dialogs. The load methods start
 * another activity, optionally with one serializable extra, then finish the current one with a
 * transition chosen by showAnim. The showInfoDialog methods build plain alert dialogs with one or
 * two buttons and put a no-op listener in place of any null one. The custom dialogs inflate the
 * shared cstm_dialog layout and fill or hide its rows. Both buttons report to a
 * CustomDialogCallback with the description field's text and the dialog, and closing the dialog is
 * left to that callback.
 */
package com.yk2020.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yk2020.common.R;

import java.io.Serializable;

@SuppressWarnings("rawtypes")
public class CommonUtil {

    /**
     * Starts the target and then finishes the caller. When showAnim is true the transition is set
     * right after startActivity, so the new screen slides in from the right. When it is false a
     * different pair is set right after finish. overridePendingTransition styles the transition
     * requested just before it, so moving these calls changes which change gets animated.
     */
    public static void load(Activity from,Class to, boolean showAnim) {
        Intent intent = new Intent(from, to);
        from.startActivity(intent);

        if (showAnim) {
            from.overridePendingTransition(R.anim.slid_from_right_in, R.anim.nochange_out);
        }

        from.finish();

        if (!showAnim) {
            from.overridePendingTransition(R.anim.nochange_in, R.anim.slide_from_left_out);
        }

    }

    /**
     * Same flow as the other load, but it first puts value under key in a Bundle on the intent, so
     * the target activity can read it back with that key from its extras.
     */
    public static void load(Activity from,Class to,String key, Serializable value, boolean showAnim) {
        Intent intent = new Intent(from, to);

        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        intent.putExtras(bundle);

        from.startActivity(intent);

        // Do animation
        if (showAnim) {
            from.overridePendingTransition(R.anim.slid_from_right_in, R.anim.nochange_out);
        }

        // Close activity
        from.finish();

        if (!showAnim) {
            from.overridePendingTransition(R.anim.nochange_in, R.anim.slide_from_left_out);
        }
    }



    public static void showInfoDialog(Context context, String message) {

        // Uses the fixed title and button text shown here and no listener, so the single button
        // just closes the dialog.
        showInfoDialog(context, message, "提示", "确定",null);
    }

    public static void showInfoDialog(Context context, String message, String titleStr, String positiveStr,
                                      DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setTitle(titleStr);
        localBuilder.setMessage(message);


        // A null listener is replaced by an empty one. The button still closes the dialog, because
        // an AlertDialog dismisses itself after a button press.
        localBuilder.setPositiveButton(positiveStr, onClickListener == null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        } : onClickListener);
        localBuilder.show();
    }

    public static void showInfoDialog(Context context, String message, String titleStr, String positiveStr,
                                      DialogInterface.OnClickListener positiveOnClickListener, String negativeStr,
                                      DialogInterface.OnClickListener negativeOnClickListener) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setTitle(titleStr);
        localBuilder.setMessage(message);

        // Each null listener gets its own no-op, so either button can be left without handling and
        // still closes the dialog.
        positiveOnClickListener = positiveOnClickListener == null ? new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        } : positiveOnClickListener;

        negativeOnClickListener = negativeOnClickListener == null ? new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        } : negativeOnClickListener;

        localBuilder.setPositiveButton(positiveStr, positiveOnClickListener);
        localBuilder.setNegativeButton(negativeStr, negativeOnClickListener);

        localBuilder.show();
    }

    /**
     * Only configures the dialog: the caller must show and later dismiss it. progressStyle takes
     * ProgressDialog style constants such as STYLE_SPINNER or STYLE_HORIZONTAL.
     */
    public static ProgressDialog createProgressDialog(Context context, String title, String msg, int progressStyle) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(progressStyle);
        return progressDialog;
    }

    /**
     * Fills the hospital, department and patient rows and pre-fills the description field with
     * desc. The callback receives whatever that field holds when a button is pressed.
     */
    public static void showCstmInfoDialog(Context context,String hosName,String patientName,String depName,String desc,final CustomDialogCallback callback){
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.cstm_dialog,null);
        localBuilder.setView(dialogView);
        // Back presses and outside taps cannot cancel it, and the layout buttons do not dismiss it
        // either. The dialog is handed to the callback so the callback can close it.
        localBuilder.setCancelable(false);
        // The dialog is created before the listeners are attached, so the click handlers capture
        // this same instance and pass it to the callback.
        final AlertDialog alertDialog = localBuilder.create();
        TextView hosNameText = (TextView)dialogView.findViewById(R.id.tv_hos_name_confirm);
        hosNameText.setText(hosName);
        TextView depNameText = (TextView)dialogView.findViewById(R.id.tv_dep_name_confirm);
        depNameText.setText(depName);
        TextView patientNameText = (TextView)dialogView.findViewById(R.id.tv_patient_name_confirm);
        patientNameText.setText(patientName);
        TextView orderDescText = (TextView)dialogView.findViewById(R.id.et_order_desc_confirm);
        orderDescText.setText(desc);
        dialogView.findViewById(R.id.bt_cancle_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, not at build time, so any text changed after the
                // dialog opened is what the callback gets.
                callback.onNagtiveBtnClicked(((TextView)dialogView.findViewById(R.id.et_order_desc_confirm)).getText().toString(),alertDialog);
            }
        });
        dialogView.findViewById(R.id.bt_confirm_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPostiveBtnClicked(((TextView)dialogView.findViewById(R.id.et_order_desc_confirm)).getText().toString(),alertDialog);
            }
        });
        alertDialog.show();
    }



    /**
     * Same as the overload above without desc, so the description field keeps whatever text the
     * layout gives it.
     */
    public static void showCstmInfoDialog(Context context,String hosName,String patientName,String depName, final CustomDialogCallback callback){
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.cstm_dialog,null);
        localBuilder.setView(dialogView);
        localBuilder.setCancelable(false);
        final AlertDialog alertDialog = localBuilder.create();
        TextView hosNameText = (TextView)dialogView.findViewById(R.id.tv_hos_name_confirm);
        hosNameText.setText(hosName);
        TextView depNameText = (TextView)dialogView.findViewById(R.id.tv_dep_name_confirm);
        depNameText.setText(depName);
        TextView patientNameText = (TextView)dialogView.findViewById(R.id.tv_patient_name_confirm);
        patientNameText.setText(patientName);
        dialogView.findViewById(R.id.bt_cancle_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNagtiveBtnClicked(((TextView)dialogView.findViewById(R.id.et_order_desc_confirm)).getText().toString(),alertDialog);
            }
        });
        dialogView.findViewById(R.id.bt_confirm_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPostiveBtnClicked(((TextView)dialogView.findViewById(R.id.et_order_desc_confirm)).getText().toString(),alertDialog);
            }
        });
        alertDialog.show();
    }
    /**
     * Reuses cstm_dialog as a message box. The hospital, department and patient rows and a
     * placeholder are hidden, and the title is replaced. That leaves the description field, whose
     * text either button passes to the callback.
     */
    public static void showLeaveMsgDialog(Context context, final CustomDialogCallback callback){
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.cstm_dialog,null);
        localBuilder.setView(dialogView);
        localBuilder.setCancelable(false);
        final AlertDialog alertDialog = localBuilder.create();
        dialogView.findViewById(R.id.ll_dep_name).setVisibility(View.GONE);
        dialogView.findViewById(R.id.ll_hos_name).setVisibility(View.GONE);
        dialogView.findViewById(R.id.ll_patient_name).setVisibility(View.GONE);
        dialogView.findViewById(R.id.tv_order_space_holder).setVisibility(View.GONE);
        TextView dialogTitle =  (TextView)dialogView.findViewById(R.id.tv_title);
        dialogTitle.setText("留  言");
        dialogView.findViewById(R.id.bt_cancle_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNagtiveBtnClicked(((TextView)dialogView.findViewById(R.id.et_order_desc_confirm)).getText().toString(),alertDialog);
            }
        });
        dialogView.findViewById(R.id.bt_confirm_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPostiveBtnClicked(((TextView)dialogView.findViewById(R.id.et_order_desc_confirm)).getText().toString(),alertDialog);
            }
        });
        alertDialog.show();
    }


    /**
     * Both methods get the description text and the dialog, which is still open, and each
     * implementation decides whether to dismiss it.
     */
    public interface CustomDialogCallback{
        public void onNagtiveBtnClicked(String orderDesc,AlertDialog alertDialog);
        public void onPostiveBtnClicked(String orderDesc,AlertDialog alertDialog);
    }
}
