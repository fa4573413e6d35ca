/*
 * Lets the user set a bulb's colour or white level and switch between custom (0x50) and auto
 * (0x51) modes, sending each choice as a custom command through MainActivity's static BluzManager.
 * The colour wheel, its brightness bar and the white bar all write their results into fields on
 * MainActivity, which the restore step in onViewCreated reads back. Wheel and brightness changes
 * pass through a send gate driven by an 800 ms Handler loop, while white-bar, preset and mode
 * changes send at once. With no manager present, the preset and mode buttons show an error dialog
 * instead of sending.
 */
package com.jalbebex.smartbulb;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.actions.ibluz.manager.BluzManager;
import com.afollestad.materialdialogs.MaterialDialog;

public class ColorFragment extends Fragment {

    @BindView(R.id.colorPicker)
    ColorPicker colorPicker;  //选择颜色的拾色器
    @BindView(R.id.color_seekBar)
    ColorSeekBar colorSeekBar;  //拾色器的透明度调制
    @BindView(R.id.white_seekBar)
    ColorYellowSeekBar whiteSeekBar;   //使用黄光的调制seekbar
    @BindView(R.id.burner_custom_control)
    Button customControl;
    @BindView(R.id.burner_auto_control)
    Button autoControl;
    private MainActivity mainActivity;

    /**
     * Built once and passed as the first argument of each sendCustomCommand here. The second
     * argument carries packed RGB, and the third carries the mode, with a white level in its upper
     * bits when one is set.
     */
    private int key = BluzManager.buildKey(4, 0x83);

    Unbinder unbinder;

    private boolean isRetention = false;      //点击拾色器过程中会有数据保留，这时候的数据避免丢失，记录在本fragment中
    private boolean canSend = false;       //当前时间是否可以发送数据
    /**
     * Created without a Looper argument, so it is tied to the Looper of the thread that builds the
     * fragment, and the send loop and the delayed restore both run there.
     */
    private Handler sendHandle = new Handler();     //控制数据发送的handle
    /**
     * Runs every 800 ms. If a change was held back, it sends the latest held colour. Otherwise it
     * sets canSend, and the next change is sent as it happens. Each send clears canSend again, so
     * at most one change a tick goes out at once and the rest are held. A change on the white bar
     * drops a held colour, so the bulb keeps the white level chosen after it.
     */
    private Runnable sendRunnable = new Runnable() {        //控制数据发送的runnable
        public void run() {
            if (isRetention) {      //如果当前数据有保留，将保留数据发送，否则允许拾色器改变时发送数据
                // Sends the newest colour a listener held in mColor. sendButtonColor leaves
                // canSend cleared, so the following tick only reopens the gate.
                sendButtonColor(mainActivity.mColor);
                isRetention = false;
            } else {
                canSend = true;
            }
            // Reposts itself, so the loop keeps running until onDestroyView removes every callback
            // on this Handler.
            sendHandle.postDelayed(sendRunnable, 800);  //每800毫秒执行一次
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color, container, false);
        unbinder = ButterKnife.bind(this, view);   //初始化ButterKnife

        // The host must be MainActivity; with any other activity this cast throws
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        colorPicker.setOnRoundnessWheelColorChangerListener(new ColorPicker.WheelColorChangerListener() {
            @Override
            public void onWheelColorChange(int color) {     //拾色器颜色改变的监听事件
                // Copies hue and saturation to the brightness bar. ColorSeekBar.setColor does not
                // call its listener, so this step sends nothing by itself.
                colorSeekBar.setColor(color);
                // Both colour listeners share one gate. When canSend is set, the change goes out
                // now and sendButtonColor closes the gate. Otherwise only the newest colour is
                // kept in mColor, so earlier held values are overwritten rather than queued.
                if (canSend) {      //如果当前允许发送数据的话，则直接发送
                    sendButtonColor(color);
                } else {      //如果当前不允许发送数据的话，保留数据
                    mainActivity.mColor = color;
                    isRetention = true;
                }
                whiteSeekBar.setProgress(0);     //设置黄光seekbar为0
            }
        });
        colorSeekBar.setOnSeekBarValueChangeListener(new ColorSeekBar.OnSeekBarValueChangeListener() {
            @Override
            public void onValueChange(int color, float pro) {    //透明度改变时的事件
                // Keeps the wheel's V in step with the bar, so the next wheel touch builds its
                // colour at this brightness.
                colorPicker.setColorHSVToV(pro);        //显示颜色改变
                if (canSend) {        //如果当前允许发送数据的话，则直接发送
                    sendButtonColor(color);
                } else {      //如果当前不允许发送数据的话，保留数据
                    mainActivity.mColor = color;
                    isRetention = true;
                }
                whiteSeekBar.setProgress(0);        //设置黄光seekbar为0
            }
        });
        whiteSeekBar.setOnSeekBarValueChangeListener(new ColorYellowSeekBar.OnSeekBarValueChangeListener() {
            @Override
            public void onValueChange(float pros) {      //黄光百分比改变时的事件
                // Scales the bar's fraction to 0..255 and truncates it, e.g. 0.5 gives (int) 127.5
                // = 127.
                mainActivity.Progress = (int) (255 * pros);
                mainActivity.isOpenLight = true;      //将当前亮灯状态置为yes
                isRetention = false;
                // The level sits above the low byte, e.g. Progress 127 gives 0x7F00 | 0x50 =
                // 0x7F50, sent with 0 in the colour argument. canSend is not consulted, so white
                // changes are never held back.
                int result2 = (mainActivity.Progress << 8) | 0x50; //自定义命令，先向灯发送(0x0050|白光亮度)黄光调制命令；0为R、G、B颜色时代表有黄光调制
                // With no bulb connected the level is only kept.
                if (MainActivity.mBluzManager != null)
                    MainActivity.mBluzManager.sendCustomCommand(key, 0, result2, new byte[0]);
            }
        });
        if (mainActivity.lightMode == 0x50) {     //如果当前为自定义颜色状态，初始化进入该界面时，显示上一次自定义后的颜色与白光亮度
            sendHandle.postDelayed(new Runnable() {  //需延时后再显示，否则不显示
                public void run() {
                    // A non-zero Progress means the white level was set last, because
                    // sendButtonColor resets Progress to 0. In that case only the white bar is
                    // restored.
                    if (mainActivity.Progress == 0) {   //显示上一次自定义的颜色
                        // Black and 0 both have zero RGB and are skipped, so the wheel keeps its
                        // current colour.
                        if (mainActivity.mColor != Color.BLACK && mainActivity.mColor != 0) {
                            colorPicker.setColor(mainActivity.mColor);
                            colorSeekBar.setColor(mainActivity.mColor);
                        }
                    } else {
                        whiteSeekBar.setProgress((float) mainActivity.Progress / 255);
                    }
                }
            }, 500);
        }
        // post runs the first tick as soon as the Looper reaches it, which opens the gate unless a
        // change is already held.
        sendHandle.post(sendRunnable);      //启动发送监听
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only lightMode 0x51 changes the button styling here; any other value leaves the buttons
        // as they are.
        if (mainActivity.lightMode == 0x51) {    //当前模式为自动模式，按钮和文字显示改为自动模式时的状态
            customControl.setBackgroundResource(R.drawable.button_bg_normal);
            customControl.setTextColor(getResources().getColor(R.color.colorPrimary));
            autoControl.setBackgroundResource(R.drawable.button_bg_click);
            autoControl.setTextColor(Color.WHITE);
        }
    }

    //当fragment销毁的时候
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑ButterKnife
        unbinder.unbind();
        // Stops the send ticks and a pending restore once the views are gone.
        sendHandle.removeCallbacksAndMessages(null);
    }

    /**
     * One handler serves the seven preset colours and the two mode buttons. While
     * MainActivity.mBluzManager is null, nothing is sent for presets or modes.
     */
    @OnClick({R.id.button_01, R.id.button_02, R.id.button_03, R.id.button_04, R.id.button_05, R.id.button_06, R.id.button_07, R.id.burner_custom_control, R.id.burner_auto_control})
    public void onViewClicked(View view) {
        if (MainActivity.mBluzManager == null) {
            //当立即窗口点击便捷按钮切换模式时，由于此时没有连接蓝牙灯泡，所以点击无效，需弹出“灯泡未连接”提示错误！
            new MaterialDialog.Builder(mainActivity)
                    .title(getString(R.string.hint_text))
                    .content(getString(R.string.no_link_error))
                    .positiveText(getString(R.string.ok_text))
                    .show();
        } else {
            switch (view.getId()) {     //如果当前模式蓝牙灯泡已连接，可以执行相应的命令
                // Each preset sends first, then moves the wheel and the brightness bar to the
                // colour. Neither view's setColor calls its listener, so the colour goes out once,
                // and the send also closes the gate until the next tick.
                case R.id.button_01:
                    int color_01 = getResources().getColor(R.color.red);
                    sendButtonColor(color_01);
                    colorPicker.setColor(color_01);
                    colorSeekBar.setColor(color_01);
                    break;
                case R.id.button_02:
                    int color_02 = getResources().getColor(R.color.orange);
                    sendButtonColor(color_02);
                    colorPicker.setColor(color_02);
                    colorSeekBar.setColor(color_02);
                    break;
                case R.id.button_03:
                    int color_03 = getResources().getColor(R.color.yellow);
                    sendButtonColor(color_03);
                    colorPicker.setColor(color_03);
                    colorSeekBar.setColor(color_03);
                    break;
                case R.id.button_04:
                    int color_04 = getResources().getColor(R.color.green);
                    sendButtonColor(color_04);
                    colorPicker.setColor(color_04);
                    colorSeekBar.setColor(color_04);
                    break;
                case R.id.button_05:
                    int color_05 = getResources().getColor(R.color.cyan);
                    sendButtonColor(color_05);
                    colorPicker.setColor(color_05);
                    colorSeekBar.setColor(color_05);
                    break;
                case R.id.button_06:
                    int color_06 = getResources().getColor(R.color.blue);
                    sendButtonColor(color_06);
                    colorPicker.setColor(color_06);
                    colorSeekBar.setColor(color_06);
                    break;
                case R.id.button_07:
                    int color_07 = getResources().getColor(R.color.purpler);
                    sendButtonColor(color_07);
                    colorPicker.setColor(color_07);
                    colorSeekBar.setColor(color_07);
                    break;
                case R.id.burner_custom_control:
                    //当当前模式为非自定义模模式时，点击该按钮切换为自定义模式
                    if (mainActivity.lightMode != 0x50) {
                        autoControl.setBackgroundResource(R.drawable.button_bg_normal);
                        autoControl.setTextColor(getResources().getColor(R.color.colorPrimary));
                        customControl.setBackgroundResource(R.drawable.button_bg_click);
                        customControl.setTextColor(Color.WHITE);
                        mainActivity.lightMode = 0x50;
                        mainActivity.isOpenLight = true;      //将当前亮灯状态置为yes
                        // A non-zero Progress means the white level was the last setting, so the
                        // level is resent instead of the colour.
                        if (mainActivity.Progress != 0) {     //判断当前白光亮度是否为0，若不为0，发送(0x0050|白光亮度)命令；
                            int result2 = (mainActivity.Progress << 8) | 0x50; //自定义命令，0x0050代表最终亮灯状态为自定义模式
                            MainActivity.mBluzManager.sendCustomCommand(key, 0, result2, new byte[0]);
                        } else {    //判断当前颜色模式是否为黑色，若为黑色，发送白光灯亮命令，否则发送当前已改变的颜色
                            int color_R = Color.red(mainActivity.mColor);   //获取R值
                            int color_G = Color.green(mainActivity.mColor);     //获取G值
                            int color_B = Color.blue(mainActivity.mColor);      //获取B值
                            // A stored colour with zero RGB is sent as 255,255,255 instead, while
                            // mColor keeps its stored value.
                            if (color_R == 0x0 && color_B == 0x0 && color_G == 0x0) {
                                color_R = 255;
                                color_G = 255;
                                color_B = 255;
                            }
                            // Packed as R, then B, then G from high to low byte, e.g. R=255,
                            // G=128, B=0 gives 0xFF0000 + 0 + 0x80 = 0xFF0080.
                            int result = (color_R << 16) + (color_B << 8) + color_G;    //颜色获取
                            MainActivity.mBluzManager.sendCustomCommand(key, result, 0x50, new byte[0]);
                        }
                    }
                    break;
                case R.id.burner_auto_control://当当前模式为自动模式时，点击该按钮为无效点击
                    // Pressing auto while already in auto sends nothing.
                    if (mainActivity.lightMode != 0x51) {
                        customControl.setBackgroundResource(R.drawable.button_bg_normal);
                        customControl.setTextColor(getResources().getColor(R.color.colorPrimary));
                        autoControl.setBackgroundResource(R.drawable.button_bg_click);
                        autoControl.setTextColor(Color.WHITE);
                        mainActivity.lightMode = 0x51;
                        mainActivity.isOpenLight = true;      //将当前亮灯状态置为yes
                        // Auto is sent with 0 in the colour argument and 0x51 alone in the mode
                        // argument.
                        MainActivity.mBluzManager.sendCustomCommand(key, 0, 0x51, new byte[0]);
                    }
                    break;
            }
        }
    }

    /**
     * With no bulb connected (MainActivity.mBluzManager null) the colour is only kept, not sent.
     * Resetting Progress to 0 makes a later switch to custom resend this colour rather than the
     * white level. Clearing canSend holds further changes until the next tick.
     */
    private void sendButtonColor(int color) {   //发送颜色命令，步骤和流程与点击自定义按钮相同
        int color_R = Color.red(color);     //获取R值
        int color_G = Color.green(color);     //获取G值
        int color_B = Color.blue(color);    //获取B值
        // mColor is the value that the restore step in onViewCreated and the custom button read
        // back later.
        mainActivity.mColor = color;
        mainActivity.Progress = 0;        //将白光亮度置为0
        mainActivity.isOpenLight = true;      //将当前亮灯状态置为yes
        canSend = false;
        // Any colour change also leaves auto mode, both in lightMode and in the button styling,
        // before the command is built. The packing below matches the custom button's.
        if (mainActivity.lightMode == 0x51) {     //若当前模式为自动模式，点击拾色器，按钮状态变为自定义模式
            mainActivity.lightMode = 0x50;
            autoControl.setBackgroundResource(R.drawable.button_bg_normal);
            autoControl.setTextColor(getResources().getColor(R.color.colorPrimary));
            customControl.setBackgroundResource(R.drawable.button_bg_click);
            customControl.setTextColor(Color.WHITE);
        }
        int result = (color_R << 16) + (color_B << 8) + color_G;
        if (MainActivity.mBluzManager != null)
            MainActivity.mBluzManager.sendCustomCommand(key, result, 0x50, new byte[0]);
    }
}
