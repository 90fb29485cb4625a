/*
 * Shows the selected vehicles on a map, turning each vehicle's Position_Center into a coloured,
 * rotated marker keyed by name whose title holds a multi-line status text. Positions arrive three
 * ways: a one-off pass by handler (scheduled 600 ms after creation when isexcute is set), updates
 * pushed to positionHandler, and picks from the vehicle list popup. All three go through putData
 * into moveMap and, for the traced vehicle, into trace. Clicking a marker opens an info panel and
 * starts a reverse geocode whose listener adds the address; a second geocoder does the same for
 * the traced vehicle. State is shared with the application-wide SouceModel (selectedVeh,
 * center_data) and with the static flags isexcute and isexcute1.
 */
package com.garvetra;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galravio.adapter.CenterVehdapter1;
import com.galravio.adapter.TreeNode;
import com.galravio.common.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.tool.InitpopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class baiduMapV3 extends Activity implements View.OnClickListener{
	/**
	 * Static, so it outlives the instance; when true in onCreate the one-off draw of all selected
	 * vehicles is scheduled, and onDestroy, the back icon, the location button and a list pick all
	 * reset it.
	 */
	public static boolean isexcute=false;
	/**
	 * Static; while true, pushed updates redraw only the vehicle picked from the list popup, whose
	 * ip is kept in listIp.
	 */
	public static boolean isexcute1=false;
	
	private MapView mapView ;
	private ImageView titleIcon;
	private BaiduMap baiduMap ;
	private Display dis;
	private ImageView imageViewLocation ,imageViewTransport,imageViewMapInfo,more,carIcon;
	private LocationClient locationClient ;
	private MarkerOptions locationOptions;
	private OverlayOptions drawLine;
	private Marker locationMarker;
	private LinearLayout map_hidden;
	private BitmapDescriptor locationIcon;
	private SouceModel soucemodel,locationModel;
	private  Position_Center pc=null;
	private  LatLng latLng,markerLatLng;
	private  Marker marker;
	/**
	 * Points of the traced vehicle's path in map coordinates; it is cleared on every start and
	 * stop of tracing.
	 */
	private List<LatLng> traceList=new ArrayList<LatLng>();
	/**
	 * Scratch field reused by handler's loop for the ip of the vehicle being drawn.
	 */
	private String ip="";
	
	private boolean isFirstLoc = true; // 是否首次定位
	private MyLocationListenner myListener = new MyLocationListenner();
	private InitpopupWindow init=new InitpopupWindow(this);
	private List<TreeNode> sel_list;
	private CenterVehdapter1 adapter;
	private int icon;
	private Handler positionHandler;
	/**
	 * True while a vehicle is traced; the trace button flips it and the clean button clears it.
	 */
	private boolean trace=false;
	private TextView map_clean,map_info,hidden,map_trace;
	/**
	 * Plate name parsed from the clicked marker's title; moveMap refreshes the info panel only for
	 * this name.
	 */
	private String infoName=null;
	/**
	 * Name of the traced vehicle; putData extends the path only when it matches, so the empty
	 * string set on stop matches no vehicle.
	 */
	private String traceName=null;
	/**
	 * Full marker titles kept for the two geocode listeners, which print them above the address.
	 */
	private String infoTitle=null;
	private String traceTitle=null;
	private GeoCoder mSearch = null;
	private GeoCoder traceSearch = null;
	/**
	 * Set when tracing stops; the next handler pass clears every overlay and marker once, then
	 * resets it.
	 */
	private boolean all=false;
    /**
     * One marker per vehicle name; it must be cleared whenever the map is cleared, or moveMap
     * would keep moving markers that are no longer on the map.
     */
    private Map<String,Marker> markMap=new HashMap<String,Marker>();
    private TextView carNumber;
    /**
     * When true, the next vehicle drawn zooms the map to level 16; a list pick sets it again.
     */
    private boolean isFirst=true;
    /**
     * Ip of the vehicle picked from the list; pushed ips are compared with it after trimming.
     */
    private String listIp="";
    /**
     * Builds the widgets and map first, because location() needs baiduMap, then the dropdown
     * popup, the shared marker view and both geocoders, and only then schedules the initial draw.
     * The popup is screenWidth/1.5 wide, e.g. 1080 px gives 720 px.
     */
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		dis=getWindowManager().getDefaultDisplay();				
		soucemodel=(SouceModel)getApplication();
		locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		// A separate SouceModel that reports fixes to interf, unlike soucemodel, which is the
		// shared Application instance.
		locationModel=new SouceModel(interf);
		initWidget();
		View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		mPopupWindow = new PopupWindow(contentView,(int) (MainView.screenWidth/1.5), LayoutParams.WRAP_CONTENT, true);
	    mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.trans));
	    mPopupWindow.setOutsideTouchable(true);
	    mPopupWindow.setTouchable(true);
		map_listview = (ListView) contentView.findViewById(R.id.map_listview);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Keeps isShow in step when the popup closes by an outside touch, so the next
				// press of more opens it again.
				isShow=false;
				
			}
		});
		// Centers on the position stored in SouceModel.latLng, if any; this must follow
		// initWidget, which sets baiduMap.
		location(SouceModel.latLng);
		// One view serves as the picture for every marker; carNumber and carIcon are set before
		// each BitmapDescriptorFactory.fromView snapshot of it.
		carView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.car_view, null);
		carNumber = (TextView) carView.findViewById(R.id.car_number);
		carIcon = (ImageView) carView.findViewById(R.id.car_icon);
		// A snapshot taken once; later changes to selectedVeh reach neither this list nor the
		// popup adapter built on it.
		sel_list=getSelectedNodes();
		mSearch= GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
		traceSearch= GeoCoder.newInstance();
		traceSearch.setOnGetGeoCodeResultListener(traceListener);
		// The runnable fires once, 600 ms later, and handler then draws every selected vehicle.
		if(isexcute){
			handler.postDelayed(runnable,600);
		}
	}
	
/**
 * Jumps to latLng without animation; null leaves the map as it is.
 */
public void location(LatLng latLng){
		if(latLng!=null){
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			baiduMap.setMapStatus(u);
		}
		
	}
	
	private void initWidget() {
		titleIcon=(ImageView)findViewById(R.id.title__icon);
		titleIcon.setOnClickListener(this);
		imageViewLocation = (ImageView)findViewById(R.id.activity_map_location);
		imageViewLocation.setOnClickListener(this);
		more = (ImageView)findViewById(R.id.more);
		more.setOnClickListener(this);
		imageViewTransport = (ImageView)findViewById(R.id.activity_map_transport);
		imageViewTransport.setOnClickListener(this);
		imageViewMapInfo = (ImageView)findViewById(R.id.activity_map_info);
		imageViewMapInfo.setOnClickListener(this);
		map_trace=(TextView)findViewById(R.id.map_trace);
		map_trace.setOnClickListener(this);
		map_info=(TextView)findViewById(R.id.center_map_info);
		hidden=(TextView)findViewById(R.id.hidden);
		map_clean=(TextView)findViewById(R.id.map_clean);
		hidden.setOnClickListener(this);
		map_clean.setOnClickListener(this);
		map_hidden=(LinearLayout)findViewById(R.id.map_hidden);
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap(); // 获取百度地图对象
		// The client is set for GPS fixes in bd09ll coordinates every 1000 ms, so
		// MyLocationListenner places them without conversion.
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000); // 定位请求间隔，单位毫秒
		locationClient.setLocOption(option);
		// Position pushes with what == 109 carry a FieldSet_Center keyed by ip. While isexcute1 is
		// set, only the vehicle whose ip equals listIp is redrawn; otherwise any ip found in
		// selectedVeh is redrawn.
		positionHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
                if(msg.what==109){  
                	try{                		
	        			FieldSet_Center center=(FieldSet_Center)msg.obj;
	        			if(center!=null ){	
	        				// The context is cast before the ip check, so a wrong type is caught
	        				// below and only printed.
	        				Position_Center pc = (Position_Center) center.FieldContext;
		        			if(isexcute1){	        				        				
			        			if((center.ip.toString().trim()).equals(listIp.trim())){
			        				TreeNode node = soucemodel.selectedVeh.get(listIp);
			    	        		if(node!=null){
				    	        		node.pc = pc;
				    	        		AddVehicle(node); 	 
			    	        		}	        				
			        			}	        				        				        			  
		        			}else{ 
		   	        			TreeNode node = soucemodel.selectedVeh.get(center.ip.toString().trim());
			    	        	if(node!=null){
			    	        		node.pc = pc;
			    	        		AddVehicle(node);  	 	        		
			    	        	} 
			        		}   
	        			}
                	}catch(Exception e){
        				 e.printStackTrace();
        			 }
                }
			}
		};
		Handlerhelp.instance.saveHandler(4, positionHandler);	
	}
	@Override
	protected void onDestroy() {
		// Removing runnable stops a still-pending initial draw from touching a destroyed map, and
		// resetting the static flags keeps them from carrying into the next instance.
		if(sel_list!=null){
			sel_list.clear();
			sel_list=null;
		}
		isexcute=false;
		isexcute1=false;
		handler.removeCallbacks(runnable);
		mSearch.destroy();
		traceSearch.destroy();
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The first three checks are separate ifs and the rest one else-if chain; each id matches
		// at most one branch.
		if(v.getId()==R.id.map_trace){
			all=false;
			// Starting a trace seeds the path with the last clicked marker's position, and
			// traceName takes the name parsed from its title. Stopping sets all, so the next
			// handler pass clears the whole map first.
			if(!trace){
				if(traceList!=null){
				  traceList.clear();
				}
				trace=true;
				traceList.add(markerLatLng);
				map_trace.setText("已跟踪");
				traceName=infoName;
			}else{
				traceName="";
				if(traceList!=null){
				  traceList.clear();
				}
				trace=false;
				all=true;
				map_trace.setText("跟踪");
			}
		}
		// Clearing markMap together with the map makes moveMap create fresh markers on the next
		// update.
		if(v.getId()==R.id.map_clean){
			baiduMap.clear();
			markMap.clear();
			trace=false;
			map_hidden.setVisibility(View.GONE);
		}
		if(v.getId()==R.id.hidden){
			map_hidden.setVisibility(View.GONE);
		}
		if(v.getId()==R.id.title__icon){
			isexcute=false;
			finish();
		}else if(v.getId()==R.id.activity_map_location){
			// isMarker lets interf draw one location marker for this press; startLocation then
			// reports the fix through interf.
			isMarker=true;
			isexcute=false;
			locationModel.startLocation();
		}else if(v.getId()==R.id.activity_map_transport){
			if(baiduMap.isTrafficEnabled()){
				baiduMap.setTrafficEnabled(false);
				imageViewTransport.setBackgroundResource(R.drawable.btn_its_close);
			}else{
				baiduMap.setTrafficEnabled(true);
				imageViewTransport.setBackgroundResource(R.drawable.btn_its_open);
			}
            
		}else if(v.getId()==R.id.activity_map_info){
			// The list popup opens only when at least one vehicle is selected.
			if(soucemodel.selectedVeh.isEmpty())
				Toast.makeText(this, R.string.map_center_novehselected, Toast.LENGTH_LONG).show();
			else
				showSelectVehListPop();
			
		}else if(v.getId()==R.id.more){
			isShow=!isShow;
			if(isShow){
				mPopupWindow.showAsDropDown(more, 0, 0);
			}else{
				mPopupWindow.dismiss();
			}
		}
	}
	/**
	 * Entry point for pushed positions; node.pc must already hold the new Position_Center.
	 */
	public  void AddVehicle(TreeNode node) {  
			reaTime(node);
	}

	/**
	 * A null node is ignored; otherwise its pc and owner name go to putData, which needs pc to be
	 * non-null.
	 */
	private void reaTime(TreeNode node) {
		if (node!= null) {
			Position_Center pc= (Position_Center) node.pc;
			String name = node.getVehcile().sOwnerName;
			putData(pc, name);
		}
	}
	
	/**
	 * Warning outranks movement when choosing the icon: car by default, car_green when speed is
	 * not zero, car_red when isWarn, so speed 40 with isWarn gives car_red. The title's first line
	 * is the plate-number prefix plus the name, which the marker click handler splits back out.
	 * moveMap runs before trace so that the marker trace moves already exists in markMap.
	 */
	private void putData(Position_Center pc, String name) {
			icon = R.drawable.car;
			if(pc.speed!=0)
				icon=R.drawable.car_green;
			if(pc.isWarn)
				icon=R.drawable.car_red;
			String data ="车牌号:"  +name+ "\n" +getResources().getString(R.string.bean_lon)+"："
					+pc.lon+"\n"+getResources().getString(R.string.bean_lat)+"："
							+pc.lat+"\n"+
					getResources().getString(R.string.bean_direction)+"："+pc.getDir(this)+"\n"+
					getResources().getString(R.string.bean_speed)+"："+pc.getSpeed(this)+"\n"+
					getResources().getString(R.string.bean_mileage)+"："+pc.getMile(this)+"\n"+
					getResources().getString(R.string.bean_state_online)+"："+(pc.isOnline()?getResources().getString(R.string.bean_state_online_true):getResources().getString(R.string.bean_state_online_false))+"\n"+
					getResources().getString(R.string.bean_state_position)+"："+pc.getState()+"\n"+
					getResources().getString(R.string.bean_state_veh)+"："+pc.getVeh_State()+"\n"+
					getResources().getString(R.string.bean_state_warn)+"："+pc.getWarn_State()+"\n"+
					getResources().getString(R.string.bean_state_state)+"："+pc.getPosition_what(this)+"\n"+
					getResources().getString(R.string.bean_time)+"："+pc.time;
			moveMap(pc.lat, pc.lon, icon, data,name,pc.dir); 
			// Only the vehicle chosen for tracing, where traceName equals name, extends the path.
			if(traceName!=null&&traceName.equals(name)){
			       trace(pc.lat, pc.lon, icon, data,pc.dir,name);
			}
		  
	}
	/**
	 * jin is used as latitude and wei as longitude, matching putData passing lat then lon. The
	 * point is converted from GPS to map coordinates and appended, and each call adds a new red
	 * 5-pixel polyline over the whole list. The existing marker is moved and rotated by 360 minus
	 * dir, e.g. dir 90 gives 270. Any exception, such as a marker missing from markMap, is
	 * swallowed.
	 */
	public void trace(double jin,double wei,int icon,String title,int dir,String name){
		try{
			latLng = new LatLng(jin, wei);
			CoordinateConverter converter = new CoordinateConverter();  
			converter.from(CoordinateConverter.CoordType.GPS);  
			converter.coord(latLng);  
			latLng=converter.convert();
			traceList.add(latLng);
			carNumber.setText(name);
			carIcon.setImageResource(icon);
			markMap.get(name).setTitle(title);
			OverlayOptions drawLine = new PolylineOptions().width(5).color(Color.RED).points(traceList);
			baiduMap.addOverlay(drawLine);
			markMap.get(name).setPosition(latLng);
			markMap.get(name).setRotate(360-dir);
			// traceTitle holds this title so that traceListener can show it next to the resolved address.
			if(traceName.equals(name)){
				traceTitle=title;
	             traceSearch.reverseGeoCode(new ReverseGeoCodeOption()
	                .location(latLng));
			}
			// The map follows the traced vehicle at every new point.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			baiduMap.animateMapStatus(u);
		}catch(Exception e){
			
		}
	}
	private View carView;
	/**
	 * A position of exactly 0,0 counts as no fix: no marker is drawn, and while isadd holds the
	 * vehicle is added to carlist.
	 */
	public void moveMap(double jin,double wei,int icon,String title,String name,int dir){
		if(jin==0&&wei==0){
			if(isadd){
				Map<String,String> map=new HashMap<String,String>();
				map.put("name", name);
				map.put("info", "该车没有位置信息");
				carlist.add(map);
			}
		}else{
			try{
				// Stored positions are GPS coordinates, so they are converted before being placed
				// on the map.
				LatLng latLng = new LatLng(jin, wei);
				CoordinateConverter converter = new CoordinateConverter();  
				converter.from(CoordinateConverter.CoordType.GPS);  
				converter.coord(latLng);  
				latLng=converter.convert();
				// Only the vehicle shown in the info panel refreshes it, and its address is looked up
				// again.
				if(name.equals(infoName)){
					infoTitle=title;
					map_info.setText(title+"\n"+"地址:"+"获取中...");
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
				}
				// Setting the shared view's text and icon here makes the snapshot taken below show
				// this vehicle.
				carNumber.setText(name);
				carIcon.setImageResource(icon);
				OverlayOptions markerOptions = new MarkerOptions()
				.position(latLng).icon(BitmapDescriptorFactory.fromView(carView)).title(title).zIndex(9).anchor(0.5f, 0.5f).rotate(360-dir);
				// Markers are keyed by name and created once; later calls move the existing marker
				// and renew its icon, title and rotation.
				Marker mark=markMap.get(name);
				if(mark==null){
					marker = (Marker) (baiduMap.addOverlay(markerOptions));
					markMap.put(name, marker);
	
				}
				markMap.get(name).setPosition(latLng);
				markMap.get(name).setIcon(BitmapDescriptorFactory.fromView(carView));
				markMap.get(name).setTitle(title);
				markMap.get(name).setRotate(360-dir);
				// The click listener is installed again on every call; it reads the clicked
				// marker's own title, so it serves every vehicle's marker.
				baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(Marker marker) {
						// Markers with an empty title do nothing, but the click is still consumed
						// by returning true.
						if(!("".equals(marker.getTitle()))){
							map_hidden.setVisibility(View.VISIBLE);
							map_info.setText(marker.getTitle()+"\n"+"地址:"+"获取中...");
							infoName=marker.getTitle();
							infoTitle=marker.getTitle();
							if(infoName!=null){
								// The name sits after the ASCII colon on the first title line: a
								// title starting '车牌号:A1\n' splits to '车牌号:A1' and then to A1.
								// Later lines use a full-width colon, so only the first line
								// matters here.
								String[] s1=infoName.split("\\n");
								String[] s2=s1[0].split(":");
								infoName = s2[1];
							}
							// The address lookup reports back through listener, which prefixes
							// infoTitle, the unsplit title.
							markerLatLng=marker.getPosition();
				            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				                .location(markerLatLng));
							// The trace button appears only once traceName is non-null, even the
							// empty string left after stopping, and its text shows whether this
							// vehicle is the traced one.
							if(infoName!=null&&traceName!=null){
							   if(infoName.equals(traceName)){
								   map_trace.setText("已跟踪");
								   map_trace.setVisibility(View.VISIBLE);
				   			   }else{
								   map_trace.setText("跟踪");
								   map_trace.setVisibility(View.VISIBLE);
								}
							}
						}
						return true;
					}
				});
				if (isFirst) {
					isFirst = false;// 首次显示车辆时将地图缩放到该位置
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 16);
					baiduMap.animateMapStatus(u);
				}
			}catch(Exception e){
				
			}
		}
	}

	private PopupWindow pw;
	/**
	 * Only the first fix draws the location icon and zooms to level 16; later fixes are ignored.
	 * The null mapView check, set in onDestroy, stops late callbacks.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mapView == null) {
				return;
			}
			if (isFirstLoc) {
				isFirstLoc = false;
				locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
				LatLng latL = new LatLng(location.getLatitude(), location.getLongitude());
				locationOptions = new MarkerOptions().position(latL)
						.icon(locationIcon);
				baiduMap.addOverlay(locationOptions);
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLngZoom(latL, 16);
				baiduMap.animateMapStatus(u);
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Each reported position removes the last location marker and recenters the map; a new marker
	 * is drawn only while isMarker is set, and clearing it limits each button press to one marker.
	 */
	MyLocationInterFace interf=new MyLocationInterFace() {
		@Override
		public void location(LatLng latLng) {
			if(latLng!=null){
				if(locationMarker!=null){
					locationMarker.remove();
				}
				if(isMarker){
					isMarker=false;
					locationOptions = new MarkerOptions().position(latLng).icon(locationIcon).anchor(0.5f, 0.5f);
                    locationMarker =(Marker) (baiduMap.addOverlay(locationOptions));
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				baiduMap.animateMapStatus(u);
			}
			
		}
		
	};
	/**
	 * Results with an error or an empty city leave the panel showing the pending text. When
	 * province equals city, the province is dropped so it isn't printed twice, e.g. province X,
	 * city X, district Y gives XY followed by street and number.
	 */
	OnGetGeoCoderResultListener listener=new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
            } else {
                if(result.getAddressDetail().city == null
                        || result.getAddressDetail().city.length() <= 0){
                }else{
					String province=result.getAddressDetail().province;
					String city = result.getAddressDetail().city;
					String district = result.getAddressDetail().district;
					String streetDetail = result.getAddressDetail().street;
					String streetNumber = result.getAddressDetail().streetNumber;
					String address="";
					if(province.equals(city)){
						address=city+district+streetDetail+streetNumber;
					}else{
						address=province+city+district+streetDetail+streetNumber;
					}
					map_info.setText(infoTitle+"\n"+"地址:"+address);
                }
            }
        }
	};
	
	/**
	 * Same address assembly as listener, but prefixed with traceTitle; both write map_info, so
	 * whichever reply arrives last decides what the panel shows.
	 */
	OnGetGeoCoderResultListener traceListener=new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
            } else {
                if(result.getAddressDetail().city == null
                        || result.getAddressDetail().city.length() <= 0){
                }else{
					String province=result.getAddressDetail().province;
					String city = result.getAddressDetail().city;
					String district = result.getAddressDetail().district;
					String streetDetail = result.getAddressDetail().street;
					String streetNumber = result.getAddressDetail().streetNumber;
					String address="";
					if(province.equals(city)){
						address=city+district+streetDetail+streetNumber;
					}else{
						address=province+city+district+streetDetail+streetNumber;
					}
					map_info.setText(traceTitle+"\n"+"地址:"+address);
                }
            }
        }
	};
	
	/**
	 * Acts as a toggle: the first call builds and shows the popup, and later calls show it when
	 * hidden or dismiss it when showing.
	 */
	void showSelectVehListPop() {
		if (pw == null) {  
             View vw=View.inflate(this,R.layout.vehlistpop, null);
             pw = init.initPopup(vw);
		     pw.setWidth(LayoutParams.WRAP_CONTENT);
		     pw.setHeight(LayoutParams.WRAP_CONTENT);
		     Button button=(Button)vw.findViewById(R.id.vehlistpop_close);
		     button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(pw!=null)
						pw.dismiss();
				}
			 });
		     ListView lv = (ListView)vw.findViewById(R.id.vehlistpop_list);
		     // The adapter is built on sel_list, so item positions index straight into it.
		     adapter=new CenterVehdapter1(this, dis, sel_list);
		     lv.setAdapter(adapter);
		     adapter.notifyDataSetChanged();
		     lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
                   String ip=sel_list.get(position).getVehcile().sIpAddress;
                   String name=sel_list.get(position).getVehcile().sOwnerName;
                   // A vehicle without a center_data entry only gets a toast; one with an entry
                   // closes the popup and the info panel and is drawn, zooming in because isFirst
                   // is set again.
                   if (soucemodel.center_data.get(ip) != null) {
	                     Position_Center pc =(Position_Center) soucemodel.center_data.get(ip).FieldContext; 
	                     pw.dismiss();
	                     isexcute=false;
	                     map_hidden.setVisibility(View.GONE);
	                     // While isexcute1 is set, this ip becomes the only one whose pushed
	                     // updates positionHandler redraws.
	                     if(isexcute1){
	                        listIp=ip;
	                     }
	                     isFirst=true;
	         			 if (pc!= null) {
                              putData(pc,name);  
                         }
                   }else
                	 Toast.makeText(baiduMapV3.this, R.string.map_center_novehposition, Toast.LENGTH_SHORT).show();
				
				}
			});
			pw.showAtLocation(mapView, Gravity.CENTER_HORIZONTAL, 0, 0);  
		}else if(pw!=null&&!pw.isShowing()){
			   
				pw.showAtLocation(mapView, Gravity.CENTER_HORIZONTAL, 0, 0);  
			
		}else{
			
			pw.dismiss();

		}
	}
	
	private boolean isMarker=false;
	private boolean isShow=false;
	private ListView map_listview;
	private PopupWindow mPopupWindow; 
	/**
	 * Copies the values of selectedVeh into a new list in the map's iteration order; an empty map
	 * gives an empty list.
	 */
	private List<TreeNode> getSelectedNodes() {
		Iterator<TreeNode> ite = soucemodel.selectedVeh.values().iterator();
		List<TreeNode> nodes=new ArrayList<TreeNode>();
        while(ite.hasNext()){
			TreeNode node=ite.next();
			nodes.add(node);
		} 
		return nodes;
	}
	/**
	 * Posted at most once, from onCreate, and removed in onDestroy; it only wakes handler.
	 */
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			 handler.sendEmptyMessage(1);
		}
	};
	/**
	 * Vehicles without a position, listed in the dropdown popup; moveMap adds to it only while
	 * isadd holds.
	 */
	private List<Map<String, String>> carlist=new ArrayList<Map<String,String>>();
	private SimpleAdapter simadapter;
	/**
	 * Cleared after the first non-empty report, so moveMap stops adding entries.
	 */
	private boolean isadd=true;
	/**
	 * Ignores msg.what and walks every selected vehicle: those with a center_data entry are drawn
	 * through putData, and the rest go to carlist. If all is set, the map and markMap are cleared
	 * just before the first vehicle with data is drawn. A non-empty carlist fills the dropdown
	 * list and opens it under more.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
				for(int i=0;i<sel_list.size();i++){
				     ip=sel_list.get(i).getVehcile().sIpAddress;
				     String name=sel_list.get(i).getVehcile().sOwnerName;
                   if (soucemodel.center_data.get(ip) != null) {
	                     pc =(Position_Center) soucemodel.center_data.get(ip).FieldContext; 
	     			     if(all) {
	    	        		 baiduMap.clear();
	    	        		 markMap.clear();
	    	        		 all=false; 
	     			     }
	         			 if (pc!= null) {
	                        putData(pc,name); 
	     			     }
	                   }else{
	                	   Map<String, String> map=new HashMap<String, String>();
	                	   map.put("name", name);
	                	   map.put("info", "该车没有位置信息");
	                	   carlist.add(map);
	                   }
				}
				if(carlist.size()>0){
					simadapter=new SimpleAdapter(baiduMapV3.this, carlist, R.layout.list_item, new String[]{"name","info"}, new int[]{R.id.name,R.id.info});
					map_listview.setAdapter(simadapter);
					if(mPopupWindow!=null)
					mPopupWindow.showAsDropDown(more, 0, 0);
					isadd=false;
				}
			
		}
	};
}
