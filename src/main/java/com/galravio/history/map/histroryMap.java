/*
 * Replays a vehicle's recorded track on a Baidu map. onCreate takes the history list from the
 * application object and converts each fix to map coordinates. It draws the points as a red
 * polyline and places the vehicle marker at the current index. A Handler-driven Runnable advances
 * the shared playIndex while isRun is set, and each step goes through setVehiclePosition, which
 * moves the rotated marker, recentres the map and refills the time label and info popup. A list
 * popup lets the user expand a record or jump to it, and a seek-bar dialog sets the static speed
 * that paces the steps.
 */
package com.galravio.history.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galravio.common.R;
import com.galravio.history.HistoryBean;
import com.galravio.model.SouceModel;
import com.galravio.tool.InitpopupWindow;

import java.util.ArrayList;
import java.util.List;

public class histroryMap extends Activity implements View.OnClickListener {
	private ImageView data_sreach, play_pause, setting, stop;
	private MapView mapView;
	private BaiduMap baiduMap;
	private BitmapDescriptor vehicleIcon;
	private OverlayOptions overlayOptions;
	/**
	 * The single vehicle marker; setVehiclePosition removes the old one before adding a new one,
	 * so at most one is on the map.
	 */
	private Marker marker;
	private MapStatusUpdate updateVehicle;
	private View vw;
	/**
	 * pw is built once in onCreate around the vehlistpop layout, and initPopup only rebinds its
	 * list and returns the same window; infoBox shows the histrory_dialog fields that
	 * setVehiclePosition fills.
	 */
	private PopupWindow pw, infoBox;
	private LinearLayout linear_title;
	/**
	 * The same list object as soucemodel.history_list, read by playIndex in step with playPoints,
	 * linePoints and his_dir.
	 */
	private List<HistoryBean> his_list;
	private SouceModel soucemodel;
	private String vehicle_plate;
	private TextView car_time, hisinfo_plate, hisinfo_speed, hisinfo_direction,
			hisinfo_coordinate, hisinfo_time, titleText;
	private Display dis;
	private ListView lv;
	/**
	 * Display width in pixels, used to size infoBox and to offset it from the left.
	 */
	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vw = View.inflate(this, R.layout.map_bubble2, null);
		vw.setVisibility(View.GONE);
		setContentView(R.layout.activity_histroy_map);
		dis = this.getWindowManager().getDefaultDisplay();
		View view = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.vehlistpop, null);
		InitpopupWindow init = new InitpopupWindow(this.getApplicationContext());
		pw = init.initPopup(view);
		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The height is two thirds of the display height, and the next line sets the width to half
		// the display height in place of WRAP_CONTENT; a 1920 px tall display gives 1280 by 960.
		pw.setHeight((int) ((dis.getHeight()) / 1.5));
		pw.setWidth(dis.getHeight() / 2);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.login_input));
		titleText = (TextView) view.findViewById(R.id.vehlistpop_title);
		lv = (ListView) view.findViewById(R.id.vehlistpop_list);
		// The application object is cast to SouceModel, which supplies history_list here and node
		// in initPopup.
		soucemodel = (SouceModel) getApplicationContext();
		vehicle_plate = this.getIntent().getStringExtra("vehicle_plate");
		linear_title = (LinearLayout) this.findViewById(R.id.linear_title);
		data_sreach = (ImageView) this.findViewById(R.id.data_sreach);
		data_sreach.setOnClickListener(this);
		play_pause = (ImageView) this.findViewById(R.id.play_pause);
		play_pause.setOnClickListener(this);
		setting = (ImageView) this.findViewById(R.id.setting);
		setting.setOnClickListener(this);
		stop = (ImageView) this.findViewById(R.id.stop);
		stop.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.histroy_map);
		baiduMap = mapView.getMap();
		vehicleIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.car_green);
		car_time = (TextView) this.findViewById(R.id.car_time);
		View vi = View.inflate(this, R.layout.histrory_dialog, null);
		width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		hisinfo_plate = (TextView) vi.findViewById(R.id.hisinfo_plate);
		hisinfo_speed = (TextView) vi.findViewById(R.id.hisinfo_speed);
		hisinfo_direction = (TextView) vi.findViewById(R.id.hisinfo_direction);
		hisinfo_coordinate = (TextView) vi
				.findViewById(R.id.hisinfo_coordinate);
		hisinfo_time = (TextView) vi.findViewById(R.id.hisinfo_time);
		// At 70 percent of the width, a 1080 px screen gives a 756 px box; it takes no focus and
		// ignores outside touches, so the map and buttons stay usable while it shows.
		infoBox = new PopupWindow(vi, (int) (width * 0.7),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		infoBox.setOutsideTouchable(false);
		infoBox.setFocusable(false);
		infoBox.setContentView(vi);

		if (playPoints != null)
			playPoints.clear();
		if (linePoints != null)
			linePoints.clear();
		// Converts each GPS fix to Baidu map coordinates before drawing. The info box still shows
		// the raw longitude and latitude. playPoints feeds playback and linePoints feeds the polyline
		// and row taps, and both hold the same points. his_dir is kept parallel to them by index.
		for (HistoryBean data : his_list = soucemodel.history_list) {
			LatLng latLng = new LatLng(data.his_latitude, data.his_longitude);
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(latLng);
			latLng = converter.convert();
			playPoints.add(latLng);
			linePoints.add(latLng);
			his_dir.add(data.his_dir);
		}
		// 绘折线
		try {
			// With no history nothing is drawn and no marker is placed; pressing play then ends on
			// the first step, because playIndex 0 is already not below size 0.
			if (linePoints.size() > 0) {
				OverlayOptions ooPolyline = new PolylineOptions().width(5)
						.color(0xaaff0000).points(linePoints);
				// 添加在地图中
				baiduMap.addOverlay(ooPolyline);
				// Zooms to level 14 and centres on the first point; playIndex is still 0 here, so
				// the marker lands on that same point.
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));

				baiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(linePoints.get(0)));
				setVehiclePosition(playPoints.get(playIndex));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();

	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pending steps are removed before the map is destroyed, so a late step cannot call
		// setVehiclePosition on a dead map.
		handler.removeCallbacks(runnable);
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		if (infoBox != null) {
			if (infoBox.isShowing())
				infoBox.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.data_sreach) {
			// A new adapter is set on every open, so no row starts expanded.
			pw = initPopup(his_list);
			pw.showAtLocation(data_sreach, Gravity.CENTER_HORIZONTAL, 10, 10);
		}
		if (v.getId() == R.id.setting) {
			setPlaySpeed();
		}
		if (v.getId() == R.id.play_pause) {
			if (!isRun) {
				isRun = true;
				// Every press of play schedules the runnable anew, dropping the post still pending
				// from before a pause, and stop, the end of the track, the back key and destroy
				// unschedule it.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 100);
				play_pause.setImageResource(R.drawable.icon_pause_state);
				// The box drops below the title bar, shifted right by 15 percent of the width (162
				// px on a 1080 px screen) and down 5 px.
				int x = (int) (width * 0.15), y = 5;
				infoBox.showAsDropDown(linear_title, x, y);
			} else {
				// Pausing only clears isRun: the runnable keeps reposting but sends no message, so
				// playIndex stays where it was.
				isRun = false;
				play_pause.setImageResource(R.drawable.icon_play_state);
				int x = (int) (width * 0.15), y = 5;
				if (!infoBox.isShowing()) {
					infoBox.showAsDropDown(linear_title, x, y);
				}
			}
		}
		if (v.getId() == R.id.stop) {
			infoBox.dismiss();
			isRun = false;
			handler.removeCallbacks(runnable);
			// Rewinding to 0 leaves the marker where it was until the next play step redraws it at
			// the first point.
			playIndex = 0;
		}
	}

	/**
	 * 设置移动方向
	 * 
	 * @param latLng
	 */
	private void setVehiclePosition(LatLng latLng) {
		// The labels read his_list at playIndex, not at the point passed in, so callers set
		// playIndex to that point's index first: the handler passes playPoints.get(playIndex), and
		// the row button sets playIndex before calling.
		if (latLng != null) {
			try {
				if (marker != null) {
					marker.remove();
				}
				String time = his_list.get(playIndex).his_date;
				car_time.setText("回放时间: " + time);
				hisinfo_plate.setText("车牌:" + vehicle_plate);
				hisinfo_speed.setText("速度: "
						+ his_list.get(playIndex).his_speed + "km/h");
				hisinfo_direction.setText("方向:"
						+ getHis_dir(his_list.get(playIndex).his_dir));
				hisinfo_coordinate.setText("坐标:["
						+ his_list.get(playIndex).his_longitude + ","
						+ his_list.get(playIndex).his_latitude + "]");
				hisinfo_time.setText("时间:" + his_list.get(playIndex).his_date);
				overlayOptions = new MarkerOptions().position(latLng)
						.icon(vehicleIcon).perspective(false).zIndex(7)
						.title(time).anchor(0.5f, 0.5f);
				marker = (Marker) baiduMap.addOverlay(overlayOptions);
				// Turns the heading into the marker rotation: a heading of 90 gives 270, and 0
				// gives 360.
				int angle = 360 - (his_dir.get(playIndex));
				marker.setRotate(angle);
				// Recentring on every move keeps the vehicle in view during playback.
				updateVehicle = MapStatusUpdateFactory.newLatLng(latLng);
				baiduMap.animateMapStatus(updateVehicle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static, so the chosen pace lasts for the life of the process across screens; it stays in 1
	 * to 10 and the runnable divides by it.
	 */
	public static int speed = 5;

	/**
	 * 设置播放速度
	 */
	void setPlaySpeed() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View roomView = LayoutInflater.from(this).inflate(R.layout.seekbar,
				null);
		dialog.setTitle("播放速度:");
		SeekBar speedBar = (SeekBar) roomView.findViewById(R.id.seek);
		speedBar.setMax(10);
		// The bar opens at the current speed, and a change applies at the next repost; the OK
		// button only closes the dialog.
		speedBar.setProgress(speed);
		speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// A progress of 0 becomes 1, so the divisor in the runnable is never zero.
					if (progress == 0) {
						speed = 1;
					} else {
						speed = progress;
					}
				}
			}
		});
		dialog.setView(roomView);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 设置popwindow
	 * 
	 * @param history
	 */
	PopupWindow initPopup(List<HistoryBean> history) {
		// The owner name is shown only for a single-vehicle node; for a team or a null node the
		// title keeps its text from the layout.
		if (soucemodel.node != null && !soucemodel.node.isTeam) {
			titleText
					.setText(getString(R.string.strAccInputLabel_1)
							+ ": "
							+ soucemodel.node.getVehcile().sOwnerName);
		}

		// 给listview赋适配器
		final MyHistoryInfoAdapter adapter = new MyHistoryInfoAdapter(this,
				history);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only one index is stored, so tapping the expanded row collapses it, and tapping
				// another row moves the expansion there.
				if (adapter.expandedIndex == position) {
					adapter.expandedIndex = -1;
					adapter.notifyDataSetChanged();
				} else {
					adapter.expandedIndex = position;
					adapter.notifyDataSetChanged();
				}
			}
		});
		return pw;
	}

	class MyHistoryInfoAdapter extends BaseAdapter {
		List<HistoryBean> list;
		/**
		 * -1 means no row is expanded.
		 */
		int expandedIndex = -1;
		Context context;
		ViewHolder holder;
		SouceModel souceModel;

		public MyHistoryInfoAdapter(Context context, List<HistoryBean> list) {
			super();
			this.list = list;
			this.context = context;
			souceModel = (SouceModel) context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_info, null);
				holder.infoText = (TextView) convertView
						.findViewById(R.id.hismap_info_title);
				holder.positionButton = (ImageView) convertView
						.findViewById(R.id.hismap_info_position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An expanded row shows the full record at size 18 on a rounded background. Other rows
			// show the date at size 20, and the background is cleared because a recycled view may
			// still carry it.
			if (expandedIndex == position) {
				holder.infoText.setTextSize(18);
				convertView
						.setBackgroundResource(R.drawable.rounded_corners_edit);
				// Reads his_list rather than the adapter's list; onClick passes his_list in, so
				// both hold the same records.
				holder.infoText.setText(his_list.get(position)
						.getHistoryBackMessage(context));
			} else {
				holder.infoText.setTextSize(20);
				convertView.setBackgroundResource(0);
				holder.infoText.setText(his_list.get(position).his_date);
			}
			// The listener is reset on every bind, so a recycled row jumps to its current
			// position. The jump pauses playback, moves the marker and sets playIndex so the next
			// play goes on from there.
			holder.positionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isRun = false;
					play_pause.setImageResource(R.drawable.icon_play_state);
					playIndex = position;
					LatLng latLng = linePoints.get(position);
					setVehiclePosition(latLng);
					pw.dismiss();
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView infoText;
			ImageView positionButton;
		}
	}

	private List<LatLng> playPoints = new ArrayList<LatLng>(),
			linePoints = new ArrayList<LatLng>();
	private List<Integer> his_dir = new ArrayList<Integer>();

	private boolean isRun = false;
	private int playIndex = 0;
	Runnable runnable = new Runnable() {
		public void run() {
			// Reposts itself even while paused; play replaces that post with its own. The interval
			// is 5000 / speed ms: speed 1 gives 5000 ms, the default 5 gives
			// 1000 ms, and 10 gives 500 ms. speed never drops below 1.
			handler.postDelayed(this, 5000 / speed);
			if (isRun) {
				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Built during construction on the main thread, so its messages and the reposted runnable run
	 * on the UI thread, where the map and views may be touched.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// Past the last point the loop unschedules itself, rewinds and shows play again.
				// Playing again starts from the first point.
				if (playIndex >= playPoints.size()) {
					handler.removeCallbacks(runnable);
					playIndex = 0;
					isRun = false;
					play_pause.setImageResource(R.drawable.icon_play_state);
				} else {
					// Draws the point and then advances, so with 3 points the steps show 0, 1 and
					// 2, and the fourth step ends playback.
					setVehiclePosition(playPoints.get(playIndex));
					playIndex++;
				}
			} catch (Exception e) {
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back stops the steps before finishing and returns true, so the event goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.removeCallbacks(runnable);
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/** 根据返回的方向角度返回方向值 */
	public String getHis_dir(int his_dir1) {
		String dir = null;
		if (his_dir1 == 0 || his_dir1 == 360) {
			{
				dir = getResources().getString(R.string.bean_north);
			}
		} else if (his_dir1 == 90) {
			dir = getResources().getString(R.string.bean_east);
		} else if (his_dir1 == 180) {
			dir = getResources().getString(R.string.bean_south);
		} else if (his_dir1 == 270) {
			dir = getResources().getString(R.string.bean_west);
		} else if (his_dir1 > 0 && his_dir1 < 90) {
			dir = getResources().getString(R.string.bean_northeast) + his_dir1
					+ getResources().getString(R.string.bean_degree);
		} else if (his_dir1 > 90 && his_dir1 < 180) {
			dir = getResources().getString(R.string.bean_eastsouth)
					+ (his_dir1 - 90)
					+ getResources().getString(R.string.bean_degree);
		} else if (his_dir1 > 180 && his_dir1 < 270) {
			dir = getResources().getString(R.string.bean_southwest)
					+ (his_dir1 - 180)
					+ getResources().getString(R.string.bean_degree);
		} else if (his_dir1 > 270 && his_dir1 < 360) {
			dir = getResources().getString(R.string.bean_westnorth)
					+ (his_dir1 - 270)
					+ getResources().getString(R.string.bean_degree);
		}

		return dir;
	}

}
