/*
 * Shows one wrong question for review, built from intent extras, with a bottom bar of four tabs:
 * answer, knowledge point, remark and variant practice. onCreate copies the extras into
 * arrangeListInfo before setView looks up the views and starts rendering the question. Both the
 * question render and the answer render reach their WebViews through the handler, which runs on
 * the main thread. The answer and knowledge tabs fetch JSON over the shared Volley queue, using
 * the base URL and token stored in ShareUtils, and show linear_null until their panel is filled;
 * the remark and variant tabs start other activities. Choosing a knowledge point or saving a
 * remark posts back through the same queue, and each request opens the shared MyProgressDialog
 * that its callbacks close.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.KnowledgeListAdapter;
import com.cylelia.quyixian.info.AnswerInfo;
import com.cylelia.quyixian.info.ArrangListInfo;
import com.cylelia.quyixian.info.KnowledgeInfo;
import com.cylelia.quyixian.info.ResultInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.cylelia.quyixian.view.URLDrawable;
import com.cylelia.quyixian.view.WidgetController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题复习Activity
 * 
 */
public class ArrangeDetailActivity extends Activity {

	/**
	 * Made visible when the answer or knowledge tab is tapped, and hidden again only after that
	 * tab's data has loaded while its own panel is still on screen.
	 */
	private LinearLayout linear_null;
	private ScrollView scroll;
	private Button btn_back;
	private TextView tv_title;
	private ImageView btn_answer;
	private ImageView btn_knowledge;
	private ImageView btn_remark;
	private ImageView btn_changetrain;
	private TextView tv_answer;
	private TextView tv_knowledge;
	private TextView tv_remark;
	private TextView tv_changetrain;
	private LinearLayout ll_answer;
	private LinearLayout ll_knowledge;
	private LinearLayout ll_remark;
	private LinearLayout ll_changetrain;
	private WebView tv_question;
	private RelativeLayout relative_content;
	/**
	 * Screen size in pixels, read in onCreate; setView derives the remark confirm button's size
	 * from screenWidth.
	 */
	int screenWidth;
	int screenHeigh;
	ShareUtils shareUtils;
	/**
	 * Question details copied from the intent extras. It stays null when the intent carries no
	 * extras, and the question render and every request read it.
	 */
	ArrangListInfo arrangeListInfo;
	/**
	 * One Volley queue serves all of this activity's requests. It is created in onCreate and
	 * stopped in onDestroy.
	 */
	RequestQueue mQueue;
	/**
	 * Filled from the response in showAnswer, then read by handler case 1 to render the answer and
	 * the analysis.
	 */
	AnswerInfo answerInfo;

	private LinearLayout linear_answer;
	private WebView tv_ans;
	private WebView tv_ana;
	/**
	 * Set on the worker thread in setView from the converted question HTML, before message 0 is
	 * posted.
	 */
	Spanned htmlSpan;
	Spanned ansSpan;
	Spanned anaSpan;

	private LinearLayout linear_knowledge;
	private ListView list_knowledge;
	KnowledgeListAdapter adapter;
	/**
	 * Parallel lists filled in the same loop of showKnowledge. adapterlist holds the names shown
	 * in the list and keylist their numeric IDs, so index i in one matches index i in the other,
	 * and a tapped row position maps straight to its ID.
	 */
	List<String> adapterlist = new ArrayList<String>();
	List<Integer> keylist = new ArrayList<Integer>();
	/**
	 * Maps a row position to its selected flag and is passed to KnowledgeListAdapter. It is
	 * rewritten on each load and each row tap to mark the chosen row.
	 */
	Map<Integer, Boolean> myMap = new HashMap<Integer, Boolean>();

	private LinearLayout linear_remark;
	private EditText edit_remark;
	private Button btn_remark_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrange_detail);
		ActivityManagerUtil.addActivity(this);
		// ShareUtils supplies the base URL and the token that begin every request URL built below.
		shareUtils = new ShareUtils(this);
		// 请求队列
		mQueue = Volley.newRequestQueue(this);
		// 获取手机屏幕的宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		// Pixel size of the default display; only the width is used for sizing, in setView.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// 获取传递的数据
		Bundle bundle = getIntent().getExtras();
		// Each extra is copied into a fresh ArrangListInfo. Missing int keys read as 0 and missing
		// string keys as null, as Bundle does. setView runs after this block and reads
		// arrangeListInfo.
		if (bundle != null) {
			arrangeListInfo = new ArrangListInfo();
			String getQuestion = bundle.getString("getQuestion");
			String getAddTime = bundle.getString("getAddTime");
			int getPage = bundle.getInt("getPage");
			int getBookID = bundle.getInt("getBookID");
			String getBookName = bundle.getString("getBookName");
			int getID = bundle.getInt("getID");
			String getN = bundle.getString("getN");
			int getQuestionID = bundle.getInt("getQuestionID");
			int getTypeEasy = bundle.getInt("getTypeEasy");
			arrangeListInfo.setQuestion(getQuestion);
			arrangeListInfo.setAddTime(getAddTime);
			arrangeListInfo.setPage(getPage);
			arrangeListInfo.setBookID(getBookID);
			arrangeListInfo.setBookName(getBookName);
			arrangeListInfo.setID(getID);
			arrangeListInfo.setN(getN);
			arrangeListInfo.setQuestionID(getQuestionID);
			arrangeListInfo.setTypeEasy(getTypeEasy);
		}
		// 初始化视图
		setView();
	}

	@Override
	protected void onDestroy() {
		// Stops the dispatcher threads of the queue created in onCreate before the activity is
		// torn down.
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * 初始化视图
	 */
	private void setView() {
		// 单击事件结束后所弹出布局
		linear_null = (LinearLayout) findViewById(R.id.linear_null);
		// 主界面滑动视图
		scroll = (ScrollView) findViewById(R.id.arrange_scroll);
		// 按钮（返回按钮）
		btn_back = (Button) findViewById(R.id.btn_arrange_detail_back);
		// 标题文本视图
		tv_title = (TextView) findViewById(R.id.tv_arrange_detail_title);
		// 答案图标
		btn_answer = (ImageView) findViewById(R.id.btn_arrange_order_answer);
		// All four tab icons get the same fixed size from the bottom_w and bottom_h dimensions,
		// converted to pixels. The existing layout params are edited in place before the first
		// layout pass.
		LinearLayout.LayoutParams btn_btn_answer = (LinearLayout.LayoutParams) btn_answer
				.getLayoutParams();
		btn_btn_answer.width = getResources().getDimensionPixelSize(R.dimen.bottom_w);
		btn_btn_answer.height = getResources().getDimensionPixelSize(R.dimen.bottom_h);
		// 知识点图标
		btn_knowledge = (ImageView) findViewById(R.id.btn_arrange_detail_knowledge);
		LinearLayout.LayoutParams btn_btn_knowledge = (LinearLayout.LayoutParams) btn_knowledge
				.getLayoutParams();
		btn_btn_knowledge.width = getResources().getDimensionPixelSize(R.dimen.bottom_w);
		btn_btn_knowledge.height = getResources().getDimensionPixelSize(R.dimen.bottom_h);
		// 备注图标
		btn_remark = (ImageView) findViewById(R.id.btn_arrange_detail_remark);
		LinearLayout.LayoutParams btn_btn_remark = (LinearLayout.LayoutParams) btn_remark
				.getLayoutParams();
		btn_btn_remark.width = getResources().getDimensionPixelSize(R.dimen.bottom_w);
		btn_btn_remark.height = getResources().getDimensionPixelSize(R.dimen.bottom_h);
		// 变式图标
		btn_changetrain = (ImageView) findViewById(R.id.btn_arrange_detail_changetrain);
		LinearLayout.LayoutParams btn_btn_changetrain = (LinearLayout.LayoutParams) btn_changetrain
				.getLayoutParams();
		btn_btn_changetrain.width = getResources().getDimensionPixelSize(R.dimen.bottom_w);
		btn_btn_changetrain.height = getResources().getDimensionPixelSize(R.dimen.bottom_h);
		// 答案提示文本视图
		tv_answer = (TextView) findViewById(R.id.tv_arrange_order_answer);
		// 知识点文本视图
		tv_knowledge = (TextView) findViewById(R.id.tv_arrange_detail_knowledge);
		// 备注文本视图
		tv_remark = (TextView) findViewById(R.id.tv_arrange_detail_remark);
		// 变式文本视图
		tv_changetrain = (TextView) findViewById(R.id.tv_arrange_detail_changetrain);
		// 答案图标和文字所在布局 单击事件
		ll_answer = (LinearLayout) findViewById(R.id.ll_arrange_order_answer);
		// 知识点图标和文字所在布局 单击事件
		ll_knowledge = (LinearLayout) findViewById(R.id.ll_arrange_detail_knowledge);
		// 备注图标和文字所在布局 单击事件
		ll_remark = (LinearLayout) findViewById(R.id.ll_arrange_detail_remark);
		// 变式图标和文字所在布局 单击事件
		ll_changetrain = (LinearLayout) findViewById(R.id.ll_arrange_detail_changetrain);
		// 题目
		tv_question = (WebView) findViewById(R.id.tv_arrange_detail_question);
		// UTF-8 default encoding for the question WebView, matching the charset that the handler
		// passes to loadDataWithBaseURL.
		tv_question.getSettings().setDefaultTextEncodingName("UTF-8");
		// 内容主布局
		relative_content = (RelativeLayout) findViewById(R.id.relative_arrange_detail_content);

		// 答案布局
		linear_answer = (LinearLayout) findViewById(R.id.linear_answer);
		// 答案
		tv_ans = (WebView) findViewById(R.id.tv_ans);
		// Second answer WebView: the handler loads the analysis text into it, while tv_ans gets
		// the answer.
		tv_ana = (WebView) findViewById(R.id.tv_ana);

		// 知识点布局
		linear_knowledge = (LinearLayout) findViewById(R.id.linear_knowledge);
		// Rows come from the adapter that showKnowledge builds; the tap handler below relies on
		// adapterlist and keylist already being filled.
		list_knowledge = (ListView) findViewById(R.id.knowledge_list);

		// 备注布局
		linear_remark = (LinearLayout) findViewById(R.id.linear_remark);
		// 编辑备注
		edit_remark = (EditText) findViewById(R.id.remark_edit);
		// 确定按钮
		btn_remark_sure = (Button) findViewById(R.id.remark_sure);
		// 改变确定按钮的宽高
		LinearLayout.LayoutParams btn_remark_sure_lp = (LinearLayout.LayoutParams) btn_remark_sure
				.getLayoutParams();
		// The width is a fifth of the screen and the height two fifths of that, with integer
		// division at each step. At 1080 px wide: 1080/5 = 216 wide, and 216*2 = 432, 432/5 = 86
		// high.
		btn_remark_sure_lp.width = screenWidth / 5;
		btn_remark_sure_lp.height = screenWidth / 5 * 2 / 5;
		// setMargins takes raw pixels, so these margins are not scaled for screen density.
		btn_remark_sure_lp.setMargins(0, 10, 10, 20);

		tv_title.setText("错题复习");
		// The question HTML is built off the main thread. The result reaches the UI only through
		// message 0, because WebViews must be touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The question passes through three URLDrawable conversions: table, then
				// underline, then strToHtml with getN() plus a dot as prefix. Html.fromHtml then
				// resolves images through URLDrawable.imgGetter.
				String aa = URLDrawable
						.strToTableHtml(arrangeListInfo.getQuestion());
				String questionhtml = URLDrawable.strToHtml(URLDrawable
						.strToUnderlineHtml(aa), arrangeListInfo.getN() + ".");
				htmlSpan = Html.fromHtml(questionhtml, URLDrawable.imgGetter,
						null);
				// Handler case 0 then loads the question text from arrangeListInfo into
				// tv_question on the main thread.
				handler.sendEmptyMessage(0);
			}
		}).start();

		// ListView单击事件（知识点条目单击）
		list_knowledge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rewrites the flag for every row so that only the tapped position is true. For
				// example, tapping row 2 of four gives {0:false, 1:false, 2:true, 3:false}.
				for (int i = 0; i < adapterlist.size(); i++) {
					if (i == position) {
						myMap.put(i, true);
					} else {
						myMap.put(i, false);
					}
				}
				// The list redraws with the new selection. Then the row's ID, taken from keylist
				// at the same position, is saved to the server with the record's ID.
				adapter.notifyDataSetChanged();
				// 保存知识点
				saveKnowledge(arrangeListInfo.getID(), keylist.get(position));
			}
		});

		// 监听按钮
		btn_back.setOnClickListener(clickListener);
		// The back button and all four tabs share clickListener, which tells them apart by
		// comparing view identity.
		ll_answer.setOnClickListener(clickListener);
		ll_knowledge.setOnClickListener(clickListener);
		ll_remark.setOnClickListener(clickListener);
		ll_changetrain.setOnClickListener(clickListener);

	}

	/**
	 * 监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// These are separate ifs, not else-ifs, so every branch is tested against v; a single
			// click matches at most one of them.
			if (v == btn_back) {
				finish();
			}
			// Answer tab: highlights its own icon and label and resets the other three. It shows
			// linear_null and the answer panel, hides the other two panels, then requests the
			// answer.
			if (v == ll_answer) {
				linear_null.setVisibility(View.VISIBLE);
				btn_answer.setBackgroundResource(R.drawable.answer_down);
				btn_knowledge.setBackgroundResource(R.drawable.knowledge_up);
				btn_remark.setBackgroundResource(R.drawable.beizhu_up);
				btn_changetrain.setBackgroundResource(R.drawable.change_up);
				tv_answer.setTextColor(getResources().getColor(
						R.color.text_color_down));
				tv_knowledge.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_remark.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_changetrain.setTextColor(getResources().getColor(
						R.color.text_color_up));
				linear_answer.setVisibility(View.VISIBLE);
				linear_knowledge.setVisibility(View.GONE);
				linear_remark.setVisibility(View.GONE);
				// 获取答案数据
				showAnswer();
			}

			// Knowledge tab: the same pattern as the answer tab, but it shows the knowledge panel
			// and loads the list.
			if (v == ll_knowledge) {
				linear_null.setVisibility(View.VISIBLE);
				btn_answer.setBackgroundResource(R.drawable.answer_up);
				btn_knowledge.setBackgroundResource(R.drawable.knowledge_down);
				btn_remark.setBackgroundResource(R.drawable.beizhu_up);
				btn_changetrain.setBackgroundResource(R.drawable.change_up);
				tv_answer.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_knowledge.setTextColor(getResources().getColor(
						R.color.text_color_down));
				tv_remark.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_changetrain.setTextColor(getResources().getColor(
						R.color.text_color_up));
				linear_answer.setVisibility(View.GONE);
				linear_knowledge.setVisibility(View.VISIBLE);
				linear_remark.setVisibility(View.GONE);
				// 显示知识点
				showKnowledge();
			}

			// Remark tab: highlights its icon and hides the answer and knowledge panels, but
			// leaves linear_remark and linear_null as they are. The remark is edited in
			// RemarkActivity, which receives the record ID as remarkid.
			if (v == ll_remark) {
				btn_answer.setBackgroundResource(R.drawable.answer_up);
				btn_knowledge.setBackgroundResource(R.drawable.knowledge_up);
				btn_remark.setBackgroundResource(R.drawable.beizhu_down);
				btn_changetrain.setBackgroundResource(R.drawable.change_up);
				tv_answer.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_knowledge.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_remark.setTextColor(getResources().getColor(
						R.color.text_color_down));
				tv_changetrain.setTextColor(getResources().getColor(
						R.color.text_color_up));
				linear_answer.setVisibility(View.GONE);
				linear_knowledge.setVisibility(View.GONE);
				// 点击跳转备注界面
				Intent rIntent = new Intent(ArrangeDetailActivity.this,
						RemarkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("remarkid", arrangeListInfo.getID());
				rIntent.putExtras(bundle);
				startActivity(rIntent);
			}
			// Variant tab: resets the highlight to this tab, hides all three panels and opens
			// ChangeTrainActivity. It passes the question ID under both qid and id.
			if (v == ll_changetrain) {
				btn_answer.setBackgroundResource(R.drawable.answer_up);
				btn_knowledge.setBackgroundResource(R.drawable.knowledge_up);
				btn_remark.setBackgroundResource(R.drawable.beizhu_up);
				btn_changetrain.setBackgroundResource(R.drawable.change_down);
				tv_answer.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_knowledge.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_remark.setTextColor(getResources().getColor(
						R.color.text_color_up));
				tv_changetrain.setTextColor(getResources().getColor(
						R.color.text_color_down));
				linear_answer.setVisibility(View.GONE);
				linear_knowledge.setVisibility(View.GONE);
				linear_remark.setVisibility(View.GONE);

				Intent in = new Intent(ArrangeDetailActivity.this,
						ChangeTrainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("qid", arrangeListInfo.getQuestionID());
				bundle.putInt("id", arrangeListInfo.getQuestionID());
				in.putExtras(bundle);
				startActivity(in);
			}
			// 备注界面确定按钮单击事件 保存备注
			if (v == btn_remark_sure) {
				// Only an exactly empty string is refused; text made only of spaces is still sent
				// to saveRemark.
				String content = edit_remark.getText().toString();
				if ("".equals(content)) {
					Toast.makeText(ArrangeDetailActivity.this, "内容不能为空！", Toast.LENGTH_LONG)
							.show();
				} else {
					saveRemark(content, arrangeListInfo.getID());
				}
			}

		}
	};

	/**
	 * 保存备注
	 */
	private void saveRemark(String memo, int id) {
		// Opens the shared progress dialog that both callbacks below dismiss. The base URL is
		// joined directly to token= with no separator added here, and the memo and record ID
		// travel in the POST body through mMap.
		MyProgressDialog.progressDialog(ArrangeDetailActivity.this);
		String url = shareUtils.getString("http_url", "") + "token="
				+ shareUtils.getString("token", "") + "&action=mng_savememo";
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("memo", memo);
		mMap.put("id", id + "");
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Closes the dialog opened at the top of saveRemark before reporting the
						// result.
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							// Success means State is the string true; otherwise the server's Info
							// text is shown. A response missing State, or missing Info on the
							// failure path, throws JSONException and shows the network error toast
							// instead.
							String state = response.getString("State");
							if ("true".equals(state)) {
								Toast.makeText(ArrangeDetailActivity.this,
										"保存成功！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ArrangeDetailActivity.this,
										response.getString("Info"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ArrangeDetailActivity.this
									.getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport and HTTP errors close the dialog and show a generic network
						// failure toast; nothing is retried here.
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(ArrangeDetailActivity.this
								.getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		mQueue.add(jsonObjectPostRequest);
	}

	/**
	 * 获取备注数据
	 */
	private void getRemarkData() {
		// GET request with the record ID in the query string. On success, the whole response is
		// mapped to ResultInfo with Gson, and its Info value fills edit_remark.
		MyProgressDialog.progressDialog(ArrangeDetailActivity.this);
		String url = shareUtils.getString("http_url", "") + "token="
				+ shareUtils.getString("token", "")
				+ "&action=mng_memo&id=" + arrangeListInfo.getID();
		mQueue.add(new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ResultInfo>() {
								}.getType();
								ResultInfo result = gson.fromJson(response
										.toString(), listType);
								edit_remark.setText(result.getInfo());
							} else {
								Toast
										.makeText(
												ArrangeDetailActivity.this
														.getApplication(),
												response.getString("Info"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ArrangeDetailActivity.this
									.getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(ArrangeDetailActivity.this
								.getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				}));
		mQueue.start();
	}

	/**
	 * 保存知识点
	 */
	private void saveKnowledge(int id, int sid) {
		// Same request shape as saveRemark: it posts the record ID as id and the chosen knowledge
		// point's ID as sid to the mng_savesyntax action.
		MyProgressDialog.progressDialog(this);
		String url = shareUtils.getString("http_url", "") + "token="
				+ shareUtils.getString("token", "") + "&action=mng_savesyntax";
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("id", id + "");
		mMap.put("sid", sid + "");
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							// The list highlight was already changed by the tap before this
							// request ran, so this callback only reports the outcome.
							if ("true".equals(state)) {
								Toast.makeText(ArrangeDetailActivity.this,
										"保存成功！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ArrangeDetailActivity.this,
										response.getString("Info"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ArrangeDetailActivity.this
									.getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(ArrangeDetailActivity.this
								.getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
					}
				}, mMap);
		mQueue.add(jsonObjectPostRequest);

	}

	/**
	 * 显示知识点
	 */
	private void showKnowledge() {
		// Requests this record's knowledge points, with both the record ID and the question ID in
		// the query string.
		MyProgressDialog.progressDialog(ArrangeDetailActivity.this);
		String url = shareUtils.getString("http_url", "") + "token="
				+ shareUtils.getString("token", "") + "&action=mng_syntax&id="
				+ arrangeListInfo.getID() + "&qid="
				+ arrangeListInfo.getQuestionID();
		mQueue.add(new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<KnowledgeInfo>() {
								}.getType();
								// Gson maps the response onto KnowledgeInfo. Its Info object
								// carries synList, which maps ID strings to names, and mySyn,
								// which is compared with those IDs to mark the selected row.
								KnowledgeInfo knowledgeInfo = gson.fromJson(
										response.toString(), listType);
								// adapterlist and keylist are emptied before refilling so repeated
								// taps on the knowledge tab do not repeat rows.
								if (adapterlist.size() > 0) {
									adapterlist.clear();
									keylist.clear();
								}
								// Names and parsed IDs are appended in one pass over the key set,
								// so their indexes line up. Row order follows the map's own
								// iteration order.
								for (String key : knowledgeInfo.getInfo()
										.getSynList().keySet()) {
									adapterlist.add(knowledgeInfo.getInfo()
											.getSynList().get(key));
									keylist.add(Integer.parseInt(key));
								}

								// Marks the row whose ID equals mySyn. For example, with keys 12
								// and 15 and mySyn 15, myMap becomes {0:false, 1:true}.
								for (int q = 0; q < keylist.size(); q++) {
									if (keylist.get(q) == knowledgeInfo
											.getInfo().getMySyn()) {
										myMap.put(q, true);
									} else {
										myMap.put(q, false);
									}
								}
								// A new adapter is built on every successful load, over the
								// refilled lists and myMap.
								adapter = new KnowledgeListAdapter(
										ArrangeDetailActivity.this, adapterlist,
										myMap);
								list_knowledge.setAdapter(adapter);
								// If the user switched tabs before this response arrived, the
								// knowledge panel is not shown, and linear_null stays as the other
								// tab left it.
								if (linear_knowledge.isShown()) {
									linear_null.setVisibility(View.GONE);
								}
								// Scrolls down by the height WidgetController reports for the
								// question view, so the panel below it comes into view.
								scroll.scrollTo(0, WidgetController
										.getHeight(tv_question));
							} else {
								// Any State other than true is treated as no knowledge points
								// being available for this question.
								Toast
										.makeText(
												ArrangeDetailActivity.this
														.getApplication(),
												"暂时没有知识点", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ArrangeDetailActivity.this
									.getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(ArrangeDetailActivity.this
								.getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				}));
		mQueue.start();
	}

	/**
	 * 显示答案
	 */
	private void showAnswer() {
		// Requests the answer by question ID alone. On success, the parsed AnswerInfo is kept in
		// the answerInfo field for handler case 1.
		MyProgressDialog.progressDialog(ArrangeDetailActivity.this);
		String url = shareUtils.getString("http_url", "") + "token="
				+ shareUtils.getString("token", "") + "&action=mng_ans&"
				+ "qid=" + arrangeListInfo.getQuestionID();
		mQueue.add(new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						try {
							String state = response.getString("State");
							if ("true".equals(state)) {
								Gson gson = new Gson();
								Type listType = new TypeToken<AnswerInfo>() {
								}.getType();
								answerInfo = gson.fromJson(response.toString(),
										listType);
								// The new thread only posts message 1, so the WebView work runs in
								// handleMessage on the main thread. When State is not true, the
								// dialog closes and no message is sent.
								new Thread(new Runnable() {
									@Override
									public void run() {
										handler.sendEmptyMessage(1);
									}
								}).start();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ArrangeDetailActivity.this
									.getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (MyProgressDialog.mProgressDialog.isShowing()
								&& MyProgressDialog.mProgressDialog != null) {
							MyProgressDialog.mProgressDialog.dismiss();
						}
						Toast.makeText(ArrangeDetailActivity.this
								.getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				}));
		mQueue.start();
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper and handleMessage runs there. Message 0 renders the
	 * question and message 1 the answer; other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Loads the question text as HTML with a null base URL, so relative links inside
				// it have nothing to resolve against.
				tv_question.loadDataWithBaseURL(null, arrangeListInfo
						.getQuestion(), "text/html", "utf-8", null);
				break;
			case 1:
				// Scrolls past the question first, then hides linear_null only if the answer panel
				// is still the one shown.
				scroll.scrollTo(0, WidgetController.getHeight(tv_question));
				if (linear_answer.isShown()) {
					linear_null.setVisibility(View.GONE);
				}
				tv_ans.getSettings().setDefaultTextEncodingName("UTF-8");
				// A transparent background lets the layout behind show through the answer view.
				tv_ans.setBackgroundColor(Color.TRANSPARENT);
				// The answer goes into tv_ans and the analysis into tv_ana, each as UTF-8 HTML.
				// answerInfo must already have been set by showAnswer's response.
				tv_ans.loadDataWithBaseURL(null, answerInfo.getInfo().getAns(),
						"text/html", "utf-8", null);
				tv_ana.getSettings().setDefaultTextEncodingName("UTF-8");
				tv_ana.setBackgroundColor(Color.TRANSPARENT);
				tv_ana.loadDataWithBaseURL(null, answerInfo.getInfo().getAna(),
						"text/html", "utf-8", null);
				break;

			default:
				break;
			}
		}
	};

}
