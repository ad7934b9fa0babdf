/*
 * Shows a spinner of book sources and a page-number field, then opens ChooseQuestionActivity with
 * the chosen source and page. onCreate picks where the list comes from, based on the launch
 * extras. Action "sweep" uses the AddSelectInfo passed in. Flag "true" fetches it with add_selcls
 * by bid. Otherwise the screen shows a source name saved earlier, or fetches by id when none is
 * saved. The spinner listener maps the selected position back to an entry of asInfo or asInfo1,
 * keeps its ID in bookid and saves its name, ID and sub-name in ShareUtils for the next visit. The
 * sure button checks bookid and the page text before starting the next screen.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.AddSelectInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *选择来源页 
 */
public class ChoosePageActivity extends Activity{
	
	private Button btn_back,btn_sure;
	private Spinner spinner;
	private EditText edit;
	private TextView tv_title;
	int screenWidth,screenHeigh;
	ShareUtils su;
	MainActivity mainact;
	/**
	 * Book ID from the extras: it goes into the fetch URLs and is forwarded as "bookid".
	 */
	private int bid;
	/**
	 * "true" means the spinner has no placeholder row, so spinner positions index asInfo directly.
	 */
	private String flag="false";
	String action; 
	AddSelectInfo asInfo,asInfo1;
	/**
	 * Set to the running instance in onCreate.
	 */
	public static Activity cpAct;
	/**
	 * Selected source ID as text: it stays empty until a selection yields an ID, and the sure
	 * button refuses to continue while it is empty.
	 */
	String bookid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosepage_main);
		cpAct=this;
		ActivityManagerUtil.addActivity(this);
		mainact=new MainActivity();
		su=new ShareUtils(this);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		screenHeigh=dm.heightPixels;
		
		Bundle bundle = this.getIntent().getExtras();
        if (bundle!=null) {
	        bid = bundle.getInt("bid");
	        flag = bundle.getString("flag");
	        action = bundle.getString("action");
	        asInfo = (AddSelectInfo)bundle.getSerializable("AddSelectInfo_data");
		}
		
		btn_back=(Button)findViewById(R.id.btn_choosepage_back);
		btn_sure=(Button)findViewById(R.id.btn_choosepage_sure);
		spinner=(Spinner)findViewById(R.id.choosepage_spinner);
		edit=(EditText)findViewById(R.id.choosepage_edit);
		
		tv_title=(TextView)findViewById(R.id.tv_choosepage_title);
		tv_title.setText("添加错题");
		
		// Every branch either fills the spinner now or queues a request whose response fills it
		// later.
		if("sweep".equals(action)){
			MyProgressDialog.progressDialog(ChoosePageActivity.this);
			getBookId(bid,asInfo);
		}else {
			if("true".equals(flag)){
				getAdd_selcls();
			}else {
				// Name saved by an earlier selection: when it exists, the spinner shows only that
				// name, and position 0 in the listener restores its saved ID.
				String spinnerstr=su.getString("flag_choosefromdb", "");
				if("".equals(spinnerstr)){
					getAdd_selclsFromDataBase(bid);
				}else{
					ArrayAdapter mAdapter1=new ArrayAdapter<String>(ChoosePageActivity.this, android.R.layout.simple_spinner_item,new String[]{spinnerstr});
					mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(mAdapter1);
				}
			}
		}
		
		// Position 0 without flag "true" is the placeholder or the saved name, so bookid is set
		// only if a nonzero ID was saved. Other positions subtract one for the placeholder. For
		// example, with items ["请选择...", "A", "B"], position 2 reads info entry 1.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if("true".equals(flag)){
					bookid=asInfo.getInfo().get(position).getID()+"";
					su.saveString("bookname", asInfo.getInfo().get(position).getName());
					su.saveInt("flag_choosefromdb_id", asInfo.getInfo().get(position).getID());
					su.saveString("flag_choosefromdb", asInfo.getInfo().get(position).getSubName());
				}else{
					if(position == 0){
						int spinid=su.getInt("flag_choosefromdb_id", 0);
						if(spinid != 0){
							bookid=spinid+"";
						}
					}else if("sweep".equals(action)){
						bookid=asInfo.getInfo().get(position-1).getID()+"";
						su.saveString("bookname", asInfo.getInfo().get(position-1).getName());
						su.saveInt("flag_choosefromdb_id", asInfo.getInfo().get(position-1).getID());
						su.saveString("flag_choosefromdb", asInfo.getInfo().get(position-1).getSubName());
					}else {
						// asInfo1 is filled only by getAdd_selclsFromDataBase, and position-1
						// skips its "请选择..." placeholder. A scan's sources come in asInfo.
						bookid=asInfo1.getInfo().get(position-1).getID()+"";
						su.saveString("bookname", asInfo1.getInfo().get(position-1).getName());
						su.saveInt("flag_choosefromdb_id", asInfo1.getInfo().get(position-1).getID());
						su.saveString("flag_choosefromdb", asInfo1.getInfo().get(position-1).getSubName());
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		btn_back.setOnClickListener(buttonClickListener);//注册需要的button监听对象
		btn_sure.setOnClickListener(buttonClickListener);//注册需要的button监听对象
		
		//布局
		LayoutParams rl_spinner=(LayoutParams)spinner.getLayoutParams();
		// Widths follow the screen: with a width of 1080 px, the spinner and edit field get
		// 1080*2/3-10 = 710, and the button gets 1000 wide by 1000*23/144 = 159 high after integer
		// division.
		rl_spinner.width=screenWidth*2/3-10;
		
		LayoutParams rl_edit=(LayoutParams)edit.getLayoutParams();
		rl_edit.width=screenWidth*2/3-10;
		
		LayoutParams rl_btn_sure=(LayoutParams)btn_sure.getLayoutParams();
		rl_btn_sure.width=screenWidth-80;
		rl_btn_sure.height=(screenWidth-80)*23/144;
	}
	
	private void getAdd_selclsFromDataBase(int bookId) {
		MyProgressDialog.progressDialog(ChoosePageActivity.this);
		// This request names the book with "id=", while getAdd_selcls sends "bid=". The base URL
		// and token come from ShareUtils.
		String url=su.getString("http_url", "")+"token="+su.getString("token", "")+"&action=add_selcls&id="+bookId;
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The progress dialog opened at the start of the request is closed before the
				// response is parsed.
				if (MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog != null) {
					MyProgressDialog.mProgressDialog.dismiss();
				}
				try {
					String state=response.getString("State");
					if("true".equals(state)){//成功
						Gson gson = new Gson();
						Type listType = new TypeToken<AddSelectInfo>() {}.getType();
						if(asInfo1 != null){
							asInfo1=null;
						}
						// The whole response is mapped onto AddSelectInfo, and the result goes to
						// asInfo1, the list the listener's last branch reads.
						asInfo1=gson.fromJson(response.toString(), listType);
						// With no info list, the spinner keeps whatever adapter it had.
						if(asInfo1.getInfo() != null){
							ArrayAdapter mAdapter1=new ArrayAdapter<String>(ChoosePageActivity.this, android.R.layout.simple_spinner_item,toArray(asInfo1));
							mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(mAdapter1);
						}
					}else {
						// When State is not "true", the server's Info message is shown.
						Toast.makeText(getApplication(),response.getString("Info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (MyProgressDialog.mProgressDialog.isShowing() && MyProgressDialog.mProgressDialog != null) {
					MyProgressDialog.mProgressDialog.dismiss();
				}
				Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
		// The request goes on the queue shared through MainActivity.
		MainActivity.mQueue.add(jsonObjectRequest);
		MainActivity.mQueue.start();
	}

	/*********************************确定监听********************************/
	private OnClickListener buttonClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==btn_back){
				finish();
			}
			if(v==btn_sure){
				// Checks run in order: a source, then a non-empty page, then digits only. Each
				// failure shows its own toast.
				if(!"".equals(bookid)){
					if(!"".equals(edit.getText().toString())){
						// isNumeric takes at most nine digits, which Integer.parseInt always
						// reads.
						if(isNumeric(edit.getText().toString())){
							Intent in=new Intent(ChoosePageActivity.this,ChooseQuestionActivity.class);
							Bundle bundle=new Bundle();
							// The "bid" extra carries the selected source ID, and "bookid" carries
							// this screen's bid.
							bundle.putInt("bid", Integer.parseInt(bookid));
							bundle.putInt("id", Integer.parseInt(edit.getText().toString()));
							bundle.putString("flag", flag);
							bundle.putInt("bookid", bid);
							bundle.putString("action", action);
							// Forwards the source list that was passed in or fetched, so the next
							// screen gets it as well.
							bundle.putSerializable("AddSelectInfo_data", asInfo);
							in.putExtras(bundle);
							startActivity(in);
						}else {
							Toast.makeText(getApplication(), "请正确输入页码", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getApplication(), "请输入页码！", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getApplication(), "请选择书源！", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};

	/**
	 * 判断是否都是数字
	 */
	public static boolean isNumeric(String str) {
		// Scans from the last character down. An empty string never enters the loop and counts as
		// numeric. More than nine digits may not fit in an int, so such a string is no page number.
		if (str.length() > 9) {
			return false;
		}
		// Stops at the first character that Character.isDigit rejects.
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * list转数组
	 */
	private String[] toArray(AddSelectInfo asInfo){
		// Builds the spinner labels from each entry's sub-name, in order. When flag is not "true",
		// a "请选择..." row goes first, which is why the listener offsets positions by one.
		List<String> list = new ArrayList<String>();
		if(list.size() >0){
			list.clear();
		}
		if(!"true".equals(flag)){
			list.add("请选择...");
		}
		for (int i = 0; i < asInfo.getInfo().size(); i++) {
			String name = asInfo.getInfo().get(i).getSubName();
			list.add(name);
		}

		String[] arr = list.toArray(new String[list.size()]);
		return arr;
	}
			
	/**
	 * 获取书源
	 */
	private void getAdd_selcls(){
		MyProgressDialog.progressDialog(ChoosePageActivity.this);
		// The result fills asInfo, which the listener's flag "true" branch indexes without an
		// offset.
		String url=su.getString("http_url", "")+"token="+su.getString("token", "")+"&action=add_selcls&bid="+bid;
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Method.GET, url, null,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (MyProgressDialog.mProgressDialog.isShowing()&& MyProgressDialog.mProgressDialog != null) {
					MyProgressDialog.mProgressDialog.dismiss();
				}
				try {
					String state=response.getString("State");
					if("true".equals(state)){
						Gson gson = new Gson();
						Type listType = new TypeToken<AddSelectInfo>() {}.getType();
						asInfo=gson.fromJson(response.toString(), listType);
						if(asInfo.getInfo() != null){
							ArrayAdapter mAdapter=new ArrayAdapter<String>(ChoosePageActivity.this, android.R.layout.simple_spinner_item,toArray(asInfo));
							mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(mAdapter);
						}
						
					}else {
						Toast.makeText(getApplication(), response.getString("Info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and the spinner stays as it was.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (MyProgressDialog.mProgressDialog.isShowing()
						&& MyProgressDialog.mProgressDialog != null) {

					MyProgressDialog.mProgressDialog.dismiss();
				}
				Toast.makeText(getApplication(), "网络异常，获取失败", Toast.LENGTH_SHORT).show();
			}
		});
		// The request is added to MainActivity's shared queue.
		MainActivity.mQueue.add(jsonObjectRequest);
	}
	/**
	 * 用传入的书源数据填充下拉框
	 */
	private void getBookId(int bookId,AddSelectInfo asInfo){
		// Fills the spinner at once from the given info, then closes the dialog that onCreate
		// opened for the sweep case.
		ArrayAdapter mAdapter=new ArrayAdapter<String>(ChoosePageActivity.this, android.R.layout.simple_spinner_item,toArray(asInfo));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(mAdapter);
		if (MyProgressDialog.mProgressDialog != null && MyProgressDialog.mProgressDialog.isShowing()) {
			MyProgressDialog.mProgressDialog.dismiss();
		}
	}
}
