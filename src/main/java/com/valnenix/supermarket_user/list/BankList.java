/*
 * Lists the current user's bank cards and lets each one be deleted after a confirmation. The
 * constructor sets the array name "results", turns off the footer and starts a refresh at once;
 * BaseXListView then calls getDataSource for the JSON and getView for each row. A delete runs on a
 * worker thread and, on reply code 100, calls startRefresh so the list reloads from the server.
 */
package com.valnenix.supermarket_user.list;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.Bank;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表
 */

public class BankList extends BaseXListView {
	
	/**
	 * Posts view changes and drives the progress dialog from worker threads.
	 */
	private Handler mHandler = new Handler();
	private JSONObject mJSONObject;
	private Context mContext;
	private ProgressDialogEx progressDlgEx;
	public BankList(Context context) {
		super(context, R.layout.forumpostlist);
		this.setArrayName("results");
		 mContext=context;
		 setFooter(false);
		 progressDlgEx = new ProgressDialogEx(context, mHandler);
		 startRefresh();
	}
	@Override
	public JSONObject getDataSource(int page) throws 
	NetConnectionException,JSONException {
		int nCountEveryPage = Define.CountEveryPage;
		mJSONObject = BaseDataService.getListBankCard(Data.getInstance().userInfo.getUserId(), String
				.valueOf(9999), String.valueOf(page));

		// The returned array is discarded; the call only makes a reply without a "results" array
		// throw JSONException before the views are switched.
		mJSONObject.getJSONArray("results");
		
		// Hides layout_listView and shows the XListView through the handler after each successful
		// fetch.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.layout_listView).setVisibility(View.GONE);
				((XListView)(layoutMain.findViewById(R.id.xListView))).setVisibility(View.VISIBLE);
			}
		});
		
		return mJSONObject;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater mInflater) {
		// Positions past the loaded items return convertView as passed in, without building a row.
		if (position < items.size()) {
			// A fresh row is inflated on every call, so a passed-in convertView is never reused
			// here.
			convertView = mInflater.inflate(R.layout.bank_item, null);

			TextView bankName=(TextView) convertView.findViewById(R.id.bankName);
			TextView bankNum=(TextView) convertView.findViewById(R.id.bankNum);
			TextView realName=(TextView) convertView.findViewById(R.id.realName);
			TextView bankAddress=(TextView) convertView.findViewById(R.id.bankAddress);
			
			LinearLayout bankDel=(LinearLayout) convertView.findViewById(R.id.del);
			LinearLayout bankDef=(LinearLayout) convertView.findViewById(R.id.def);
			
			@SuppressWarnings("unchecked")
			final 
			Map<String, String> map =(Map<String, String>) items.get(position);
			
			// Each of these keys must be present; a missing one makes get return null and toString
			// throw.
			final String muserBankcardId= map.get("userBankcardId").toString();
			final String isDef= map.get("isDef").toString();
			final String mrealName = map.get("realName").toString();
			final String mbankName = map.get("bankName").toString();
			final String mbank = map.get("bank").toString();
			final String mbankAddress = map.get("bankAddress").toString();
			
			final Bank bank=new Bank();
			bank.setId(muserBankcardId);
			// isDef must be an integer string, or the Integer constructor throws
			// NumberFormatException.
			bank.setIsDef(new Integer(isDef));
			bank.setRealName(mrealName);
			bank.setBankName(mbankName);
			bank.setBank(mbank);
			bank.setBankAddress(mbankAddress);
			
			bankName.setText(mbankName);
			bankNum.setText(mbank);
			realName.setText(mrealName);
			bankAddress.setText(mbankAddress);
			
			// Only the exact string "0" hides the def marker; any other value, such as "1", leaves
			// it visible.
			if("0".equals(isDef)){
				bankDef.setVisibility(View.INVISIBLE);
			}
			
			// Only the delete area gets a click handler; it passes the Bank built above, whose
			// bank number fills the dialog message and whose id is sent for deletion.
			bankDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					initDialog(bank);
					
				}
			});
		
		}
		return convertView;
	}
	private void initDialog(final Bank bank) {
		
		// Builds a confirm dialog that can't be dismissed by back or outside taps; Cancel has no
		// listener and only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("是否要删除“"+bank.getBank()+"”这张银行卡").setCancelable(false)
		.setPositiveButton("确定", 
				new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete request runs off the UI thread; every failure path, whether a non-100
				// code, a network error or bad JSON, shows the same message through mHandler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						try {
			                progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsonData = BaseDataService.delBankCard(bank.getId());
							// The list reloads only on code 100; otherwise the user is told the
							// card was not deleted. The progress dialog closes in finally whatever
							// the outcome.
							if(jsonData.getInt("code")==100){
								startRefresh();
							}else{
								DialogUtils.showPopMsgInHandleThread(mContext, mHandler, "删除失败！");
							}
						} catch (NetConnectionException e) {
							e.printStackTrace();
							DialogUtils.showPopMsgInHandleThread(mContext, mHandler, "删除失败！");
						} catch (JSONException e) {
							e.printStackTrace();
							DialogUtils.showPopMsgInHandleThread(mContext, mHandler, "删除失败！");
						} finally{
			                progressDlgEx.closeHandleThread();
						}
						
					}
				}).start();
			}
		}).setNegativeButton("取消", null).show();
		
		
		
	}
}
