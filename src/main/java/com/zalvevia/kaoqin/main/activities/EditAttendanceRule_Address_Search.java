/*
 * Lets the user type a place name, lists the map service's suggestions by their key text, and
 * returns the tapped one's coordinate. Each non-blank text change sends a suggestion request. The
 * result callback refills mSuggestions and the adapter's strings together and in the same order,
 * so a tapped row's index picks the matching entry. The search object is created in onCreate and
 * destroyed in onDestroy.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索位置：输入关键字列出建议地点，选中后把坐标("LatLng")返回给地图页
 */
public class EditAttendanceRule_Address_Search extends HRBaseActivity implements OnGetSuggestionResultListener {

    private SuggestionSearch mSuggestionSearch;
    /**
     * Kept parallel to the adapter's strings: entry i here is row i in the list, so the two must
     * be changed together or clicks pick the wrong place.
     */
    private List<SuggestionResult.SuggestionInfo> mSuggestions = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_attendance_rule_address_search);
        initHeader("搜索位置");

        // Created before the text watcher is attached, because the watcher calls requestSuggestion
        // on it.
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.lv_edit_attendance_rule_address_search);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The row position indexes mSuggestions directly; this holds because the list has
                // no header views. pt is never null here, since onGetSuggestionResult drops
                // entries without it.
                data.putExtra("LatLng", mSuggestions.get(position).pt);
                setResult(RESULT_OK, data);
                HRUtils.closeActivity(EditAttendanceRule_Address_Search.this);
            }
        });

        ((EditText) findViewById(R.id.et_edit_attendance_rule_address_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text sends no request, so the previous suggestions stay
                // listed: typing "a" and then deleting it leaves the results for "a". The keyword
                // is the untrimmed text.
                if (s.toString().trim().length() > 0) {
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        // Only places with coordinates can be shown on the map.
        mSuggestions.clear();
        // Both lists are emptied first, so a null result or one with no suggestions leaves an
        // empty list rather than stale rows.
        mAdapter.clear();
        if (result != null && result.getAllSuggestions() != null) {
            for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
                if (info.pt != null) {
                    mSuggestions.add(info);
                    mAdapter.add(info.key);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Released before the base class's teardown.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
}
