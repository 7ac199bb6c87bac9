/*
 * Shows the signed-in user's profile page and routes its buttons to account, settings and
 * registration screens. updateUser fetches ACTION_MY on every onStart and fills the labels on the
 * UI thread, so changes made in the opened screens show up on return. Whether the balance text and
 * the recharge button appear depends on stored preference flags as well as the response. The
 * registration button first fetches the full user record and only then opens the edit screen with
 * it.
 */
package com.welreren.prison.fragment;

import android.content.Intent;
import android.net.Uri;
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
import com.welreren.prison.activity.AboutActivity;
import com.welreren.prison.activity.ChongzhiActivity;
import com.welreren.prison.activity.FamilyActivity;
import com.welreren.prison.activity.RegActivity2;
import com.welreren.prison.activity.RegActivity4;
import com.welreren.prison.activity.SettingActivity;
import com.welreren.prison.dto.user.DMy;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;

public class MyFragment extends Fragment implements View.OnClickListener
{
    private TextView nickname, money, username, pname, oname;
    private View about_btn, my_reg, oedit, pedit;
    private View setting_btn, chong_btn;
    private ImageView head;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_info, null);
        // With a null parent the layout is inflated unattached; the empty listener makes the root
        // clickable, so taps on its blank areas are consumed here rather than passing to views
        // beneath.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        nickname = view.findViewById(R.id.nickname);
        money = view.findViewById(R.id.money);
        username = view.findViewById(R.id.username);
        pname = view.findViewById(R.id.pname);
        oname = view.findViewById(R.id.oname);
        my_reg = view.findViewById(R.id.my_reg);
        my_reg.setOnClickListener(this);
        setting_btn = view.findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(this);
        about_btn = view.findViewById(R.id.about_btn);
        about_btn.setOnClickListener(this);
        oedit = view.findViewById(R.id.oedit);
        oedit.setOnClickListener(this);
        chong_btn = view.findViewById(R.id.chong_btn);
        chong_btn.setOnClickListener(this);
        pedit = view.findViewById(R.id.pedit);
        pedit.setOnClickListener(this);
        head = view.findViewById(R.id.head);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Refreshing in onStart rather than onCreateView reloads the profile each time the
        // fragment becomes visible again, for instance after editing in another screen.
        updateUser();
    }

    private void updateUser()
    {
        Net.get(false, JsonAction.ACTION_MY, getActivity(), new JsonCallBack()
        {
            @Override
            public void onSuccess(Object responseObject)
            {
                // A response that arrives after the fragment left its activity is dropped instead
                // of touching views.
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DMy my = (DMy) responseObject;
                            // Labels are prefixed with fixed captions for name and phone number;
                            // the server values are appended as returned.
                            nickname.setText("姓名:" + my.getNickname());
                            username.setText("手机号:" + my.getUsername());
                            // The balance appears only when both the family-pay flag and the
                            // money-in-user flag are set; otherwise it is hidden and its text is
                            // left as it was.
                            if (SharePreferenceUtil.getPayFamily() && SharePreferenceUtil.getMoneyInUser())
                            {
                                money.setVisibility(View.VISIBLE);
                                money.setText("余额:" + my.getMoney());
                            }
                            else
                            {
                                money.setVisibility(View.GONE);
                            }

                            // The recharge button needs both the family-pay flag and the use-card
                            // flag.
                            if (SharePreferenceUtil.getPayFamily() && SharePreferenceUtil.getUseCard())
                            {
                                chong_btn.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                chong_btn.setVisibility(View.GONE);
                            }
                            // The head field is parsed straight into a Uri, so its form decides
                            // what the ImageView can load.
                            head.setImageURI(Uri.parse(my.getHead()));
                            pname.setText(my.getPname());
                            oname.setText(my.getOname());
                        }
                    });
                }
            }
        }, DMy.class, null, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.my_reg:
            {
                // The edit screen needs the current user record, so it is fetched first and the
                // activity starts only from the success callback.
                Net.get(true, JsonAction.ACTION_USER_INFO, getActivity(), new JsonCallBack()
                {
                    @Override
                    public void onSuccess(Object responseObject)
                    {
                        // A fragment that was left before the answer came opens nothing.
                        if (getActivity() == null)
                        {
                            return;
                        }
                        DUser user = (DUser) responseObject;
                        Intent intent = new Intent(getActivity(), RegActivity4.class);
                        intent.putExtra("edit", true);
                        // The DUser goes in as the "user" extra alongside "edit" set to true, so
                        // RegActivity4 opens prefilled in edit mode.
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                }, DUser.class, null, null);
            }
            break;
            case R.id.about_btn:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.setting_btn:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.chong_btn:
                startActivity(new Intent(getActivity(), ChongzhiActivity.class));
                break;
            case R.id.oedit:
                startActivity(new Intent(getActivity(), FamilyActivity.class));
                break;
            case R.id.pedit:
            {
                // Unlike my_reg, this edit screen is opened with only the "edit" flag and no
                // fetched user record.
                Intent intent = new Intent(getActivity(), RegActivity2.class);
                intent.putExtra("edit", true);
                startActivity(intent);
            }
            break;
        }
    }
}
