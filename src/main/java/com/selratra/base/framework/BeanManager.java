/*
 * Fans Activity lifecycle, activity-result and permission-result callbacks out to a list of child
 * IBean objects, which makes the manager itself usable as a single IBean. Beans are registered
 * with add and unregistered with remove. Every callback is forwarded unchanged to each registered
 * bean in the order they were added.
 */
package com.selratra.base.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BeanManager implements IBean {
    /**
     * Holds the beans in insertion order, which is also the order callbacks reach them. Duplicates
     * are allowed.
     */
    protected ArrayList<IBean> beanList = new ArrayList<IBean>();

    /**
     * Adding the same bean twice makes it receive every callback twice.
     */
    public void add(IBean bean) {
        beanList.add(bean);
    }

    /**
     * Removes only the first entry equal to the bean. Nothing happens if the bean is absent.
     */
    public void remove(IBean bean) {
        beanList.remove(bean);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // size() is read on every pass, so a bean added during dispatch is also called in that
        // same pass.
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onCreate(activity, savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onStart(Activity activity) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onRestart(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onSaveInstanceState(activity, outState);
    }

    @Override
    public void onPause(Activity activity) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < beanList.size(); ++i)
            beanList.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
