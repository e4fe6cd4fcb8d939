/*
 * Lets the user form a class by choosing a grade and a class from two lists fetched from a web
 * service, and saves the pair as a new GradeClass record. Loading is chained: initEvents requests
 * grades, and the grade result requests classes. Each web call runs on its own thread and reports
 * to the shared Handler by message code. That handler dismisses the loading dialog, refills an
 * adapter or ends the screen. selectedGrade and selectedClass are written by the spinner listeners
 * and the load results and read by the save thread. The name shown in tvClassName is their
 * concatenation, and that shown text is what gets saved.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.AddClassManagerDocInfo;
import com.valritia.productions.gardenworld.maap.entity.AddClassManagerGradeInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class AddClassManagerActivity extends BaseActivity {

    private TextView tvTitle;
    private Spinner gradeSpinner;
    private Spinner classSpinner;
    private TextView tvClassName;
    private TextView tvYear;
    private Button btnOk;
    /**
     * Replaced by each grade load with the parsed list; the spinner listener indexes it by
     * position, so it must be the list the adapter shows.
     */
    private List<AddClassManagerGradeInfo> grades;
    private CommonAdapter<AddClassManagerGradeInfo> gradeAdapter;
    private Handler handler;
    /**
     * Begins as an empty object, so the name can be composed before any data arrives, and is then
     * replaced by the first loaded grade or the user's pick.
     */
    private AddClassManagerGradeInfo selectedGrade;
    private List<AddClassManagerDocInfo> classes;
    private CommonAdapter<AddClassManagerDocInfo> classAdapter;
    private AddClassManagerDocInfo selectedClass;
    /**
     * Read once in initEvents; both the year shown and the gc_year saved come from this instance,
     * so they always agree.
     */
    private Calendar cl;

    public AddClassManagerActivity() {
        super(R.layout.activity_addclassmanager);
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        gradeSpinner = findViewById(R.id.spinner);
        classSpinner = findViewById(R.id.spinner1);
        // The views with ids pass and pas hold the composed class name and the year.
        tvClassName = findViewById(R.id.pass);
        tvYear = findViewById(R.id.pas);
        btnOk = findViewById(R.id.btnOk);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("添加班级");


        // 获取日历时间
        cl = Calendar.getInstance();
        // Appending "" turns the int year into text for the view.
        tvYear.setText(cl.get(Calendar.YEAR) + "");

        selectedGrade = new AddClassManagerGradeInfo();
        grades = new ArrayList<AddClassManagerGradeInfo>();
        // Both adapters use the same item layout and write one name into R.id.name.
        gradeAdapter = new CommonAdapter<AddClassManagerGradeInfo>(this, grades,
                R.layout.item_addclassmanager) {

            @Override
            public void convert(ViewHolder holder, AddClassManagerGradeInfo t) {
                holder.setText(R.id.name, t.getGrade_name());
            }
        };
        gradeSpinner.setAdapter(gradeAdapter);
        // 为spinner的选项设置添加监听器
        gradeSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view,
                                               int position, long id) {
                        // The position is valid because the grade result passes this same list to
                        // gradeAdapter.
                        selectedGrade = grades.get(position);
                        // Grade name followed directly by class name, with no separator: grade
                        // "Grade 1" and class "A" give "Grade 1A".
                        tvClassName.setText(selectedGrade.getGrade_name() + selectedClass.getClass_name());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        selectedClass = new AddClassManagerDocInfo();
        classes = new ArrayList<AddClassManagerDocInfo>();
        classAdapter = new CommonAdapter<AddClassManagerDocInfo>(this, classes,
                R.layout.item_addclassmanager) {

            @Override
            public void convert(ViewHolder holder, AddClassManagerDocInfo t) {
                holder.setText(R.id.name, t.getClass_name());
            }
        };
        classSpinner.setAdapter(classAdapter);
        // 为spinner的选项设置添加监听器
        classSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view,
                                               int position, long id) {
                        selectedClass = classes.get(position);
                        tvClassName.setText(selectedGrade.getGrade_name() + selectedClass.getClass_name());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network nothing is sent and no loading dialog appears, so the user can
                // simply tap again.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    SaveClassManager();
                } else {
                    CommonTools.showShortToast(AddClassManagerActivity.this, "网络不给力,请稍候重试!");
                }
            }
        });

        // Message codes: 1 means grades loaded, 2 means classes loaded, 3 means the save
        // succeeded, 4 means the save threw and 5 means a list failed to load. A save the server
        // refused is reported as a duplicate class and closes the screen; a request that never got
        // its answer, or got an HTTP error, saves nothing, so the screen stays for another try.
        // Without its lists the screen has nothing to save, so it closes.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mLoadingDialog.dismiss();
                    BindList data = (BindList) msg.obj;
                    // The BindList is turned back into text with "" + data and parsed by fastjson
                    // into typed items, so its string form must be a JSON array.
                    grades = JSONArray.parseArray("" + data,
                            AddClassManagerGradeInfo.class);
                    // A null or empty result keeps the earlier selectedGrade, which at first is
                    // the empty object.
                    if (grades != null && grades.size() > 0) {
                        selectedGrade = grades.get(0);
                    }
                    gradeAdapter.initDatas(grades);
                    classManagerListDoc();
                } else if (msg.what == 2) {
                    mLoadingDialog.dismiss();
                    BindList data = (BindList) msg.obj;
                    classes = JSONArray.parseArray("" + data,
                            AddClassManagerDocInfo.class);
                    if (classes != null && classes.size() > 0) {
                        selectedClass = classes.get(0);
                    }
                    classAdapter.initDatas(classes);
                } else if (msg.what == 3) {
                    mLoadingDialog.dismiss();
                    ToastUtil.showShortToast(AddClassManagerActivity.this,
                            "增加班级成功");
                    // RESULT_OK goes back to an activity that started this one for a result.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (msg.what == 4) {
                    // The test is by type, so any IOException subclass also leaves the screen open
                    // with no result set; the worker thread has already dismissed the dialog.
                    if (msg.obj instanceof IOException) {
                        CommonTools.showShortToast(AddClassManagerActivity.this, "网络不给力,请稍候重试!");
                        return;
                    }
                    ToastUtil.showShortToast(AddClassManagerActivity.this, "不要重复添加班级！");
                    // This branch also reports RESULT_OK, the same as a real save.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (msg.what == 5) {
                    CommonTools.showShortToast(AddClassManagerActivity.this, "获取数据失败，请重新获取");
                    finish();
                }
            }

            ;
        };
        // The grade list loads first, once the handler it posts to is there, and its handler
        // starts the class list, so the two requests never run at the same time.
        classManagerList();
    }

    /**
     * Runs the web call on a worker thread and hands the result to the handler on the main thread
     * with code 1. On failure code 5 is posted, so the class list is never requested.
     */
    public void classManagerList() {
        // Every request replaces mLoadingDialog with a new dialog, so the success branches dismiss
        // the dialog of the latest request.
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                try {
                    // RetrieveBindList blocks on the network, which Android forbids on the main
                    // thread, hence the worker thread.
                    BindList data = Webservice
                            .RetrieveBindList("doc_grade");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    mLoadingDialog.dismiss();
                    handler.sendEmptyMessage(5);
                }
            }

            ;
        }.start();
    }

    /**
     * Same pattern as classManagerList for the doc_class list, reporting code 2. It is called only
     * from the grade-loaded branch, so classes always load after grades.
     */
    public void classManagerListDoc() {
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                try {
                    BindList data = Webservice
                            .RetrieveBindList("doc_class");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    mLoadingDialog.dismiss();
                    handler.sendEmptyMessage(5);
                }
            }

            ;
        }.start();
    }

    /**
     * Builds one new GradeClass record from the current selections and sends it on a worker
     * thread. It reports code 3 on success, or code 4 with the thrown exception.
     */
    public void SaveClassManager() {
        mLoadingDialog = new FlippingLoadingDialog(this,
                "数据处理中.\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                BindItem ci = new BindItem();
                ci.put("grade_id", selectedGrade.getGrade_id());
                ci.put("class_id", selectedClass.getClass_id());
                ci.put("gc_year", cl.get(Calendar.YEAR) + "");
                ci.put("gc_gradua", "0");
                // The saved name is the view's current text, so it matches what the user sees
                // rather than being rebuilt from the selections.
                ci.put("gc_name", tvClassName.getText().toString());
                // A random UUID is generated per tap, so two taps never send the same gc_id.
                ci.put("gc_id", UUID.randomUUID().toString());
                ci.setStatus(StatusType.New);
                try {
                    Webservice.SaveData("GradeClass", ci);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = true;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    mLoadingDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 4;
                    // The exception itself travels in msg.obj so the handler can tell an
                    // IOException apart from any other failure.
                    msg.obj = ex;
                    handler.sendMessage(msg);
                }
            }

            ;
        }.start();
    }

}
