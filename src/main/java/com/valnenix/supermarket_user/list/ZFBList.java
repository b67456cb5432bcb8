/*
 * Lists the current user's ZFB accounts and lets each one be deleted after confirmation.
 * getDataSource loads the "results" array through BaseDataService. getView turns each entry into a
 * ZFB holding id, default flag, real name and account. Its delete button opens initDialog, which
 * deletes on a worker thread and refreshes the list when the server answers code 100.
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
import com.valnenix.supermarket_user.bean.ZFB;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 支付宝账号List
 */
public class ZFBList extends BaseXListView {

	private JSONObject mJSONObject;
	private Handler mHandler = new Handler();
	private Context mContext;
	private ProgressDialogEx progressDlgEx;

	public ZFBList(Context context) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		setFooter(false);
		mContext = context;
		progressDlgEx = new ProgressDialogEx(context,mHandler);
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException {

		int nCountEveryPage = Define.CountEveryPage;
		mJSONObject = BaseDataService.getZfbCard(Data.getInstance().userInfo.getUserId(),String.valueOf(9999), String.valueOf(pageNum));
		// The array is not kept; the call throws JSONException when the reply has no "results"
		// array, so such a reply fails the load here.
		mJSONObject.getJSONArray("results");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.layout_listView).setVisibility(View.GONE);
				((XListView) layoutMain.findViewById(R.id.xListView)).setVisibility(View.VISIBLE);
			}
		});
		return mJSONObject;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup, LayoutInflater mInflater) {
		if (position < items.size()) {
			
			convertView = mInflater.inflate(R.layout.zfb_item, null);
			TextView zfbNum = (TextView) convertView.findViewById(R.id.ZFBNum);
			TextView realName = (TextView) convertView.findViewById(R.id.realName);
			LinearLayout bankDel=(LinearLayout) convertView.findViewById(R.id.del);
			LinearLayout bankDef=(LinearLayout) convertView.findViewById(R.id.def);
			
			Map<String,Object> map=(Map<String,Object>) items.get(position);
			// The server's userBankcardId becomes the ZFB id, which initDialog later sends to
			// delZfbCard.
			final String muserBankcardId = map.get("userBankcardId").toString();
			String isDef=map.get("isDef").toString();
			String mrealName=map.get("realName").toString();
			String mbank=map.get("zfb").toString();
			final ZFB zfb=new ZFB();
			zfb.setId(muserBankcardId);
			// isDef must be a decimal integer string, or this throws NumberFormatException.
			zfb.setIsDef(new Integer(isDef));
			zfb.setRealName(mrealName);
			zfb.setZfb(mbank);
			
			realName.setText(mrealName);
			zfbNum.setText(mbank);
			// Only "0" hides the default marker; any other value leaves it shown.
			if ("0".equals(isDef)) {
				bankDef.setVisibility(View.INVISIBLE);
			}
			
			// The ZFB is built per row and captured as final, so each delete button deletes its
			// own account.
			bankDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 initDialog(zfb);
				}
			});
		}
		
		
		return convertView;
	}
	
	/***
	 * 删除确认对话框
	 * @param bank
	 */
	private void initDialog(final ZFB bank){
		// Not cancellable, so only the two buttons close it; 取消 has no listener and just
		// dismisses.
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否要删除“"+bank.getZfb()+"”这个账号").setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			 
				 // Android forbids network calls on the main thread, so the delete runs on a new
				 // thread; the progress dialog is closed in finally whether the call succeeds or
				 // throws.
				 new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsonObject=BaseDataService.delZfbCard(bank.getId());
								int resultCode=jsonObject.getInt("code");
								// Only code 100 refreshes the list; other codes and caught
								// exceptions leave it unchanged.
								if (resultCode==100) {													
									startRefresh();
								}												
						} catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							progressDlgEx.closeHandleThread();	
						}
						}
					}).start();	
			}
		})
		.setNegativeButton("取消", null).show();
	}

}
