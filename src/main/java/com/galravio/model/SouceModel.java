/*
 * Holds app-wide state as the Android Application: login settings, vehicle and team tables,
 * selected vehicles, roll-call times, real-time and warning data from the center server, history
 * results and the open activities. onCreate initializes the map SDK and starts Baidu location. The
 * listener keeps only the first fix after each startLocation, stores it in the static latLng and
 * passes it to the static MyLocationInterFace set by the second constructor. Several collections
 * are guarded by locking the collection itself, and the getters return the live tables.
 * onTerminate clears the tables and credentials, finishes registered activities and shuts down
 * both server connections.
 */
package com.galravio.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.galravio.adapter.TreeNode;
import com.galravio.history.HistoryBean;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.model.center.SendData_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;
import com.garvetra.MyLocationInterFace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/******************************************************************************************
 * @Description: 存储需要全局变量数据
 * 
 ****************************************************************************************/
public class SouceModel extends Application implements Serializable{
	private static final long serialVersionUID = 1L;
	public SendData_Center sendData_Center;// 发送数据对象
	public int iUserID;// 用户ID
	public String company;// 公司名
	public int vehGroupId = -1;// 车队ID
	public boolean isLoginByVeh;// 是否使用车辆平台用户登陆

	/**
	 * Starts as NotConnected; dismissCenterServer sets ConneFail.
	 */
	public CenterType centerType=CenterType.NotConnected;//中心服务器连接
	public static enum CenterType{
		NotConnected,Connection,ConneSuc,ConneFail
	}
	
	public String userByLoginVeh;// 车辆用户名
	public String passByLoginVeh;// 车辆用户密码
	public String sCenterIP;// 中心服务器IP
	/**
	 * Stored as text; onTerminate sets it to null.
	 */
	public String sCenterPort="0";// 中心服务器端口
	public String sUserName;// 中心用户名
	public String sUserPassWord;// 中心用户密码
	public boolean isLoginByVehGetUserSuc;// 是否车辆用户登陆获取用户信息成功

	/********** 存储车辆的相关信息用于展示页面 ***************/
	/** 车辆总集合表，方便获取数据 **/
	public Hashtable<String, Vehcile> vehSet = new Hashtable<String, Vehcile>();
	/** 车队集合变量和车队集合变量的哈希表，方便获取数据 **/
	public ArrayList<VehcileTeam> TeamSet = new ArrayList<VehcileTeam>();
	/**
	 * Indexes the same VehcileTeam objects as TeamSet by iTeamID; AddNewTeam keeps the two in
	 * step.
	 */
	private Hashtable<Integer, VehcileTeam> TeamSetHm = new Hashtable<Integer, VehcileTeam>();
	/** 根车辆视图集合，用于显示 **/
	public List<TreeNode> vehcileRootList = new ArrayList<TreeNode>();
	/** 选中的车辆集合，用于展示车辆数据信息 **/
	public HashMap<String, TreeNode> selectedVeh = new HashMap<String, TreeNode>();

	/** 点名后的车辆集合，用于判断点名是否成功 **/
	Map<String, Long> dianMingVeh = new HashMap<String, Long>();
	/**
	 * 1000 * 60 * 5 = 300000 ms, the window isDianMingSuc accepts after a roll call.
	 */
	final long MAXTIME = 1000 * 60 * 5;

	/** 车辆的的实时数据和报警数据集合，用于展示 **/
	public Hashtable<String, FieldSet_Center> center_data;
	/**
	 * Holds only entries whose Position_Center reports isWarn, one per vehicle ip.
	 */
	public Hashtable<String, FieldSet_Center> center_Warn;

	/** 历史数据临时存储位置 **/
	public List<HistoryBean> history_list;
	public HistoryBean history_Bean;

	public boolean isLoad;
	
	/** 普通服务器的AsyncTask线程 */
	public NomalServerAsyncTask nomalServerAsyncTask;
	
	/** 数据结构 */
	public TreeNode node;
    /**
     * Static, so it keeps the last first-fix position across instances and is readable without an
     * instance.
     */
    public static LatLng latLng;
	/**
	 * The collections are created here, so addActivity, setHistoryList and the data adders can
	 * assume they are non-null.
	 */
	public SouceModel() {
		center_data = new Hashtable<String, FieldSet_Center>();
		center_Warn = new Hashtable<String, FieldSet_Center>();
		history_list = new ArrayList<HistoryBean>();
		activities=new ArrayList<Activity>();
	}
	private static LocationClient locationClient;
	public static String CenterServerTag = "com.galravio.center.bsj";//标志
	private static MyLocationInterFace locationInterFace=null;
	public static String apikey="YOUR_API_KEY";

	public SouceModel(MyLocationInterFace locationInterFace) {
		center_data = new Hashtable<String, FieldSet_Center>();
		center_Warn = new Hashtable<String, FieldSet_Center>();
		history_list = new ArrayList<HistoryBean>();
		activities=new ArrayList<Activity>();
		// locationInterFace is static, so the most recently constructed instance decides who
		// receives locations.
		SouceModel.locationInterFace=locationInterFace;
	}
	/**
	 * Shared by every listener; startLocation resets it so the next fix is delivered.
	 */
	private static boolean isFirstLoc = true;
	private static MyLocationListenner myListener;
	
	@Override
	public void onCreate() {
		// Initializes the map SDK with this application before super.onCreate and before the
		// location client is built.
		SDKInitializer.initialize(this); 
		super.onCreate();
		{//注册百度定位
			myListener = new MyLocationListenner();  
			locationClient = new LocationClient(getApplicationContext());  
			locationClient.registerLocationListener(myListener);    //注册监听函数
			LocationClientOption option = new LocationClientOption();

			option.setOpenGps(true);
			option.setCoorType("bd09ll");//返回的定位结果是百度经纬度

			// Fixes arrive every 1000 ms, but the listener ignores all but the first until
			// startLocation runs again.
			option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
			locationClient.setLocOption(option);
			startLocation();
		}  
	}
    
	public void startLocation(){
		isFirstLoc = true;//只处理重新开始后的第一次定位结果
		locationClient.start();
	}

	/**
	 * Returns early on a null location or once the first fix after the last startLocation has been
	 * handled.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || !isFirstLoc ) {
				return;
			}
			isFirstLoc=false;
			//获取纬度信息
			double latitude = location.getLatitude();  
			//获取经度信息  
			double longitude = location.getLongitude();  
			// latLng is stored even when no MyLocationInterFace is set.
			latLng=new LatLng(latitude, longitude);
			if(locationInterFace!=null){
				locationInterFace.location(latLng);
			}
		}
	}
	
	public ArrayList<VehcileTeam> GetTeamSet()
	{
		return TeamSet;
		
	}
	
	/**
	 * A known iTeamID replaces the old team at its position, so order is kept. With TeamSet [A(1),
	 * B(2)], adding B'(2) gives [A, B']. A new ID is appended unless an equal object is already
	 * listed. The map is updated in both cases.
	 */
	public synchronized void AddNewTeam(VehcileTeam obj)
	{
		if(TeamSetHm.containsKey(obj.iTeamID))//替换已有车队
		{
			int index=TeamSet.indexOf(TeamSetHm.get(obj.iTeamID));
			TeamSet.set(index, obj);
		}
		else
		{
			if(!TeamSet.contains(obj))
			{
				TeamSet.add(obj);
			}
		}
		TeamSetHm.put(obj.iTeamID, obj);
	}
	/**
	 * Returns the live table, so changes by callers show up here.
	 */
	public Hashtable<String, Vehcile> GetVehSet()
	{
		return vehSet;
	}
	public void AddNewVeh(String key,Vehcile obj)
	{
		vehSet.put(key, obj);
	}
	public Vehcile FindVeh(String key)
	{
		return vehSet.get(key);
	}

	/**
	 * Keyed by the vehicle's sIpAddress; a node with a null address is not added, and a second
	 * node with the same address replaces the first.
	 */
	public void addSelectedVeh(TreeNode node) {
		if (node.getVehcile().sIpAddress != null) {
			selectedVeh.put(node.getVehcile().sIpAddress, node);// 车辆添加选中集合
										// 对应该车辆的ID，方便以后车辆实时数据封装
		}
	}

	public void removeSelectedVeh(String ip) {
		if (selectedVeh.containsKey(ip)) {
			selectedVeh.remove(ip);
		}
	}

	/**
	 * Records the time of the latest roll call per ip, overwriting any earlier one.
	 */
	public void addDianMingVeh(String ip) {
		synchronized (dianMingVeh) {
			dianMingVeh.put(ip, System.currentTimeMillis());
		}
	}

	/**
	 * One-shot: the entry is removed on every check, so success is reported at most once per roll
	 * call. Added at t and checked at t+299999 gives true; a second check gives false.
	 */
	public boolean isDianMingSuc(String ip) {
		synchronized (dianMingVeh) {
			if (dianMingVeh.containsKey(ip)) {
				long time = dianMingVeh.get(ip);
				dianMingVeh.remove(ip);
				long currentTime = System.currentTimeMillis();
				if ((currentTime - time) <= MAXTIME) {
					return true;
				}
			}
			return false;
		}
	}

	/** 中心加数据 ***/
	public Hashtable<String, FieldSet_Center> getCenter_data() {
		// The lock is released on return, so callers that iterate the table need their own
		// synchronization.
		synchronized (center_data) {
			return center_data;
		}
	}

	/**
	 * Entries with a null ip or null FieldContext are ignored; a newer entry for the same ip
	 * replaces the older one.
	 */
	public void addCenter_data(FieldSet_Center fC) {
		synchronized (center_data) {
			if (fC.ip == null) {
				return;
			}
			if (fC.FieldContext == null) {
				return;
			}
			center_data.put(fC.ip, fC);
		}
	}

	/** 中心警告数据 **/
	public void addWarn_data(FieldSet_Center fC) {
		synchronized (center_Warn) {
			if (fC.ip == null) {
				return;
			}
			if (fC.FieldContext == null) {
				return;
			}
			// FieldContext must be a Position_Center here, or the cast throws ClassCastException.
			Position_Center pc = (Position_Center) fC.FieldContext;
			if (pc.isWarn) {
				center_Warn.put(fC.ip, fC);
			}
		}
	}

	public Hashtable<String, FieldSet_Center> getWarn_Data() {
		synchronized (center_Warn) {
			return center_Warn;
		}
	}

	public void RemoveWarn_Data() {
		synchronized (center_Warn) {
			center_Warn.clear();
		}
	}

	public void setHistoryList(List<HistoryBean> list) {
		synchronized (history_list) {
			// Stores the caller's list itself, so later changes to it show up here.
			history_list = list;
		}
	}
	
	/**
	 * Clears both the history list and the current history_Bean.
	 */
	public void removedAllHistoryList(){
		synchronized (history_list) {
			history_Bean=null;
			history_list.clear();
		}
	}
	/**
	 * Activities registered here are the ones onTerminate finishes.
	 */
	private List<Activity> activities;
	public void addActivity(Activity activity){
		activities.add(activity);
	}

	public void removeActivity(Activity activity){
		activities.remove(activity);
	}
	
	/**
	 * Nulls the task after cancelling it, so repeat calls do nothing.
	 */
	public void dismissNomalServer(){
		if(nomalServerAsyncTask!=null){
			nomalServerAsyncTask.CancelAsync();
			nomalServerAsyncTask=null;
		}
	}
	
	public void dismissCenterServer(){
		// Marks the connection failed, closes it, stops the service by its action tag within this
		// package (an intent with neither component nor package is refused), then nulls the sender
		// so repeat calls do nothing.
		if (sendData_Center != null) {
			Log.e("dismissCenterServer","关闭中心服务器连接.........");
			centerType=CenterType.ConneFail;
			sendData_Center.closeCenter();
			stopService(new Intent().setAction(CenterServerTag).setPackage(getPackageName()));
			sendData_Center=null;
		}
	}

	/**
	 * Drops vehicle, team, selection and history data and all stored credentials before finishing
	 * activities and closing both server connections.
	 */
	@Override
	public void onTerminate() {
		vehSet.clear();
		TeamSet.clear();
		TeamSetHm.clear();
		selectedVeh.clear();
		vehcileRootList.clear();
		history_list.clear();
		isLoad=false;
		sUserName=null;
		sUserPassWord=null;
		sCenterIP=null;
		sCenterPort=null;
		userByLoginVeh=null;
		passByLoginVeh=null;
		// Finishes every activity still added; each one removes itself when it is destroyed.
		for(Activity activity:activities){
			if(activity!=null){
				activity.finish();
			}
		}
		dismissNomalServer();
		dismissCenterServer();
		Log.i("Application........", "onTerminate..........");
		super.onTerminate();
	}

}
