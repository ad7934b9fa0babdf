/*
 * Shows the user's wrong-question books, grouped under subject headings in an expandable list,
 * inside the main activity's sliding-menu layout. Book data comes either from a cached JSON string
 * in ShareUtils or from a Volley GET request with action=mybook. toAnalyzeData then rebuilds the
 * parallel group and child lists. myHandler attaches a fresh adapter and expands every group. The
 * title's right button opens a bottom dialog that offers scanning or picking from a database.
 * Tapping a book opens AddOrArrangeActivity for that book.
 */
package com.cylelia.quyixian.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.activity.AddOrArrangeActivity;
import com.cylelia.quyixian.activity.DataBaseActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.adapter.ExpandInfoAdapter;
import com.cylelia.quyixian.capture.MipcaActivityCapture;
import com.cylelia.quyixian.info.BookDetailInfo;
import com.cylelia.quyixian.info.OneBookInfo;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.net.SubjectTool;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.cylelia.quyixian.view.RefreshableView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBookFragment extends Fragment implements View.OnClickListener{
	
	private ExpandableListView listView;
	private ImageView iv_nodata;
	private MainActivity activityContext;
	
	/**
	 * Rebuilt from scratch on each load; its list has the same index as its group, so child.get(j)
	 * holds the books filed under group.get(j).
	 */
	public ExpandInfoAdapter adapter;
	public List<String> group;// 定义父列表
	public List<List<BookDetailInfo>> child;// 定义子列表
	
	private TextView tv_sweep;
	private TextView tv_database;
	Dialog dialog;
	
	OneBookInfo oneBookInfo;
	MainActivity act;
	ShareUtils su;
	TextView titleText;
	/**
	 * Screen size in pixels, read in onCreateView before initTitle so the empty-state image and
	 * the dialog buttons can be sized from it.
	 */
	int screenWidth;
	int screenHeigh;
	RefreshableView refreshableView;
	boolean firstFlagIn=true;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Sets the "refreshbook" flag to true so the onResume that follows first creation does not
		// fetch again; initTitle has already loaded from cache or network.
		final View view = inflater.inflate(R.layout.right_my_book_fragment, container,false);
		activityContext=(MainActivity) getActivity();
		act = new MainActivity();
		su = new ShareUtils(getActivity());
		su.saveBoolean("refreshbook", true);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		
		initTitle(view);
		setListViewOnChildClickListener();
		firstFlagIn=false;
		return view;
	}
	/**
	 * Binds the views and chooses the title from the stored grade: grade 2 gives the senior-high
	 * title, any other value the junior-high title. It then registers pull-to-refresh and performs
	 * the first load.
	 */
	private void initTitle(View view){
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
		iv_nodata = (ImageView) view.findViewById(R.id.iv_nodata);
		RelativeLayout.LayoutParams iv_nodata_rl = (android.widget.RelativeLayout.LayoutParams) iv_nodata.getLayoutParams();
		iv_nodata_rl.width=screenWidth;
		
		ImageView rightImage = (ImageView) view.findViewById(R.id.fragment_right_image);
		ImageView leftImage = (ImageView) view.findViewById(R.id.fragment_left_image);
		leftImage.setOnClickListener(this);
		rightImage.setBackgroundResource(R.drawable.book_add_bg);
		rightImage.setOnClickListener(this);
		
		titleText = (TextView) view.findViewById(R.id.fragment_title_text);
		if(su.getInt("grade", 0)==2){
			titleText.setText("高中错题本");
		}else{
			titleText.setText("初中错题本");
		}
		listView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
		group = new ArrayList<String>();// 初始化父列表
		child = new ArrayList<List<BookDetailInfo>>();//初始化子列表
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Unlike getMyBook, this parses the whole response as OneBookInfo and does not
				// update the "bookfragment" cache, so the next cold start still shows the older
				// cached list.
				String url = su.getString("http_url", "")+"token="+su.getString("token", "")+"&action=mybook";
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									String state = response.getString("State");
									if ("true".equals(state)) {
										Gson gson = new Gson();
										Type listType = new TypeToken<OneBookInfo>() {
										}.getType();
										oneBookInfo = gson.fromJson(response.toString(), listType);
										if(oneBookInfo.getInfo().size()==0){
											iv_nodata.setVisibility(View.VISIBLE);
											listView.setVisibility(View.GONE);
										}else{
											iv_nodata.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
											if(group!=null || group.size()>0){
												group.clear();
											}
											if(child!=null || child.size()>0){
												child.clear();
											}
											// Builds the groups from the mapped subject names,
											// then gathers each group's books; grade 2 uses
											// getSubject and other grades getSubject_jec, the same
											// mapping as in toAnalyzeData.
											for (int i = 0; i < oneBookInfo.getInfo().size(); i++) {
												String subject="";
												if (su.getInt("grade", 0) == 2) {
													subject = SubjectTool.getSubject(oneBookInfo.getInfo().get(i).getSubject());
												} else {
													subject = SubjectTool.getSubject_jec(oneBookInfo.getInfo().get(i).getSubject());
												}
												addItemByValue(subject);
											}
											for (int j = 0; j < group.size(); j++) {
												List<BookDetailInfo> item = new ArrayList<BookDetailInfo>();
												for (int k = 0; k < oneBookInfo.getInfo().size(); k++) {
													String str = "";
													if (su.getInt("grade", 0) == 2) {
														str = SubjectTool.getSubject(oneBookInfo.getInfo().get(k).getSubject());
													} else {
														str = SubjectTool.getSubject_jec(oneBookInfo.getInfo().get(k).getSubject());
													}
													if (str.equals(group.get(j))) {
														item.add(oneBookInfo.getInfo().get(k));
													}
												}
												child.add(item);
											}
											myHandler.sendEmptyMessage(1);
										}
									} else {
										Toast.makeText(activityContext, response.getString("Info"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(activityContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getActivity(),"网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
							}
						});

				MainActivity.mQueue.add(jsonObjectRequest);
				MainActivity.mQueue.start();
				// Runs right after queuing, so the pull-down header closes before the response
				// arrives; the list updates later through myHandler.
				refreshableView.finishRefreshing();
			}
		}, 0);
		// An empty string means nothing is cached yet, so the list is fetched from the server;
		// otherwise the cached Info array is shown without a request.
		String ss = su.getString("bookfragment", "");
		if(!"".equals(ss)){
			toAnalyzeData(su.getString("bookfragment", ""));
		}else{
			getMyBook();
		}
	}
	
	/**
	 * Reloads, and refreshes the title in case the grade changed, only when "refreshbook" is
	 * false; this fragment itself only ever stores true.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!su.getBoolean("refreshbook", false)){
			if(su.getInt("grade", 0)==2){
				titleText.setText("高中错题本");
			}else{
				titleText.setText("初中错题本");
			}
			getMyBook();
		}
	}
	
	/**
	 * Shows the shared progress dialog and closes it in both callbacks. On State "true" it caches
	 * the Info array string and hands it to toAnalyzeData. Any other State shows Info as a toast.
	 */
	private void getMyBook() {
		MyProgressDialog.progressDialog(getActivity());
		String url = su.getString("http_url", "")+"token="+su.getString("token", "")+"&action=mybook";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						//判断是否需要隐藏加载提示控件
						if(MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog!=null){
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								su.saveString("bookfragment", response.getString("Info"));
								toAnalyzeData(response.getString("Info"));
							} else {
								Toast.makeText(activityContext, response.getString("Info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(activityContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(MyProgressDialog.mProgressDialog!=null && MyProgressDialog.mProgressDialog.isShowing()){
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(getActivity(),"网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				});

		MainActivity.mQueue.add(jsonObjectRequest);
		MainActivity.mQueue.start();

	}
	
	List<BookDetailInfo> infoList;
	/**
	 * Expects data to be a JSON array of BookDetailInfo. An empty array shows the no-data image
	 * and hides the list. Example: three books mapping to subjects A, B, A give groups {A, B} and
	 * children [book1, book3] and [book2].
	 */
	private void toAnalyzeData(String data){
		Gson gson = new Gson();
		Type listType = new TypeToken<List<BookDetailInfo>>() {
		}.getType();
		infoList = gson.fromJson(data, listType);
		if(infoList.size()==0){
			iv_nodata.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			iv_nodata.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if(group!=null || group.size()>0){
				group.clear();
			}
			if(child!=null || child.size()>0){
				child.clear();
			}
			// Each add removes duplicates through removeCF, so each subject appears once, in
			// HashSet iteration order rather than in order of first appearance.
			for (int i = 0; i < infoList.size(); i++) {
				if (su.getInt("grade", 0) == 2) {
					String subject = SubjectTool.getSubject(infoList.get(i).getSubject());
					addItemByValue(subject);
				} else {
					String subject = SubjectTool.getSubject_jec(infoList.get(i).getSubject());
					addItemByValue(subject);
				}
			}
			// Compares every book against every group, so work grows with groups times books;
			// books whose mapped name matches no group are left out.
			for (int j = 0; j < group.size(); j++) {
				List<BookDetailInfo> item = new ArrayList<BookDetailInfo>();
				for (int k = 0; k < infoList.size(); k++) {
					String str = "";
					if (su.getInt("grade", 0) == 2) {
						str = SubjectTool.getSubject(infoList.get(k).getSubject());
					} else {
						str = SubjectTool.getSubject_jec(infoList.get(k).getSubject());
					}
					if (str.equals(group.get(j))) {
						item.add(infoList.get(k));
					}
				}
				child.add(item);
			}
			myHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Message 1 replaces the adapter rather than updating the old one, so the adapter always shows
	 * the current group and child lists.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new ExpandInfoAdapter(activityContext, group,
						child);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// A freshly set adapter has nothing expanded, so the visible item count equals the
				// group count and every group gets expanded.
				int groupCount = listView.getCount();
				for (int i = 0; i < groupCount; i++) {
					listView.expandGroup(i);
				}
				break;

			default:
				break;
			}

		}
	};
	
	/**
	 * Goes through a HashSet, so equal entries collapse to one and the list's previous order is
	 * not kept.
	 */
	public void removeCF(List list) {
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	/**
	 * One listener serves the title images and the two dialog options; the dialog field holds the
	 * dialog most recently opened by showChoose, which is dismissed before the next screen starts.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.fragment_left_image){
			activityContext.getSlidingMenu().showMenu();
		}
		if(v.getId()==R.id.fragment_right_image){//showChoose
			showChoose();
		}
		if(v.getId()==R.id.tv_dialog_sweep){
			dialog.dismiss();
			Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
			startActivity(intent);
		}
		if(v.getId()==R.id.tv_dialog_database){
			dialog.dismiss();
			// Clears the stored database selection, an empty name and id 0, before
			// DataBaseActivity opens.
			su.saveString("flag_choosefromdb", "");
			su.saveInt("flag_choosefromdb_id", 0);
			Intent in = new Intent(getActivity(),
					DataBaseActivity.class);
			startActivity(in);
		}
	}
	/**
	 * Rebuilds the dialog on each call and pins it to the bottom, 40 px narrower than the screen.
	 */
	private void showChoose(){
		View view = View.inflate(getActivity(), R.layout.dialog_choose_addtype,
				null);
		tv_sweep = (TextView) view.findViewById(R.id.tv_dialog_sweep);
		tv_database = (TextView) view
				.findViewById(R.id.tv_dialog_database);
		tv_sweep.setOnClickListener(this);
		tv_database.setOnClickListener(this);
		dialog = new Dialog(getActivity(),
				R.style.choose_dialog); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view); 
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM); 
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		
		LinearLayout.LayoutParams btn_sweep_lp = (android.widget.LinearLayout.LayoutParams) tv_sweep.getLayoutParams();
		btn_sweep_lp.width = screenWidth - 40;
		// Keeps a 456:67 width-to-height ratio with integer division; for example, a 1080 px
		// screen gives width 1040 and height 1040*67/456 = 152.
		btn_sweep_lp.height = (screenWidth - 40) * 67 / 456;
		
		LinearLayout.LayoutParams btn_database_lp = (android.widget.LinearLayout.LayoutParams) tv_database.getLayoutParams();
		btn_database_lp.width = screenWidth - 40;
		btn_database_lp.height = (screenWidth - 40) * 67 / 456;
		
		lp.width = d.getWidth()-40; // 设置宽度
		window.setAttributes(lp);
		dialog.show();
	}
	
	// 子列表的单击事件监听器setOnChildClickListener
		public void setListViewOnChildClickListener() {
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition, long id) {
							// Setting "refreshbook" keeps onResume from refetching when the user
							// returns from the book screen. The book id and name are read from
							// child using the clicked group and child positions. The id and flag
							// "true" go in the intent, and the name goes into ShareUtils.
							su.saveBoolean("refreshbook", true);
							Intent intent = new Intent(getActivity(), AddOrArrangeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("bid", child.get(groupPosition).get(childPosition).getBookID());
							bundle.putString("flag", "true");
							su.saveString("bookname", child.get(groupPosition).get(childPosition).getBookName());
							intent.putExtras(bundle);
							startActivity(intent);
							return true;
						}
					});
		}
		
		public void addItemByValue(String n) {
			group.add(n);
			removeCF(group);
		}
}
