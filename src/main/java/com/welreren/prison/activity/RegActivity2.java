/*
 * Collects a prisoner's name and a four-level location choice (province, city, prison, area),
 * either to continue a new signup or to edit the logged-in user's saved record. onCreate reads the
 * "edit" and "noshow" extras, binds the views and calls updateProvinces, which fetches the
 * province tree and, when editing, the user record, then walks the tree to preselect the stored
 * choices. Each picker dialog in onClick offers the children of the level above and clears every
 * level below, and update copies the four selections into their text views. reg validates the
 * inputs and then either posts a prisoner check and opens the next signup screen, or saves the
 * edited user, possibly after a round trip through the choose-prisoner screen that ends in
 * onActivityResult.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.dto.prison.DArea;
import com.welreren.prison.dto.prison.DCity;
import com.welreren.prison.dto.prison.DPrison;
import com.welreren.prison.dto.prison.DProvince;
import com.welreren.prison.dto.prison.DProvinces;
import com.welreren.prison.dto.prisoner.DPrisoners;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;

public class RegActivity2 extends LoginClosedActivity implements View.OnClickListener{

    /**
     * Set from the "edit" extra. When true the screen edits the stored user instead of continuing
     * a signup; it changes the title texts in onCreate and the branch taken in reg.
     */
    private boolean isEdit = false;
    /**
     * Only read in edit mode: when true, reg skips the reason dialog and goes straight to the
     * prisoner check and save.
     */
    private boolean noshow = false;
    private EditText name_edit;
    private TextView edit_city, edit_province, edit_prison, edit_area;
    /**
     * Whole province tree from ACTION_PRISON_LIST. It stays null until that request succeeds, so
     * the province picker does nothing before then.
     */
    private DProvinces dProvinces;
    /**
     * dPrison, dArea, dCity and dProvince hold the current pick at each level. When set, each one
     * is taken from the list of the level above, and choosing a higher level resets every lower
     * one to null.
     */
    private DPrison dPrison;
    private DArea dArea;
    private DCity dCity;
    private DProvince dProvince;
    /**
     * Signup data handed over from the previous screen. It is only read in signup mode, where reg
     * writes the name, prison id and area id into it.
     */
    private DSignup dSignup;
    private View reg_btn;
    /**
     * User record loaded in edit mode. reg writes the name, prison id, area id and perid into it
     * before sending it back.
     */
    private DUser dUser;
    private TextView main_title_text;
    private ImageView title_image;
    private TextView ok_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reg2);

        isEdit = getIntent().getBooleanExtra("edit", false);
        noshow = getIntent().getBooleanExtra("noshow", false);

        // Signup mode needs the "signup" extra, since reg fills and forwards it. Without it the
        // activity finishes, and the return stops the rest of the setup from running.
        if(!isEdit){
            dSignup = (DSignup) getIntent().getSerializableExtra("signup");
            if(dSignup == null){
                finish();
                return;
            }
        }

        main_title_text = findViewById(R.id.main_title_text);
        ok_text = findViewById(R.id.ok_text);
        title_image = findViewById(R.id.title_image);

        // Edit mode changes the title, icon and button text; signup mode keeps the layout's
        // defaults.
        if(isEdit){
            main_title_text.setText("远方亲人信息");
            title_image.setImageResource(R.drawable.ic_setting);
            ok_text.setText("确认");
        }

        name_edit = findViewById(R.id.name_edit);

        edit_city = findViewById(R.id.edit_city);
        edit_city.setOnClickListener(this);

        edit_province = findViewById(R.id.edit_province);
        edit_province.setOnClickListener(this);

        edit_prison = findViewById(R.id.edit_prison);
        edit_prison.setOnClickListener(this);

        edit_area = findViewById(R.id.edit_area);
        edit_area.setOnClickListener(this);

        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);

        // Loading starts only after every view is bound, because the callbacks write into
        // name_edit and the picker text views.
        updateProvinces();
    }

    private void updateProvinces(){
        // Each request is given the class to parse into, so its callback receives a ready
        // DProvinces or DUser. Results are applied inside runOnUiThread because they touch views.
        // The user request is only started from inside the province callback, so dProvinces is
        // already set when the user's choices are matched.
        Net.get(true, JsonAction.ACTION_PRISON_LIST, this, new JsonCallBack(){
            @Override
            public void onSuccess(Object responsObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dProvinces = (DProvinces) responsObject;
                        if(isEdit){
                            Net.get(true, JsonAction.ACTION_USER_INFO, RegActivity2.this, new JsonCallBack(){
                                @Override
                                public void onSuccess(Object responsObject) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dUser = (DUser) responsObject;
                                            name_edit.setText(dUser.getPname());

                                            // Matching goes top-down: province by name, city by
                                            // name, prison by id, area by id. Each level is
                                            // searched only if the level above was found. For
                                            // example, if the province matches but no city has the
                                            // stored city name, dCity stays null, the prison and
                                            // area are never searched, and update shows only the
                                            // province.
                                            for(DProvince dProvince : dProvinces.getProvinces()){
                                                if(dProvince.getProvinceName().equals(dUser.getPrison().getProvince())){
                                                    RegActivity2.this.dProvince = dProvince;
                                                    break;
                                                }
                                            }
                                            if(RegActivity2.this.dProvince != null){
                                                for(DCity dCity : RegActivity2.this.dProvince.getCitys()){
                                                    if(dCity.getCitysName().equals(dUser.getPrison().getCity())){
                                                        RegActivity2.this.dCity = dCity;
                                                        break;
                                                    }
                                                }
                                            }

                                            if(RegActivity2.this.dCity != null){
                                                for(DPrison dPrison : RegActivity2.this.dCity.getList()){
                                                    if(dPrison.getId().equals(dUser.getPrison().getId())){
                                                        RegActivity2.this.dPrison = dPrison;
                                                        break;
                                                    }
                                                }
                                            }

                                            if(RegActivity2.this.dPrison != null){
                                                for(DArea dArea : RegActivity2.this.dPrison.getAreas()){
                                                    if(dArea.getId().equals(dUser.getArea().getId())){
                                                        RegActivity2.this.dArea = dArea;
                                                        break;
                                                    }
                                                }
                                            }

                                            // Runs even when nothing matched, so the fields show
                                            // whatever part of the chain was found.
                                            RegActivity2.this.update();

                                        }
                                    });
                                }
                            }, DUser.class, null, null);

                        }
                    }
                });
            }
        }, DProvinces.class, null, null);
    }

    /**
     * Shows the name of each selection, or empty text where it is null. It is called after every
     * pick so that levels cleared by a higher pick also blank out on screen.
     */
    private void update(){
        if(dProvince == null){
            edit_province.setText("");
        }else{
            edit_province.setText(dProvince.getProvinceName());
        }
        if(dCity == null){
            edit_city.setText("");
        }else{
            edit_city.setText(dCity.getCitysName());
        }
        if(dPrison == null){
            edit_prison.setText("");
        }else{
            edit_prison.setText(dPrison.getName());
        }
        if(dArea == null){
            edit_area.setText("");
        }else{
            edit_area.setText(dArea.getName());
        }
    }

    @Override
    public void onClick(final View v) {
        // The four picker cases share one pattern: do nothing until the level above is chosen,
        // list the children of that level, preselect the current pick, and on a tap store the pick
        // and clear all lower levels.
        switch(v.getId()){
            case R.id.edit_province:{
                if(dProvinces == null){
                    return;
                }
                // Labels come from the province list in order. The current province is marked by
                // comparing names, and checked stays -1 when nothing is picked, so no item is
                // preselected. Example: provinces [A, B, C] with B current give checked = 1.
                String names[] = new String[dProvinces.getProvinces().size()];
                int checked = -1;
                for(int i = 0; i< dProvinces.getProvinces().size(); ++i){
                    names[i] = dProvinces.getProvinces().get(i).getProvinceName();
                    if(dProvince != null && dProvince.getProvinceName().equals(dProvinces.getProvinces().get(i).getProvinceName())){
                        checked = i;
                    }
                }
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The old city, prison and area belonged to the previous province,
                                // so they are cleared, even when the same province is picked
                                // again.
                                dProvince = dProvinces.getProvinces().get(which);
                                dCity = null;
                                dPrison = null;
                                dArea = null;
                                update();
                            }
                        }).show();
            }break;
            // Cities come from the chosen province only, and the current city is matched by name.
            case R.id.edit_city:{
                if(dProvince == null){
                    return;
                }
                String names[] = new String[dProvince.getCitys().size()];
                int checked = -1;
                for(int i = 0; i< dProvince.getCitys().size(); ++i){
                    names[i] = dProvince.getCitys().get(i).getCitysName();
                    if(dCity != null && dCity.getCitysName().equals(dProvince.getCitys().get(i).getCitysName())){
                        checked = i;
                    }
                }

                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Keeps the province, drops the prison and area that belonged to
                                // the previous city.
                                dCity = dProvince.getCitys().get(which);
                                dPrison = null;
                                dArea = null;
                                update();
                            }
                        }).show();
            }break;
            // Here the current prison is matched by name, whereas updateProvinces matches prisons
            // by id.
            case R.id.edit_prison:{
                if(dCity == null){
                    return;
                }
                String names[] = new String[dCity.getList().size()];
                int checked = -1;
                for(int i = 0; i< dCity.getList().size(); ++i){
                    names[i] = dCity.getList().get(i).getName();
                    if(dPrison != null && dPrison.getName().equals(dCity.getList().get(i).getName())){
                        checked = i;
                    }
                }
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dPrison = dCity.getList().get(which);
                                dArea = null;
                                update();
                            }
                        }).show();
            }break;
            // The area is the last level, so picking one resets nothing else.
            case R.id.edit_area:{
                if(dPrison == null){
                    return;
                }
                String names[] = new String[dPrison.getAreas().size()];
                int checked = -1;
                for(int i = 0; i< dPrison.getAreas().size(); ++i){
                    names[i] = dPrison.getAreas().get(i).getName();
                    if(dArea != null && dArea.getName().equals(dPrison.getAreas().get(i).getName())){
                        checked = i;
                    }
                }
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dArea = dPrison.getAreas().get(which);
                                update();
                            }
                        }).show();

            }break;
            case R.id.reg_btn:{
                reg();
            }break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one reg uses when it opens the choose-prisoner screen in edit
        // mode. The returned "perid" is stored in dUser and saved with ACTION_MODIFYP, as reg does
        // when the check returns a perid directly. Any other request code or result is ignored.
        if(requestCode == 1 && resultCode == RESULT_OK){
            final String perid = data.getStringExtra("perid");
            dUser.setPerid(perid);
            Net.put(true, JsonAction.ACTION_MODIFYP, this, dUser, new JsonCallBack() {
                @Override
                public void onSuccess(Object responsObject) {
                    // The toast depends on SharePreferenceUtil.getJizhong(): when false the user
                    // is told the info changed and review must be requested again; when true it
                    // simply reports a successful save.
                    if(!SharePreferenceUtil.getJizhong()){
                        ToastUtil.showMessage("信息已修改，请重新申请资料审核");
                    }else{
                        ToastUtil.showMessage("保存成功");
                    }
                    finish();
                }
            }, DResponse.class, null);
        }
    }

    //修改原因的选择
    int temChoose = 0;

    //发送请求
    private void reg() {
        // Inputs are checked in order: name, province, city, prison, area. The first missing one
        // shows its toast and stops, so only one message appears at a time.
        final String name = name_edit.getText().toString();
        if(TextUtils.isEmpty(name)){
            ToastUtil.showMessage("请输入服刑人员姓名");
            return;
        }
        if(dProvince == null){
            ToastUtil.showMessage("请选择监狱所在省份");
            return;
        }
        if(dCity == null){
            ToastUtil.showMessage("请选择监狱所在城市");
            return;
        }
        if(dPrison == null){
            ToastUtil.showMessage("请选择监狱名称");
            return;
        }
        if(dArea == null){
            ToastUtil.showMessage("请选择所在区域");
            return;
        }


        if(isEdit){
            // The user from request 16 is changed and saved below, so without it nothing is saved.
            if(dUser == null){
                ToastUtil.showMessage("未获取到用户信息");
                return;
            }
            // With noshow the reason dialog is skipped and the flow matches the "different person"
            // reason below: a prisoner check followed by a save.
            if(noshow){
                // dUser is changed in place before the check is sent; the server only receives
                // these values in the later ACTION_MODIFYP call.
                dUser.setPname(name);
                dUser.getPrison().setId(dPrison.getId());
                dUser.getArea().setId(dArea.getId());


                // A fresh local DSignup, separate from the field, carries only the name, area id
                // and prison id for ACTION_PRISONER_CHECK2.
                DSignup dSignup = new DSignup();
                dSignup.setPname(name);
                dSignup.setAid(dArea.getId());
                dSignup.setPid(dPrison.getId());
                Net.post(true, JsonAction.ACTION_PRISONER_CHECK2, RegActivity2.this, dSignup, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object responsObject) {
                        DPrisoners dPrisoners = (DPrisoners)responsObject;

                        // The check has three outcomes. A perid means one match, which is used. An
                        // empty perid with a non-empty list sends the user to pick a prisoner
                        // under request code 1 and returns, and the save then happens in
                        // onActivityResult. An empty perid with an empty list clears perid to ""
                        // and saves.
                        if(!TextUtils.isEmpty(dPrisoners.getPerid())){
                            dUser.setPerid(dPrisoners.getPerid());
                        }else{

                            if(!dPrisoners.getList().isEmpty()){
                                Intent intent = new Intent(RegActivity2.this, RegActivityChoosePrisoner.class);
                                intent.putExtra("edit", true);
                                intent.putExtra("list", dPrisoners);
                                startActivityForResult(intent, 1);
                                return;
                            }
                            //不存在重复项的话，重置为空
                            dUser.setPerid("");
                        }
                        // Saves the updated user; on success the toast follows the getJizhong rule
                        // and the screen closes.
                        Net.put(true, JsonAction.ACTION_MODIFYP, RegActivity2.this, dUser, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object responsObject) {
                                if(!SharePreferenceUtil.getJizhong()){
                                    ToastUtil.showMessage("信息已修改，请重新申请资料审核");
                                }else{
                                    ToastUtil.showMessage("保存成功");
                                }
                                finish();
                            }
                        }, DResponse.class, null);
                    }
                }, DPrisoners.class, null);




            }else{
                // The dialog preselects index 0, but its listener only fires on a tap, so
                // temChoose is reset here to match; otherwise a choice from an earlier dialog
                // would carry over.
                temChoose = 0;
                new AlertDialog.Builder(this)
                        .setTitle("请选择修改远方亲人的原因")
                        .setSingleChoiceItems(new String[]{"之前填写的远方亲人信息有误.", "修改后的远方亲人和之前的不是同一个人"}, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                temChoose = which;
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("dhj", "temChoose:" + temChoose);
                                // For a correction of the same person, after confirmation the user
                                // is saved through ACTION_MODIFYP2 with no prisoner check, and
                                // perid is left unchanged.
                                if(temChoose == 0){
                                    new AlertDialog.Builder(RegActivity2.this)
                                            .setTitle("提示")
                                            .setMessage("信息修改后，需要重新申请审核")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // dUser is only changed after the second
                                                    // confirmation, so cancelling either dialog leaves
                                                    // it as loaded.
                                                    dUser.setPname(name);
                                                    dUser.getPrison().setId(dPrison.getId());
                                                    dUser.getArea().setId(dArea.getId());
                                                    Net.put(true, JsonAction.ACTION_MODIFYP2, RegActivity2.this, dUser, new JsonCallBack() {
                                                        @Override
                                                        public void onSuccess(Object responsObject) {

                                                            if (!SharePreferenceUtil.getJizhong()) {
                                                                ToastUtil.showMessage("信息已修改，请重新申请资料审核");
                                                            } else {
                                                                ToastUtil.showMessage("保存成功");
                                                            }
                                                            finish();
                                                        }
                                                    }, DResponse.class, null);
                                                }
                                            })
                                            .setNegativeButton("取消", null).show();
                                }else if(temChoose == 1){
                                    // For a different person, the same check and perid handling as
                                    // the noshow path runs after confirmation.
                                    new AlertDialog.Builder(RegActivity2.this)
                                            .setTitle("提示")
                                            .setMessage("信息修改后，需要重新申请审核")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Writes the new name, prison and area into dUser
                                                    // before the check, so an opened choose-prisoner
                                                    // screen returns to a record already holding them.
                                                    dUser.setPname(name);
                                                    dUser.getPrison().setId(dPrison.getId());
                                                    dUser.getArea().setId(dArea.getId());

                                                    DSignup dSignup = new DSignup();
                                                    dSignup.setPname(name);
                                                    dSignup.setAid(dArea.getId());
                                                    dSignup.setPid(dPrison.getId());
                                                    Net.post(true, JsonAction.ACTION_PRISONER_CHECK2, RegActivity2.this, dSignup, new JsonCallBack() {
                                                        @Override
                                                        public void onSuccess(Object responsObject) {
                                                            DPrisoners dPrisoners = (DPrisoners)responsObject;

                                                            if(!TextUtils.isEmpty(dPrisoners.getPerid())){
                                                                dUser.setPerid(dPrisoners.getPerid());
                                                            }else{

                                                                if(!dPrisoners.getList().isEmpty()){
                                                                    Intent intent = new Intent(RegActivity2.this, RegActivityChoosePrisoner.class);
                                                                    intent.putExtra("edit", true);
                                                                    intent.putExtra("list", dPrisoners);
                                                                    startActivityForResult(intent, 1);
                                                                    return;
                                                                }
                                                                //不存在重复项的话，重置为空
                                                                dUser.setPerid("");
                                                            }
                                                            Net.put(true, JsonAction.ACTION_MODIFYP, RegActivity2.this, dUser, new JsonCallBack() {
                                                                @Override
                                                                public void onSuccess(Object responsObject) {
                                                                    if(!SharePreferenceUtil.getJizhong()){
                                                                        ToastUtil.showMessage("信息已修改，请重新申请资料审核");
                                                                    }else{
                                                                        ToastUtil.showMessage("保存成功");
                                                                    }
                                                                    finish();
                                                                }
                                                            }, DResponse.class, null);
                                                        }
                                                    }, DPrisoners.class, null);

                                                }
                                            })
                                            .setNegativeButton("取消", null).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", null).show();

            }
        }else{
            //注册
            dSignup.setPname(name);
            // Signup mode completes the passed-in DSignup with the chosen prison and area, then
            // checks for matching prisoners with ACTION_PRISONER_CHECK.
            dSignup.setPid(dPrison.getId());
            dSignup.setAid(dArea.getId());

            Net.post(true, JsonAction.ACTION_PRISONER_CHECK, this, dSignup, new JsonCallBack() {
                @Override
                public void onSuccess(final Object responsObject) {

                    final DPrisoners dPrisoners = (DPrisoners)responsObject;

                    // An empty candidate list goes straight to RegActivity3. Otherwise
                    // RegActivityChoosePrisoner gets both the signup and the list. Both screens
                    // are opened without a request code and this one stays open.
                    if(dPrisoners.getList().isEmpty()){
                        Intent intent = new Intent(RegActivity2.this, RegActivity3.class);
                        intent.putExtra("signup", dSignup);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(RegActivity2.this, RegActivityChoosePrisoner.class);
                        intent.putExtra("signup", dSignup);
                        intent.putExtra("list", dPrisoners);
                        startActivity(intent);
                    }
                }
            }, DPrisoners.class, null);
        }
    }
}
