/*
 * Creates each of five fragments lazily on first request and then keeps it. Every later call on
 * the same FragmentManagerTools object returns that same instance, so fragment state persists
 * across screen switches.
 */
package com.jalbebex.smartbulb;

public class FragmentManagerTools {

    private ConnectFragment connectFragment;
    private MusicFragment musicFragment;
    private ColorFragment colorFragment;
    private SettingFragment settingFragment;
    private OpenStateFragment openStateFragment;

    /**
     * The null check ensures construction happens only once per holder.
     */
    public ConnectFragment getConnectFragment() {
        if (connectFragment == null) {
            connectFragment = new ConnectFragment();
        }
        return connectFragment;
    }

    public MusicFragment getMusicFragment() {
        if (musicFragment == null) {
            musicFragment = new MusicFragment();
        }
        return musicFragment;
    }

    public ColorFragment getColorFragment() {
        if (colorFragment == null)
            colorFragment = new ColorFragment();
        return colorFragment;
    }

    public SettingFragment getSettingFragment() {
        if (settingFragment == null)
            settingFragment = new SettingFragment();
        return settingFragment;
    }

    public OpenStateFragment getOpenStateFragment() {
        if (openStateFragment == null)
            openStateFragment = new OpenStateFragment();
        return openStateFragment;
    }
}
