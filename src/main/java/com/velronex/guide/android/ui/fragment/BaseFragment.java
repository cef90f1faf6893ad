/*
 * Base for the app's fragments: it inflates the layout named by getLayoutId once, binds views with
 * ButterKnife, then calls initViews, initListeners and initData in that order. The root view is
 * cached, so later onCreateView calls return the same view without repeating setup. It also wraps
 * EventBus registration and posts tab-switch events.
 */
package com.velronex.guide.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.velronex.guide.android.model.event.SwitchTabEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);

            initViews(rootView);
            initListeners();
            initData();
        }

        return rootView;
    }

    protected abstract int getLayoutId();

    protected void initViews(View view) {

    }

    protected void initListeners() {

    }

    protected void initData() {

    }

    protected void openActivity(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    /**
     * Checks registration first because EventBus throws when the same subscriber is registered
     * twice, so repeated calls are harmless.
     */
    public void register(Object subscriber) {
        if (!isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /**
     * Posts a SwitchTabEvent carrying the given index for whichever subscriber handles tab
     * changes.
     */
    protected void switchTab(int tab) {
        EventBus.getDefault().post(new SwitchTabEvent(tab));
    }

}
