/*
 * Gives fragments a fixed loading sequence: onCreateView inflates the subclass layout into
 * rootView and then runs the first load through an AsyncTask. The start hook runs on the calling
 * UI thread, the background hook on a worker thread, and the finish hook back on the UI thread.
 * Other tags passed to loadAsync go to optional hooks with the same threading.
 */
package com.vs98.tsapp.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    /**
     * Captured in onCreate, before any view or load hook runs.
     */
    protected Activity activity;
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied against
        // the container.
        rootView = inflater.inflate(getLayoutId(), null);

        // rootView is assigned before this call, and execute runs onPreExecute synchronously, so
        // the start hook can look up views before the view is returned.
        loadAsync(TAG_FIRST_LOADING);

        return rootView;
    }

    private final static String TAG_FIRST_LOADING = "tag_first_loading";
    protected void loadAsync(final String tag){
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected void onPreExecute() {
                // Only the private first-loading tag reaches the abstract hooks; any other string
                // goes to the overridable ones, which do nothing by default.
                if(TAG_FIRST_LOADING.equals(tag)){
                    onFirstLoadStart();
                }
                else{
                    onLoadStart(tag);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                if(TAG_FIRST_LOADING.equals(tag)){
                    onFirstLoadBackground();
                }
                else{
                    loadInBackground(tag);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(TAG_FIRST_LOADING.equals(tag)){
                    onFirstLoadFinished();
                }
                else{
                    onLoadFinished(tag);
                }
            }
        }.execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void onFirstLoadStart();

    protected void onLoadStart(String tag){

    }
    protected void loadInBackground(String tag){

    }

    protected abstract void onFirstLoadBackground();

    protected void onLoadFinished(String tag){

    }
    protected abstract void onFirstLoadFinished();
}
