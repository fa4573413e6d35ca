/*
 * Sends device settings over the shared static BluzManager. Its buttons rename the connected
 * device, start a countdown timer from the picked hour and minute, or cancel that timer. Every
 * button first checks that a manager exists and otherwise only shows a hint dialog. The timer
 * label shows the countdown just sent or the not-set text.
 */
package com.jalbebex.smartbulb;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.actions.ibluz.manager.BluzManager;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;

public class SettingFragment extends Fragment {

    @BindView(R.id.clock_close_time)
    TimePicker mTimePicker;
    @BindView(R.id.timer_set_text)
    TextView timerSetText;

    Unbinder unbinder;
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        unbinder = ButterKnife.bind(this, view);
        mainActivity = (MainActivity) getActivity();
        mTimePicker.setIs24HourView(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.Setting_Rename_Button, R.id.setting_Button, R.id.cancel_Button})
    public void onViewClicked(View view) {
        if (MainActivity.mBluzManager == null)
            new MaterialDialog.Builder(mainActivity)
                    .title(getString(R.string.hint_text))
                    .content(getString(R.string.no_link_error))
                    .positiveText(getString(R.string.ok_text))
                    .show();
        else {
            switch (view.getId()) {
                case R.id.Setting_Rename_Button:
                    new MaterialDialog.Builder(mainActivity)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.please_text))
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .input(null, mainActivity.mBluzConnector.getConnectedDevice().getName(), new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    String name = input.toString();
                                    // Empty names and names of 56 or more encoded bytes are
                                    // rejected with a toast, and nothing is sent.
                                    if (name.isEmpty())
                                        Toast.makeText(mainActivity, getString(R.string.please_text), Toast.LENGTH_SHORT).show();
                                    else if (name.getBytes().length >= 56)
                                        Toast.makeText(mainActivity, getString(R.string.name_blue_error), Toast.LENGTH_SHORT).show();
                                    else {
                                        // The packet is 57 bytes: 0x03 first and the name from
                                        // index 1 on, so the longest accepted 55-byte name ends at
                                        // index 55, and unused bytes stay zero.
                                        byte[] data = new byte[57];
                                        data[0] = 0x03;
                                        byte[] nameByte = name.getBytes();
                                        // For example, Lamp at 4 bytes gets 3 spaces to reach 7,
                                        // and the padded string is then encoded again.
                                        if (nameByte.length < 7) {
                                            // pad short names with spaces to 7 bytes
                                            int length = 7 - nameByte.length;
                                            for (int i = 0; i < length; i++) {
                                                name += " ";
                                            }
                                            //重新取
                                            nameByte = name.getBytes();
                                        }
                                        for (int i = 0; i < nameByte.length; i++) {
                                            data[i + 1] = nameByte[i];
                                        }
                                        int key = BluzManager.buildKey(0x04, 0x80);
                                        MainActivity.mBluzManager.sendCustomCommand(key, 0, 0, data);
                                        Toast.makeText(mainActivity, getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .negativeText(getString(R.string.cancel_text))
                            .show();
                    break;
                case R.id.setting_Button:
                    // Computes the hours and minutes from now until the picked time, wrapping past
                    // midnight. With now 22:50 and 07:10 picked, hours are 24 - 22 + 7 = 9, then
                    // minutes are 60 + 10 - 50 = 20 with one hour borrowed, giving 08:20.
                    Date mDate = new Date(System.currentTimeMillis());
                    int select_Hour = 0, select_Minute = 0;
                    if (mDate.getHours() > mTimePicker.getCurrentHour()) {
                        //当前时间比 选择时间大
                        select_Hour = 24 - mDate.getHours() + mTimePicker.getCurrentHour();
                    } else if (mDate.getHours() < mTimePicker.getCurrentHour()) {
                        select_Hour = mTimePicker.getCurrentHour() - mDate.getHours();
                    }
                    // Equal minutes leave 0. A borrow with 0 hours wraps to 23, so now 10:30 with
                    // 10:15 picked gives 23:45. Identical hour and minute give 00:00.
                    if (mDate.getMinutes() < mTimePicker.getCurrentMinute()) {
                        select_Minute = mTimePicker.getCurrentMinute() - mDate.getMinutes();
                    } else if (mDate.getMinutes() > mTimePicker.getCurrentMinute()) {
                        //当前时间比 选择时间大
                        select_Minute = 60 + mTimePicker.getCurrentMinute() - mDate.getMinutes();
                        if (select_Hour > 0) {
                            select_Hour--;
                        } else {
                            select_Hour = 23;
                        }
                    }
                    // Converts the countdown to seconds, e.g. 08:20 gives 8 * 3600 + 20 * 60 =
                    // 30000, and sends that value as both arguments.
                    int time_Data = select_Hour * 3600 + select_Minute * 60;
                    int key = BluzManager.buildKey(0x04, 0x81);
                    MainActivity.mBluzManager.sendCustomCommand(key, time_Data, time_Data, new byte[0]);
                    String time_text = String.format("%02d:%02d", select_Hour, select_Minute);
                    timerSetText.setText(time_text + getString(R.string.time_success_text_string));
                    break;
                case R.id.cancel_Button:
                    // The label switches to the not-set text before the cancel command is sent.
                    int cancelKey = BluzManager.buildKey(0x04, 0x84);
                    timerSetText.setText(getString(R.string.not_time_text));
                    MainActivity.mBluzManager.sendCustomCommand(cancelKey, 0, 0, new byte[0]);
                    break;
            }
        }
    }
}
