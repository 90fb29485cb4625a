/*
 * Runs a background loop that polls the socket held by SendData for raw packets, decodes each one
 * with DBProtocol into a FieldSet and branches on its cmdKey. Each reply either updates the shared
 * application state in SouceModel (login session, teams, vehicles, history, plate-login
 * credentials) or adds report rows to SendData's baobiaoDataList. Every outcome reaches the UI as
 * an integer code plus an optional payload: the loop calls publishProgress, and onProgressUpdate
 * passes the pair to NomalServerImpl.NomalServerCallback. Requests go out through onSendData while
 * the loop runs. A finished task, a cancelled task and a socket timeout all tear down SendData.
 */
package com.galravio.model;

import android.content.Context;

import com.galravio.adapter.TreeNode;
import com.galravio.baobiao.BaoBiaoBean;
import com.galravio.history.HistoryBean;
import com.galravio.model.center.Position_Center;
import com.galravio.socket.ConnectEnum;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.DEBug;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.List;

public class NomalServerAsyncTask extends CommonAsyncTask implements SocketHandler {
	/**
	 * Receives every progress code. It can be replaced through setNomalServerImpl and may be null,
	 * in which case codes are dropped, though code -1 still destroys SendData.
	 */
	NomalServerImpl nomalServerImpl;
	SendData sendData;
	public SocketHelper	socket;
	DBProtocol	dBProtocol;
	SouceModel	soucemodel;
	/**是否选择报表数据*/
	boolean isSelectBaoBiao;
	
	public NomalServerAsyncTask(Context context, NomalServerImpl nomalServerImpl,boolean isSelectBaoBiao) {
		super(context);
		this.nomalServerImpl=nomalServerImpl;
		this.isSelectBaoBiao=isSelectBaoBiao;
		// The application object must be a SouceModel, or this cast throws while the task is being
		// built.
		soucemodel=(SouceModel)context.getApplicationContext();
		
		// The task passes itself and the report flag to SendData. The socket the loop polls is
		// always reached as sendData.socket, never through the socket field above.
		sendData=new SendData(context,this,isSelectBaoBiao);
		dBProtocol=new DBProtocol();
	}

	/**
	 * Synchronized on the task, like setNomalServerImpl, so concurrent callers send one at a time.
	 * The key and parameters are forwarded unchanged, and a null sendData makes the call a no-op.
	 */
	public synchronized void onSendData(long key,String[] para){
		DEBug.i("sendData", "发送数据....");
		if(sendData!=null){
			sendData.onSendData(key,para);
		}
		System.out.print("发出的:"+key+para);
	}
	
	public synchronized void	setNomalServerImpl(NomalServerImpl nomalServerImpl){
		this.nomalServerImpl=nomalServerImpl;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	
	
	@Override
	protected void onPostExecute(String result) {
		// Releases SendData once doInBackground returns, whichever branch ended the loop.
		if(sendData!=null){
			sendData.onDestroy();
		}
		DEBug.e("onPostExecute", "onPostExecute...............");
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Object[]... values) {
		// Each publishProgress call wraps exactly one {code, payload} pair, so only values[0] is
		// read. objs[0] must print as an integer, or parseInt throws.
		Object[] objs=values[0];
		if (nomalServerImpl != null) {
			nomalServerImpl.NomalServerCallback(Integer.parseInt(objs[0].toString()), objs[1]);
		}
		//断开连接
		if(Integer.parseInt(objs[0].toString())==-1){
			sendData.onDestroy();
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		// If SendData fails to start, the loop never runs and the UI gets 102, the same code as a
		// rejected login.
		boolean isSuc=sendData.onStart();
		if(isSuc){
		// isThreadAlive is inherited from CommonAsyncTask. The loop runs until that flag turns
		// false or a report branch returns early.
		while (isThreadAlive) {
			byte [] list = null;
			if(sendData!=null)
			list=sendData.socket.getData();
			if (list != null) {
				FieldSet fieldSet=dBProtocol.Analyze(list);
				// In a login reply, FieldContext[0] equal to 1 means success. Columns 1 to 3 then
				// hold the user id, the center IP and the center port, all stored on SouceModel.
				if (fieldSet.cmdKey == -65535) {
						if ((int)Long.parseLong(String.valueOf(fieldSet.FieldContext[0])) == 1) {
							soucemodel.iUserID=(int)Long.parseLong(String.valueOf(fieldSet.FieldContext[1]));
							soucemodel.sCenterIP=String.valueOf(fieldSet.FieldContext[2]);
							soucemodel.sCenterPort=String.valueOf(fieldSet.FieldContext[3]);
							// In report mode the report sequence starts right after login. If
							// BaoBiaoDataHandler returns false, the collected list is published as
							// 119 and the task ends before the send thread is started.
							if(isSelectBaoBiao){
								if(!sendData.BaoBiaoDataHandler()){
									publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
									return super.doInBackground(arg0);
								}
							}
							// The send thread is started only on a successful login, whether it
							// comes from this branch or from the plate-login branch further down.
							sendData.socket.startSendThread();
							publishProgress(new Object[][]{{101,null}});
							DEBug.i("用户.", "登录成功！");
						}else{
							publishProgress(new Object[][]{{102,null}});
							DEBug.i("用户", "登录失败！");
						}
						
					}
					else if (fieldSet.cmdKey == -65531) {
						// 获取车队信息
						for (int i=0;i<fieldSet.Count;i++) {
							VehcileTeam vt=new VehcileTeam();
							vt.iTeamID=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*9]));
							vt.sTeamName=String.valueOf(fieldSet.FieldContext[i*9+1]);
							vt.contact=String.valueOf(fieldSet.FieldContext[i*9+2]);
							vt.iFTeamID=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*9+6]));
							vt.updateTime=String.valueOf(fieldSet.FieldContext[i*9+7]);
							soucemodel.AddNewTeam(vt);
						}
						publishProgress(new Object[][]{{103,null}});	
					} else if (fieldSet.cmdKey == 145) {
						// 获取车俩信息
						
						for (int i=0;i<fieldSet.Count;i++) {
							Vehcile vehcile=new Vehcile();
							try{
								String id=String.valueOf(fieldSet.FieldContext[i*9]);
								if(id==null||"".equals(id)){
									vehcile.id=0;
								}else{
									vehcile.id=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*9]));
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
							vehcile.sSim=String.valueOf(fieldSet.FieldContext[i*9+1]);
							vehcile.sIpAddress=String.valueOf(fieldSet.FieldContext[i*9+2]);
							vehcile.sOwnerName=String.valueOf(fieldSet.FieldContext[i*9+3]);
							vehcile.sDeCph=String.valueOf(fieldSet.FieldContext[i*9+4]);
							vehcile.name=String.valueOf(fieldSet.FieldContext[i*9+5]);
							vehcile.sTerminalNo=String.valueOf(fieldSet.FieldContext[i*9+6]);
							vehcile.TaxiNo=String.valueOf(fieldSet.FieldContext[i*9+7]);
							try{
								String teamid=String.valueOf(fieldSet.FieldContext[i*9+8]);
								// "".endsWith(teamid) is true only when teamid is empty, so this
								// test matches the id check above.
								if(teamid==null||"".endsWith(teamid)){
									vehcile.iTeamID=0;
								}else{
									vehcile.iTeamID=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*9+8]));
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							soucemodel.AddNewVeh(vehcile.sIpAddress,vehcile);
						}
						publishProgress(new Object[][]{{105,null}});	
					} else if (fieldSet.cmdKey == -1342177270) {
						// 获取车牌号信息
						
						// Cleared once before the rows, so every vehicle of the reply is kept.
						soucemodel.vehSet.clear();
						// Plate-login rows are 6 wide. Each vehicle is stored and also added to
						// the selection as a non-team TreeNode. vehGroupId and soucemodel.node are
						// overwritten on every row, so afterwards they hold the last row's team id
						// and node.
						for (int i=0;i<fieldSet.Count;i++) {
							Vehcile vehcile=new Vehcile();
							vehcile.id=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*6]));
							vehcile.iTeamID=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*6+1]));
							soucemodel.vehGroupId=vehcile.iTeamID;
							System.out.println("VehGroupID:"+vehcile.iTeamID);
							vehcile.sOwnerName=String.valueOf(fieldSet.FieldContext[i*6+2]);
							vehcile.sSim=String.valueOf(fieldSet.FieldContext[i*6+3]);
							vehcile.TaxiNo=String.valueOf(fieldSet.FieldContext[i*6+4]);
							vehcile.sIpAddress=String.valueOf(fieldSet.FieldContext[i*6+5]);
							soucemodel.AddNewVeh(vehcile.sIpAddress,vehcile);
							
							TreeNode node=new TreeNode(vehcile);
							node.isTeam=false;
							soucemodel.node=node;
							soucemodel.addSelectedVeh(node);
						}
						DEBug.e("车牌号", "登录成功.....");
						// A successful plate login also starts the send thread before reporting
						// 113.
						sendData.socket.startSendThread();
						publishProgress(new Object[][]{{113,null}});	
					} else if (fieldSet.cmdKey == -2147483648) {
	
						// 车牌号用户查找用户车队ID 为-1时表示登录失败
						if(soucemodel.vehGroupId!=-1){
							publishProgress(new Object[][]{{122,null}});	
							DEBug.i("车牌号用户", "获取用户名密码失败！");
						}else{
						publishProgress(new Object[][]{{114,null}});
						DEBug.i("车牌号用户", "车牌号登录失败！");
						}
					} else if (fieldSet.cmdKey == -1342177269) {
						DEBug.e("车牌号", "获取用户名密码成功");
						
						// Credentials fetched for plate login are kept on SouceModel, and code 121
						// tells the UI to go on with the plate login.
						soucemodel.userByLoginVeh=String.valueOf(fieldSet.FieldContext[0]);
						soucemodel.passByLoginVeh=String.valueOf(fieldSet.FieldContext[1]);
						
						//车牌号登录
						publishProgress(new Object[][]{{121,null}});	
					} else if (fieldSet.cmdKey == -2147483635) {
						// The whole unparsed FieldContext array is handed on under code 1.
						publishProgress(new Object[][]{{1,fieldSet.FieldContext}});	
					}
					else if(fieldSet.cmdKey==-65519){
						List<HistoryBean> his_list = new ArrayList<HistoryBean>();
						// History rows are 10 wide. Boolean.valueOf yields true only for the text
						// "true" in any letter case, so a column holding "1" gives false. The list
						// is saved on SouceModel, and code 118 carries only the row count.
						for(int i=0;i<fieldSet.Count;i++){
							HistoryBean hb =new HistoryBean();
							hb.his_vehId=Integer.parseInt(fieldSet.FieldContext[i*10].toString());
							hb.his_longitude=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*10+1]));
							hb.his_latitude=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*10+2]));
							hb.his_dir=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*10+3]));
							hb.his_speed=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*10+4]));
							hb.his_warn=Boolean.valueOf(String.valueOf(fieldSet.FieldContext[i*10+5]));
							hb.his_mile=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*10+6]));
							hb.his_state=String.valueOf(fieldSet.FieldContext[i*10+7]);
							hb.his_posi=Boolean.valueOf(String.valueOf(fieldSet.FieldContext[i*10+8]));
							hb.his_date=String.valueOf(fieldSet.FieldContext[i*10+9]);
							his_list.add(hb);
						}
						soucemodel.setHistoryList(his_list);
						publishProgress(new Object[][]{{118,his_list.size()}});
					}else if(fieldSet.cmdKey==-65517){
						// Position rows are 8 wide, and column 7 is not read. Each row is
						// published on its own as code 3, so a reply of 5 rows triggers 5
						// callbacks.
						for(int i=0;i<fieldSet.Count;i++){
							Position_Center vb=new Position_Center();
							vb.vehId=Integer.parseInt(fieldSet.FieldContext[i*8].toString());
							vb.time=String.valueOf(fieldSet.FieldContext[i*8+1]);
							vb.warn_State=String.valueOf(fieldSet.FieldContext[i*8+2]);
							vb.lon=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*8+3]));
							vb.lat=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*8+4]));
							vb.speed=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*8+5]));
							vb.dir=Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*8+6]));
							publishProgress(new Object[][]{{3,vb}});
						}
					}else if(fieldSet.cmdKey==-65516){
						// The report branches share one pattern. Rows from each reply are appended
						// to sendData.baobiaoDataList, so results build up across replies, and
						// then BaoBiaoDataHandler is asked. On false, 119 carries the whole list
						// and the task returns, ending the loop. On true, polling continues.
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for(int i=0;i<fieldSet.Count;i++){
							BaoBiaoBean ab=new BaoBiaoBean();
							ab.vehId=Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							ab.start_time=String.valueOf(fieldSet.FieldContext[i*6+1]);
							ab.end_time=String.valueOf(fieldSet.FieldContext[i*6+2]);
							ab.all_time=String.valueOf(fieldSet.FieldContext[i*6+3]);
							ab.lon=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+4]));
							ab.lat=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+5]));
							vehWarn_list.add(ab);
							DEBug.e("vehWarn_list",ab.all_time+"..");
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						
						
						if(!sendData.BaoBiaoDataHandler()){
							publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
							return super.doInBackground(arg0);
						}
					}else if(fieldSet.cmdKey==-65518){
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						
						for(int i=0;i<fieldSet.Count;i++){
							BaoBiaoBean ab=new BaoBiaoBean();
							ab.vehId=Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							// Meter readings and mileage are divided by 1000. For example, a raw
							// 123456 becomes 123.456.
							ab.start_read=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+1]))/1000;
							ab.end_read=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+2]))/1000;
							ab.mileage=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+3]))/1000;
							ab.start_time=String.valueOf(fieldSet.FieldContext[i*6+4]);
							ab.end_time=String.valueOf(fieldSet.FieldContext[i*6+5]);
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						if(!sendData.BaoBiaoDataHandler()){
							publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
							return super.doInBackground(arg0);
						}
					}else if(fieldSet.cmdKey==-65423){
						//疲劳
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						
						for(int i=0;i<fieldSet.Count;i++){
							BaoBiaoBean ab=new BaoBiaoBean();
							// Fatigue rows are 5 wide and carry no end-of-row columns beyond the
							// position.
							ab.vehId=Integer.parseInt(fieldSet.FieldContext[i*5].toString());
							ab.start_time=String.valueOf(fieldSet.FieldContext[i*5+1]);
							ab.end_time=String.valueOf(fieldSet.FieldContext[i*5+2]);
							ab.lon=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*5+3]));
							ab.lat=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*5+4]));
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						if(!sendData.BaoBiaoDataHandler()){
							publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
							return super.doInBackground(arg0);
						}
					}else if(fieldSet.cmdKey==-65521){
						List<BaoBiaoBean> vehWarn_list=new ArrayList<BaoBiaoBean>();
						for(int i=0;i<fieldSet.Count;i++){
							BaoBiaoBean ab=new BaoBiaoBean();
							// Rows are 6 wide, and column 1 is kept as text in zfz_state.
							ab.vehId=Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							ab.zfz_state=String.valueOf(fieldSet.FieldContext[i*6+1]);
							ab.start_time=String.valueOf(fieldSet.FieldContext[i*6+2]);
							ab.all_time=String.valueOf(fieldSet.FieldContext[i*6+3]);
							ab.lon=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+4]));
							ab.lat=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+5]));
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						if(!sendData.BaoBiaoDataHandler()){
							publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
							return super.doInBackground(arg0);
						}
					}else if(fieldSet.cmdKey==-65504){
						//电池
						List<BaoBiaoBean> vehWarn_list=new ArrayList<BaoBiaoBean>();
						for(int i=0;i<fieldSet.Count;i++){
							BaoBiaoBean ab=new BaoBiaoBean();
							// Battery rows are 6 wide. Columns 1 to 4 are parsed as doubles into
							// Temp1 to Temp4, and the time comes last.
							ab.vehId=Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							//电池压
							ab.Temp1=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+1]));
							//电池容量
							ab.Temp2=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+2]));
							//电池温度
							ab.Temp3=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+3]));
							ab.Temp4=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+4]));
							ab.start_time=String.valueOf(fieldSet.FieldContext[i*6+5]);
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						if(!sendData.BaoBiaoDataHandler()){
							publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
							return super.doInBackground(arg0);
						}
					}else if(fieldSet.cmdKey==-65503){
						//超速
						List<BaoBiaoBean> vehWarn_list=new ArrayList<BaoBiaoBean>();
						for(int i=0;i<fieldSet.Count;i++){
							BaoBiaoBean ab=new BaoBiaoBean();
							ab.vehId=Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							// Speed is parsed straight as an int here, unlike the next two
							// branches, which parse a double and cast it down.
							ab.speeding=Integer.parseInt(fieldSet.FieldContext[i*6+1].toString());
							ab.lon=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+2]));
							ab.lat=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6+3]));
							ab.start_time=String.valueOf(fieldSet.FieldContext[i*6+4]);
							ab.end_time=String.valueOf(fieldSet.FieldContext[i*6+5]);
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						if(!sendData.BaoBiaoDataHandler()){
							publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
							return super.doInBackground(arg0);
						}
					}else if(fieldSet.cmdKey==-65524){
						List<BaoBiaoBean> vehWarn_list=new ArrayList<BaoBiaoBean>();
						for(int i=0;i<fieldSet.Count;i++){
							BaoBiaoBean ab=new BaoBiaoBean();
							// Rows are 9 wide. Column 0 and columns 6 to 8 are not read, so vehId
							// keeps its default. Speed is truncated toward zero: "57.9" becomes
							// 57.
							ab.start_time=String.valueOf(fieldSet.FieldContext[i*9+1]);
							ab.vol=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*9+2]));
							ab.oil=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*9+3]));
							ab.speeding=(int)Double.parseDouble(fieldSet.FieldContext[i*9+4].toString());
							ab.mileage=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*9+5]));
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						if(!sendData.BaoBiaoDataHandler()){
							publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
							return super.doInBackground(arg0);
						}
					}else if(fieldSet.cmdKey==-65501){
						//特殊天气
						List<BaoBiaoBean> vehWarn_list=new ArrayList<BaoBiaoBean>();
						for(int i=0;i<fieldSet.Count;i++){
							BaoBiaoBean ab=new BaoBiaoBean();
							// Rows are 7 wide, and column 0 is not read. skidType comes from
							// column 1, and speed is truncated as in the branch above.
							ab.skidType = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*7+1]));
							ab.start_time=String.valueOf(fieldSet.FieldContext[i*7+2]);
							ab.end_time=String.valueOf(fieldSet.FieldContext[i*7+3]);
							ab.lon=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*7+4]));
							ab.lat=Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*7+5]));
							ab.speeding=(int)Double.parseDouble(fieldSet.FieldContext[i*7+6].toString());
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						if(!sendData.BaoBiaoDataHandler()){
							publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
							return super.doInBackground(arg0);
						}
					}else if(fieldSet.cmdKey==-65502){
						//根据车辆编号停止任务返回
						if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0]))==1){
							publishProgress(new Object[][]{{116,null}});
						}else{
							publishProgress(new Object[][]{{117,null}});
						}
					}else if(fieldSet.cmdKey==-1342177265){
						//根据车辆编号停止任务返回
						if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0]))==1){
							publishProgress(new Object[][]{{116,null}});
						}else{
							publishProgress(new Object[][]{{117,null}});
						}
					}
					else if (fieldSet.cmdKey == -1) {
						// FieldContext[0] carries the error code, and each group of codes maps to
						// one UI code. A code not listed here is ignored, and polling goes on.
						DEBug.i("返回失败包", fieldSet.FieldContext[0] +"<Error------------");
						if (Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 1||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == -1610612726) {
							publishProgress(new Object[][]{{102,null}});
							DEBug.i("用户", "登录失败！");
						} //注册服务器和登录失败
						else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) ==5){
							publishProgress(new Object[][]{{104,null}});
						}else if (Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 145) {
							publishProgress(new Object[][]{{106,null}});
						}
						else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 17){
							publishProgress(new Object[][]{{115,null}});
						}else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 19){
							publishProgress(new Object[][]{{115,null}});
						}else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 20||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 18
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 113||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 15
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 32||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 33
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 12||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 35){
							//此服务器无数据
							
							if(!sendData.BaoBiaoDataHandler()){
								publishProgress(new Object[][]{{119,sendData.baobiaoDataList}});
								return super.doInBackground(arg0);
							}
						}else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == 34
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == -1610612721){
							//疲劳
							publishProgress(new Object[][]{{120,null}});
						}
						else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == -1610612725){
							publishProgress(new Object[][]{{122,null}});
						}
					}
								
				}

				
				
			
			try {
				// The loop pauses for 30 ms after every poll, whether a packet arrived or not.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// An interrupt from cancel(true) lands here. It is only printed, so the loop keeps
				// running until isThreadAlive turns false.
				e.printStackTrace();
			}
		}
		}
		else{
			publishProgress(new Object[][]{{102,null}});
		}
		// Reached when isThreadAlive turns false, or at once after a failed start. The result
		// comes from CommonAsyncTask.
		return super.doInBackground(arg0);
	} 

	
	@Override
	protected void onCancelled() {
		// AsyncTask calls onCancelled instead of onPostExecute after cancel, so SendData must be
		// released here too.
		if(sendData!=null){
			sendData.onDestroy();
		}
		
		super.onCancelled();
	}
	
	@Override
	public void setShowProgressDialog(boolean isShowProgressDialog) {
		super.setShowProgressDialog(isShowProgressDialog);
	}

	@Override
	public void ConnectionHnadler(final ConnectEnum enumType) {
		switch (enumType) {

		case ConnectTimeOut:
			// publishProgress must come before cancel(true), because AsyncTask ignores progress
			// from a task that is already cancelled. Swapping the two would lose the 110. Other
			// ConnectEnum values do nothing.
			publishProgress(new Object[][]{{110,null}});
			closeRoundProcessDialog();
			this.cancel(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void ReadTimeOut(boolean is) {
		// Only a true flag acts. It reports 110 and then runs the shared teardown.
		if(is){
			publishProgress(new Object[][]{{110,null}});
			CancelAsync();
		}
		

	}

	@Override
	public void WriteDataError(byte[] buffer) {

	}
	
	/**
	 * The shared teardown destroys SendData, closes the progress dialog and cancels with
	 * interruption. SendData may be destroyed twice, because onCancelled repeats the call.
	 */
	public void CancelAsync(){
		DEBug.e("CancelAsync", "取消线程.........");
		if(sendData!=null){
			sendData.onDestroy();
		}
		closeRoundProcessDialog();
		cancel(true);
	}

}
