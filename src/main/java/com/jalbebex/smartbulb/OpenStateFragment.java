/*
 * Toggles the connected bulb on and off. A click flips MainActivity.isOpenLight, swaps the button
 * and bulb images, and sends a custom command through the shared static BluzManager. The
 * activity's isOpenLight, Progress and mColor fields hold the shared state, so onResume can redraw
 * both images from isOpenLight when the fragment returns. onCreateView stores the activity before
 * onViewCreated installs the click listener that reads it.
 */
package com.jalbebex.smartbulb;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.actions.ibluz.manager.BluzManager;
import com.afollestad.materialdialogs.MaterialDialog;

public class OpenStateFragment extends Fragment {

    @BindView(R.id.state_imageView)
    ImageView stateImageView;
    @BindView(R.id.open_buttonView)
    ImageView openButtonView;
    Unbinder unbinder;

    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_openstate, container, false);
        unbinder = ButterKnife.bind(this, view);
        mainActivity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        openButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a manager the click only shows a hint dialog, and the on/off state stays
                // unchanged.
                if (MainActivity.mBluzManager == null) {
                    new MaterialDialog.Builder(mainActivity)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.no_link_error))
                            .positiveText(getString(R.string.ok_text))
                            .show();
                } else {
                    // The state flips before any command is sent, and the images and command both
                    // follow the new value.
                    mainActivity.isOpenLight = !mainActivity.isOpenLight;
                    int key = BluzManager.buildKey(4, 131);
                    if (mainActivity.isOpenLight) {
                        openButtonView.setBackgroundResource(R.drawable.tbtn_on);
                        stateImageView.setImageResource(R.drawable.light_on_image);
                        mainActivity.lightMode = 80;
                        // With Progress 0 the first argument packs the color as red in the high
                        // byte, then blue, then green in the low byte: red 255, green 0, blue 16
                        // gives 0xFF1000. The second argument is 80.
                        if (mainActivity.Progress == 0) {
                            int color = Color.red(mainActivity.mColor) << 16;
                            color = color + (Color.blue(mainActivity.mColor) << 8);
                            color = color + Color.green(mainActivity.mColor);
                            MainActivity.mBluzManager.sendCustomCommand(key, color, 80, new byte[0]);
                        } else {
                            // Otherwise Progress moves up one byte with 0x50, which is 80, in the
                            // low byte: Progress 5 gives 0x0550, or 1360, and the first argument
                            // is 0.
                            int progress = mainActivity.Progress << 8;
                            progress = progress | 0x50;
                            MainActivity.mBluzManager.sendCustomCommand(key, 0, progress, new byte[0]);
                        }
                    } else {
                        openButtonView.setBackgroundResource(R.drawable.tbtn_off);
                        stateImageView.setImageResource(R.drawable.light_off_image);
                        // Turning off uses the same key with arguments 0 and 80.
                        MainActivity.mBluzManager.sendCustomCommand(key, 0, 80, new byte[0]);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity.isOpenLight) {
            stateImageView.setImageResource(R.drawable.light_on_image);
            openButtonView.setBackgroundResource(R.drawable.tbtn_on);
        } else {
            stateImageView.setImageResource(R.drawable.light_off_image);
            openButtonView.setBackgroundResource(R.drawable.tbtn_off);
        }
    }
}
