/*
 * Shows one news item. onCreate reads the id and title from the launching intent's extras and
 * shows the title at once. It then fetches the body with a GET to the news action and puts the
 * reply's Info text in the content view. The shared progress dialog is shown before the request
 * and dismissed in both callbacks. A State other than "true" shows the server's Info, and parse or
 * network failures show a network error toast.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.info.ResultInfo;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class LastestNewDetailActivity extends Activity {
    private Button btn_lastestnew_detail_back;
    
    private TextView tv_lastestnew_detail_title,tv_lastestnew_detail_content;
    
    /**
     * Stays 0 when the intent carries no extras, and 0 is then sent as the ID.
     */
    private int ID;
    private String title;
    MainActivity mainact;
    ShareUtils su;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lastestnew_detail_main);
        ActivityManagerUtil.addActivity(this);
        mainact=new MainActivity();
        su=new ShareUtils(LastestNewDetailActivity.this);
        Bundle b = this.getIntent().getExtras();
        // Without extras, title stays null and the title view shows empty text.
        if(b!=null){
            ID=b.getInt("id");
            title=b.getString("title");
        }
        btn_lastestnew_detail_back = (Button) findViewById(R.id.btn_lastestnew_detail_back);
        tv_lastestnew_detail_title = (TextView) findViewById(R.id.tv_lastestnew_detail_title);
        tv_lastestnew_detail_content=(TextView)findViewById(R.id.tv_lastestnew_detail_content);
        btn_lastestnew_detail_back.setOnClickListener(backListener);
        tv_lastestnew_detail_title.setText(title);
        // Shown before the request; the response and error callbacks below both dismiss it.
        MyProgressDialog.progressDialog(LastestNewDetailActivity.this);
        String url="https://api.newsapp.example/other.aspx?token="+ su.getString("token","") +"&action=news&ID="+ID;
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
                    MyProgressDialog.mProgressDialog.dismiss();
                }
                try{
                    String state=response.getString("State");
                    if("true".equals(state)){
                        Gson gson=new Gson();
                        Type listType=new TypeToken<ResultInfo>(){}.getType();
                        // The reply is parsed into ResultInfo, whose Info field carries the
                        // article body.
                        ResultInfo info=gson.fromJson(response.toString(), listType);
                        // Four leading spaces indent the body's first line.
                        tv_lastestnew_detail_content.setText("    "+info.getInfo());
                    }else{
                        Toast.makeText(getApplication(), response.getString("Info"), Toast.LENGTH_SHORT).show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
                    MyProgressDialog.mProgressDialog.dismiss();
                }
                Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
        // This needs MainActivity's static queue to exist already; starting it after adding makes
        // sure the request is dispatched.
        MainActivity.mQueue.add(jsonObjectRequest);
        MainActivity.mQueue.start();
    }
    private View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
             if (v == btn_lastestnew_detail_back) {
                finish();
            }
        }
    };

}
