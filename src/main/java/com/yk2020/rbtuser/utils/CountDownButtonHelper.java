/*
 * Disables a TextView for a countdown of max seconds, showing the default text with the seconds
 * left on each tick. When the countdown ends, it re-enables the view, restores the text and calls
 * the optional finish listener. The timer is built once in the constructor; start disables the
 * button and starts the timer.
 */
package com.yk2020.rbtuser.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Description: 按钮倒计时（获取验证码）
 */
public class CountDownButtonHelper {

    private final TextView button;
    private final String defaultText;
    private final CountDownTimer timer;
    private OnFinishListener listener;

    public CountDownButtonHelper(final TextView button, final String defaultText, int max, int interval) {
        this.button = button;
        this.defaultText = defaultText;
        // 多加一点时间，保证第一秒能显示出来
        timer = new CountDownTimer(max * 1000L + 50, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time; 59999 ms shows as 59.
                button.setText(defaultText + "(" + (millisUntilFinished / 1000) + "秒)");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(defaultText);
                // The listener is read only when the timer ends, so it may be set at any time
                // before then.
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void start() {
        button.setEnabled(false);
        timer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void finish();
    }
}
