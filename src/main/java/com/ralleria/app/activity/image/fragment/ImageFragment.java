/*
 * Fragment that displays one image, given either as a web address or as a local file path, fitted
 * into its view with Glide. The path arrives through newInstance, which sets the field directly,
 * or through a BUNDLE_KEY_URL argument. Saved instance state, when present, overrides both, and
 * onSaveInstanceState writes the path back so the image survives recreation. onResume and onPause
 * report page start and end to the analytics agent under one page name.
 */
package com.ralleria.app.activity.image.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralleria.app.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public final class ImageFragment extends Fragment {
    private static final String FORM_SCREEN = "image_screen";
    private static final String KEY_CHAINPIC = "ImageFragment:ChainPic";
    private String mChainPic;
    private ImageView mIvChainPic;

    /**
     * 传入要展示的相片
     *
     * @param chainPic 相片路径或地址
     */
    public static ImageFragment newInstance(String chainPic) {
        final ImageFragment f = new ImageFragment();
        // Stored only on this instance and not in the arguments, so a fragment the system
        // recreates depends on the saved-state copy.
        f.mChainPic = chainPic;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args && args.containsKey(BUNDLE_KEY_URL)) {
            mChainPic = args.getString(BUNDLE_KEY_URL);
        }

        // Read after the arguments so the saved value wins.
        if (null != savedInstanceState && savedInstanceState.containsKey(KEY_CHAINPIC)) {
            mChainPic = savedInstanceState.getString(KEY_CHAINPIC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.v2_fragment_image, null);
        mIvChainPic = (ImageView) convertView.findViewById(R.id.chainPic);
        // mChainPic must be non-null here. Remote addresses load by URL and are disk-cached.
        // Anything else is opened as a local file.
        if(mChainPic.startsWith("http")){
            Glide.with(getActivity())
                    .load(mChainPic)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(mIvChainPic);
        }else{
            Glide.with(getActivity())
                    .load(new File(mChainPic))
                    .fitCenter()
                    .into(mIvChainPic);
        }



        return convertView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CHAINPIC, mChainPic);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each start here is paired with the end call in onPause under the same page name.
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }

    public static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";
}
