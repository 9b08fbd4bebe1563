/*
 * Inflates the fragment_chat layout as its view and adds no behaviour of its own beyond what
 * BaseFragment gives.
 */
package com.zalvevia.kaoqin.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.BaseFragment;

/**
 * 消息：即时通讯会话列表
 */
public class ChatFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }
}
