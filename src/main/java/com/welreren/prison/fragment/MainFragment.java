/*
 * Builds the home screen: two auto-scrolling image carousels, a counter, an encourage icon, a
 * short-video badge and a row of shortcut buttons that each open another activity. Both loaders
 * fetch the same ACTION_MAIN response through Net.get and apply it on the UI thread. updateData
 * runs once per view creation; it fills the carousels and keeps the response in dMain for the
 * carousel tap handlers. updateData2 runs on every onResume and only refreshes the counter, the
 * encourage icon and the badge, so returning to this screen never rebuilds the carousels.
 */
package com.welreren.prison.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welreren.prison.R;
import com.welreren.prison.activity.CustomActivity;
import com.welreren.prison.activity.GuliActivity;
import com.welreren.prison.activity.ImageDetailActivity;
import com.welreren.prison.activity.ImageListActivity;
import com.welreren.prison.activity.InfoActivity;
import com.welreren.prison.activity.InfoListActivity;
import com.welreren.prison.activity.SVideoActivity;
import com.welreren.prison.dto.DImage;
import com.welreren.prison.dto.DInfo;
import com.welreren.prison.dto.user.DMain;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.view.AutoViewPager;
import com.welreren.prison.view.AutoViewPager2;

import java.util.ArrayList;

public class MainFragment extends Fragment implements View.OnClickListener
{
    private View info_more;
    private AutoViewPager good_big_image;
    private AutoViewPager2 good_big_image2;

    /**
     * URL lists fed to the two carousels; they are cleared and refilled on each load, so a tapped
     * position matches the same index in dMain's infos or images list.
     */
    private ArrayList<String> bigImages = new ArrayList<>();
    private ArrayList<String> bigImages2 = new ArrayList<>();
    private ImageView image_encourage;
    private View image_more;
    private View image_jiashu;
    private View image_zhengce, image_fankui, image_svideo;
    private TextView main_count, svideo_count;
    /**
     * Last ACTION_MAIN response stored by updateData; click1 and click2 read it to map a carousel
     * position back to the item it was built from. updateData2 never writes it.
     */
    private DMain dMain;
    private View shenyu_layout;
    private View fankui_layout;
    private View svideo_layout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // With a null parent the layout is inflated unattached, so the root's own layout_
        // parameters from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_main, null);
        // Giving the root a listener makes it clickable, so taps on its empty areas stop here
        // instead of reaching views beneath it.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        svideo_layout = view.findViewById(R.id.svideo_layout);
        fankui_layout = view.findViewById(R.id.fankui_layout);
        svideo_count = view.findViewById(R.id.svideo_count);

        shenyu_layout = view.findViewById(R.id.shenyu_layout);
        // Both branches hide shenyu_layout, so it stays gone whatever getJizhong returns.
        if (SharePreferenceUtil.getJizhong())
        {
            shenyu_layout.setVisibility(View.GONE);
        }
        else
        {
            shenyu_layout.setVisibility(View.GONE);
        }

        // The short-video entry and the feedback entry share one slot: exactly one of the two
        // layouts is visible, chosen by the stored flag.
        if (SharePreferenceUtil.getOpenSVideo())
        {
            fankui_layout.setVisibility(View.GONE);
            svideo_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            fankui_layout.setVisibility(View.VISIBLE);
            svideo_layout.setVisibility(View.GONE);
        }

        image_encourage = view.findViewById(R.id.image_encourage);
        image_encourage.setOnClickListener(this);

        info_more = view.findViewById(R.id.info_more);
        info_more.setOnClickListener(this);

        image_more = view.findViewById(R.id.image_more);
        image_more.setOnClickListener(this);

        image_jiashu = view.findViewById(R.id.image_jiashu);
        image_jiashu.setOnClickListener(this);

        image_zhengce = view.findViewById(R.id.image_zhengce);
        image_zhengce.setOnClickListener(this);

        image_fankui = view.findViewById(R.id.image_fankui);
        image_fankui.setOnClickListener(this);

        image_svideo = view.findViewById(R.id.image_svideo);
        image_svideo.setOnClickListener(this);

        good_big_image = view.findViewById(R.id.good_big_image);
        good_big_image.isHavaPoint(true);
        good_big_image2 = view.findViewById(R.id.good_big_image2);
        good_big_image2.isHavaPoint(true);

        main_count = view.findViewById(R.id.main_count);
        // Loads the carousels once the views exist; they are not reloaded on resume, so new
        // carousel items appear only after the view is recreated.
        updateData();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on each return to the screen, which keeps the counter and badge current after the
        // user comes back from another activity.
        updateData2();
    }

    private void updateData2()
    {
        Net.get(false, JsonAction.ACTION_MAIN, getActivity(), new JsonCallBack()
        {
            @Override
            public void onSuccess(Object responseObject)
            {
                // A detached fragment has no activity, so a response that arrives after the user
                // has left updates nothing.
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DMain main = (DMain) responseObject;
                            main_count.setText("" + main.getTime());

                            if (main.isCanGuli())
                            {
                                image_encourage.setImageResource(R.drawable.ic_guli_true);
                            }
                            else
                            {
                                image_encourage.setImageResource(R.drawable.ic_guli_false);
                            }

                            // Badge rule: a count of 0 or less hides it, 1 to 9 shows the number,
                            // above 9 caps the text, e.g. 3 shows "3" and 12 shows "9+".
                            if (main.getSvideocount() > 0)
                            {
                                if (main.getSvideocount() <= 9)
                                {
                                    svideo_count.setText("" + main.getSvideocount());
                                }
                                else
                                {
                                    svideo_count.setText("9+");
                                }
                                svideo_count.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                svideo_count.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }, DMain.class, null, null);
    }

    private void updateData()
    {
        Net.get(false, JsonAction.ACTION_MAIN, getActivity(), new JsonCallBack()
        {
            @Override
            public void onSuccess(Object responseObject)
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Stored before the carousels are filled, so any tap on them already
                            // finds the matching lists in dMain.
                            dMain = (DMain) responseObject;
                            main_count.setText("" + dMain.getTime());

                            ArrayList<DInfo> infos = dMain.getInfos();
                            // Each source item contributes one URL in order; an empty infos list
                            // leaves the carousel with no images.
                            bigImages.clear();
                            for (DInfo info : infos)
                            {
                                bigImages.add(info.getImage());
                            }
                            // click1 receives the position within this list and reads the same
                            // index from dMain.getInfos().
                            good_big_image.setData(bigImages, click1);

                            ArrayList<DImage> images = dMain.getImages();
                            bigImages2.clear();
                            for (DImage image : images)
                            {
                                bigImages2.add(image.getImage());
                            }
                            good_big_image2.setData(bigImages2, click2);

                            if (dMain.isCanGuli())
                            {
                                image_encourage.setImageResource(R.drawable.ic_guli_true);
                            }
                            else
                            {
                                image_encourage.setImageResource(R.drawable.ic_guli_false);
                            }
                        }
                    });
                }
            }
        }, DMain.class, null, null);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    private AutoViewPager.OnClick click1 = new AutoViewPager.OnClick()
    {

        @Override
        public void onclick(int id)
        {
            Intent intent = new Intent(getActivity(), InfoActivity.class);
            // The tapped position indexes dMain's infos list, and that item's id is passed as "id"
            // for InfoActivity to show.
            intent.putExtra("id", dMain.getInfos().get(id).getId());
            startActivity(intent);
        }
    };

    private AutoViewPager2.OnClick click2 = new AutoViewPager2.OnClick()
    {

        @Override
        public void onclick(int id)
        {
            Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
            // The DImage itself travels in the intent, as a Serializable.
            intent.putExtra("image", dMain.getImages().get(id));
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v)
    {
        // One listener serves every shortcut; each case opens a different activity, and ids not
        // listed fall through doing nothing.
        switch (v.getId())
        {
            case R.id.info_more:
                startActivity(new Intent(getActivity(), InfoListActivity.class));
                break;
            case R.id.image_more:
                startActivity(new Intent(getActivity(), ImageListActivity.class));
                break;
            case R.id.image_jiashu:
            {
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                // The same InfoActivity as the carousel, opened with a fixed id string rather than
                // an id taken from the server response.
                intent.putExtra("id", "jiashubidu");
                startActivity(intent);
            }
            break;
            case R.id.image_zhengce:
            {
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                intent.putExtra("id", "huijianzhengce");
                startActivity(intent);
            }
            break;
            case R.id.image_encourage:
            {
                startActivity(new Intent(getActivity(), GuliActivity.class));
            }
            break;
            case R.id.image_fankui:
                startActivity(new Intent(getActivity(), CustomActivity.class));
                break;
            case R.id.image_svideo:
                startActivity(new Intent(getActivity(), SVideoActivity.class));
                break;
        }
    }
}
