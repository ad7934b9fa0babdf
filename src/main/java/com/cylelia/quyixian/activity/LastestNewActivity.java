/*
 * Shows a paged list of latest news in an XListView and opens a detail screen for a tapped row.
 * geneItems builds the request for the current page, and getNewsListData parses the reply into
 * info, appends its items to list, and creates the adapter once before only notifying it
 * afterwards. onLoadMore runs on the list's pull-up and on a "hint_more" broadcast. It waits one
 * second and requests the next page only if the last reply held at least ten items. The receiver
 * is registered in onCreate and unregistered in onDestroy, and all requests go through
 * MainActivity's static queue.
 */
package com.cylelia.quyixian.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylelia.quyixian.R;
import com.cylelia.quyixian.adapter.LastestNewAdapter;
import com.cylelia.quyixian.info.LastestNewInfo;
import com.cylelia.quyixian.info.LastestNewsDetail;
import com.cylelia.quyixian.net.ActivityManagerUtil;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.cylelia.quyixian.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LastestNewActivity extends Activity implements XListView.IXListViewListener {
    private Button btn_lastestnew_back;
    
    private XListView lastestnew_list;
    LastestNewAdapter lastestnewAdapter;
    TextView lastestnew_tv_nodata;
    MainActivity mainact;
    ShareUtils su;
    /**
     * Main-thread handler used only to delay the load-more check.
     */
    private Handler mHandler;
    /**
     * Accumulates rows across all pages; tapped positions index it directly.
     */
    List<LastestNewsDetail> list;
    /**
     * Holds the most recent page reply; onLoadMore reads it to decide whether another page exists.
     */
    LastestNewInfo info;
    /**
     * True only until the first reply or error arrives, so only the first page load shows the
     * progress dialog.
     */
    boolean showProgress=true;
    /**
     * Page number sent to the server, starting at 1 and increased before each further request.
     */
    int page=1;
    BroadcastReceiver mReceiver;
    /**
     * Makes the first non-empty reply create and attach the adapter; later replies only notify it.
     */
    boolean needAdapter=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lastestnew_main);
        ActivityManagerUtil.addActivity(this);
        mainact=new MainActivity();
        su=new ShareUtils(LastestNewActivity.this);
        btn_lastestnew_back = (Button) findViewById(R.id.btn_lastestnew_back);
        btn_lastestnew_back.setOnClickListener(backListener);
        ((TextView)findViewById(R.id.tv_lastestnew_title)).setText("最新消息");
        lastestnew_tv_nodata=(TextView)findViewById(R.id.lastestnew_tv_nodata);
        lastestnew_tv_nodata.setText("没有最新消息");
        lastestnew_list = (XListView) findViewById(R.id.lastestnew_list);
        lastestnew_list.hintLoadMore();
        lastestnew_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent=new Intent(LastestNewActivity.this,LastestNewDetailActivity.class);
                Bundle bundle=new Bundle();
                // Position is used as the list index, so row order must match list order one to
                // one.
                bundle.putInt("id", list.get(position).getID());
                bundle.putString("title", list.get(position).getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        list = new ArrayList<LastestNewsDetail>();
        mHandler = new Handler();
        lastestnew_list.setPullLoadEnable(true);
        lastestnew_list.setXListViewListener(this);
        // Requests page 1 as soon as the view is set up.
        geneItems();
        // Any "hint_more" broadcast takes the same path as a pull-up on the list.
        mReceiver=new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                onLoadMore();
            }
        };
        IntentFilter intentFilter=new IntentFilter("hint_more");
        registerReceiver(mReceiver, intentFilter);
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    private View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
             if (v == btn_lastestnew_back) {
                finish();
            }
        }
    };

    @Override
    public void onRefresh() {
       
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no reply yet, or a page of fewer than ten items, there is taken to be
                // nothing more. For example, a first page of 7 items stops here, while a page of
                // 10 moves on to page 2.
                if(info==null||info.getInfo()==null||info.getInfo().size()<10){
                    Toast.makeText(getApplication(),"没有更多了", Toast.LENGTH_SHORT).show();
                    lastestnew_list.hintLoadMore();
                }else{
                    page++;
                    geneItems();
                    // Stops the load-more indicator right after the next request is queued,
                    // without waiting for its reply.
                    onLoad();
                }
               }
        }, 1000);
    }
    private void geneItems() {
        String url= "https://api.newsapp.example/other.aspx?token="+ su.getString("token","") +"&action=newslist&page="+page;
        getNewsListData(url);
    }
    private void onLoad() {
        lastestnew_list.stopLoadMore();
    }
    
    private void getNewsListData(String url) {
        if(showProgress){
           MyProgressDialog.progressDialog(LastestNewActivity.this); 
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                if(showProgress){
                   if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
                       MyProgressDialog.mProgressDialog.dismiss();
                   }
                   showProgress=false;
                }
                try{
                    String state=response.getString("State");
                    if("true".equals(state)){
                        Gson gson=new Gson();
                        Type listType=new TypeToken<LastestNewInfo>(){}.getType();
                         // Overwrites info with every reply, so the next onLoadMore judges only
                         // the latest page.
                         info=gson.fromJson(response.toString(), listType);
                         if(info.getInfo()!=null&&!"null".equals(info.getInfo())){
                            // A short page is treated as the last one, so the footer is hidden.
                            if(info.getInfo().size()<10){
                                lastestnew_list.hidefootview();
                            }
                            if(!"".equals(info.getInfo())&&info.getInfo().size()>0){
                                for(LastestNewsDetail newInfo:info.getInfo()){
                                    list.add(newInfo);
                                 }
                                if(needAdapter){
                                    lastestnewAdapter = new LastestNewAdapter(LastestNewActivity.this,list);
                                    lastestnew_list.setAdapter(lastestnewAdapter);
                                    needAdapter=false;
                                }else{
                                    lastestnewAdapter.notifyDataSetChanged();
                                }
                                 // Runs after both branches above, so the adapter is notified even
                                 // when it was just created.
                                 lastestnewAdapter.notifyDataSetChanged();
                                lastestnew_list.setVisibility(View.VISIBLE);
                                lastestnew_tv_nodata.setVisibility(View.GONE);
                            }else if(list.isEmpty()){
                                lastestnew_list.setVisibility(View.GONE);
                                lastestnew_tv_nodata.setVisibility(View.VISIBLE);
                            }
                        }else{
                            Toast.makeText(getApplication(), "暂时没有最新消息", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // A State other than "true" shows the server's own Info text.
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
                if(showProgress){
                    if(MyProgressDialog.mProgressDialog.isShowing()&&MyProgressDialog.mProgressDialog!=null){
                        MyProgressDialog.mProgressDialog.dismiss();
                    }
                    showProgress=false;
                 }
                Toast.makeText(getApplication(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
        MainActivity.mQueue.add(jsonObjectRequest);
        // Starts the shared queue after adding the request.
        MainActivity.mQueue.start();
    }
    
}
