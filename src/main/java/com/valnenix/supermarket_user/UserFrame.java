/*
 * Builds the account page of the shop app: a view that shows the signed-in user's avatar and name
 * and opens other screens when its tiles are tapped. Profile data is read from the shared Data
 * singleton, and is read again when a child screen returns RESULT_OK or when the isChange flag is
 * set on restart. The support-hotline tile loads a phone number on a worker thread, then returns
 * to the UI thread through mHandler to confirm and dial. mSystemPhone carries that number from the
 * worker thread to the dialog and to onRequestPermissionsResult, which retries the call once
 * CALL_PHONE is granted.
 */
package com.valnenix.supermarket_user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.activitys.AlterResumeActivity;
import com.valnenix.supermarket_user.activitys.InviteActivity;
import com.valnenix.supermarket_user.activitys.MessageActivity;
import com.valnenix.supermarket_user.activitys.MyAccountActivity;
import com.valnenix.supermarket_user.activitys.MyTeamActivity;
import com.valnenix.supermarket_user.activitys.NewsCenterActivity;
import com.valnenix.supermarket_user.activitys.OrderCenterActivity;
import com.valnenix.supermarket_user.activitys.SetActivity;
import com.valnenix.supermarket_user.activitys.UpdateActivity;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends WindowsBase, which supplies the onRestart, onActivityResult and
 * onRequestPermissionsResult hooks overridden here.
 */
public class UserFrame extends WindowsBase {
	private Activity mContext;
	private TextView set;
	private CircleImageView user_src;
	private TextView user_name;
	private LinearLayout allOrder;
	private LinearLayout waitPay;
	private LinearLayout waitSend;
	private LinearLayout waitGet;
	private LinearLayout complete;
	private LinearLayout refund;
	private LinearLayout InviteMembers;
	private LinearLayout MyAccount;
	private LinearLayout MyTeam;
	private LinearLayout MyInformation;
	private LinearLayout update;
	private LinearLayout message;
	private LinearLayout phone;
	private Button out;
	private Boolean isLogin;
	private UserInfo mUserInfo;	
	private ProgressDialogEx mProgressDialogEx;
	/**
	 * Hotline number written by the worker thread and read later by the confirm dialog and the
	 * permission callback, so the permission path dials whatever the most recent fetch stored.
	 */
	private String mSystemPhone;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this frame, so posts
	 * made from the worker thread run on that thread.
	 */
	private Handler mHandler=new Handler(); 
	
	/**
	 * The context is cast to Activity, so passing anything else fails with ClassCastException, and
	 * startActivityForResult and requestPermissions need that Activity.
	 */
	public UserFrame(final Context context) {
		super(context);
		mContext=(Activity)context;
		LinearLayout root=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.frame_user, null);
		addView(root, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Shares mHandler so the progress dialog can be opened and closed from the worker thread
		// in the hotline handler.
		mProgressDialogEx=new ProgressDialogEx(mContext,mHandler);
		
		set=(TextView) findViewById(R.id.set);
		set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,SetActivity.class);
				context.startActivity(intent);
			}
		});
		user_src=(CircleImageView) findViewById(R.id.user_src);
		// Takes the user object held by the Data singleton at build time; later changes are picked
		// up only by onRestart or onActivityResult.
		mUserInfo=Data.getInstance().userInfo;
		ImageLoader.getInstance().displayImage(Define.BASEADDR1+mUserInfo.getIcon(), user_src, Define.getDisplayImageOptions());
		user_src.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 0 is also used by MyAccount, and onActivityResult reloads the
				// avatar and name for either screen when it returns RESULT_OK.
				Intent intent=new Intent(context,AlterResumeActivity.class);
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
		user_name=(TextView) findViewById(R.id.user_name);
		user_name.setText(mUserInfo.getUserName());
		allOrder=(LinearLayout) findViewById(R.id.allOrder);
		allOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, OrderCenterActivity.class);
				// Each order tile passes its own "state" extra, from 0 here for all orders through
				// 5 for refunds, for example 2 for waitSend.
				intent.putExtra("state", 0);
				context.startActivity(intent);
			}
		});
		waitPay=(LinearLayout) findViewById(R.id.waitPay);
		waitPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, OrderCenterActivity.class);
				intent.putExtra("state", 1);
				context.startActivity(intent);
			}
		});
		waitSend=(LinearLayout) findViewById(R.id.waitSend);
		waitSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, OrderCenterActivity.class);
				intent.putExtra("state", 2);
				context.startActivity(intent);
			}
		});
		waitGet=(LinearLayout) findViewById(R.id.waitGet);
		waitGet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, OrderCenterActivity.class);
				intent.putExtra("state", 3);
				context.startActivity(intent);
			}
		});
		complete=(LinearLayout) findViewById(R.id.complete);
		complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, OrderCenterActivity.class);
				intent.putExtra("state", 4);
				context.startActivity(intent);
			}
		});
		refund=(LinearLayout) findViewById(R.id.refund);
		refund.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,OrderCenterActivity.class);
				intent.putExtra("state", 5);
				context.startActivity(intent);
			}
		});
		InviteMembers=(LinearLayout) findViewById(R.id.InviteMembers);
		InviteMembers.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a user whose type is exactly 5 can open the invite screen; every other type
				// gets a toast instead.
				if (mUserInfo.getType()==5){
					Intent intent=new Intent(context,InviteActivity.class);
					context.startActivity(intent);
				}else{
					Toast.makeText(mContext, "您尚不是推广会员！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		MyAccount=(LinearLayout) findViewById(R.id.MyAccount);
		MyAccount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MyAccountActivity.class);
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
		MyTeam=(LinearLayout) findViewById(R.id.MyTeam);
		MyTeam.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MyTeamActivity.class);
				context.startActivity(intent);
			}
		});
		MyInformation=(LinearLayout) findViewById(R.id.MyInformation);
		MyInformation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,NewsCenterActivity.class);
				context.startActivity(intent);				
			}
		});
		
		update=(LinearLayout) findViewById(R.id.update);
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent=new Intent(mContext,UpdateActivity.class);
				mContext.startActivity(intent);
				
			}
		});	
		
		message=(LinearLayout) findViewById(R.id.message);
		message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,MessageActivity.class);
				mContext.startActivity(intent);				
			}
		});
		
		phone=(LinearLayout) findViewById(R.id.phone);
		phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The hotline request runs on a new thread, so it is never made on the UI thread;
				// every UI change it makes goes through mHandler or helpers that take the handler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							mProgressDialogEx.simpleModeShowHandleThread();
							JSONObject jsonData=BaseDataService.getSystemPhone();
							// A code other than 100 throws nothing, so no dialog or message
							// appears and only the finally block runs.
							if (jsonData.getInt("code")==100){
								mSystemPhone=jsonData.getString("systemPhone");
								// The dialog is built inside a post because the worker thread must
								// not touch views; it reads mSystemPhone, which was set just
								// before the post.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										new AlertDialog.Builder(mContext)
										.setTitle("是否拨打客服热线")
										.setMessage(mSystemPhone)
										.setNegativeButton("确定", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Below Android M the permission is granted at
												// install time, so the call goes straight out; from
												// M on a missing CALL_PHONE grant triggers a request
												// with code 1, and onRequestPermissionsResult
												// handles the reply.
												if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
		        				        			int permission=ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
		        				        			if (permission!=PackageManager.PERMISSION_GRANTED){
		        				        				// 未授权，提交用户授权
		        				        				ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, 1);
		        				        			}else{
		        				        				callphone(mSystemPhone);
		        				        			}
		        				        		}else{
		        				        			callphone(mSystemPhone);
		        				        		}												
											}
										})
										.setPositiveButton("取消", null)
										.show();								
									}
								});
							}
						}catch(NetConnectionException e){
							e.printStackTrace();
							DialogUtils.showPopMsgInHandleThread(mContext, mHandler, "客服热线获取失败");
						}catch(JSONException e){
							e.printStackTrace();
							DialogUtils.showPopMsgInHandleThread(mContext, mHandler, "客服热线获取失败");
						}finally{
							// Closes the progress dialog on success, on a caught failure, and on a
							// code other than 100 alike.
							mProgressDialogEx.closeHandleThread();
						}						
					}
				}).start();
			}
		});
		
		out = (Button) findViewById(R.id.out);
		out.setOnClickListener(new OnClickListener() {		
			@Override	
			public void onClick(View arg0) {	
				new AlertDialog.Builder(context).setTitle("温馨提示:")
				.setMessage("退出当前帐号不会删除任何数据，再次进入商城时需要重新登录")	
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logging out stores an empty string under "userId" and finishes the host
						// activity.
						SharedPreferencesUtils.put(mContext, "userId", "");
						mContext.finish();						
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		// The logout button is shown only when Data reports a login; otherwise its visibility
		// stays whatever the layout sets.
		isLogin=Data.getInstance().isLogin;
		if (isLogin){
			out.setVisibility(View.VISIBLE);
		}
		}
	@Override
	public void onRestart() {
		super.onRestart();
		// isChange is a one-shot flag: it is cleared before refreshing, so a second restart with
		// no new change does not reload the image.
		Boolean isChange=Data.getInstance().isChange;
		if (isChange){
			Data.getInstance().isChange=false;
			UserInfo userInfo=Data.getInstance().userInfo;
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+userInfo.getIcon(), user_src, Define.getDisplayImageOptions());
			user_name.setText(userInfo.getUserName());
		}
	}
	
	/*
	 * 拨号方法
	 */
	private void callphone(String endMobile) {
		// ACTION_CALL dials at once without a dialer screen, which is why the CALL_PHONE
		// permission is checked before this method is reached.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+endMobile));
		mContext.startActivity(intent);
		
	}	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK triggers a refresh; cancelled returns and other codes
		// just pass through to the superclass.
		if (requestCode==0){
			if (resultCode==Activity.RESULT_OK){
				mUserInfo=Data.getInstance().userInfo;
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+mUserInfo.getIcon(), user_src, Define.getDisplayImageOptions());
				user_name.setText(mUserInfo.getUserName());
			}
		}
		// Called after the refresh so that WindowsBase still sees every result, including those
		// handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch(requestCode){
		case 1:
			// Code 1 matches the CALL_PHONE request; an empty grantResults array, as on an
			// interrupted request, is treated the same as a denial.
			if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				callphone(mSystemPhone);
			}else{
				new AlertDialog.Builder(mContext)
				.setTitle("重要提示")
				.setMessage("拨打电话需要您授予权限，谢谢您的支持！")
				.setCancelable(false)
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Asks for the permission again with the same code 1, so the answer comes
						// back into this same case and can loop until granted or refused.
						ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, 1);						
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(mContext, "拨打电话授权已拒绝！", Toast.LENGTH_SHORT).show();						
					}
				})
				.show();
			}
			break;
		default:
			// Other request codes belong to other parts of the UI and are handed to the superclass
			// unchanged.
			super.onRequestPermissionsResult(requestCode, permissions,grantResults);
			break;
		}
	}
}
