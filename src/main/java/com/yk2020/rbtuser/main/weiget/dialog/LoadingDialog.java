/*
 * Untitled dialog fragment that inflates loading_dialog in the LoadingDialog style and cannot be
 * cancelled; LoadingDialogCallback adds it and dismisses it.
 */
package com.yk2020.rbtuser.main.weiget.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yk2020.rbtuser.R;

/**
 * Description: 加载中对话框
 */
public class LoadingDialog extends DialogFragment {

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public LoadingDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.LoadingDialog);
        // Back presses and outside touches do not close it, so only a dismiss call ends it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loading_dialog, container, false);
    }
}
