/*
 * Lets the user pick a vehicle and a time range, checks them, sends a history query for that
 * vehicle and reacts to the result codes sent back. Setup in onCreate fills the fields, possibly
 * from the tree node already selected in the shared SouceModel application object. The send button
 * runs sendDataAction, which validates the input and starts a NomalServerAsyncTask. That task is
 * stored both here and in SouceModel so the next query and onDestroy can cancel it.
 * NomalServerCallback then shows a toast or dialog by result code, or offers to open histroryMap
 * with the vehicle plate.
 */
package com.galravio.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.common.R;
import com.galravio.history.map.histroryMap;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.tool.DialogTool;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.MyTimeWheel;
import com.galravio.tool.TimeUnit;
import com.galravio.vehcile.data.VehcileListPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryFindActivity extends Activity implements NomalServerImpl{

	/**
	 * Application object shared across screens; it holds the selected tree node, the activity
	 * stack and the current query task.
	 */
	SouceModel soucemodel;

	/**
	 * Default display, needed by VehcileListPopup, so it is read before initCenterView runs.
	 */
	Display dis;
	
	/**
	 * Created lazily in onResume and used only to read the chosen background.
	 */
	LoginSaveTools tool;
	//异步
	NomalServerAsyncTask nomalServerAsyncTask;
	/**
	 * Popup listing teams and vehicles; its callback fills the team and vehicle fields.
	 */
	VehcileListPopup vehcileListPopup;
	DialogTool dialogTools;
	
	//标题栏
	TopBar titleBar;
	
	/**
	 * Holds the node preselected in SouceModel, if there is one.
	 */
	List<TreeNode> list_node;
	Calendar c;
	Handler handler;
	
	/**
	 * Time picker shared by both date buttons; each call passes its own callback.
	 */
	MyTimeWheel wheel;
	EditText teamEdit,vehEdit,fromDateEdit,toDateEdit;
	RelativeLayout mainRl;
	/**
	 * Order matters: the display and background layout are looked up before the view setup and
	 * onResume need them.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dis = getWindowManager().getDefaultDisplay();	
		setContentView(R.layout.history);
		// The cast requires the app's Application class to be SouceModel.
		soucemodel = (SouceModel) getApplication();
		mainRl =(RelativeLayout) findViewById(R.id.history_bg);
		//添加Activity到栈
		soucemodel.addActivity(this);
		initView();
		initCenterView();
	}
	/**
	 * 初始化TopBar
	 */
	void initView(){
		View v = findViewById(R.id.history_topbar_include);
		titleBar = (TopBar) v.findViewById(R.id.topBar);
		titleBar.setTitleText(R.string.main_history);
		titleBar.setRightVisibility(View.INVISIBLE);
		// The right button is hidden and its handler does nothing; the left button closes the
		// screen.
		titleBar.setTopBarClickListener(new TopBarClickListener() {		
			@Override
			public void rightBtnClick() {
			
			}		
			@Override
			public void leftBtnClick() {
				HistoryFindActivity.this.finish();
			}
		});
		
	}
	/**
	 * 初始化中间
	 */
	void initCenterView(){
		vehcileListPopup = new VehcileListPopup(this, dis);
		dialogTools = new DialogTool(this);
		c = Calendar.getInstance();
		list_node = new ArrayList<TreeNode>();
		// A null node leaves the list empty and the vehicle fields blank.
		if(soucemodel.node!=null){
			list_node.add(soucemodel.node);
		}
		wheel = new MyTimeWheel(this);
		final ImageButton teamButton = (ImageButton) findViewById(R.id.history_vehteam_btn);
		final ImageButton vehButton = (ImageButton) findViewById(R.id.history_veh_b);
		final ImageButton fromDateButton = (ImageButton) findViewById(R.id.history_fromDate_b1);
		final ImageButton toDateButton = (ImageButton) findViewById(R.id.history_toDate_b1);
		final Button sendButton = (Button) findViewById(R.id.history_b1);
		teamEdit = (EditText) findViewById(R.id.history_vehteam);
		vehEdit = (EditText) findViewById(R.id.history_veh);
		fromDateEdit = (EditText) findViewById(R.id.history_fromDate);
		toDateEdit = (EditText) findViewById(R.id.history_toDate);
		// Default range from TimeUnit, in the same text format that sendDataAction parses.
		fromDateEdit.setText(TimeUnit.instance.getPreTime());
		toDateEdit.setText(TimeUnit.instance.getPreTime1());
		
		//选择查询车辆判断
		if(soucemodel.node!=null && !soucemodel.node.isTeam){
			if(soucemodel.node.getParent()!=null){
			teamEdit.setText(soucemodel.node.getParent().getVehcileTeam().sTeamName);
			}
			vehEdit.setText(soucemodel.node.getVehcile().sOwnerName);
		}
				
		// One listener dispatches on the view id. The team and vehicle buttons open the same
		// popup, anchored at teamButton.
		View.OnClickListener myOnclickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.history_vehteam_btn:
				case R.id.history_veh_b:
					vehcileListPopup.showVehcileListPopup(teamButton, new VehcileListPopup.VehcileListPopInterface() {
						
						@Override
						public void callback(TreeNode node) {
							// A null node from the popup leaves both fields unchanged.
							if(node!=null){
								if(node.getParent()!=null)
								teamEdit.setText(node.getParent().getVehcileTeam().sTeamName);
								vehEdit.setText(node.getVehcile().sOwnerName);
							}
						}
					});
					break;
				case R.id.history_fromDate_b1:
					wheel.showTimePiker(new MyTimeWheel.OnTimePikerCallBack() {
						
						@Override
						public void callBack(String time) {
							// A null time means nothing was picked, so the field keeps its old
							// value.
							if(time!=null){
								fromDateEdit.setText(time);
							}
						}
					});
					
					break;
				case R.id.history_toDate_b1:
					
					wheel.showTimePiker(new MyTimeWheel.OnTimePikerCallBack() {
						
						@Override
						public void callBack(String time) {
							if(time!=null){
								toDateEdit.setText(time);
							}
						}
					});
					
					break;
				case R.id.history_b1:
					sendDataAction();
					break;

				default:
					break;
				}
			}
		};
		
		teamButton.setOnClickListener(myOnclickListener);
		vehButton.setOnClickListener(myOnclickListener);
		fromDateButton.setOnClickListener(myOnclickListener);
		toDateButton.setOnClickListener(myOnclickListener);
		sendButton.setOnClickListener(myOnclickListener);
	}
	/**
	 * 发送查询数据到服务器
	 */
	void sendDataAction(){
		//对时间进行判断
		if (vehEdit.getText().toString()==null||vehEdit.getText().toString().equals("")){
			// An empty vehicle field stops the query before any time check.
			Toast.makeText(HistoryFindActivity.this, R.string.veh_select_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// TimeUnit's comparison runs first; the later checks run only if it accepts the pair.
		if (!TimeUnit.instance.compareTime(fromDateEdit.getText().toString(),
				toDateEdit.getText().toString())) {
			Toast.makeText(HistoryFindActivity.this, R.string.date_select_error, Toast.LENGTH_SHORT).show();
            return;
	          
		}else{
			try
            {
       
              String date1 =fromDateEdit.getText().toString();
              String date2 = toDateEdit.getText().toString();
              // Must match the text the picker and TimeUnit produce; a parse failure lands in the
              // catch below with the format message.
              SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());//设置日期格式
              //当前日期时间
              String thistoday =df.format(new Date());
              Date d1 = df.parse(date1);
              Date d2 = df.parse(date2);
              // Whole calendar days between the two dates, or -1 if conversion failed.
              int days=  daysBetween(d1,d2);
              if (days==-1) {
            	  Toast.makeText(HistoryFindActivity.this,"时间格式不正确!", Toast.LENGTH_SHORT).show();
                  return;
              }else if (days>2){
            	  Toast.makeText(HistoryFindActivity.this,"查询数据不能超过三天!", Toast.LENGTH_SHORT).show();
                  return;
              }
              // Stripping non-digits turns "yyyy-MM-dd HH:mm:ss" into 14 digits. Fields are
              // fixed-width and run from year down to second, so comparing these numbers orders
              // times correctly.
              date1 =date1.replaceAll("[^0-9]", "");
              date2 =date2.replaceAll("[^0-9]", "");
              thistoday =thistoday.replaceAll("[^0-9]", "");
              long StartTime = Long.parseLong(date1);
              long EndTime = Long.parseLong(date2);
              long TodayTime =Long.parseLong(thistoday);
              //若开始时间大于当前时间，提示
              //若结束时间大于当前时间，提示
              //判断两个时间比较
              if (TodayTime-StartTime<0) {
            	  Toast.makeText(HistoryFindActivity.this, "开始时间不能大于当前时间!", Toast.LENGTH_SHORT).show();
            	  return;
              }else if (TodayTime-EndTime<0) {
            	  Toast.makeText(HistoryFindActivity.this, "结束时间不能大于当前时间!", Toast.LENGTH_SHORT).show();
            	  return;
              }else if(EndTime-StartTime<0){
            	  Toast.makeText(HistoryFindActivity.this, "开始时间不能大于结束时间!", Toast.LENGTH_SHORT).show();
            	  return;
              }
            }
            catch (Exception ex)
            {
            	// Also catches a NumberFormatException from the digit parsing above.
            	Toast.makeText(HistoryFindActivity.this,"时间格式不正确!", Toast.LENGTH_SHORT).show();
            	return;
            }
		}
		// The previous query is dismissed and cancelled first, so only one task is live and
		// registered in SouceModel.
		soucemodel.dismissNomalServer();
		if(nomalServerAsyncTask!=null){
			nomalServerAsyncTask.CancelAsync();
			nomalServerAsyncTask=null;
		}
		
		// The task is executed before onSendData is called with request code 17. The arguments are
		// the vehicle id from SouceModel's node and the two time strings.
		nomalServerAsyncTask = new NomalServerAsyncTask(this,this, false);
		nomalServerAsyncTask.setShowProgressDialog(true);	
		soucemodel.nomalServerAsyncTask = nomalServerAsyncTask;
		nomalServerAsyncTask.execute("");
		soucemodel.nomalServerAsyncTask.onSendData(17L, 
		new String[]{soucemodel.node.getVehcile().id+"",fromDateEdit.getText().toString(),toDateEdit.getText().toString()});	
	}
	/**
	 * 时间转化
	 */
	public static int daysBetween(Date smdate,Date bdate){
		// Each date is formatted to "yyyy-MM-dd" and parsed back, which drops the time of day. The
		// millisecond difference is then divided by a day's length. For example, 23:50 on one day
		// to 00:10 on the next gives 1, not 0.
		int  days;
		try {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = sdf.parse(sdf.format(smdate));
		Date date1= sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date1);
		long time2 = cal.getTimeInMillis();
		long between_days=(time2-time1)/(1000*3600*24);
		// Going through a string makes a day count outside the int range throw, so the method
		// returns -1.
		days =Integer.parseInt(String.valueOf(between_days));
		} catch (Exception e) {
			return -1;

		}
		
		return days;
	}
	
	/**
	 * 跳转至地图
	 */
	void jumpToHisMap(int size){
		// The "*" in the history_date text is replaced with the count from the server; the
		// positive button opens the map.
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(HistoryFindActivity.this);
		dialogBuilder.setTitle(R.string.tishi)
				.setMessage(getResources().getString(R.string.history_date).replace("*", size+""))
				.setPositiveButton(R.drawable.dialog_button_bg,R.string.history_play, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent in = new Intent();
								// The map receives the trimmed vehicle field text under
								// "vehicle_plate".
								in.putExtra("vehicle_plate", vehEdit.getText().toString().trim());
								in.setClass(HistoryFindActivity.this, histroryMap.class);
								startActivity(in);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg,R.string.exit, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		dialogBuilder.create().show();
	}
	
	
	/***
	 * 显示提示对话框
	 */
	void showMessageDialog( String message) {
			// Shows a plain message with a single button that only closes the dialog.
			MyDialog.Builder dialogBuilder = new MyDialog.Builder(HistoryFindActivity.this);
			dialogBuilder.setTitle(R.string.tishi)
					.setMessage(message)
					.setPositiveButton(R.drawable.dialog_button_bg,R.string.queding, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();	
								}
							});
			dialogBuilder.create().show();
	}
	
	@Override
	protected void onResume() {
		// The background is reapplied on every resume so a change made on another screen shows on
		// return; an id of 0 keeps the layout's own background.
		if(tool==null){
			tool = new LoginSaveTools(this);
		}
		if(tool.getBgResId()!=0)
			mainRl.setBackgroundResource(tool.getBgResId());
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// A query still running ends with the screen, so no reply reaches a closed window.
		soucemodel.dismissNomalServer();
		if(nomalServerAsyncTask!=null){
			nomalServerAsyncTask.CancelAsync();
			nomalServerAsyncTask=null;
		}
		soucemodel.removeActivity(this);
		super.onDestroy();
	}
	@Override
	public void NomalServerCallback(int what, Object obj) {
		// Codes 123 and 110 only show a toast and leave the query's progress state alone. The
		// other handled codes dismiss it first or right after showing their message.
		switch (what) {
		case 123:
			Toast.makeText(HistoryFindActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
			break;
		case 110:
			Toast.makeText(HistoryFindActivity.this, "服务器加载失败!", Toast.LENGTH_LONG).show();
			break;
		case 102:
		case 115:
		case 119:
			soucemodel.dismissNomalServer();
			Toast.makeText(HistoryFindActivity.this, R.string.history_nodate, Toast.LENGTH_SHORT).show();
			break;
		case 122:
			
			showMessageDialog(getResources().getString(R.string.history_nodate));
			soucemodel.dismissNomalServer();
			
			break;
			
		case 118:
			soucemodel.dismissNomalServer();
			if(obj!=null)
				jumpToHisMap(Integer.parseInt(obj+""));						
			break;

		default:
			break;
		}
		
	}
	
}
