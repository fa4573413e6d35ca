/*
 * Hosts the bulb app's single screen: a bottom RadioGroup swaps five fragments into content_frame,
 * while the activity owns the Bluetooth connector and manager, the local music list and one
 * MediaPlayer. onCreate binds views, attaches the connection listener, registers a media-button
 * receiver and EventBus, then checks permissions, which leads to a background MediaStore scan into
 * musicList. When the connector reports a connection, createBluzManager builds a manager whose
 * ready callback queries the bulb and keeps Volume, mColor, Progress, lightMode and isOpenLight
 * updated from device replies. Media keys, audio focus changes and fragments drive playback
 * through playMusic, which moves play_id over musicList according to the static musicPlatCyclic
 * mode. Player, manager, connector and receiver are released in onDestroy or on a quick second
 * back press.
 */
package com.jalbebex.smartbulb;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own audio focus listener, so requestAudioFocus in playMusic passes this and
 * focus changes arrive in onAudioFocusChange.
 */
public class MainActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Both views are injected by ButterKnife.bind in onCreate and are null before that call.
	 */
	@BindView(R.id.radioGroup) RadioGroup radioGroup;
	@BindView(R.id.title_textView) TextView titleTextView;

	/**
	 * Set only when a focus loss paused a playing track, so a later focus gain resumes only
	 * playback that the loss itself stopped; the resume clears it again.
	 */
	private boolean isDisFocus;
	/**
	 * Static, so the chosen play order outlives this activity instance; playMusic reads it
	 * whenever it picks a new index.
	 */
	public static MusicPlatCyclicEnum musicPlatCyclic = MusicPlatCyclicEnum.MusicPlayCyclicList;

	public enum MusicPlatCyclicEnum{
		//顺序播放(列表播放)
		MusicPlayCyclicList,
		//随机播放
		MusicPlayCyclicRandom,
		//单曲播放
		MusicPlayCyclicSingle
	}

	public static final int REQUEST_EXTERNAL_STORAGE = 100;//SD卡读写和定位权限请求码

	/**
	 * Created lazily by getBluzConnector and set back to null by releaseDevice.
	 */
	public IBluzDevice mBluzConnector;
	/**
	 * Non-null only between createBluzManager and releaseManager; onViewClicked treats null as no
	 * bulb connected.
	 */
	public static BluzManager mBluzManager;

	public AudioManager mAudioManager;//音频管理工具


	/**
	 * Created on the first track load in playMusic and reused afterwards through stop and reset;
	 * released in onDestroy.
	 */
	public MediaPlayer mMediaPlayer;//音乐播放

	/**
	 * Kept after onViewClicked shows the volume sheet, so onVolumeChanged can update its seek bar
	 * and text while it is showing.
	 */
	private DialogPlus dialogPlus;



	public interface MusicChangeListener{
		//音乐播放状态变化监听
		void musicPlayStateChangeListener();
		//切换音乐监听
		void musicPlayChangeListener(MusicBean data);

	}

	/**
	 * Set through setMusicChangeListener; every call site checks it for null, so with no listener
	 * there are simply no callbacks.
	 */
	private MusicChangeListener mMusicChangeListener;

	/**
	 * Index into musicList, with -1 meaning nothing chosen yet; static, so it survives a new
	 * activity instance.
	 */
	public static int play_id = -1;//当前播放的音乐ID
	/**
	 * Refilled by getMusicList on a worker thread and read by playMusic; both methods are
	 * synchronized on the activity.
	 */
	public ArrayList<MusicBean> musicList = new ArrayList<MusicBean>();//本地音乐列表

	/**
	 * Last device volume reported by onVolumeChanged; the volume sheet's seek bar runs from 0 to
	 * 31.
	 */
	public int Volume;//当前音量
	/**
	 * lightMode, mColor, Progress and isOpenLight are overwritten when the bulb answers the status
	 * query sent from createBluzManager; until then they keep these defaults.
	 */
	public int lightMode = 80;
	public int mColor = Color.WHITE;//当前灯泡的颜色
	public int Progress;
	public boolean isOpenLight;
	/**
	 * Kept so the same receiver can be unregistered both in onDestroy and on the double back exit.
	 */
	private ComponentName mBluetoothBoxControl;

	//fragment的切换管理工具
	private FragmentManagerTools fragmentManagerTools = new FragmentManagerTools();


	/**
	 * Commands for playMusic: Playing and Pause act on the loaded player, Next and Previous move
	 * play_id, and PlayNew takes the default branch and reloads the current index, or picks one
	 * when none is set.
	 */
	public enum MusicPlayState {
		//播放
		MusicPlayStatePlaying,
		//暂停
		MusicPlayStatePause,
		//下一首
		MusicPlayStateNext,
		//上一首
		MusicPlayStatePrevious,
		//播放新歌
		MusicPlayStatePlayNew
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Binding has to precede the use of radioGroup a few steps below.
		ButterKnife.bind(this);

		// getBluzConnector creates the connector on first call; the listener attached next drives
		// createBluzManager on connect and releaseManager on disconnect.
		mBluzConnector = getBluzConnector();
		mBluzConnector.setOnConnectionListener(mOnConnectionListener);

		//默认显示蓝牙连接页面
		setContentFragment(fragmentManagerTools.getConnectFragment());
		//设置底部导航栏的监听
		radioGroup.setOnCheckedChangeListener(onCheckChangeListener);

		//获取音频管理工具
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//媒体按键事件接收器
		mBluetoothBoxControl = new ComponentName(getPackageName(), BluetoothBoxControl.class.getName());
		//注册媒体按键事件接收器
		mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);

		//检查音乐读写权限
		checkMusicPermiss();

		//注册EventBus
		EventBus.getDefault().register(this);


	}

	/**
	 * packageName: com.jalbebex.smartbulb
	 * describe: 检查SD卡读写和定位权限 android 6.0以后需要动态申请权限
	 */
	private void checkMusicPermiss() {
		// Below Android 6.0 permissions are granted at install time, so the scan starts directly
		// in the else branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Scanning starts here only when both permissions are already granted. Otherwise both
			// permissions are requested and the scan waits for onRequestPermissionsResult.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				//获取本地音乐数据
				new Thread() {
					@Override
					public void run() {
						// Gives the worker thread a Looper before getMusicList, which may create a
						// Toast on this thread.
						Looper.prepare();

						getMusicList();
					}
				}.start();
			} else {
				//申请SD卡读写权限和定位权限

				String[] PERMISSIONS_STORAGE = {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_COARSE_LOCATION
				};

				// The answer returns to onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
				ActivityCompat.requestPermissions(this,
						PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE);
			}
		} else {

			//android6.0以前
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();

					//获取本地音乐数据
					getMusicList();
				}
			}.start();

		}
	}

	//获得本地所有音乐
	private synchronized void getMusicList(){
		// The list is emptied before every scan, so running the scan again after a permission
		// result does not add duplicates. Synchronized like playMusic, so a scan and a track change
		// never run over the list at once.
		musicList.clear();

		String[] projection = new String[]{
				//音频ID
				MediaStore.Audio.Media._ID,
				//音频文件名
				MediaStore.Audio.Media.DISPLAY_NAME,
				//音频标题
				MediaStore.Audio.Media.TITLE,
				//音频时长
				MediaStore.Audio.Media.DURATION,
				//艺术家
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.YEAR,
				//音频格式
				MediaStore.Audio.Media.MIME_TYPE,
				//音频大小(字节)
				MediaStore.Audio.Media.SIZE,
				//音频绝对路径
				MediaStore.Audio.Media.DATA};
		// Queries every audio row on external storage with no selection and no sort order, so rows
		// come in the provider's own order.
		Cursor c = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection,
				null,
				null,
				null);

		// A null cursor leaves musicList empty, so playMusic then returns at once for every
		// command.
		if (null == c) {
			Toast.makeText(this, getString(R.string.no_music), Toast.LENGTH_SHORT).show();
		} else {
			// The cursor starts before the first row, so moveToNext on each pass of the counted
			// loop lands on row i.
			for (int i = 0; i < c.getCount(); i++) {// 遍历

				c.moveToNext();
				String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
				String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
				long size = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.SIZE));
				String url = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));

				// The DATA path is checked on disk and the SIZE column against 1024 * 1024 =
				// 1,048,576 bytes; a 900,000-byte file is dropped even if it exists.
				File file = new File(url);
				//只保留存在且大于1MB的文件
				if (file.exists() && size > 1024 * 1024) {
					MusicBean localMusicData = new MusicBean();
					localMusicData.setMusicName(title);
					localMusicData.setMusicArtist(artist);
					localMusicData.setFilePath(url);
					localMusicData.setMusicDuration(duration);
					musicList.add(localMusicData);
				}
			}

			// Closed only in the non-null branch, after every row has been read.
			c.close();

			// The list refresh is posted only while the music tab is selected.
			int id = radioGroup.getCheckedRadioButtonId();
			if (id == R.id.main_music) {
				//1004通知刷新音乐列表
				EventBus.getDefault().post(new BusMessage(BusMessage.MusicListUpdate));
			}
		}
	}

	/**
	 * packageName: com.jalbebex.smartbulb
	 * describe: Android 6.0以后需要动态申请权限
	 */

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only REQUEST_EXTERNAL_STORAGE is handled; any other request code does nothing here.
		switch (requestCode) {
			case REQUEST_EXTERNAL_STORAGE:

				//同时申请了SD卡和定位两个权限
				if (grantResults.length == 2) {
					// Index 0 is storage and index 1 location, matching the order of
					// PERMISSIONS_STORAGE in checkMusicPermiss.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //SD卡读写权限回调

						//申请成功之后获取本地音乐数据
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();

								//获取本地音乐数据
								getMusicList();
							}
						}.start();
					} else {
						// On storage denial a dialog offers the system Settings screen and
						// musicList stays empty.
						new MaterialDialog.Builder(this)
								.title(getString(R.string.hint_text))
								.content(getString(R.string.music_permission_error))
								.positiveText(getString(R.string.ok_text))
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										Intent intent = new Intent(Settings.ACTION_SETTINGS);
										startActivity(intent);
									}
								})
								.negativeText(getString(R.string.cancel_text))
								.show();
					}
					// The location result is handled apart from the storage result. Bluetooth
					// search (PermissionIsOk) is posted only when location is granted.
					if (grantResults[1] != PackageManager.PERMISSION_GRANTED) { //定位权限回调
						// Location denial shows a similar dialog, but without a cancel button.
						new MaterialDialog.Builder(this)
								.title(getString(R.string.hint_text))
								.content(getString(R.string.location_error_text))
								.positiveText(getString(R.string.ok_text))
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										Intent intent = new Intent(Settings.ACTION_SETTINGS);
										startActivity(intent);
									}
								})
								.show();
					} else {
						//1003通知开始搜索蓝牙
						EventBus.getDefault().post(new BusMessage(BusMessage.PermissionIsOk));


					}

					//只有一个权限的情况

				} else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// With a single result, permissions[0] tells which of the two was granted; a
					// single denial falls through and does nothing.
					if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {        //SD卡读写权限回调
						//申请成功之后获取本地音乐数据
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();

								//获取本地音乐数据
								getMusicList();
							}
						}.start();

					} else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) { //定位权限回调

						//1003通知开始搜索蓝牙
						EventBus.getDefault().post(new BusMessage(BusMessage.PermissionIsOk));

					}
				}

				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//反注册EventBus
		EventBus.getDefault().unregister(this);
		//释放播放器、管理器、连接器和媒体按键事件接收器
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// The manager was built on the connector, so it is released first, then the connector.
		releaseManager();
		releaseDevice();
		mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
	}

	/**
	 * Delivered on the main thread; maps four media key codes to playMusic commands and ignores
	 * every other code.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void busMessageEventBus(MusicControlBussBean bean) {
		if (bean.getMessageCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
			playMusic(MusicPlayState.MusicPlayStatePlaying);
		} else if (bean.getMessageCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
			playMusic(MusicPlayState.MusicPlayStateNext);
		} else if (bean.getMessageCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			playMusic(MusicPlayState.MusicPlayStatePrevious);
		} else if (bean.getMessageCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			playMusic(MusicPlayState.MusicPlayStatePause);
		}
	}



	//蓝牙连接状态监听
	public IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
		@Override
		public void onConnected(BluetoothDevice connector) {//已经连接上
			// Posted before createBluzManager runs, so subscribers hear of the link before the
			// manager exists.
			EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothConnected));//1000通知连接已建立

			//设置管理器
			createBluzManager();

			//界面在前台时切换到音乐页面
			if (isActivityShowing()) {
				// Checking main_music fires onCheckChangeListener, which swaps in the music
				// fragment and title.
				radioGroup.check(R.id.main_music);
			}

		}

		// releaseManager sets mBluzManager to null, so the volume button afterwards shows the
		// no-link dialog.
		@Override
		public void onDisconnected(BluetoothDevice connector) {

			//1001通知连接已断开
			EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothDisConnect));

			//释放管理器
			releaseManager();
			new MaterialDialog.Builder(MainActivity.this)
					.title(getString(R.string.hint_text))
					.content(getString(R.string.has_disconnection))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// The switch back to the connect tab happens only when the user
							// confirms the dialog.
							radioGroup.check(R.id.main_connect);
						}
					})
					.positiveText(getString(R.string.ok_text))
					.show();
		}
	};

	//底部导航栏监听
	private RadioGroup.OnCheckedChangeListener onCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
		// Each of the five tab ids replaces the fragment in content_frame and sets the title; any
		// other id does nothing.
		@Override
		public void onCheckedChanged (RadioGroup group, int checkedId){
			//子布局fragment的切换
			switch (checkedId) {
				case R.id.main_connect:
					setContentFragment(fragmentManagerTools.getConnectFragment());
					titleTextView.setText(getString(R.string.link_text));
					break;
				case R.id.main_music:
					setContentFragment(fragmentManagerTools.getMusicFragment());
					titleTextView.setText(getString(R.string.music_text));
					break;
				case R.id.main_color:
					setContentFragment(fragmentManagerTools.getColorFragment());
					titleTextView.setText(getString(R.string.lamp_text));
					break;
				case R.id.main_open:
					setContentFragment(fragmentManagerTools.getOpenStateFragment());
					titleTextView.setText(getString(R.string.open_text));
					break;
				case R.id.main_set:
					setContentFragment(fragmentManagerTools.getSettingFragment());
					titleTextView.setText(getString(R.string.setting_text));
					break;
			}


		}
	};


	/**
	 * Returns the existing connector or asks BluzDeviceFactory for one; after releaseDevice the
	 * next call creates a fresh connector.
	 */
	public IBluzDevice getBluzConnector(){
		if(mBluzConnector == null){
			mBluzConnector = BluzDeviceFactory.getDevice(this);
		}
		return mBluzConnector;
	}

	//创建灯泡管理器
	private void createBluzManager(){
		// Each connection replaces the field with a new manager whose setup runs only in onReady;
		// the status query is sent last, after both listeners are attached, so the bulb's reply
		// finds the custom command listener in place.
		mBluzManager=new BluzManager(this, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
			@Override
			public void onReady() {
				//同步系统时间
				mBluzManager.setSystemTime();
				mBluzManager.setForeground(true);
				//监听全局状态变化
				mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {

					@Override
					public void onModeChanged(int mode) {

					}

					@Override
					public void onVolumeChanged(int current, boolean changed) {
						//当前音量
						Volume = current;
						// Only a showing sheet is updated, and its views are looked up again on
						// every change.
						if (dialogPlus != null && dialogPlus.isShowing()){
							SeekBar mSeekBarVolume = (SeekBar) dialogPlus.findViewById(R.id.volume_seekBar);
							TextView soundText = (TextView) dialogPlus.findViewById(R.id.volume_textView);

							soundText.setText(getString(R.string.volume_text)+String.format("%02d", Volume));
							mSeekBarVolume.setProgress(Volume);
						}
					}

					@Override
					public void onBatteryChanged(int battery, boolean charge) {

					}

					@Override
					public void onEQChanged(int EQ) {

					}


				});

				//设置自定义指令接收监听器
				mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
					@Override
					public void onReady(int command, int arg1, int arg2, byte[] buffer) {


						// Clearing the 0x4100 bits from command leaves the action number compared
						// on the next line.
						int Action = command & ~0x4100;//去掉高位
						if (Action == 130) {

							//解析灯泡的颜色和状态
							int color_R = arg1 >> 16 & 0xFF;
							int color_B = arg1 >> 8 & 0xFF;
							int color_G = arg1 & 0xFF;
							// arg2 carries two bytes: the high byte goes to Progress and the low
							// byte to lightMode. For example 0x3251 gives Progress 50 and lightMode
							// 81.
							Progress = arg2 >> 8 & 0xFF;
							lightMode = arg2 & 0xFF;

							// With arg1 0x00FF8040, color_R is 255, color_B 128 and color_G 64, so
							// mColor becomes Color.rgb(255, 64, 128).
							mColor = Color.rgb(color_R, color_G, color_B);

							// The light counts as on when lightMode is 81 or when any colour or
							// progress byte is nonzero, and as off otherwise.
							if (lightMode == 81 || (arg1 != 0 || Progress != 0))
							{
								isOpenLight = true;
							}
							else
							{
								isOpenLight = false;
							}
						}

					}
				});


				//查询灯泡状态
				mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 130), 0, 0, new byte[0]);

			}
		});
	}

	//释放管理器
	private void releaseManager(){
		// Detaches the UI listener before release and nulls the field, so a second call is a
		// no-op.
		if(mBluzManager != null){
			mBluzManager.setOnGlobalUIChangedListener(null);
			mBluzManager.release();
			mBluzManager=null;
		}
	}


	private void releaseDevice(){
		// The null check and reset make a repeated call a no-op; onDestroy and the double back
		// exit both call it.
		if(mBluzConnector != null){
			mBluzConnector.setOnConnectionListener(null);
			mBluzConnector.release();
			mBluzConnector=null;
		}
	}


	private void setContentFragment(Fragment fragment) {
		// replace removes whatever fragment currently sits in content_frame before adding the new
		// one.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	/**
	 * Finds this app's process by package name and reports it shown when its importance is
	 * foreground or visible; with no matching process it returns false.
	 */
	public boolean isActivityShowing() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);// 获取ActivityManager
		List<ActivityManager.RunningAppProcessInfo> runnings = am.getRunningAppProcesses();
		// 遍历循环当前所有运行中的进程并判断
		for (ActivityManager.RunningAppProcessInfo running : runnings) {
			if (running.processName.equals(getPackageName())) {
				return running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
			}
		}
		return false;
	}

	//实现音频焦点的回调
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Every loss kind, the duck case included, pauses a playing track and sets isDisFocus; a
		// gain resumes only when that flag is set.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				//获取音频焦点
				if (isDisFocus) {
					playMusic(MusicPlayState.MusicPlayStatePlaying);
					isDisFocus = false;

				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				//失去音频焦点
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					playMusic(MusicPlayState.MusicPlayStatePause);
					isDisFocus = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				//暂时失去焦点，可以降低音量
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					playMusic(MusicPlayState.MusicPlayStatePause);
					isDisFocus = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				//暂时失去焦点
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					playMusic(MusicPlayState.MusicPlayStatePause);
					isDisFocus = true;
				}
				break;
		}
	}

	/**
	 * packageName: com.jalbebex.smartbulb
	 * describe: 音量调节
	 */
	@OnClick(R.id.radioGroup)
	public void onViewClicked() {
		// A null manager means no bulb link, so a message dialog is shown instead of the volume
		// sheet.
		if (mBluzManager == null){
			new MaterialDialog.Builder(this)
					.title(getString(R.string.hint_text))
					.content(getString(R.string.no_link_error))
					.positiveText(getString(R.string.ok_text))
					.show();
		}else{
			View view = View.inflate(MainActivity.this, R.layout.pop_volume,null);
			final SeekBar mSeekBarVolume = view.findViewById(R.id.volume_seekBar);
			final TextView soundText = view.findViewById(R.id.volume_textView);
			// A max of 31 gives 32 steps from 0 to 31; the label pads to two digits, so 7 shows as
			// 07.
			mSeekBarVolume.setMax(31);
			soundText.setText(getString(R.string.volume_text)+String.format("%02d", Volume));
			mSeekBarVolume.setProgress(Volume);
			mSeekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only user drags rewrite the text; programmatic setProgress calls keep the
					// text set above.
					if (fromUser){
						soundText.setText(getString(R.string.volume_text)+String.format("%02d", progress));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					//把SeekBar的进度设置为设备音量
					if(mBluzManager != null){
						// The device volume is sent once, when the drag ends, not on every step.
						mBluzManager.setVolume(seekBar.getProgress());
					}

				}
			});
			// Stored in the field so onVolumeChanged can reach this sheet's views.
			dialogPlus = DialogPlus.newDialog(MainActivity.this)
					.setCancelable(true)
					.setGravity(Gravity.BOTTOM)
					.setContentHolder(new ViewHolder(view))
					.setInAnimation(R.anim.slide_in_bottom)
					.setOutAnimation(R.anim.slide_out_bottom)
					.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(DialogPlus dialog, View view) {

						}
					})
					.create();
			dialogPlus.show();
		}


	}


	/**
	 * packageName: com.jalbebex.smartbulb
	 * describe: 对音乐进行控制
	 */
	public synchronized void playMusic(MusicPlayState play_method) {
		// With an empty list every command, Pause included, does nothing.
		if (musicList.size() == 0) {
			return;
		}
		switch (play_method) {
			case MusicPlayStatePlaying:           //播放音乐
				// Playing with no track chosen picks index 0, or a random index in random mode,
				// then breaks out to load it.
				if (play_id == -1) {
					if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else {
						play_id = 0;
					}
				} else if (mMediaPlayer != null) {
					// An already loaded track resumes without being loaded again. With no player
					// yet, the chosen track is loaded below.
					if (!mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
						if (mMusicChangeListener != null) {
							mMusicChangeListener.musicPlayStateChangeListener();
						}
					}
					return;
				}
				break;
			case MusicPlayStatePause:             //暂停播放
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					if (mMusicChangeListener != null) {
						mMusicChangeListener.musicPlayStateChangeListener();
					}
				}
				// Pause always returns here, so it never reloads a track.
				return;
			case MusicPlayStatePrevious:           //播放上一首
				if (play_id == -1) {
					if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else {
						play_id = 0;
					}
				} else {
					// In single mode Previous leaves play_id unchanged, so the same track reloads
					// from its start.
					if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicList) {
						play_id--;
					}
				}
				break;
			case MusicPlayStateNext:
				//播放下一首
				if (play_id == -1) {
					if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else {
						play_id = 0;
					}
				} else {
					// As with Previous, single mode keeps play_id, so Next replays the current
					// track.
					if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicList) {
						play_id++;
					}
				}
				break;
			default:
				break;
		}
		// With 5 tracks in list mode, Next from index 4 gives 5, which wraps to 0, and Previous
		// from 0 gives -1, which wraps to 4; random mode picks a fresh index instead. This also
		// catches a play_id left too large after a rescan shrank the list.
		if (play_id > musicList.size() - 1) {
			if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
				Random r = new Random();
				play_id = r.nextInt(musicList.size());
			} else {
				play_id = 0;
			}
		} else if (play_id < 0) {
			if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
				Random r = new Random();
				play_id = r.nextInt(musicList.size());
			} else {
				play_id = musicList.size() - 1;
			}
		}

		//如果不是 音乐的暂停和播放，则是切换音乐
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		} else {
			mMediaPlayer = new MediaPlayer();
		}
		final MusicBean music = musicList.get(play_id);
		String url = music.getFilePath();
		// The stored file path is parsed as a Uri and read through the application context.
		Uri mUri = Uri.parse(url);
		//设置音频流类型
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			//设置路径
			mMediaPlayer.setDataSource(getApplicationContext(), mUri);
			//准备播放并添加监听
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (mMusicChangeListener != null) {
						mMusicChangeListener.musicPlayChangeListener(musicList.get(play_id));
					}
					if (mMusicChangeListener != null) {
						mMusicChangeListener.musicPlayChangeListener(music);
					}
					EventBus.getDefault().post(music);
					mAudioManager.requestAudioFocus(MainActivity.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);//申请音频焦点
					mMediaPlayer.start();
					//播放完成监听
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							playMusic(MusicPlayState.MusicPlayStateNext);
						}
					});
					//播放错误监听
					mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							playMusic(MusicPlayState.MusicPlayStateNext);
							// Handled here, so the completion listener does not advance again.
							return true;
						}
					});

				}
			});
			//播放准备
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			// A load failure is only printed; no other track is tried.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}




	public void setMusicChangeListener(MusicChangeListener mMusicChangeListener) {
		this.mMusicChangeListener = mMusicChangeListener;
	}

	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// A second back press within 2000 ms exits: presses at 10,000 and 11,500 ms quit, while
		// presses at 10,000 and 12,500 ms only show the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//按后退键，两秒内再按一次退出
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(this, getString(R.string.again_hint_text), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else{
				//释放连接器
				releaseManager();
				releaseDevice();
				mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
				System.exit(0);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key is reported as handled and does nothing.
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
