/*
 * Turns a task's type id into an action: it opens a screen, starts or installs a game, or calls
 * EasyPlayService on a background thread and answers the caller's Handler with a Message. Calls
 * that report task progress pass the service Result to updateTask, which writes completion and
 * progress into TaskDB and toasts the finished tasks on the main thread. Callers share one
 * instance from getInstance. After taskSwichActivity they can read getFinish, and getDialog
 * returns the loading dialog opened for an asType 2 task. Messages that carry an Application can
 * be handed back to gameDetail(Message) to open the detail or comment page.
 */
package com.melvetro.gc.utils.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melvetro.gc.MainActivity;
import com.melvetro.gc.activity.GameColumeActivity;
import com.melvetro.gc.activity.GuesslikeActivity;
import com.melvetro.gc.activity.HotGameActivity;
import com.melvetro.gc.activity.PersonalEditActivity;
import com.melvetro.gc.activity.RegisterActivity;
import com.melvetro.gc.activity.TopGameListActivity;
import com.melvetro.gc.activity.VendorGameListActivity;
import com.melvetro.gc.activity.WF_AcquirePrize_Activity;
import com.melvetro.gc.activity.WF_ActivityPlace_Activity;
import com.melvetro.gc.activity.WF_FamousSupplier_Activity;
import com.melvetro.gc.activity.WF_MyGameDesk_Activity;
import com.melvetro.gc.activity.WF_News_Activity;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.MyGameUtil;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.bean.v1_9_3.ShareRecord;
import com.privaria.easyplay.bean.v1_9_3.SignPrize;
import com.privaria.easyplay.bean.v1_9_3.Task;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {
	/**
	 * The shared instance keeps the context from the first getInstance call. Contexts passed on
	 * later calls are ignored, so every later caller works with that first context.
	 */
	private static TaskManager mInstance = null;
	
	Context context;
	private StatisticsUtil su;
	/**
	 * Sent as the GameType extra to the hot, album and vendor game lists in randomGame. Case 9
	 * there passes the same text as a literal.
	 */
	private static final String TITLE = "任务列表";

	/**
	 * The statistics helper is built from the same context, and randomGame uses it to record each
	 * screen it opens.
	 */
	public TaskManager(Context mcontext) {
		context = mcontext;
		su =new StatisticsUtil(context);
	}
	
	public static TaskManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TaskManager(context);
		}
		return mInstance;
	}
	/**
	 * Reports the task list with what TASK_UPDATE.
	 */
	public void getTaskList(Handler handler) {
		TaskUpdate.getInstance(context).getTaskList(handler,CommDefs.TASK_UPDATE);
	}
	/***
	 * 获取任务列表
	 * @param handler
	 */
	public void getTaskList(Handler handler, int what) {
		TaskUpdate.getInstance(context).getTaskList(handler, what);
	}
	/**
	 * Stays null until an asType 2 task runs in randomGame, and each such task replaces it with a
	 * new dialog.
	 */
	private LoadingDialogUtil dialog;
	
	/**
	 * Reset at the start of each taskSwichActivity and set only by activity() when asID is 0, so
	 * getFinish describes the most recent dispatch.
	 */
	boolean isFinishActivity;
	/**
	 * Returns false only when the type needs login and the user is offline, and then nothing is
	 * opened. For example, type 8 offline returns false, while type 1 always proceeds. Types that
	 * dealSwitch does not handle still return true.
	 */
	public boolean taskSwichActivity(Task task,Handler handler) {
		boolean success = false;
		isFinishActivity = false;
		int type = task.getTaskTypeId();
		int asID = task.getAsId();
		int asType = task.getAsType();
		String pkgName=task.getPkgName();
		if(!needLogin(type) || getUserOnline()) {
			dealSwitch(type, asID,asType,pkgName,handler);
			success = true;
		} 
		return success;
	}
	public boolean getFinish() {
		return isFinishActivity;
	}
	/**
	 * Reads the "isonline" preference and defaults to false when it has never been written.
	 */
	public boolean getUserOnline() {
		return UserPreferenceUtil.getBooleanPref(context,
				"isonline", false);
	}
	/**
	 * Returns 0 when offline or when no "id" preference exists. Online with id "1234" it returns
	 * 1234. An id that is not numeric makes parseInt throw.
	 */
	public Integer getUserId() {
		int userId = 0;
		String stUserID = null;
		if (UserPreferenceUtil.getBooleanPref(context,
				"isonline", false)) {
			stUserID=UserPreferenceUtil.getStringPref(context, "id", null);
		}
		if (stUserID != null) {
			userId = Integer.parseInt(stUserID);
		} 
		return userId;
	}
	
	/**
	 * Each task type selects one handler. Types 7 and 11 both open the prize page, and types
	 * missing from the switch do nothing.
	 */
	private void dealSwitch(int type, int asID,int asType,String pkgName,Handler handler) {
		switch(type) {
		case 7 :
			shake();
			break;
		//游戏详情页
		case 2 :
		case 3 :
		case 4 :
		case 5 :
		case 12 :
		case 13 :
		case 14 :
		case 15 :
		case 16 :
		case 17 :
		case 18 :
		case 19 :
			// gameDetail splits this group again: some types are fetched from the service, and the
			// rest go by asType.
			gameDetail(type, asID,asType,handler);
			break;
		case 6:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			activity(asID);
			break;
		
		case 11:
			shake();
			break;
			
		// 搜索
		case 8 :
			search();
			break;
		// 支付
		case 9 :
		case 25 :
			pay();
			break;
		//个人信息
		case 10 :
			person();
			break;
			
		// 启动游戏
		case 26:
		case 28:
		case 29:
		case 31:
			startGame(type,asID,pkgName,handler);
			break;
		// 上传游戏运行时长
		case 27:
		case 30:
			runGame(asID,pkgName,handler);
			break;
		// 注册
		case 1:
			register();
			break;
		default:
			break;
		}
	}
	/**
	 * Every type except 1, the registration task, requires a logged-in user.
	 */
	private boolean needLogin(int type) {
		boolean need = true;
		if (type == 1) {
			need = false;
		}
		return need;
	}
	private void person() {
		Intent person_info = new Intent(context,
				PersonalEditActivity.class);
		context.startActivity(person_info);
	}
	private void search() {
		Intent search = new Intent(context, GuesslikeActivity.class);
		context.startActivity(search);
	}
	/***
	 * 打开领奖页面
	 */
	private void shake() {
		Intent shake = new Intent(context, WF_AcquirePrize_Activity.class);
		context.startActivity(shake);

	}
	/**
	 * Types 12, 15, 17 and 19 fetch the Application in the background. Types 2–5, 13, 14, 16 and
	 * 18 are routed by asType through randomGame.
	 */
	private void gameDetail(int type, int asID,int asType,Handler handler) {
		if (type == 15 || type == 12 || type == 17 || type == 19) {
			getApplication(asID, type, handler);
		} else {
			randomGame(asID,asType,handler);
		}
		
	}
	/**
	 * Replies on the handler with TASK_GAME_DETAIL, or TASK_GAME_COMMENT for type 15. When arg1
	 * is 0, obj holds the Application. When arg1 is 1, the service returned null or threw.
	 */
	private void getApplication(final int asID,final int type,final Handler handler) {
		// The service call runs off the calling thread. The message comes from
		// handler.obtainMessage, so it is delivered to that handler.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = CommDefs.TASK_GAME_DETAIL;
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Application app = easyplaySvr
							.getApplication(asID);
					if (app != null){
						if (type == 15) {
							msg.what = CommDefs.TASK_GAME_COMMENT;
						}
						msg.arg1 = 0;
						msg.obj = app;
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when the service returns null or throws. what stays TASK_GAME_DETAIL
				// here, even for type 15.
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Call this from the handler. Because && binds tighter than ||, what 1008 opens the detail
	 * page whatever arg1 holds, and TASK_GAME_DETAIL opens it only when arg1 is 0.
	 * TASK_GAME_COMMENT with arg1 0 opens the comment page, and any other message is ignored.
	 */
	public void gameDetail(Message msg) {
		Application app = (Application) msg.obj;
		GameDetail gd = new GameDetail(context);
		if (msg.what == CommDefs.TASK_GAME_DETAIL
				&& msg.arg1 == 0 || msg.what == 1008) {
			gd.goGameDetailto(app);
		} else { // 根据游戏编号得到游戏信息,获取游戏信息后去评论页
			if (msg.what == CommDefs.TASK_GAME_COMMENT
					&& msg.arg1 == 0) {
				gd.goCommensto(app);
			}
		}
	}
	public LoadingDialogUtil getDialog(){
		return dialog;
	}
	/**
	 * asType picks the screen. Every branch records a statistic as (id, asType, 2), and cases 6,
	 * 7, 8, 10 and 11 pass 0 instead of asID. An unlisted asType opens nothing and records
	 * nothing.
	 */
	private void randomGame(int asID,int asType,Handler handler) {
		Intent intent = new Intent();
		switch(asType) {
		case 1:
			intent.setClass(context, WF_ActivityPlace_Activity.class);
			intent.putExtra("activity_id", asID);
			context.startActivity(intent);
			su.addStatisticsRecord( asID, 1, 2);
			break;
		//游戏详情页
		case 2 :
			// Case 2 opens no activity. It shows a loading dialog, and Main_Advertisements fetches
			// the app and replies on the handler, so the dialog stays open until something
			// dismisses it through getDialog.
			dialog = new LoadingDialogUtil(context);
			dialog.show(MyApplication.getNewId("string", "wf_loading").intValue());
			Main_Advertisements ma = new Main_Advertisements(
					context);
			ma.getAdvApp(asID,handler);
			su.addStatisticsRecord( asID, 2, 2);
			break;
		//热门游戏
		case 3 :
			intent.setClass(context, HotGameActivity.class);
			intent.putExtra("GameType", TITLE);
			intent.putExtra("GameTypeId", asID);
			context.startActivity(intent);
			su.addStatisticsRecord( asID, 3, 2);
			break;
		//专辑游戏
			case 4:
				
				intent.setClass(context, GameColumeActivity.class);
				intent.putExtra("GameType", TITLE);
				intent.putExtra("GameId", asID);
				context.startActivity(intent);
				su.addStatisticsRecord(asID, 4, 2);
				break;
			//厂商游戏
			case 5:
				intent.setClass(context, VendorGameListActivity.class);
				intent.putExtra("GameId",asID);
				intent.putExtra("GameType", TITLE);
				context.startActivity(intent);
				su.addStatisticsRecord(asID, 5, 2);
				break;
			//赚钱资讯
			case 6:
				intent.setClass(context, WF_News_Activity.class);
				context.startActivity(intent);	
				su.addStatisticsRecord(0, 6, 2);
				break;
			case 7:
				// Cases 7 through 10 all open TopGameListActivity and differ only in the GameType
				// value and the title. Case 9 also passes asID as "diyid".
				intent.setClass(context, TopGameListActivity.class);
				intent.putExtra("GameType",0);
				intent.putExtra("GameTitle",
						context.getResources().getString(MyApplication.getNewId("string", "wf_lastestgame").intValue()));
				context.startActivity(intent);
				su.addStatisticsRecord(0, 7, 2);
				break;
			case 8:
				intent.setClass(context, TopGameListActivity.class);
				intent.putExtra("GameType",1);
				intent.putExtra("GameTitle",
						context.getResources().getString(MyApplication.getNewId("string", "wf_topgame").intValue()));
				context.startActivity(intent);
				su.addStatisticsRecord( 0, 8, 2);
				break;
			case 9:
				intent.setClass(context,  TopGameListActivity.class);
				intent.putExtra("GameType", -4);
				intent.putExtra("GameTitle", "任务列表");
				intent.putExtra("diyid", asID);
				context.startActivity(intent);
				su.addStatisticsRecord(asID, 9, 2);
				break;
				
			case 10:
				intent.setClass(context,  TopGameListActivity.class);
				intent.putExtra("GameType", -2);
				intent.putExtra("GameTitle",
						context.getResources().getString(MyApplication.getNewId("string", "wf_paygame").intValue()));
				context.startActivity(intent);
				su.addStatisticsRecord(0, 10, 2);
				break;	
			case 11:
				intent.setClass(context, WF_FamousSupplier_Activity.class);
				context.startActivity(intent);
				su.addStatisticsRecord(0, 11, 2);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Returns false only when the package is not installed and startInstall reports failure. An
	 * installed game is launched and always counts as success.
	 */
	private boolean launchOrInstall(String pkgname) {
		boolean success = true;
		//判断游戏是否安装
		if (MyApplication.judgeInstalled(pkgname,context)) {//已安装，游戏启动
			MyApplication.lauchGame(pkgname,context);
		} else {//未安装，尝试安装
			if (!MyApplication.startInstall(pkgname,context)) {
				success = false;
			}
		}
		return success;
	}
	/***
	 * 启动游戏
	 * @param type
	 * @param asID
	 */
	private void startGame(int type,final int asID,String pkgname,Handler handler) {
		// Types 28 and 29 open the game desk. Types 26 and 31 launch the game directly, and when
		// neither launch nor install works they fetch the game info, which replies with
		// TASK_GAME_DETAIL.
		if (type == 29 || type == 28) {
			Intent intent = new Intent(context, WF_MyGameDesk_Activity.class);
			intent.putExtra("fromMain", true);
			context.startActivity(intent);
		} else if (type == 26 || type == 31) {
			//无法启动或安装时获取游戏信息
			if (!launchOrInstall(pkgname)) {
				// The type here is 26 or 31, never 15, so the reply always uses TASK_GAME_DETAIL.
				getApplication(asID,type,handler);
			}
		}
	}
	/***
	 * 上传游戏运行记录
	 * @param asID
	 */
	private void runGame(int asID, String pkgname, Handler handler) {
		// Runtime is uploaded only after a launch or install started. When launchOrInstall fails,
		// no message is sent to the handler.
		if (launchOrInstall(pkgname)) {
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					// A plain 6 as the reply code, with arg1 0 and the result object on success,
					// otherwise arg1 1.
					msg.what = 6;
					try {
						EasyPlayService easyplaySvr = EasyPlayService
								.getEasyPlayService(MyApplication.CHANNEL_ID);
		
						// getUserId is read when the thread runs, so an offline user uploads as id
						// 0.
						Result result = easyplaySvr.uploadRuntime(getUserId(), asID);
						// Success needs a first result flag of 0. An empty or null flag list
						// throws, and the catch turns that into arg1 1.
						if (result != null && result.getRstFlag().get(0) == 0) {
							msg.arg1 = 0;
							msg.obj = result.getResultObj();
							handler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.arg1 = 1;
					
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	/***
	 * 酋长做活动
	 * @param asID
	 */
	private void activity(int asID) {
		// asID 0 means no particular activity: the static pager in MainActivity moves to page 3,
		// and the finish flag is set so the caller can close its screen.
		if (asID == 0) {
			isFinishActivity = true;
			MainActivity.mPager.setCurrentItem(3);
		} else {
			Intent intent = new Intent();
			intent.putExtra("activity_id", asID);
			intent.setClass(context, WF_ActivityPlace_Activity.class);
			context.startActivity(intent);
		}
	}
	
	private void pay() {
		// Opens the recharge view with argument 0 for both pay task types.
		MyApplication.showRechargeView(context,0);
	}
	private void register() {
		Intent register = new Intent(context,
				RegisterActivity.class);
		context.startActivity(register);
	}
	
	
	/***
	 * 批量更新任务状态
	 * @param result
	 */
	public void updateTask(Result result) {
		// Walks the parallel taskId and rstFlag lists by index, so rstFlag needs at least as many
		// entries. A flag of 2 counts as complete, and any other value as not complete.
		if (result == null) {
			 return;
		}
		 final StringBuffer buffer = new StringBuffer();
		 List<Integer>taskids=result.getTaskId();
		 List<Integer>completes=result.getRstFlag();
		 final int size= taskids.size();
		 for(int i=0;i<size;i++){
			 Log.v("i----size------asID", String.valueOf(i));
			 Task tk;
			 final int taskid = taskids.get(i);
			 int complete;
			 // For example, flags [2, 0] mark the first task complete and the second not.
			 if(completes.get(i) == 2) {
				 complete = 1;
			 } else {
				 complete = 0;
			 }
			 tk=TaskDB.getInstance(context).getTask(taskid);
			 // The first id not found in TaskDB ends the method, so later entries are not saved
			 // and no toast appears.
			 if(tk == null) {return ;}
			 tk=TaskDB.getInstance(context).getTask(taskid);
			 // Progress is worked out from the stored task before the new completion state is
			 // written back with it.
			 final int progress = TaskDB.getInstance(context).updateProgress(tk);
			 TaskDB.getInstance(context).insertorUpdateTask(complete,
						progress, taskid);
			 Log.v("asID", String.valueOf(tk.getTaskPrize()));
			 if (complete != 0 ) {
				 buffer.append("完成" +tk.getTaskName()+ "<"+tk.getTaskContent()+">" + "\n");
				 buffer.append("获得" + tk.getTaskPrize() + "金币");
				 // Two completed tasks give "完成A<x>\n获得5金币\n完成B<y>\n获得3金币". If the last entry is
				 // incomplete, the preceding entry keeps its trailing newline.
				 if(i != size-1){
					 buffer.append("\n");
				 }
			 
			 }
		 }
		 // Nothing shows when no task completed. The toast is posted to the main looper because
		 // updateTask is called from worker threads.
		 if(buffer.length() >= 1){
			 final Handler sh = new Handler(Looper.getMainLooper());
			 sh.post(new Runnable(){
					public void run(){
						 Toast.makeText(context, buffer, Toast.LENGTH_SHORT).show();
					}
				});
		 }
	}
	/**
	 * 返回某个ASID需要完成的任务
	 * @param asID
	 * @return 返回一个字符串
	 */
	
	public String getAsIdDescription(int asID) {
		// Lists the tasks for asID, starting with the type TaskDB reports first. One more group
		// follows: the fresh tasks when the first type is not fresh, otherwise the daily tasks
		// when the first type is not daily. Each group is headed by its first task's name.
		StringBuffer buffer = new StringBuffer();
		
		int taskType = TaskDB.getInstance(context).getFirstType();
		
		ArrayList<Task> taskSet = TaskDB.getInstance(context).getTaskByasID(asID, taskType);
		Task task;
		int i,size;
		// Lines of the first group always end in a newline, so a second group starts on its own
		// line. The later groups omit the newline after their last line.
		if (taskSet != null && taskSet.size() != 0) {
			buffer.append((taskSet.get(0)).getTaskName()+ '\n');
			for (i = 0,size=taskSet.size(); i < size; i++) {
				task = taskSet.get(i);
				buffer.append((task.getTaskContent()+"，奖励"+task.getTaskPrize()+"金币"));
				buffer.append('\n');
			}
		}
		if(taskType!=CommDefs.TASK_TYPE_FRESH && (taskSet = TaskDB.getInstance(context).getTaskByasID(asID, CommDefs.TASK_TYPE_FRESH)) != null){
			buffer.append((taskSet.get(0)).getTaskName()+ '\n');
			for (i = 0,size=taskSet.size(); i < size; i++) {
				task = taskSet.get(i);
				buffer.append((task.getTaskContent()+"，奖励"+task.getTaskPrize()+"金币"));
				
				if(i!=size-1){
					buffer.append('\n');
				}
			}
		}else if(taskType!=CommDefs.TASK_TYPE_DAILY && (taskSet = TaskDB.getInstance(context).getTaskByasID(asID, CommDefs.TASK_TYPE_DAILY)) != null){
			buffer.append((taskSet.get(0)).getTaskName()+ '\n');
			for (i = 0,size=taskSet.size(); i < size; i++) {
				task = taskSet.get(i);
				buffer.append((task.getTaskContent()+"，奖励"+task.getTaskPrize()+"金币"));
				
				if(i!=size-1){
					buffer.append('\n');
				}
			}
		}
		
		return buffer.toString();
	}
	/**
	 * 返回未完成任务的说明
	 */
	
	public String getTaskDescription() {
		//获取未完成的任务列表
		ArrayList<Task> task=TaskDB.getInstance(context).getTaskByComplete();
		// Returns an empty string when no task is unfinished. Otherwise each task gives a line
		// such as "name<content>，可获得10金币".
		if(task==null || task.size()==0){
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		Task tk;
		int size = task.size();
		for (int i=0; i <size ; i++) {
			tk = task.get(i); 
			buffer.append((tk.getTaskName())+ "<");
			buffer.append((tk.getTaskContent())+ ">，");
			buffer.append("可获得"+tk.getTaskPrize() + "金币");
			if(i != size-1){
				buffer.append("\n");
			}
			
		}
		return buffer.toString();
	}
	/**
	 * 获得签到计划***
	 * 
	 * @param handler
	 *            （更新UI）
	 */
	public void getSignPlan(final Handler handler,final int what) {
		// On success arg1 is 0 and obj is one line per SignPrize. For example, loginDays 3 and
		// prize 20 give "连续签到第3天,可获得金币20". A null or empty plan, or an exception, replies with
		// arg1 1.
		new Thread() {
			public void run() {
				Message message = handler.obtainMessage();
				message.what = what;
				try {
					EasyPlayService esp = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<SignPrize> infos = esp.getSignPlan();
					if (infos != null && infos.size() != 0) {
						SignPrize info;
						StringBuffer buffer = new StringBuffer();
						int i, size;
						for (i = 0, size = infos.size(); i < size; i++) {
							info = infos.get(i);
							buffer.append("连续签到第" + info.getLoginDays() + "天,");
							buffer.append("可获得金币" + info.getPrize());
							if(i!=size-1){
								buffer.append("\n");
							}
							
						}
						message.arg1 = 0;
						message.obj = buffer.toString();
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				message.arg1 = 1;
				handler.sendMessage(message);
			}
		}.start();
	}
	private void dealAllError(){
		
	}
	/**
	 * 参加活动***
	 * @param activityId
	 */
	public void attendActivity(final Integer activityId,final String username,final Handler handler) {
		// Replies with what 1 and an int "msg" in the data bundle, or 0 when the result is null.
		// updateTask returns at once for a null result. An exception, including a result object
		// that is not numeric, sends no message.
		new Thread() {
			public void run() {
				try {
					EasyPlayService esp = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					int msg = 0;
					Result result = esp.attendActivity(activityId,TaskManager.getInstance(context).getUserId());
					TaskManager.getInstance(context).updateTask(result);
					if (result != null) {
						msg = Integer.valueOf((String) result.getResultObj());
					}
					// Message.obtain has no target, but handler.sendMessage sets the handler as
					// the target before queuing.
					Message message = Message.obtain();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("msg", msg);
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/***
	 * 上传赞数据至后台
	 * @param appID
	 */
	
	public void uploadDingRecord(final int appID) {
		// No reply is sent. The result only updates TaskDB and toasts finished tasks through
		// updateTask, and failures are only printed.
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Result result = eps.uploadDingRecord(getUserId(), appID);
					updateTask(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 获取签到数***
	 * 
	 * @param handler
	 */
	public void getSignNum(final Handler handler) {
		// Replies with TASK_GAME_CHECKIN_DAY. On success arg1 is 0, obj is the sign count parsed
		// from the string result and arg2 is the first result flag. A parse failure ends as arg1 1.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = CommDefs.TASK_GAME_CHECKIN_DAY;
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Result result = easyplaySvr
							.getSignNum(getUserId());
					if (result != null){
						msg.arg1 = 0;
						msg.obj = Integer.valueOf((String)result.getResultObj());
						msg.arg2 = result.getRstFlag().get(0);
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}.start();

	}
	/**
	 * 签到***
	 * 
	 * @param handler
	 */
	public void signToday(final Handler handler) {
		// Replies with TASK_GAME_CHECKIN, the same code runGame uses. Success requires the first
		// result flag to be 2, and then obj holds the result object and arg2 the first prize.
		// Exceptions are swallowed and reported as arg1 1.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = CommDefs.TASK_GAME_CHECKIN;
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Result result = easyplaySvr
							.signToday(getUserId().intValue(),null,null,null);
					if (result != null
							&& result.getRstFlag().get(0) == 2){
						msg.arg1 = 0;
						msg.obj = result.getResultObj();
						msg.arg2 = result.getPrize().get(0);
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
				
				}
				msg.arg1 = 1;
				handler.sendMessage(msg);	
			}
		}.start();
	}
	/**
	 * 上传分享记录
	 * 
	 * @param shareRecord
	 */
	public void uploadShareRecord(final ShareRecord shareRecord) {
		// No reply is sent. Task progress from the share reaches TaskDB through updateTask, and
		// failures are only printed.
		new Thread() {
			public void run() {
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Result result = easyplaySvr
							.uploadShareRecord(shareRecord);
					updateTask(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	/***
	 * 上传游戏启动记录
	 * @param pkgname
	 */
	public void uploadStartApp(final String pkgname) {
		// The game id is looked up by package on the calling thread and cut from long to int. Only
		// the upload and the updateTask call run in the background.
		MyGameUtil util = new MyGameUtil(context);
		final int asID = new Long(util.getMyGameID(pkgname)).intValue();
		Log.v("asID", String.valueOf(asID));
		new Thread() {
			public void run() {
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Result result = easyplaySvr.uploadStartApp(getUserId(), asID);
					updateTask(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
}
