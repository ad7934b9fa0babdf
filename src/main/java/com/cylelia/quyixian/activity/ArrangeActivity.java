/*
 * Shows a paged, sortable list of questions for the book id passed in the intent, loaded as JSON
 * pages from a server whose base URL and token are read through ShareUtils. Every list request
 * goes through getArrangeListData, which parses the reply with Gson, builds the rows on a worker
 * thread and posts them to mHandler, which appends them to list and sets or refreshes the adapter
 * on the main thread. The fields qufen, time_flag, page_flag, pages and pagee decide which query
 * loadMoreData repeats for the next page. Whenever a sort or search starts the list over,
 * page_num, listVersion, firstLoad and needNewAdapter are reset together. A long press deletes a
 * row through a POST, and the download button asks the server for a file URL and then fetches it
 * on a new thread.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.ArrangeListAdapter;
import com.cylelia.quyixian.contents.Contents;
import com.cylelia.quyixian.info.ArrangListInfo;
import com.cylelia.quyixian.info.ArrangeInfo;
import com.cylelia.quyixian.info.ResultInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.MyDownloadUtils;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.cylelia.quyixian.view.URLDrawable;
import com.cylelia.quyixian.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XListView calls onLoadMore when its footer is pulled, and onRefresh, through the listener
 * registered in onCreate.
 */
public class ArrangeActivity extends Activity implements XListView.IXListViewListener {
	private Button btn_back;
	private Button btn_search;
	private Button btn_download;

	private TextView btn_order_bytime;
	private TextView btn_order_bypage;

	/**
	 * Every adapter made here is given this same list object, so clearing or filling list and then
	 * notifying the adapter is how the screen changes.
	 */
	ArrangeListAdapter arrangelistAdapter;	
	List<ArrangListInfo> list;
	private XListView arrange_list;
	
	private ImageView iv_bytime;
	private ImageView iv_bypage;

	ShareUtils shareUtils;
	MainActivity mainact;
	/**
	 * Replaced by every successful list reply. It is read later by the row-building thread, by
	 * onLoadMore and by the delayed footer check in mHandler.
	 */
	ArrangeInfo arrangeInfo = new ArrangeInfo();
	private Handler mHandler1;
	
	/**
	 * False after a time sort has asked for order=2 and true after it has asked for order=-2;
	 * loadMoreData reads it to keep later pages in the same order.
	 */
	private boolean time_flag = false;
	//----搜索条件
	private int bid;
	

	private RelativeLayout rl_groupbytime;
	private RelativeLayout rl_groupbypage;
	private LinearLayout ll_groupby;
	private LinearLayout linear_serach;
	
	private boolean page_flag = false;
	/**
	 * Number of the page last requested. It is reset to 1 by each sort or search and raised by one
	 * only in onLoadMore before loadMoreData builds its URL.
	 */
	private int page_num=1;
	/**
	 * Page range from the last confirmed search, for example 3 and 8 for a search from page 3 to
	 * page 8. Both stay 0 until a search is made and are also sent with the download URLs.
	 */
	private int pages = 0;
	private int pagee = 0;
	

	/**
	 * Pixel sizes of the display, used to size the dialogs and the buttons of the download dialog.
	 */
	int screenWidth;
	int screenHeigh;
	
	/**
	 * While firstLoad is true, the progress dialog belongs to the first page of a list, and
	 * whichever handler ends that page sets it to false. needNewAdapter makes the next rows
	 * message create and attach a fresh adapter instead of only notifying the old one.
	 */
	boolean firstLoad = true;
	boolean needNewAdapter = true;
	// Counts the times the list was started again (sort or search), so that rows made for an
	// earlier list are dropped when they arrive.
	int listVersion = 0;
	
	
	TextView arrange_tv_nodata;
	
	
	
	Map<String, String> mMap;
	Dialog dialog;
	Dialog delete_dialog;
	Dialog search_dialog;
	private TextView tv_title;
	private TextView tv_totalpage;
	
	int qufen =0;//0为 默认的排序，1为按时间排序，2为按页码排序,3为搜索
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrange_main);
		
				
		ActivityManagerUtil.addActivity(ArrangeActivity.this);
		shareUtils = new ShareUtils(ArrangeActivity.this);
		mainact = new MainActivity();
		
	    DisplayMetrics dm = new DisplayMetrics();    
	    //取得窗口属性    
	    getWindowManager().getDefaultDisplay().getMetrics(dm);    
	    //窗口的宽度    
	    screenWidth = dm.widthPixels;    
	    //窗口高度    
	    screenHeigh = dm.heightPixels;   
	    
		// Without extras, bid stays 0 and that value goes into every query.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bid = bundle.getInt("bid");
		}
		
		arrange_tv_nodata = (TextView)findViewById(R.id.arrange_tv_nodata);
		arrange_tv_nodata.setText("没有数据");
		
		btn_back = (Button) findViewById(R.id.btn_arrange_back);
		btn_search = (Button) findViewById(R.id.btn_arrange_search);
		btn_download = (Button) findViewById(R.id.btn_arrange_download);
		
		// These layout params are in raw pixels, so the button is 50 by 50 pixels whatever the
		// screen density.
		RelativeLayout.LayoutParams btn_download_lp = (RelativeLayout.LayoutParams) btn_download.getLayoutParams();
		btn_download_lp.width = 50;
		btn_download_lp.height = 50;
		
		
		btn_order_bytime = (TextView) findViewById(R.id.btn_arrange_order_bytime);
		btn_order_bypage = (TextView) findViewById(R.id.btn_arrange_order_bypage);

		arrange_list = (XListView) findViewById(R.id.arrange_list);
		
		tv_title = (TextView)findViewById(R.id.tv_arrange_title);
		tv_totalpage = (TextView)findViewById(R.id.tv_arrange_totalpage);
		tv_title.setText("错题整理");
		
		list = new ArrayList<ArrangListInfo>();

		arrange_list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Copies the tapped row's fields into extras keyed by the getter names;
					// ArrangeDetailActivity must read the same keys.
					Intent in = new Intent(ArrangeActivity.this,ArrangeDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("getQuestion", list.get(position).getQuestion());
					bundle.putString("getAddTime", list.get(position).getAddTime());
					bundle.putInt("getPage", list.get(position).getPage());
					bundle.putInt("getBookID", list.get(position).getBookID());
					bundle.putString("getBookName", list.get(position).getBookName());
					bundle.putInt("getID", list.get(position).getID());
					bundle.putString("getN", list.get(position).getN());
					bundle.putInt("getQuestionID", list.get(position).getQuestionID());
					bundle.putInt("getTypeEasy", list.get(position).getTypeEasy());
					in.putExtras(bundle);
					startActivity(in);
			}
			
		});


		arrange_list.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true consumes the long press, so the item click does not also open the
				// detail screen.
				deleteDialog(position);
				return true;
				}			
			});

		iv_bytime = (ImageView) findViewById(R.id.iv_arrange_order_bytime);
		iv_bypage = (ImageView) findViewById(R.id.iv_arrange_order_bypage);
		
		ll_groupby = (LinearLayout) findViewById(R.id.linear_arrange_order);
		
		rl_groupbytime = (RelativeLayout)findViewById(R.id.rl_groupbytime);
		rl_groupbypage = (RelativeLayout)findViewById(R.id.rl_groupbypage);
		
		linear_serach = (LinearLayout)findViewById(R.id.linear_arrange_serach);

		btn_back.setOnClickListener(clickListener);
		btn_search.setOnClickListener(clickListener);
		btn_download.setOnClickListener(clickListener);
		
		rl_groupbytime.setOnClickListener(clickListener);
		rl_groupbypage.setOnClickListener(clickListener);


		
		// mHandler1 only delays runnables on the main thread; the data messages go through
		// mHandler.
		mHandler1 = new Handler();
		arrange_list.setPullLoadEnable(true);
		arrange_list.setXListViewListener(this);


		// The first page uses qufen 0 and order=2, the same query that loadMoreData builds for
		// qufen 0. With bid 5, the part after the token reads
		// "&action=mng_sear&bookid=5&page=1&order=2".
		String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
				+"bookid="+bid+"&page="+page_num+"&order=2";
				
		getArrangeListData(url);
	
	}

	public void onLoadMore() {
		mHandler1.postDelayed(new Runnable() {
			public void run() {
				// Pages come back at most 10 rows long, so a page shorter than 10 is taken as the
				// last one. arrangeInfo holds only the most recent response, not the whole list.
				// Without a first page (it failed or was refused) there is nothing more either.
				if(arrangeInfo.getInfo() == null || arrangeInfo.getInfo().getList() == null
						|| arrangeInfo.getInfo().getList().size() < 10)
				{
					Toast.makeText(getApplication(), "没有更多了", Toast.LENGTH_SHORT).show();
					arrange_list.hintLoadMore();

				}else{
					// page_num must be raised before loadMoreData reads it. The rows of the new
					// page arrive later through message 1, so this notify only redraws rows
					// already there, and onLoad ends the footer's loading state right away.
					page_num = page_num+1;
					loadMoreData();
					arrangelistAdapter.notifyDataSetChanged();
					onLoad();
				}
			}
		}, 1000);
	}

	private void onLoad() {
		arrange_list.stopLoadMore();
	}

	@Override
	public void onRefresh() {
	}
	/**
	 * pos is the row index at the time of the long press. The dialog is kept in delete_dialog so
	 * that the success path of deleteQuestion can close it.
	 */
	private void deleteDialog(final int pos){
		View view = View.inflate(this, R.layout.dialog_delete, null);//填充的布局
		TextView delete = (TextView)view.findViewById(R.id.tv_dialog_delete);
		TextView cancle = (TextView)view.findViewById(R.id.tv_dialog_canle);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteQuestion(list.get(pos).getID(),pos);
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete_dialog.dismiss();
				
			}
		});
		
		delete_dialog = new Dialog(this,R.style.choose_dialog);
		delete_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		delete_dialog.setContentView(view);
		Window window = delete_dialog.getWindow();
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = screenWidth*4/5;
		// The height keeps a 324:194 ratio to the width; with screenWidth 1080 the dialog is 864
		// wide and 864*194/324 = 517 pixels high after integer division.
		lp.height = (screenWidth*4/5)*194/324;
		window.setAttributes(lp);
		delete_dialog.show();
	
	}
	/**
	 * Rebuilds the query of the current mode for page_num. The sort flags were already flipped
	 * after the first page was asked for, so for example after a time tap that sent order=-2
	 * time_flag is true and later pages also send order=-2.
	 */
	private void loadMoreData() {
		String url = "";
		if(qufen == 0)
		{
			url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
					+"bookid="+bid+"&page="+page_num+"&order=2";			
		}else if(qufen == 1)
		{
			if(!time_flag){
				url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
						+"bookid="+bid+"&page="+page_num+"&order=2";		
			}else{
				url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
						+"bookid="+bid+"&page="+page_num+"&order=-2";			
			}
		}else if(qufen == 2){
			if(!page_flag){
				url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
						+"bookid="+bid+"&page="+page_num+"&order=1";		
			}else{
				url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
						+"bookid="+bid+"&page="+page_num+"&order=-1";			
			}
		}else{
			url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
					+"bookid="+bid+"&page="+page_num+"&pages="+pages+"&pagee="+pagee;							
		}
		getArrangeListData(url);

}
	/**
	 * 判断页码是不是数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){
		// An empty string returns true because the loop never runs, so callers must reject empty
		// input first, as the search dialog does. A null argument throws a NullPointerException.
		// More than nine digits may not fit in an int, so such a string is no page number.
		int i = str.length();
		if (i > 9)
			return false;
	    // The loop walks from the last character to the first. For example "0123" passes, and
	    // "12a" fails on its first step at the 'a'.
	    while (--i >= 0)
	      if (!Character.isDigit(str.charAt(i)))
	        return false;
	    return true;
	}
	private void showSearchDialog(){//搜索
		View view = View.inflate(this, R.layout.dialog_search, null);//填充的布局
		TextView search = (TextView)view.findViewById(R.id.tv_dialog_search);
		TextView cancle = (TextView)view.findViewById(R.id.tv_dialog_cancle);
		
		final EditText frompage = (EditText)view.findViewById(R.id.dialog_et_search_frompage);
		final EditText topage = (EditText)view.findViewById(R.id.dialog_et_search_topage);
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Empty fields only show a toast and then fall through to the dismiss below; the
				// later checks return early, which leaves the dialog open so the input can be
				// corrected.
				if("".equals(frompage.getText().toString()) || "".equals(topage.getText().toString())){
					Toast.makeText(getApplication(), "页码不能为空", Toast.LENGTH_LONG).show();		
				}else
				{
					if(!isNumeric(frompage.getText().toString())){
						Toast.makeText(getApplication(), "请正确输入页码", Toast.LENGTH_LONG).show();		
						return;
					}
					if(!isNumeric(topage.getText().toString())){
						Toast.makeText(getApplication(), "请正确输入页码", Toast.LENGTH_LONG).show();		
						return;
					}
					
					// isNumeric allows at most nine digits, so Integer.valueOf cannot overflow
					// here. For example "5" to "3" passes both limits and is then refused because
					// the start is greater than the end.
					if(Integer.valueOf(frompage.getText().toString())>1000){
						Toast.makeText(getApplication(), "请输入有效的页码", Toast.LENGTH_LONG).show();		
						return;
					}
					if(Integer.valueOf(topage.getText().toString())>1000){
						Toast.makeText(getApplication(), "请输入有效的页码", Toast.LENGTH_LONG).show();		
						return;					
					}
					if(Integer.valueOf(frompage.getText().toString())>Integer.valueOf(topage.getText().toString())){
						Toast.makeText(getApplication(), "请输入有效的页码", Toast.LENGTH_LONG).show();		
						return;
					}
					
					pages = Integer.parseInt(frompage.getText().toString());
					pagee = Integer.parseInt(topage.getText().toString());
					qufen = 3;
					page_num = 1;
					String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
							+"bookid="+bid+"&page="+page_num+"&pages="+pages+"&pagee="+pagee;	
				
						// The list holds rows only after message 1 has created an adapter, so
						// arrangelistAdapter is set whenever this notify runs.
						if(list.size()>0){
							list.clear();
							arrangelistAdapter.notifyDataSetChanged();
						}
						// Raising listVersion makes getArrangeListData and message 1 drop any page
						// still in flight for the old list.
						listVersion++;
						
						firstLoad = true;
						needNewAdapter = true;
						arrange_list.showLoadMore();//整理列表的下拉加载条
										
						
						getArrangeListData(url);
				}
				search_dialog.dismiss();		
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_dialog.dismiss();			
			}
		});
		
		search_dialog = new Dialog(this,R.style.choose_dialog);
		search_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		search_dialog.setContentView(view);
		Window window = search_dialog.getWindow();
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = screenWidth*4/5;
		lp.height = (screenWidth*4/5)*194/324;
		window.setAttributes(lp);
		search_dialog.show();
		// Message 2 toggles the soft keyboard so the page fields can be typed into right away.
		mHandler.sendEmptyMessage(2);//弹出软键盘
	}

	/**
	 * 文件下载
	 */
	private void downloadFile(final String fileUrl) {
		// Takes the text after the last '/', so ".../files/a.doc" gives "a.doc"; a URL without '/'
		// gives lastIndexOf -1 and the whole string is kept.
		final String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
		final Runnable mRunnable = new Runnable() {
			public void run() {
				File tf = new File(Contents.filePath, fileName);
				MyDownloadUtils.download(ArrangeActivity.this, fileUrl, tf.getAbsolutePath());
			}
		};
		new Thread(mRunnable).start();
		// This toast is shown as soon as the thread is started; it does not wait for
		// MyDownloadUtils.download to finish.
		Toast.makeText(this, "下载成功,请到个人中心下载列表查看下载路径", Toast.LENGTH_LONG).show();
	}

	//获取下载地址
	private void getdownloadUrl(String url) {
		MyProgressDialog.progressDialog(ArrangeActivity.this);
	
		final JsonObjectRequest jsReq = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				//进度条消失
				if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
					MyProgressDialog.mProgressDialog.dismiss();
				}
				try {
					String state = response.getString("State");
					if ("true".equals(state)) {
						Gson gson = new Gson();
						Type type = new TypeToken<ResultInfo>() {
						}.getType();	
						ResultInfo rs = gson.fromJson(response.toString(), type);
						// Info holds the file URL as HTML text, so Html.fromHtml(...).toString()
						// turns entities such as &amp; back into plain characters before the
						// download starts. An empty Info starts nothing.
						if(!"".equals(rs.getInfo())){
							String fileurl = Html.fromHtml(rs.getInfo()).toString();
							downloadFile(fileurl);
						}							
					} else {
						Toast.makeText(getApplication(), response.getString("Info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {			 
					e.printStackTrace();
					Toast.makeText(getApplication(),"网络异常，请检查网络！",
							Toast.LENGTH_SHORT).show();
				}	
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				//进度条消失
				if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
					MyProgressDialog.mProgressDialog.dismiss();
				}
				Toast.makeText(getApplication(),"网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}
		});		
		// Tagging the request with "" lets onKeyDown cancel it with the other requests of this
		// screen.
		jsReq.setTag("");
		MainActivity.mQueue.add(jsReq);
		MainActivity.mQueue.start();

	}
	/**
	 * Requests one page of the list. version records which list the request belongs to, so the
	 * reply can be checked against listVersion when it arrives.
	 */
	private void getArrangeListData(String url) {
		if(firstLoad){
				MyProgressDialog.progressDialog(this);			
		}
		final int version = listVersion;
		final JsonObjectRequest jsReq = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject json) {
						// A page asked for before a sort or search started the list again is dropped.
						if (version != listVersion) {
							return;
						}
						try {
							String state = json.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrangeInfo>() {
								}.getType();		
								arrangeInfo = gson.fromJson(json.toString(),type);
								
								// A reply without a list, or one with a zero count, only updates
								// the total; the empty-data text replaces the list only if no rows
								// are shown yet.
								if(arrangeInfo.getInfo().getList()!= null){
									
									if(arrangeInfo.getInfo().getQcount() == 0)
									{
										if(firstLoad){
											//进度条消失
											if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
												MyProgressDialog.mProgressDialog.dismiss();
											}
											firstLoad = false;
										}
										tv_totalpage.setText("总数："+arrangeInfo.getInfo().getQcount());
										if(list.size() > 0){
											
										}else{
											arrange_list.setVisibility(View.GONE);
											arrange_tv_nodata.setVisibility(View.VISIBLE);
										}
	
									}else{
										// Fewer than 10 rows means this is the last page, so the
										// footer is hidden.
										if(arrangeInfo.getInfo().getList().size() < 10){
											
											arrange_list.hidefootview();
										}
										tv_totalpage.setText("总数："+arrangeInfo.getInfo().getQcount());
										
										// Turning each row into a Spanned with the image getter
										// runs off the main thread. Rows are collected here, and
										// message 1 adds them to the list on the main thread.
										final List<ArrangListInfo> rows = new ArrayList<ArrangListInfo>();
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												for(int i = 0 ; i<arrangeInfo.getInfo().getList().size();i++)
												{
													ArrangListInfo alinfo = new ArrangListInfo();								
													// The question HTML is passed through URLDrawable's
													// two helpers, with the row's N followed by a dot,
													// before Html.fromHtml turns it into the Spanned
													// shown as the row title.
													String itemhtml = URLDrawable.strToHtml(URLDrawable.strToUnderlineHtml(arrangeInfo.getInfo().getList().get(i).getQuestion()),arrangeInfo.getInfo().getList().get(i).getN()+".");
													Spanned aSpan = Html.fromHtml(itemhtml, URLDrawable.imgGetter, null);
													
													alinfo.setQtitle(aSpan);		
													alinfo.setQuestion(arrangeInfo.getInfo().getList().get(i).getQuestion());
													alinfo.setAddTime(arrangeInfo.getInfo().getList().get(i).getAddTime());
													alinfo.setPage(arrangeInfo.getInfo().getList().get(i).getPage());
													alinfo.setBookID(arrangeInfo.getInfo().getList().get(i).getBookID());
													alinfo.setBookName(arrangeInfo.getInfo().getList().get(i).getBookName());
													alinfo.setID(arrangeInfo.getInfo().getList().get(i).getID());
													alinfo.setN(arrangeInfo.getInfo().getList().get(i).getN());
													alinfo.setQuestionID(arrangeInfo.getInfo().getList().get(i).getQuestionID());
													alinfo.setTypeEasy(arrangeInfo.getInfo().getList().get(i).getTypeEasy());
													
													rows.add(alinfo);
												}
												// Posted only after every row of this response has
												// been made, so the adapter is set or notified once
												// per page.
												mHandler.obtainMessage(1, version, 0, rows).sendToTarget();	
											}
										}).start();
									}									

								}else{
									if(firstLoad){
										//进度条消失
										if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
											MyProgressDialog.mProgressDialog.dismiss();
										}
										firstLoad = false;
									}
									tv_totalpage.setText("总数："+arrangeInfo.getInfo().getQcount());
									if(list.size() > 0){
										
									}else{
										arrange_list.setVisibility(View.GONE);
										arrange_tv_nodata.setVisibility(View.VISIBLE);
									}
								}
							} else {
								// A State other than "true" shows the server's Info text as a
								// toast, and the list is left as it was.
								if(firstLoad){
									MyProgressDialog.mProgressDialog.dismiss();
									firstLoad = false;
								}
								Toast.makeText(getApplication(), json.getString("Info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {			 
							e.printStackTrace();	
							if(firstLoad){
								MyProgressDialog.mProgressDialog.dismiss();
								firstLoad = false;
							}
							Toast.makeText(getApplication(),"网络异常，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}		
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if(firstLoad){
							//进度条消失
							if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
								MyProgressDialog.mProgressDialog.dismiss();
							}
							firstLoad = false;
						}
						Toast.makeText(getApplication(),"网络异常，请检查网络！",
								Toast.LENGTH_SHORT).show();	
					}
				});
		jsReq.setTag("");
		MainActivity.mQueue.add(jsReq);
		MainActivity.mQueue.start();
	}

	
	/**
	 * Runs on the main thread. Message 1 carries a page of rows in obj and the list version in
	 * arg1, and message 2 toggles the soft keyboard.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1://显示列表数据
				// Rows built for a list that a sort or search has since replaced are ignored, so
				// they are never mixed into the new list.
				if (msg.arg1 != listVersion) {
					break;
				}
				list.addAll((List<ArrangListInfo>) msg.obj);
				if(firstLoad){
					
					if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
						MyProgressDialog.mProgressDialog.dismiss();
					}
					firstLoad = false;
				}
				// A new adapter is attached for the first page of each list; later pages only
				// notify the adapter that is already there.
				if(needNewAdapter){
					arrangelistAdapter = new ArrangeListAdapter(ArrangeActivity.this, list,mHandler);
					arrange_list.setAdapter(arrangelistAdapter);
					needNewAdapter = false;
				}else{
					arrangelistAdapter.notifyDataSetChanged();
				}
				
				arrangelistAdapter.notifyDataSetChanged();
				arrange_list.setVisibility(View.VISIBLE);
				arrange_tv_nodata.setVisibility(View.GONE);
				// One second later the footer's load-more is hidden if the latest reply held fewer
				// than 10 rows.
				mHandler1.postDelayed(new Runnable() {
					public void run() {
						if(arrangeInfo.getInfo().getList().size() < 10)
						{		
							arrange_list.hintLoadMore();
						}
					}
				}, 1000);
				break;
			case 2:
				InputMethodManager inputManager =
		                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends a POST with the row's server id in the form map. position is the index of the row in
	 * list that is removed once the server agrees.
	 */
	private void deleteQuestion(int id,final int position){
		//添加等待框
		MyProgressDialog.progressDialog(ArrangeActivity.this);
		
		
		String url = shareUtils.getString("http_url", "") + "token="+ shareUtils.getString("token", "")+"&action=mng_del";
		mMap = new HashMap<String, String>();
		
		mMap.put("id", id+"");
		JsonObjectPostRequest jsRq = new JsonObjectPostRequest(url,new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject json) {
				//进度条消失
				if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
					MyProgressDialog.mProgressDialog.dismiss();
				}
				try {
					String state = json.getString("State");
					if ("true".equals(state)) {
						// The loop removes only the entry at position; for example, deleting
						// position 2 from 5 rows leaves 4. A new adapter is then attached, and the
						// delete dialog closes only on success.
						for(int i = 0;i<list.size();i++){
							if(i == position){
								list.remove(i);								
								arrangelistAdapter = new ArrangeListAdapter(ArrangeActivity.this, list, mHandler);
								arrange_list.setAdapter(arrangelistAdapter);
								arrangelistAdapter.notifyDataSetChanged();
								delete_dialog.dismiss();
							}
						}
					} else {
						Toast.makeText(ArrangeActivity.this, json.getString("Info"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {			 
					e.printStackTrace();
					Toast.makeText(getApplication(),"网络异常，获取失败", Toast.LENGTH_SHORT).show();
				}	
				}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				//进度条消失
				if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
					MyProgressDialog.mProgressDialog.dismiss();
				}
				Toast.makeText(getApplication(),"网络异常，获取失败", Toast.LENGTH_SHORT).show();
			}
		},mMap);
		jsRq.setTag("");
		MainActivity.mQueue.add(jsRq);
	}

	/**
	 * One listener handles the toolbar buttons, both sort headers and both buttons of the download
	 * dialog, telling them apart by comparing view references.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == btn_back){
				finish();
			}
			if(v == btn_search){//搜索
				// The search mode starts once a search is confirmed, not when the dialog opens.
				showSearchDialog();
			}
			if(v == btn_download){
				chooseDownType();
				
			}		
			// Each tap on the time header flips the direction. With time_flag false the tap sends
			// order=-2, shows the up arrow and sets the flag true, and the next tap sends order=2
			// and sets it back to false.
			if (v == rl_groupbytime) {
				// 时间排序
				firstLoad = true;
				needNewAdapter = true;
				arrange_list.showLoadMore();//整理列表的下拉加载条
				
				qufen = 1;
				page_num = 1;				
				// list holds rows only once an adapter exists, so this notify cannot run on a null
				// adapter; the empty list is redrawn before the new query starts.
				if(list.size()>0){
					list.clear();
					arrangelistAdapter.notifyDataSetChanged();
				}
				// Raising listVersion makes replies of the old list be dropped when they arrive.
				listVersion++;
	
				ll_groupby.setBackgroundResource(R.drawable.groupby_one);
				btn_order_bytime.setTextColor(Color.WHITE);
				btn_order_bypage.setTextColor(0xff737373);

				if (time_flag) {
					iv_bytime.setImageResource(R.drawable.image_down_groupby);
					String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
							+"bookid="+bid+"&page="+page_num+"&order=2";				
					getArrangeListData(url);
					time_flag = false;
				} else {
					iv_bytime.setImageResource(R.drawable.image_up_groupby);					
					String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
							+"bookid="+bid+"&page="+page_num+"&order=-2";	
					getArrangeListData(url);
					time_flag = true;
				}
			}
			// Works like the time header, switching between order=-1 and order=1 through
			// page_flag.
			if (v == rl_groupbypage) {// 页码排序
				firstLoad = true;
				needNewAdapter = true;
				arrange_list.showLoadMore();//整理列表的下拉加载条
				
				qufen = 2;
				page_num = 1;				
				if(list.size()>0){
					list.clear();
					arrangelistAdapter.notifyDataSetChanged();
				}
				listVersion++;
				
				
				ll_groupby.setBackgroundResource(R.drawable.groupby_two);
				btn_order_bytime.setTextColor(0xff737373);
				btn_order_bypage.setTextColor(Color.WHITE);

				if (page_flag) {
					iv_bypage.setImageResource(R.drawable.image_down_groupby);
					String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
							+"bookid="+bid+"&page="+page_num+"&order=1";				
					getArrangeListData(url);
					page_flag = false;

				} else {
					iv_bypage.setImageResource(R.drawable.image_up_groupby);
					String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_sear&"
							+"bookid="+bid+"&page="+page_num+"&order=-1";				
					getArrangeListData(url);
					page_flag = true;

				}	
			}
			// btn_part and btn_no_part are null until chooseDownType has run, and v is never null,
			// so these branches cannot match before the download dialog exists.
			if(v == btn_part){
				dialog.dismiss();
				// Both download queries send order=-1 and the range of the last search, which is 0
				// and 0 if no search was made; they differ only in d_type, 0 here and 1 below.
				String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_down&"
						+"bookid="+bid+"&order=-1&pages="+pages+"&pagee="+pagee+"&d_type=0&d_bs=1&d_memo=1";				
				
				getdownloadUrl(url);
			}
			if(v == btn_no_part){
				dialog.dismiss();
				String url = shareUtils.getString("http_url", "")+"token="+shareUtils.getString("token", "")+"&action=mng_down&"
						+"bookid="+bid+"&order=-1&pages="+pages+"&pagee="+pagee+"&d_type=1&d_bs=1&d_memo=1";				
				
				getdownloadUrl(url);
			}
			

		}
	};
	private Button btn_part;
	private Button btn_no_part;
	boolean btn_flag = true;
	/**
	 * Builds the download dialog at the bottom of the screen. Its two buttons are wired to the
	 * shared clickListener, which closes the dialog before asking for the download URL.
	 */
	private void chooseDownType(){
		View view = View.inflate(this, R.layout.dialog_choose_downloadtype, null);//填充的布局
		btn_part = (Button)view.findViewById(R.id.btn_dialog_download_part);
		btn_no_part = (Button)view.findViewById(R.id.btn_dialog_download_no_part);
		btn_part.setOnClickListener(clickListener);	
		btn_no_part.setOnClickListener(clickListener);	
		dialog = new Dialog(this,R.style.choose_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		Display d = getWindowManager().getDefaultDisplay();
		lp.width = d.getWidth();
		LinearLayout.LayoutParams btn_part_lp = (LinearLayout.LayoutParams)btn_part.getLayoutParams();
		// Each button is 40 pixels narrower than the screen, with a 456:67 width-to-height ratio;
		// on a 1080 pixel screen that is 1040 by 152 after integer division.
		btn_part_lp.width = screenWidth-40;
		btn_part_lp.height =(screenWidth-40)*67/456;	
		LinearLayout.LayoutParams btn_nopart_lp = (LinearLayout.LayoutParams)btn_no_part.getLayoutParams();
		btn_nopart_lp.width = screenWidth-40;
		btn_nopart_lp.height =(screenWidth-40)*67/456;	
		window.setAttributes(lp);
		dialog.show();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//进度条消失
			if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!= null ){
				MyProgressDialog.mProgressDialog.dismiss();
			}
			// This screen's pending requests, tagged "", are cancelled when the back key is pressed.
			MainActivity.mQueue.cancelAll("");
		}
		// The back key is still passed on to super, so the activity closes as usual after the
		// progress dialog is dismissed and the requests are cancelled.
		return super.onKeyDown(keyCode, event);
	}
}
