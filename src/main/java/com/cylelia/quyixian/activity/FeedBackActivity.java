/*
 * Lets the user type a feedback text and post it to the server's suggest action, with the stored
 * session token in the query string. onCreate wires the back and submit buttons to one shared
 * click listener. Submit shows the shared MyProgressDialog and sends a JsonObjectPostRequest
 * through MainActivity's static request queue, and both callbacks dismiss that dialog. A "true"
 * State posts message 0 to the handler, which clears the input, hides the keyboard and confirms;
 * any other State shows the server's Info text. A separate helper rebuilds a list of FeedBackInfo
 * from a stored "//"-joined string.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.FeedBackAdapter;
import com.cylelia.quyixian.info.FeedBackInfo;
import com.cylelia.quyixian.info.ResultInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.JsonObjectPostRequest;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {
    private Button btn_feedback_back;
    private Button btn_feedback_sure;

    private TextView tv_feedback_title;

    private ListView feedback_list;
    private EditText et_feedback;
    FeedBackAdapter feedbackAdapter;
    /**
     * Screen size in pixels, filled from the default display's metrics in onCreate.
     */
    int screenHeigh;
    int screenWidth;
    ShareUtils su;
    List<FeedBackInfo> list;
    /**
     * Form body of the post, rebuilt on every submit so only the current text is sent under the
     * key "cnt".
     */
    private Map<String, String> mMap;
    /**
     * Created with the no-argument constructor while the activity is built, so it is tied to that
     * thread's looper. Message 0 is the success path sent from onResponse; every other what value
     * only reaches super.handleMessage.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    et_feedback.setText("");
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
                    // This toggles rather than hides, so it closes the keyboard only when the
                    // keyboard is open at this moment.
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
                    Toast.makeText(FeedBackActivity.this,"提交成功！", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            super.handleMessage(msg);
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_main);
        ActivityManagerUtil.addActivity(this);
        // Used to read the session token for the request URL and, in getFeedBackData, the saved
        // feedback text.
        su=new ShareUtils(FeedBackActivity.this);
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
         screenWidth=dm.widthPixels;
         screenHeigh=dm.heightPixels;
        btn_feedback_back = (Button) findViewById(R.id.btn_feedback_back);
        tv_feedback_title = (TextView) findViewById(R.id.tv_feedback_title);


        btn_feedback_back.setOnClickListener(clickListener);
        tv_feedback_title.setText("意见反馈");
        et_feedback=(EditText)findViewById(R.id.et_feedback);
        btn_feedback_sure=(Button)findViewById(R.id.btn_feedback_sure);
        btn_feedback_sure.setOnClickListener(clickListener);

    }
    /**
     * Each call replaces the list field with a fresh list. An empty stored value gives an empty
     * list. For "a//b//", split yields "a" and "b" because trailing empty pieces are dropped, so
     * two items are built.
     */
    private List<FeedBackInfo> getFeedBackData() {
        list = new ArrayList<FeedBackInfo>();
        String strlist= su.getString("feedback_content", "");
        if(strlist.length()>0){
            String[] contents=strlist.split("//");
            for(int f=0;f<contents.length;f++){
                FeedBackInfo info=new FeedBackInfo();
                info.setContent(contents[f]);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * One listener serves both buttons; it tells them apart by comparing the clicked view's
     * identity with the stored buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == btn_feedback_back) {
                finish();
            }
            if(v==btn_feedback_sure){
                String content=et_feedback.getText().toString();
                MainActivity mainact=new MainActivity();
                // Only the exact empty string is rejected, so text made only of spaces is still
                // sent.
                if(!"".equals(content)){
                    // The dialog is shown before the request is queued; both the response and
                    // error callbacks below dismiss it.
                    MyProgressDialog.progressDialog(FeedBackActivity.this);
                    // The token is appended as stored. If none is saved, the default is used.
                    String url= "https://api.newsapp.example/other.aspx?token="+ su.getString("token","") +"&action=suggest";
                    mMap = new HashMap<String, String>();
                    mMap.put("cnt", content);
                    JsonObjectPostRequest jsonObjectPostRequest=new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
                                MyProgressDialog.mProgressDialog.dismiss();
                            }
                            try {
                                // A reply without State makes getString throw, which lands in the
                                // catch and shows the network error toast.
                                String state = response.getString("State");
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ResultInfo>(){}.getType();
                               // The whole reply is parsed into ResultInfo only so its Info text
                               // can be shown when State is not "true".
                               ResultInfo result=gson.fromJson(response.toString(), listType);
                                if ("true".equals(state)) {
                                        handler.sendEmptyMessage(0);
                                } else {
                                    Toast.makeText(FeedBackActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(FeedBackActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {//错误处理

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
                                MyProgressDialog.mProgressDialog.dismiss();
                            }
                            Toast.makeText(getApplication(), "获取失败", Toast.LENGTH_SHORT).show();
                        }
                    },mMap);
                    // This needs MainActivity's static queue to exist already; this activity never
                    // creates one.
                    MainActivity.mQueue.add(jsonObjectPostRequest);
                }else{
                    Toast.makeText(getApplication(), "内容不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
